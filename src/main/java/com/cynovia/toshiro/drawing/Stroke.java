/*
 * Contract for a stroke built point by point: it is drawn in a DrawMode, reports its bounds and
 * dirty rect, and can be finished.
 */
package com.cynovia.toshiro.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cynovia.toshiro.drawing.core.StrokePoint;

public interface Stroke {
	void draw(Canvas canvas, DrawMode mode);
	void addPoint(StrokePoint point);
	RectF getBounds();
	Rect getDirtyRect();
	Paint getPaint();
	int getPointCount();
	void finish();
	
}
