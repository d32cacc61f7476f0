/*
 * Closes the image import dialog and asks its host, which must be a DrawingActivity, to open the
 * camera.
 */
package com.cynovia.toshiro;

import android.view.View;

class CameraClickListener implements View.OnClickListener {
	final ImportImageDialog dialog;

	CameraClickListener(ImportImageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		((DrawingActivity) dialog.getActivity()).openCamera();
	}
}
