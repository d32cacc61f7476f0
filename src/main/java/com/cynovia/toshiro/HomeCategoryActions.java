/*
 * Reacts to category events from the home screen. Removal opens a yes/no dialog, and the dialog's
 * listeners carry out or skip the deletion. Renames are ignored. A book dropped on a category is
 * moved there in the store, then the trash count, categories and the selected category's books are
 * reloaded.
 */
package com.cynovia.toshiro;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.cynovia.toshiro.core.storage.CategoryListener;

final class HomeCategoryActions implements CategoryListener {
	final HomeActivity activity;
	
	HomeCategoryActions(HomeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCategoryRemove(long id) {
		new AlertDialog.Builder(activity)
			.setTitle(activity.getResources().getString(R.string.delete_category_caption))
			.setMessage(activity.getResources().getString(R.string.delete_category_warning))
			.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this, id))
			.setNegativeButton(android.R.string.no, new DeleteCancelListener(this)).show();
	}

	@Override
	public void onCategoryRename(long id, String name) {
		// nothing to do here
	}

	@Override
	public void onBookDrop(long bookId, long categoryId) {
		ViewPager pager = activity.findViewById(R.id.vpBooks);
		
		// remember the current page
		int currentPage = pager.getCurrentItem();
		
		// set the book's category to the dropped on category
		activity.notebookController.getStore().moveBook(bookId, categoryId);
		
		activity.updateTrashCount();
		activity.refreshCategories();
		activity.loadNotebooks(activity.selectedCategoryId);
		
		int nextPage;
		// The reload can leave one page fewer. If the old index now equals the page count, the
		// pager steps back one page: on index 2 of a pager now holding 2 pages, it moves to index
		// 1.
		if (pager.getAdapter().getCount() == currentPage) {
			nextPage = currentPage - 1;
		} else {
			nextPage = currentPage;
		}
		pager.setCurrentItem(nextPage);
	}
}
