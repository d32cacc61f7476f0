/*
 * Negative-button handler for the delete-category confirmation; choosing it leaves the category
 * untouched.
 */
package com.cynovia.toshiro;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final HomeCategoryActions actions;
	
	DeleteCancelListener(HomeCategoryActions actions) {
		this.actions = actions;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
