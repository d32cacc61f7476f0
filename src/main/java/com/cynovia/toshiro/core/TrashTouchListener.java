/*
 * Treats a touch on a view as a sideways drag toward the trash. The view is highlighted while
 * pressed, and on release a horizontal move greater than 75 counts as a drop, with both sides
 * converted through ImageUtils.pxToPixels; anything shorter counts as a click. The three on* hooks
 * do nothing unless a subclass overrides them.
 */
package com.cynovia.toshiro.core;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.cynovia.toshiro.R;

public class TrashTouchListener implements View.OnTouchListener {
	private float downX;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		Resources res = v.getResources();
		
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			v.setBackgroundColor(res.getColor(R.color.trash_drag_on_background));
			onDragStart(v);
			break;
		case MotionEvent.ACTION_UP:
			DisplayMetrics metrics = res.getDisplayMetrics();
			int distance = (int) Math.abs(downX - event.getX());
			if (ImageUtils.pxToPixels(metrics, distance) > ImageUtils.pxToPixels(metrics, 75)) {
				onDropOnTrash(v);
			} else {
				v.performClick();
			}
			v.setBackgroundColor(res.getColor(R.color.transparent));
			onDragEnd(v);
			break;
		}
		return true;
	}
	
	public void onDropOnTrash(View v) {
		
	}
	
	public void onDragStart(View v) {
		
	}
	
	public void onDragEnd(View v) { 
	}
}
