/*
 * Closes the import dialog. It then passes the tapped thumbnail's file path, looked up in the
 * dialog's adapter by grid position, to the hosting DrawingActivity.
 */
package com.cynovia.toshiro;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final ImportImageDialog dialog;

	GalleryItemClickListener(ImportImageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dialog.dismiss();
		((DrawingActivity) dialog.getActivity()).importImage(
				dialog.adapter.getItemAt(position).getPath());
	}
}
