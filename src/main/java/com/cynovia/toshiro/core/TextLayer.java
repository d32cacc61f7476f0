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
	
	public TextLayer(Page surface, String text,  RectF bounds, TextPaint textPaint)
	{
		this.surface = surface;
		this.text = text;
		this.textPaint = new TextPaint(textPaint);
		// The rect is rounded outward and then clamped to the bitmap, since a snapshot outside the
		// bitmap would throw.
		bounds.roundOut(this.bounds);
		this.bounds.top = (int)Math.max(0, bounds.top);
		this.bounds.left =(int) Math.max(0, bounds.left);
		this.bounds.right =(int) Math.min(bounds.right, surface.getBitmap().getWidth());
		this.bounds.bottom =(int) Math.min( surface.getBitmap().getHeight(), bounds.bottom);
		// An empty clamped area gives zero width or height, and createBitmap throws.
		this.snapshot = Bitmap.createBitmap(surface.getBitmap(), this.bounds.left, this.bounds.top, this.bounds.width(), this.bounds.height());
		// The text is drawn as soon as the layer is built.
		this.apply();
	}
	
	
	@Override
	public void apply() 
	{
		Canvas c = new Canvas(this.surface.getBitmap());
		
		StaticLayout l = new StaticLayout(this.text, this.textPaint, 
				c.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		
		c.translate(this.bounds.left, this.bounds.top);
		
		
		l.draw(c);
		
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
