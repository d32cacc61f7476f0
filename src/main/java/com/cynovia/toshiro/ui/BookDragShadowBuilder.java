/*
 * Drag shadow drawn as the book view scaled to 70 percent and held at its center.
 */
package com.cynovia.toshiro.ui;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

final class BookDragShadowBuilder extends View.DragShadowBuilder
{
	private Point shadowSize;
	
	public BookDragShadowBuilder(View bookView)
	{
		super(bookView);
	}
	
	
	@Override
	public void onDrawShadow(Canvas canvas)
	{
		canvas.scale((float)shadowSize.x / getView().getWidth(), (float)shadowSize.y / getView().getHeight());
		getView().draw(canvas);
	}

	
	@Override
	public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint)
	{
		// The framework calls this before onDrawShadow, which needs shadowSize; a 200 by 300 view
		// gives a 140 by 210 shadow held at (70,105).
		int w = (int)(getView().getWidth() * 0.7f), h = (int)(getView().getHeight() * 0.7f);
		outShadowSize.set(w, h);
		shadowSize = outShadowSize;
		outShadowTouchPoint.set(w/2, h/2);
	}
}
