/*
 * Keeps a stroke's points and their float bounds, draws them as straight segments, and records the
 * pixel rectangle each draw touched. In FULL mode draw redraws every segment and takes the dirty
 * area from the bounds. In PARTIAL mode it draws only the segments added since the last partial
 * draw. In every case it pads the dirty area by the stroke width.
 */
package com.cynovia.toshiro.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cynovia.toshiro.drawing.core.StrokePoint;

import java.util.ArrayList;

public class BaseStroke implements Stroke {

	public ArrayList<StrokePoint> points = new ArrayList<StrokePoint>();

	protected boolean finished = false;

	protected RectF bounds;
	// dirty region rectangle
	protected Rect dirtyRect;
	// number of points already rendered in partial mode
	private int renderedCount;
	// paint to draw stroke
	protected transient Paint paint;

	public BaseStroke(Paint paint) {
		super();
		
		bounds = new RectF();
		dirtyRect = new Rect();
		// Starts at 1 so the first partial draw begins with the segment from point 0 to point 1.
		renderedCount = 1;
		// The paint is copied, so later changes to the caller's paint do not alter this stroke.
		this.paint = new Paint(paint);
	}

	/*
	 * Draws the stroke and updates the dirty rectangle; in PARTIAL mode only
	 * the segments not yet rendered are drawn
	 */
	@Override
	public void draw(Canvas canvas, DrawMode mode) {
		if (points.size() != 0) {
			if (points.size() == 1) {
				StrokePoint point = points.get(0);
				canvas.drawCircle(point.x, point.y, paint.getStrokeWidth() / 2,
						paint);

				// A negative inset grows the rect: stroke width 4 at point (10,20) gives
				// (6,16,14,24).
				int dirty = (int) -(paint.getStrokeWidth());
				dirtyRect.set((int) point.x, (int) point.y, (int) point.x,
						(int) point.y);
				dirtyRect.inset(dirty, dirty);
			} else {

				if (mode == DrawMode.FULL) {

					for (int i = 1; i < points.size(); i++) {
						StrokePoint p1 = points.get(i - 1);
						StrokePoint p2 = points.get(i);
						canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
					}

					bounds.round(dirtyRect);
				} else {

					// The dirty area starts at the last point already drawn, so it covers the
					// joint with the earlier segments.
					int lastSX = (int) points.get(renderedCount - 1).x;
					int lastSY = (int) points.get(renderedCount - 1).y;
					dirtyRect.set(lastSX, lastSY, lastSX, lastSY);

					// render only part for fast drawing
					for (int i = renderedCount; i < points.size(); i++) {
						StrokePoint p1 = points.get(i - 1);
						StrokePoint p2 = points.get(i);
						canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
						expandRectTo(dirtyRect, p2);
					}

					// When no points were added since the last draw, the loop is skipped and the
					// dirty rect is just the last point, padded.
					renderedCount = points.size();
				}
				
				int dirty = (int) -(paint.getStrokeWidth());
				dirtyRect.inset(dirty, dirty);
			}
		}
	}

	protected void expandRect(Rect rect, float x, float y) {
		// else-if is enough here because callers' rects start as a single point, so left never
		// exceeds right; coordinates are truncated to int.
		if (x < rect.left)
			rect.left = (int) x;
		else if (x > rect.right)
			rect.right = (int) x;

		if (y < rect.top)
			rect.top = (int) y;
		else if (y > rect.bottom)
			rect.bottom = (int) y;
	}

	protected void expandRectTo(Rect rect, StrokePoint p) {
		expandRect(rect, p.x, p.y);
	}

	protected void expandBounds(RectF bounds, StrokePoint p) {
		if (p.x < bounds.left)
			bounds.left = p.x;
		else if (p.x > bounds.right)
			bounds.right = p.x;

		if (p.y < bounds.top)
			bounds.top = p.y;
		else if (p.y > bounds.bottom)
			bounds.bottom = p.y;
	}

	@Override
	public void addPoint(StrokePoint point) {
		points.add(point);

		// A fresh RectF is all zeros and counts as empty, so the first point seeds a 1x1 box:
		// (5,7) gives (5,7,6,8).
		if (bounds.isEmpty())
			bounds.set(point.x, point.y, point.x + 1, point.y + 1);

		expandBounds(bounds, point);
	}

	@Override
	public RectF getBounds() {
		return bounds;
	}

	@Override
	public Rect getDirtyRect() {
		return dirtyRect;
	}

	@Override
	public Paint getPaint() {
		return paint;
	}

	@Override
	public int getPointCount() {
		return points.size();
	}

	@Override
	public void finish() {
		finished = true;
	}

}
