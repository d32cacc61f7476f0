/*
 * Draws a stroke as smoothed cubic curves, with each point's width set from its speed through a
 * WidthMode. addPoint drops points closer than 5/scale to the previous point on both axes and
 * clamps each width between minWidth and maxWidth. draw shows one or two points only after finish.
 * With three or more points, it continues the curve from where the last draw stopped, unless the
 * mode is FULL.
 */
package com.cynovia.toshiro.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.cynovia.toshiro.drawing.core.StrokePoint;

public class PressureStroke extends BaseStroke {
	private float lastX;
	private float lastY;
	/**
	 * Set to false when addPoint rejects a point, so a PARTIAL draw of an unfinished stroke has
	 * nothing new and returns early.
	 */
	private boolean accepted = true;
	// index where curve drawing resumes
	private int smoothFrom = 0;
	private float scale = 1;
	// config
	private float maxWidth = 5;
	private float minWidth = 3;
	private WidthMode mode = WidthMode.FasterThinner;

	public PressureStroke(Paint paint, WidthMode mode) {
		super(paint);
		this.mode = mode;
	}

	private void drawCurve(Canvas canvas, Paint paint) {
		// The first curve starts at point 0; later calls continue from the midpoint where the
		// previous curve ended.
		if (smoothFrom == 0) {
			lastX = points.get(0).x;
			lastY = points.get(0).y;
		}
		dirtyRect.set((int) lastX, (int) lastY, (int) lastX, (int) lastY);
		// Each pass draws a cubic from the previous end, with controls halfway to p1 and at p1,
		// and ends at the midpoint of p1 and p2, so consecutive curves meet at those midpoints.
		for (int i = smoothFrom + 1; i < points.size() - 1; i++) {
			StrokePoint p1 = points.get(i);
			StrokePoint p2 = points.get(i + 1);

			float c1x = lastX + (p1.x - lastX) / 2;
			float c1y = lastY + (p1.y - lastY) / 2;

			float c2x = p1.x + (p2.x - p1.x) / 2;
			float c2y = p1.y + (p2.y - p1.y) / 2;

			float x[] = new float[] { lastX, c1x, p1.x, c2x };
			float y[] = new float[] { lastY, c1y, p1.y, c2y };

			for (int j = 1; j < 4; j++) {
				expandRect(dirtyRect, x[j], y[j]);
			}
			// The curve is sampled at 20 values of n from 0 to 1 and joined by 19 short lines,
			// each with its own interpolated width.
			int num = 20;

			float lastLX = 0;
			float lastLY = 0;

			for (int j = 0; j < num; j++) {
				float n = (float) j / (float) (num - 1);
				float cx = (float) (Math.pow(1 - n, 3) * x[0] + 3 * n
						* Math.pow(1 - n, 2) * x[1] + 3 * Math.pow(n, 2)
						* (1 - n) * x[2] + Math.pow(n, 3) * x[3]);
				float cy = (float) (Math.pow(1 - n, 3) * y[0] + 3 * n
						* Math.pow(1 - n, 2) * y[1] + 3 * Math.pow(n, 2)
						* (1 - n) * y[2] + Math.pow(n, 3) * y[3]);
				if (j > 0) {
					// Width eases linearly from p1.width to p2.width along the curve.
					float w = p1.width + ((p2.width - p1.width) * n);
					paint.setStrokeWidth(w);
					canvas.drawLine(lastLX, lastLY, cx, cy, paint);
				}
				lastLX = cx;
				lastLY = cy;
			}
			// With maxWidth 5 and scale 1 this gives -15, which grows the rect by 15 on each side.
			int dirty = (int) (-getMaxWidth() * scale) - 10;
			dirtyRect.inset(dirty, dirty);

			lastX = c2x;
			lastY = c2y;
		}
		// The last point cannot be p1 yet because it has no successor: with 5 points i runs from 1
		// to 3 and smoothFrom becomes 3, so after a sixth point only i = 4 is drawn.
		smoothFrom = points.size() - 2;
	}

	public float getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(float minWidth) {
		this.minWidth = minWidth;
	}

	@Override
	public void draw(Canvas canvas, DrawMode mode) {
		if (points.size() == 0 || !(finished || accepted || mode != DrawMode.PARTIAL))
			return;
		// Resetting smoothFrom to 0 makes drawCurve restart from point 0 and redraw the whole
		// curve.
		if (mode == DrawMode.FULL)
			smoothFrom = 0;
		if (points.size() == 1 && finished) {
			StrokePoint point = points.get(0);
			// The style is saved and restored so the fill used for the dot does not carry over
			// into later line drawing.
			Paint.Style prev = paint.getStyle();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(point.x, point.y, getMinWidth(), paint);
			paint.setStyle(prev);
			int dirty = (int) (-getMinWidth() * scale) - 10;
			dirtyRect.set((int) point.x, (int) point.y, (int) point.x,
					(int) point.y);
			dirtyRect.inset(dirty, dirty);
		} else if (points.size() == 2 && finished) {
			StrokePoint point = points.get(0);
			StrokePoint point2 = points.get(1);
			paint.setStrokeWidth(getMaxWidth());
			canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
			int dirty = (int) (-paint.getStrokeWidth() * scale) - 10;
			dirtyRect.set((int) point.x, (int) point.y, (int) point.x,
					(int) point.y);
			expandRectTo(dirtyRect, point2);
			dirtyRect.inset(dirty, dirty);
		} else if (points.size() > 2) {
			drawCurve(canvas, paint);
		}
	}

	@Override
	public void addPoint(StrokePoint point) {
		/*
		 * skip points too close to the last one
		 */
		if (points.size() > 0) {
			StrokePoint lastPoint = points.get(points.size() - 1);
			// At scale 2, a point within 2.5 units of the last point on both axes is dropped.
			float samePoint = 5.0f / scale;
			if (Math.abs(lastPoint.x - point.x) < samePoint
					&& Math.abs(lastPoint.y - point.y) < samePoint) {
				accepted = false;
				return;
			}
			/*
			 * emulated pressure: width derived from point.speed by the width mode,
			 * clamped between the minimum and maximum width
			 */
			point.width = getMinWidth();

			// With maxWidth 5 and FasterThinner, speed 5 gives 3 and speed 2 gives 7.5, which is
			// clamped to 5; the first point always gets maxWidth.
			point.width = (getMaxWidth() / mode.scale(point.speed)) * 3;
			point.width = Math.max(point.width, getMinWidth());
			point.width = Math.min(point.width, getMaxWidth());
		} else {
			point.width = getMaxWidth();
		}
		accepted = true;
		super.addPoint(point);
	}

	public float getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(float maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

}
