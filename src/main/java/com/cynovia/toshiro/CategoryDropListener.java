/*
 * Handles the end of a drag in the category list. It gives the dragged category a sort ratio
 * halfway between the ratios of its new neighbours, stores that ratio and reloads the list. The
 * checked row moves with the items so the same category stays selected.
 */
package com.cynovia.toshiro;

import com.cynovia.toshiro.core.storage.Category;
import com.mobeta.android.dslv.DragSortListView;

final class CategoryDropListener implements com.mobeta.android.dslv.k {
	final HomeActivity activity;

	CategoryDropListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a_(int from, int to) {
		DragSortListView categoryList = (DragSortListView) activity
				.findViewById(R.id.lvCategory);
		Category dragged = (Category) activity.categoryAdapter
				.getItem(from);
		double prevRatio;
		double nextRatio;
		int delta;
		// Neighbours are read from the adapter's old order. Moving up from 4 to 1 goes between
		// rows 0 and 1. Moving down to the last row has no next row, so next is prev + 1; a prev
		// of 4.0 gives 4.5.
		if (from - to > 0) { // move up
			prevRatio = ((Category) activity.categoryAdapter
					.getItem(to - 1)).getRatio();
			nextRatio = ((Category) activity.categoryAdapter
					.getItem(to)).getRatio();
			delta = 1;
		} else { // move down
			prevRatio = ((Category) activity.categoryAdapter
					.getItem(to)).getRatio();
			if (to + 1 >= activity.categoryAdapter.getCount()) {
				nextRatio = prevRatio + 1;
			} else {
				nextRatio = ((Category) activity.categoryAdapter
						.getItem(to + 1)).getRatio();
			}
			delta = -1;
		}

		// manage selection according to move up/down actions
		int selectedItem = categoryList.getCheckedItemPosition();
		// When the drag crosses the selected row, that row shifts one place: down (+1) when an
		// item moves above it, up (-1) when an item moves below it.
		if (selectedItem == from) { // user moves selected item
			categoryList.setItemChecked(to, true);
		} else if ((selectedItem > from && selectedItem <= to)
				|| (selectedItem < from && selectedItem >= to)) { // user moves an item
																// across the
																// selected item
			categoryList.setItemChecked(categoryList
					.getCheckedItemPosition() + delta, true);
		}

		// place the dragged category halfway between its new neighbours
		double ratioValue = (nextRatio + prevRatio) / 2.0;

		activity.notebookController.getStore().setCategorySort(dragged
				.getId(), ratioValue);

		activity.refreshCategories();
	}
}
