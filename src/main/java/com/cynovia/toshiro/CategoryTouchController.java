package com.cynovia.toshiro;

import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.cynovia.toshiro.core.storage.Category;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.a;

/**
 * Drag-sort controller for the category list; row 0 can neither be dragged nor renamed.
 */
final class CategoryTouchController extends a {
	final HomeActivity activity;

	public CategoryTouchController(HomeActivity activity,
			DragSortListView dslv) {
		super(dslv);
		this.activity = activity;

		// drag-sort properties
		c(DRAG_ON_LONG_PRESS);
		c(true);
		d(REMOVE_ON_FLING);
		b(true);
	}

	@Override
	public int a(MotionEvent ev) {
		int position = super.c(ev);
		if (position == 0) {
			// Returning -1 tells the list that no drag starts at this position.
			position = -1; // do not allow to drag untagged category
		}

		return position;
	}

	@Override
	public void a(int position) {
		// select quickly
		if (position > 0) {
			activity.categoryAdapter
					.setItemSelected(position, true);
		}
	}

	@Override
	public void a(View view, Point floatPoint, Point touchPoint) {
		// keep the floating view below the first item
		if (floatPoint.y <= view.getHeight()) {
			// Clamps the floating row to start below the first row so nothing can be dropped above
			// the fixed first category.
			floatPoint.y = view.getHeight();
		}
	}

	@Override
	public void b(int position) {
		// open popup to edit a category name
		if (position > 0) {
			final Category selection = (Category) activity.categoryAdapter
					.getItem(position);

			CategoryDialog dialog = new CategoryDialog();

			Bundle data = new Bundle();
			// Type 1 opens the dialog in rename mode for this category id and name.
			data.putInt("type", 1);
			data.putInt("id", selection.getId());
			data.putString("title", selection.getName());
			dialog.setArguments(data);
			dialog.show(activity.getFragmentManager(), "category");
		}
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		// deselect all category items before we even know what the user will do
		activity.categoryAdapter.clearSelection();
		activity.categoryAdapter.notifyDataSetChanged();

		return super.onDown(ev);
	}
}
