/*
 * The select tool's floating rectangle, a view laid over the page. The band is drawn from its origin
 * to the finger. confirm lifts the page pixels under it, so the user can drag them; commit puts them
 * down where the band is, as one undo step with the lift. The popup's keep (finish) remembers the
 * pixels for a later paste, drop (dismiss) throws them away, close (hide) only closes the popup. show
 * puts down a band holding the last kept pixels; setText holds a text drawn as pixels, a label that
 * is never put down.
 */
package com.cynovia.toshiro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.toshiro.core.BitmapLayer;
import com.cynovia.toshiro.core.ClearRegionAction;
import com.cynovia.toshiro.core.LayerStack;
import com.cynovia.toshiro.core.Page;
import com.cynovia.toshiro.core.UndoManager;

public class RubberBand extends View
{
	// the pixels last kept through the popup, pasted by show
	private static Bitmap keptPixels = null;

	private RubberBandListener listener = null;
	private Point origin = new Point();
	private RectF band = new RectF();
	private Bitmap content = null, label = null;
	private float contentScale = 1;
	private LayerStack step = null;
	private boolean active = false;
	private float lastX, lastY;
	private Paint outline = new Paint();

	public RubberBand(Context context)
	{
		super(context);
		outline.setStyle(Paint.Style.STROKE);
		outline.setColor(Color.GRAY);
		outline.setStrokeWidth(2);
		outline.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
	}

	public void setListener(RubberBandListener listener)
	{
		this.listener = listener;
	}

	public void setOrigin(Point origin)
	{
		this.origin.set(origin.x, origin.y);
		band.set(origin.x, origin.y, origin.x, origin.y);
		invalidate();
	}

	public void moveTo(Point point)
	{
		band.set(Math.min(origin.x, point.x), Math.min(origin.y, point.y),
				Math.max(origin.x, point.x), Math.max(origin.y, point.y));
		invalidate();
	}

	/**
	 * Lifts the page pixels under the band; offset is the page's origin on screen. An empty band
	 * lifts nothing.
	 */
	public void confirm(Page page, float scale, PointF offset)
	{
		Rect region = new Rect((int) ((band.left - offset.x) / scale), (int) ((band.top - offset.y) / scale),
				(int) ((band.right - offset.x) / scale), (int) ((band.bottom - offset.y) / scale));
		if (content != null || region.isEmpty() || !region.intersect(0, 0, page.getBitmap().getWidth(), page.getBitmap().getHeight()))
			return;

		content = Bitmap.createBitmap(page.getBitmap(), region.left, region.top, region.width(), region.height());
		contentScale = scale;
		step = new LayerStack();
		step.addLayer(new ClearRegionAction(page, region, content));
		page.setInMemory(true);

		band.set(region.left * scale + offset.x, region.top * scale + offset.y,
				region.right * scale + offset.x, region.bottom * scale + offset.y);
		redrawPage();
		if (listener != null) listener.onShow(band.right, band.top);
	}

	/**
	 * Puts the held pixels down on page where the band is now, and records the lift and the put down
	 * as one undo step.
	 */
	public void commit(Page page, float scale, PointF offset)
	{
		if (content != null)
		{
			if (step == null) step = new LayerStack();
			int left = (int) ((band.left - offset.x) / scale);
			int top = (int) ((band.top - offset.y) / scale);
			step.addLayer(new BitmapLayer(page, new Rect(left, top, left + content.getWidth(), top + content.getHeight()), content));
			page.setInMemory(true);
		}
		finishStep();
	}

	public PointF getPosition()
	{
		return new PointF(band.left, band.top);
	}

	/**
	 * True while the lifted pixels are being dragged.
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Puts down a band at (x, y) holding the last kept pixels; without any, the band stays empty.
	 */
	public void show(int x, int y)
	{
		if (keptPixels == null) return;

		content = keptPixels;
		contentScale = 1;
		band.set(x, y, x + content.getWidth(), y + content.getHeight());
		invalidate();
		if (listener != null) listener.onShow(band.right, band.top);
	}

	public void setText(String text)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getResources().getDisplayMetrics().density * 24);
		paint.setColor(Color.GRAY);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		label = Bitmap.createBitmap(bounds.width() + 1, bounds.height() + 1, Bitmap.Config.ARGB_8888);
		new Canvas(label).drawText(text, -bounds.left, -bounds.top, paint);
		invalidate();
	}

	public void hide()
	{
		if (listener != null) listener.onHide();
	}

	/**
	 * Drops the lifted pixels: the page keeps the hole, which one undo step fills again.
	 */
	public void dismiss()
	{
		content = null;
		finishStep();
		band.setEmpty();
		hide();
		invalidate();
	}

	/**
	 * Keeps the pixels for a later paste; the band stays until it is put down.
	 */
	public void finish()
	{
		if (content != null) keptPixels = content;
		hide();
	}

	private void finishStep()
	{
		if (step != null) UndoManager.getInstance().record(step);
		step = null;
		content = null;
	}

	private void redrawPage()
	{
		// the page view is the first child of the layout the band is laid over
		if (getParent() != null) ((ViewGroup) getParent()).getChildAt(0).invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (content == null || (!active && !band.contains(event.getX(), event.getY()))) return false;

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				active = true;
				hide();
				break;
			case MotionEvent.ACTION_MOVE:
				band.offset(event.getX() - lastX, event.getY() - lastY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				active = false;
				if (listener != null) listener.onShow(band.right, band.top);
				break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (content != null)
			canvas.drawBitmap(content, null, new RectF(band.left, band.top,
					band.left + content.getWidth() * contentScale, band.top + content.getHeight() * contentScale), null);
		if (label != null)
			canvas.drawBitmap(label, (getWidth() - label.getWidth()) / 2f, (getHeight() - label.getHeight()) / 2f, null);
		if (!band.isEmpty())
			canvas.drawRect(band, outline);
	}
}
