/*
 * Cancel button handler for the category dialog; it dismisses the dialog and saves nothing.
 */
package com.cynovia.toshiro;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final CategoryDialog dialog;
	
	CancelClickListener(CategoryDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
