/*
 * Undo record that clears a rectangle of a page's bitmap to transparent, applied at once in the
 * constructor, and restores it from an image built from a bitmap the caller supplies.
 */
package com.cynovia.toshiro.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ClearRegionAction implements UndoableAction {
	private Rect region;
	private Page layer;
	private Bitmap image;

	public ClearRegionAction(Page p, Rect r, Bitmap cvsBitmap) {
		layer = p;
		region = r;
		image = Bitmap.createScaledBitmap(cvsBitmap, cvsBitmap.getWidth(), cvsBitmap.getHeight(), false);
		apply();
	}

	@Override
	public void apply() {
		Canvas c = new Canvas(layer.getBitmap());
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		c.drawRect(region, p);
	}

	@Override
	public void revert() {
		Canvas c = new Canvas(layer.getBitmap());
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		p.setFilterBitmap(true);
		p.setDither(true);
		p.setAntiAlias(true);
		// A null source rectangle draws the whole saved image scaled into region, and SRC mode
		// replaces the cleared pixels outright.
		c.drawBitmap(image, null, region, p);
	}

	@Override
	public float getSizeMb() {
		// Counts the whole saved image, not only the region.
		return image.getByteCount() / 1024f / 1024f;
	}

	@Override
	public Page getLayer() {
		return layer;
	}
}
