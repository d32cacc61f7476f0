/*
 * Positive-button handler for the delete-category confirmation. It deletes the category in the
 * store and reloads the adapter from the store. It then checks row 0 and selects category id 1
 * under the uncategorized caption, so the home screen falls back to books without a category.
 */
package com.cynovia.toshiro;

import android.content.DialogInterface;

import com.mobeta.android.dslv.DragSortListView;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final HomeCategoryActions actions;
	private final long categoryId;
	
	DeleteConfirmListener(HomeCategoryActions actions, long id) {
		this.actions = actions;
		this.categoryId = id;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		actions.activity.notebookController.getStore().deleteCategory(categoryId);
		// The adapter is reloaded before row 0 is checked, so the check applies to the refreshed
		// list.
		actions.activity.categoryAdapter.setCategories(actions.activity.notebookController.getStore().getCategories());
		DragSortListView categoryList = actions.activity.findViewById(R.id.lvCategory);
		categoryList.setItemChecked(
			0, // select the category for notebooks that had no category
			true);
		String uncategorized = actions.activity.getResources().getString(
				R.string.uncategorized);
		actions.activity.selectCategory(1L, uncategorized);
		actions.activity.updateTrashCount();
	}
}
