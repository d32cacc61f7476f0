package com.cynovia.toshiro.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.cynovia.toshiro.drawing.core.StrokePoint;

import java.io.Serializable;

/**
 * Smooths points with quadratic curves through segment midpoints.
 */
public class PathStroke extends BaseStroke implements Serializable{
	
	private transient Path path = new Path();
	
	public PathStroke(Paint paint) {
		super(paint);
	}

	@Override
	public void draw(Canvas canvas, DrawMode mode) {
		if (points.size() >= 2) {
			canvas.drawPath(path, paint);
			
			bounds.round(dirtyRect);
			// Negative inset grows the dirty rectangle by the stroke width on every side.
			int dirty = (int) -(paint.getStrokeWidth());
			dirtyRect.inset(dirty, dirty);
		}
	}

	@Override
	public void addPoint(StrokePoint point) {
		super.addPoint(point);
		
		if (points.size() == 1) {
			path.moveTo(point.x, point.y);
		}else {
			StrokePoint previous = points.get(points.size() - 2);
			float middleX = (previous.x + point.x) / 2f;
			float middleY = (previous.y + point.y) / 2f;
			// Ends each curve at the new point with the midpoint as control, e.g. (0,0) then
			// (10,4) gives control (5,2).
			path.quadTo(middleX, middleY, point.x, point.y);
			
			bounds.round(dirtyRect);
			int dirty = (int) -(paint.getStrokeWidth());
			dirtyRect.inset(dirty, dirty);
		}
	}
	
	

}
