/*
 * Undo record for a shape stroke: the constructor adds the stroke to the page and saves a padded
 * crop of the given bitmap around the shape's bounds, without drawing anything. revert pastes the
 * crop back with SRC and removes the stroke; apply draws the shape onto the page bitmap and adds
 * it again.
 */
package com.cynovia.toshiro.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.cynovia.toshiro.drawing.DrawMode;
import com.cynovia.toshiro.drawing.Stroke;

public class ShapeAction implements UndoableAction {
	private final int padding = 5; // pixels
	private Bitmap croppedBitmap;
	private Page layer;
	private Stroke shape;

	public ShapeAction(Stroke shape, Page page, Bitmap bitmap) {
		this.shape = shape;
		layer = page;
		layer.addItem(shape);
		cropToShape(bitmap);
	}

	private void cropToShape(Bitmap bitmap) {
		// Make an area to crop to
		Rect br = new Rect();
		shape.getBounds().round(br);
		// Pad it
		int strokePadding = (int) - shape.getPaint().getStrokeWidth() * padding;
		strokePadding -= padding;
		br.inset(strokePadding, strokePadding);

		// Clamp to actual bitmap's bounds
		br.left = br.left < 0 ? 0 : Math.min(br.left, bitmap.getWidth() - 1);
		br.top = br.top < 0 ? 0 : Math.min(br.top, bitmap.getHeight() - 1);
		br.right = br.right > bitmap.getWidth() ? bitmap.getWidth() : br.right;
		br.bottom = br.bottom > bitmap.getHeight() ? bitmap.getHeight() : br.bottom;
		br.right = br.width() <= 0 ? br.left + 1 : br.right; // prevent 0-size
		br.bottom = br.height() <= 0 ? br.top + 1 : br.bottom; // prevent 0-size

		// Crop
		try {
			croppedBitmap = Bitmap.createBitmap(bitmap, br.left, br.top, br.width(), br.height());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("FATAL EXCEPTION !\n Br : " + br + "/n bitmap: " + bitmap.getWidth() + " x " + bitmap.getHeight());
		}

	}

	@Override
	public void apply() {
		Canvas cvs = new Canvas(layer.getBitmap());
		shape.draw(cvs, DrawMode.FULL);
		layer.addItem(shape);
	}

	@Override
	public void revert() {
		Canvas cvs = new Canvas(layer.getBitmap());

		// Make an area to clear
		Rect br = new Rect();
		shape.getBounds().round(br);
		// Recomputes the same padding; only left and top, floored at 0, are used below as the
		// paste position.
		int strokePadding = (int) - shape.getPaint().getStrokeWidth() * padding;
		strokePadding -= padding;
		br.inset(strokePadding, strokePadding);
		br.left = br.left < 0 ? 0 : br.left;
		br.top = br.top < 0 ? 0 : br.top;
		br.right = br.right > croppedBitmap.getWidth() ? croppedBitmap.getWidth() : br.right;
		br.bottom = br.bottom > croppedBitmap.getHeight() ? croppedBitmap.getHeight() : br.bottom;

		// Paste cropped region back
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		p.setFilterBitmap(true);
		p.setDither(true);
		p.setAntiAlias(true);
		cvs.drawBitmap(croppedBitmap, br.left, br.top, p);
		layer.removeItem(shape);
	}

	@Override
	public float getSizeMb() {
		return croppedBitmap.getByteCount() / 1024f / 1024f;
	}

	@Override
	public Page getLayer() {
		return layer;
	}
}
