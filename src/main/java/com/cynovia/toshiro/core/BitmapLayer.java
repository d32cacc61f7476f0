/*
 * Pastes a bitmap onto a page's bitmap as an undoable step. The constructor first takes the page
 * pixels under the paste area, then calls apply to draw the paste. Revert later writes those saved
 * pixels back over the same area. Both methods draw straight into the page's own bitmap through a
 * new Canvas each time, so calling apply again draws the paste once more.
 */
package com.cynovia.toshiro.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapLayer implements UndoableAction {
	private Page page;
	private Bitmap scaled, clipped;
	private Rect bounds, clipBounds;
	
	public BitmapLayer(Page p, Rect bounds, Bitmap bitmap) {
		this.page = p;
		this.bounds = bounds;
		scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
		clipBounds = new Rect(bounds);

		// Clip bounds are kept inside the page bitmap because createBitmap throws if the region
		// extends past it or is empty; they keep at least one pixel, even for a paste off the page.
		clipBounds.top = Math.max(0, Math.min(bounds.top, p.getBitmap().getHeight() - 1));
		clipBounds.left = Math.max(0, Math.min(bounds.left, p.getBitmap().getWidth() - 1));
		// Example: a 100x100 page and bounds (-10, 90, 50, 130) give a clip of (0, 90, 50, 100), a
		// 50x10 region.
		clipBounds.right = Math.min(Math.max(clipBounds.left + 1, bounds.right), p.getBitmap().getWidth());
		clipBounds.bottom = Math.min(p.getBitmap().getHeight(), Math.max(clipBounds.top + 1, bounds.bottom));
		
		clipped = Bitmap.createBitmap(p.getBitmap(), clipBounds.left, clipBounds.top, clipBounds.width(), clipBounds.height());
		apply();
	}

	public void apply() {
		Canvas canvas = new Canvas(page.getBitmap());
		Paint p = new Paint();
		p.setFilterBitmap(true);
		p.setDither(true);
		p.setAntiAlias(true);
		canvas.drawBitmap(scaled, null, bounds, p);
	}

	public void revert() {
		Canvas canvas = new Canvas(page.getBitmap());
		Paint p = new Paint();
		// SRC replaces pixels, alpha included, instead of blending, so saved transparent areas
		// come back transparent rather than keeping the pasted pixels under them.
		p.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
		p.setFilterBitmap(true);
		p.setDither(true);
		p.setAntiAlias(true);
		canvas.drawBitmap(clipped, null, clipBounds, p);
	}

	public Page getLayer() {
		return page;
	}

	public float getSizeMb() {
		return (scaled.getByteCount() + clipped.getByteCount()) / 1048576f;
	}
}
