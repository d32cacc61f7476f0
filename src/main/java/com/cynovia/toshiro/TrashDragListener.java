/*
 * Makes the trash area a drop target for books dragged on the home screen. Only drags whose clip
 * label is "book_delegate" are accepted at start. Entering and leaving the area toggle its
 * highlight. A drop moves the book to category -1 and reloads the trash count, categories and
 * selected category's books. Drag end clears the highlight and restores the dragged view, which
 * the local state must carry.
 */
package com.cynovia.toshiro;

import android.graphics.PorterDuff;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class TrashDragListener implements View.OnDragListener {
	final HomeActivity activity;
	
	TrashDragListener(HomeActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Colors the container background, the button's first compound drawable and both texts.
	 * Clearing the drawable's filter brings back its own colors.
	 */
	private void applyTrashHighlight(View container, boolean highlight) {
		int background = highlight ?
			activity.getResources().getColor(R.color.trash_drag_on_background) :
			activity.getResources().getColor(R.color.white);
		int textColor;
		if (highlight) {
			textColor = activity.getResources().getColor(R.color.white);
		} else {
			textColor = activity.getResources().getColor(R.color.default_text_color);
		}
		
		container.setBackgroundColor(background);
		Button trashButton = container.findViewById(R.id.btnTrash);
		if (highlight) {
			trashButton.getCompoundDrawables()[0].setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
		} else {
			trashButton.getCompoundDrawables()[0].setColorFilter(null);
		}
		trashButton.setTextColor(textColor);
		((TextView) container.findViewById(R.id.tvTrashCount)).setTextColor(textColor);
	}
	
	@Override
	public boolean onDrag(View v, DragEvent event) {
		boolean retValue = false;
		
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			// Returning false here for other labels keeps this view from receiving the rest of
			// that drag.
			retValue = "book_delegate".equals(event.getClipDescription().getLabel());
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			applyTrashHighlight(v, true);
			retValue = true;
			break;
		case DragEvent.ACTION_DRAG_EXITED:
			applyTrashHighlight(v, false);
			retValue = true;
			break;
		case DragEvent.ACTION_DROP:
			ViewPager pager = activity.findViewById(R.id.vpBooks);
			
			// remember the current page
			int currentPage = pager.getCurrentItem();
			// The clip's first item must hold the book id as numeric text.
			long bookId = Long.parseLong((String) event.getClipData().getItemAt(0).getText());
			activity.notebookController.getStore().moveBook(
					bookId, -1L);
			activity.updateTrashCount();
			activity.refreshCategories();
			activity.loadNotebooks(activity.selectedCategoryId);
			
			int nextPage;
			// If the reload left one page fewer and the old index now equals the count, the pager
			// steps back: index 3 with 3 pages left goes to index 2.
			if (pager.getAdapter().getCount() == currentPage) {
				nextPage = currentPage - 1;
			} else {
				nextPage = currentPage;
			}
			pager.setCurrentItem(nextPage);
			retValue = true;
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			applyTrashHighlight(v, false);
			// The dragged view is reset to full opacity and toggled invisible and visible before
			// being invalidated.
			View draggedView = (View) event.getLocalState();
			draggedView.setAlpha(1.0f);
			draggedView.setVisibility(View.INVISIBLE);
			draggedView.setVisibility(View.VISIBLE);
			draggedView.invalidate();
			retValue = true;
			break;
		default:
			break;
		}
		
		return retValue;
	}
}
