// Stand-in for the DragSortListView library (com.mobeta.android.dslv), written for this app;
// it is not the real library.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new position (and swiped, double-tapped) through a
 * controller.
 */
public class DragSortListView extends ListView {
	private a controller;
	private k dropListener;

	// drag state
	private boolean dragging;
	// set on a down that a clickable view in a row takes: the gesture is that view's alone
	private boolean childGesture;
	private int from;
	private View floatView;
	private final Point floatPoint = new Point();
	private final Point touchPoint = new Point();
	private final Point offset = new Point();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(a c) {
		controller = c;
	}

	public void setDropListener(k l) {
		dropListener = l;
	}

	boolean isDragging() {
		return dragging;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (controller == null) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !dragging) {
			childGesture = clickableAt(this, (int) ev.getX(), (int) ev.getY());
			// the list takes the down first, so a data change in onDown cannot spoil its tap
			super.dispatchTouchEvent(ev);
			if (!childGesture) {
				controller.onTouch(this, ev);
			}
			return true;
		}
		if (!childGesture && controller.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Whether a visible clickable view inside group (not group itself) lies under x, y. */
	private static boolean clickableAt(ViewGroup group, int x, int y) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v.getVisibility() == VISIBLE && x >= v.getLeft() && x < v.getRight()
					&& y >= v.getTop() && y < v.getBottom()
					&& (v.isClickable() || v instanceof ViewGroup
							&& clickableAt((ViewGroup) v, x - v.getLeft(), y - v.getTop()))) {
				return true;
			}
		}
		return false;
	}

	/** Cancels the ListView's own handling of the current gesture. */
	void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	/** Starts dragging the row at position; x, y is the touch in list coordinates. */
	boolean startDrag(int position, int x, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		from = position;
		floatView = makeFloatView(row);
		offset.set(x - row.getLeft(), y - row.getTop());
		floatPoint.set(row.getLeft(), row.getTop());
		touchPoint.set(x, y);
		dragging = true;

		// the list must not click or scroll for this gesture any more
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now,
				MotionEvent.ACTION_CANCEL, x, y, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	/** Touch events while a drag runs. */
	void dragTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			moveFloat((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			moveFloat((int) ev.getX(), (int) ev.getY());
			int to = positionAt(floatPoint.y + floatView.getHeight() / 2);
			boolean drop = controller.sortEnabled && dropListener != null
					&& to >= 0 && to != from;
			int dragged = from;
			endDrag();
			if (drop) {
				dropListener.a_(dragged, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
	}

	private void moveFloat(int x, int y) {
		touchPoint.set(x, y);
		// rows move up and down only: x stays at the row's left
		floatPoint.y = y - offset.y;
		controller.a(floatView, floatPoint, touchPoint);
		invalidate();
	}

	private void endDrag() {
		dragging = false;
		floatView = null;
		invalidate();
	}

	/** List position of the row covering y, clamped to the visible rows. */
	private int positionAt(int y) {
		int n = getChildCount();
		if (n == 0) {
			return -1;
		}
		for (int i = 0; i < n; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getFirstVisiblePosition() + n - 1;
	}

	/** A laid-out copy of the row (a bitmap of it when it has a size). */
	private View makeFloatView(View row) {
		int w = row.getWidth();
		int h = row.getHeight();
		ImageView v = new ImageView(getContext());
		if (w > 0 && h > 0) {
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(bm));
			v.setImageBitmap(bm);
		}
		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		return v;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && floatView != null) {
			canvas.save();
			canvas.translate(floatPoint.x, floatPoint.y);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
