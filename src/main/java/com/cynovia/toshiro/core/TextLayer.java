package com.cynovia.toshiro.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws text onto a page and keeps a snapshot of the covered area, so it can be undone.
 */
public class TextLayer implements UndoableAction
{
	private TextPaint textPaint;
	private Rect bounds = new Rect();
	private Page surface;
	private String text;
	private Bitmap snapshot;	
	private int layoutWidth;
	
	public TextLayer(Page surface, String text,  RectF bounds, TextPaint textPaint)
	{
		this.surface = surface;
		this.text = text;
		this.textPaint = new TextPaint(textPaint);
		// The rect is rounded outward and then clamped to the bitmap, since a snapshot outside the
		// bitmap would throw. The text wraps at the box's own width, as in the editor.
		bounds.roundOut(this.bounds);
		this.layoutWidth = this.bounds.width();
		this.bounds.top = Math.max(0, this.bounds.top);
		this.bounds.left = Math.max(0, this.bounds.left);
		this.bounds.right = Math.min(this.bounds.right, surface.getBitmap().getWidth());
		this.bounds.bottom = Math.min( surface.getBitmap().getHeight(), this.bounds.bottom);
		// An empty clamped area gives zero width or height, and createBitmap throws.
		this.snapshot = Bitmap.createBitmap(surface.getBitmap(), this.bounds.left, this.bounds.top, this.bounds.width(), this.bounds.height());
		// The text is drawn as soon as the layer is built.
		this.apply();
	}
	
	
	@Override
	public void apply() 
	{
		Canvas c = new Canvas(this.surface.getBitmap());
		
		StaticLayout layout = new StaticLayout(this.text, this.textPaint, 
				this.layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		
		// Text past the box is cut off, as the snapshot that undo pastes back covers only the box.
		c.clipRect(this.bounds);
		c.translate(this.bounds.left, this.bounds.top);
		
		
		layout.draw(c);
		
	}
	
	@Override
	public void revert() 
	{
		Canvas c = new Canvas(this.surface.getBitmap());
		Paint p = new Paint();
		// SRC overwrites the pixels, so the text is removed and not blended.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		p.setFilterBitmap(true);
		p.setDither(true);
		p.setAntiAlias(true);

		c.drawBitmap(this.snapshot, null, this.bounds, p);
		
	}
	
	@Override
	public float getSizeMb() 
	{ return this.snapshot.getByteCount() / (1024 * 1024f); }
	
	@Override
	public Page getLayer()
	{ return this.surface;}
	
}
