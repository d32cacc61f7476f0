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
			// The curves end at the last midpoint; a line carries the stroke on to the last point.
			Path stroke = new Path(path);
			StrokePoint last = points.get(points.size() - 1);
			stroke.lineTo(last.x, last.y);
			canvas.drawPath(stroke, paint);
			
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
			// Each curve takes the previous point as control and ends at the new midpoint,
			// e.g. (0,0), (10,4) then (20,0) gives control (10,4) and end (15,2).
			path.quadTo(previous.x, previous.y, middleX, middleY);
			
			bounds.round(dirtyRect);
			int dirty = (int) -(paint.getStrokeWidth());
			dirtyRect.inset(dirty, dirty);
		}
	}
	
	

}
