/*
 * Opens the book under the starting point of a downward swipe on the grid, when the swipe is
 * longer than 33 as measured through ImageUtils.pxToPixels.
 */
package com.cynovia.toshiro.ui;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cynovia.toshiro.HomeActivity;
import com.cynovia.toshiro.core.ImageUtils;
import com.cynovia.toshiro.core.storage.Book;

final class BookTouchListener implements View.OnTouchListener
{
	private float downX, downY;
	final BookFragment fragment;
	
	
	BookTouchListener(BookFragment fragment)
	{
		this.fragment = fragment;
	}
	
	
	private void openBookAt(View parent)
	{
		GridView gv = (GridView)parent;
		
		// This uses the down point, not the release point, so the book where the swipe began
		// opens; starting on empty space does nothing.
		int position = gv.pointToPosition((int)downX, (int)downY);
		
		if(position != AdapterView.INVALID_POSITION)
		{
			Book book = (Book)gv.getAdapter().getItem(position);
			((HomeActivity)fragment.getActivity()).openNotebookEditor(book);
		}
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				DisplayMetrics dm = v.getResources().getDisplayMetrics();
				// a long enough downward swipe opens the book where the touch started
				if(event.getY() > downY)
				{
					if(ImageUtils.pxToPixels(dm, (int)Math.abs(downY - event.getY())) > ImageUtils.pxToPixels(dm, 33))
						openBookAt(v);
				}
				break;
		}
		// Always returns false, so the grid still scrolls and reports clicks and long presses.
		return false;
	}
}
