/*
 * Custom view that draws the controller's visible pages and any stroke in progress. The
 * application context must be a NotebookController, which supplies pages, rects, background and
 * matrix and also receives the touch events.
 */
package com.cynovia.toshiro.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cynovia.toshiro.drawing.DrawMode;
import com.cynovia.toshiro.drawing.Stroke;

import java.util.ArrayList;

public class NotebookView extends View
{
	private Paint paint;
	private Rect bounds = new Rect();
	private NotebookController controller;
	private Stroke drawer = null;
	private boolean onTopPage = true;	
	private float[] matrixValues = new float[9];
	private android.graphics.Matrix drawMatrix = new Matrix();
	
	public NotebookView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        controller = (NotebookController)context.getApplicationContext();
        // Source rect for every page bitmap is the screen size, so that region of each page is
        // scaled into its destination rect.
        this.bounds.set(0,0, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true); 
		paint.setDither(true);
		paint.setStrokeWidth(2f);	
		
		
		
		this.setOnTouchListener(controller);
	}
	
	/**
	 * A null stroke stops overlay drawing; onTopPage picks the first or second visible rect as the
	 * stroke's vertical origin.
	 */
	public void setDrawer(Stroke value, boolean onTopPage)
	{
		drawer = value;
		this.onTopPage = onTopPage;
	}
	
	protected void onDraw(Canvas canvas) 
	{
		ArrayList<Bitmap> pages = controller.getVisiblePages();
		ArrayList<Rect> dest = controller.getVisibleRects();
		Bitmap background = controller.getBackground();
		
		for(int i=0; i<pages.size(); i++)
		{
			// One missing page bitmap stops all drawing for this frame, including the stroke, so
			// earlier pages may show without later ones.
			if (pages.get(i)== null)
			{
				super.onDraw(canvas);				
				return;
			}
			if (background != null)
				canvas.drawBitmap(background, null, dest.get(i), paint);
			
			canvas.drawBitmap(pages.get(i), bounds, dest.get(i), paint);
			// A line along each page's bottom edge separates stacked pages.
			canvas.drawLine(dest.get(i).left, dest.get(i).bottom, dest.get(i).right, dest.get(i).bottom, paint);
		}

		
		if (drawer != null )
		{
			canvas.save();			
			controller.restoreMatrix(matrixValues);
			// Keeps the controller's scale and x offset but moves the stroke's origin to the
			// chosen page's top; false requires a second visible rect.
			matrixValues[Matrix.MTRANS_Y] = dest.get(onTopPage?0:1).top;
			drawMatrix.setValues(matrixValues);
			canvas.setMatrix(drawMatrix);
			drawer.draw(canvas, DrawMode.FULL);
			// Restore drops the stroke matrix so super.onDraw uses the normal transform.
			canvas.restore();
		}
				
		
		super.onDraw(canvas);
	}
}
