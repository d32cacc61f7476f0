// Stand-in for the DragSortListView library (com.mobeta.android.dslv), written for this app;
// it is not the real library.
//
// Gesture -> hook:
//   every touch down            -> onDown(MotionEvent); a gesture that a clickable view in a row
//                                  takes (a row's button) reaches no hook
//   long press (drag mode 2)    -> a(MotionEvent): row to drag, or -1 for none
//   drag move (float view moves) -> a(View floatView, Point floatPoint, Point touchPoint)
//   horizontal fling (remove mode 1, remove enabled) -> a(int position)
//   double tap                  -> b(int position)
//   let go after a drag         -> the list's drop listener k.a_(from, to)
package com.mobeta.android.dslv;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Touch controller for a DragSortListView; subclass it and override the hooks.
 */
public class a implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, View.OnTouchListener {
	/** Drag start mode: a drag starts on a long press. */
	public static final int DRAG_ON_LONG_PRESS = 2;
	/** Remove mode: a horizontal fling over a row removes it. */
	public static final int REMOVE_ON_FLING = 1;

	final DragSortListView list;
	final GestureDetector detector;
	int dragMode;
	boolean sortEnabled;
	int removeMode;
	boolean removeEnabled;
	// set when a fling removed a row during the current event
	private boolean swallow;

	public a(DragSortListView dslv) {
		list = dslv;
		// created here, on the main thread: long press uses a Handler
		detector = new GestureDetector(dslv.getContext(), this);
		detector.setOnDoubleTapListener(this);
	}

	/** Drag start mode. */
	public void c(int mode) {
		dragMode = mode;
	}

	/** Sort enabled. */
	public void c(boolean enabled) {
		sortEnabled = enabled;
	}

	/** Remove mode. */
	public void d(int mode) {
		removeMode = mode;
	}

	/** Remove enabled. */
	public void b(boolean enabled) {
		removeEnabled = enabled;
	}

	/** Adapter position of the row under the event, or -1. */
	public int c(MotionEvent ev) {
		int pos = list.pointToPosition((int) ev.getX(), (int) ev.getY());
		return pos == AdapterView.INVALID_POSITION ? -1 : pos;
	}

	// ---- hooks ----

	/** A drag may start here: the row to drag, or -1 for none. */
	public int a(MotionEvent ev) {
		return c(ev);
	}

	/** The float view moved; floatPoint (top-left, list coordinates) may be changed. */
	public void a(View floatView, Point floatPoint, Point touchPoint) {
	}

	/** A row was swiped away horizontally. */
	public void a(int position) {
	}

	/** A row was double-tapped. */
	public void b(int position) {
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		return true;
	}

	// ---- touch listener, called by the list ----

	/** Returns true when the event is used here and must not reach the ListView. */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		swallow = false;
		detector.onTouchEvent(ev);
		if (list.isDragging()) {
			list.dragTouch(ev);
			return true;
		}
		if (swallow) {
			// a swipe is not a click
			list.cancelListTouch(ev);
			return true;
		}
		return false;
	}

	// ---- gesture detector ----

	@Override
	public void onLongPress(MotionEvent ev) {
		if (dragMode != DRAG_ON_LONG_PRESS || list.isDragging()) {
			return;
		}
		int pos = a(ev);
		if (pos >= 0) {
			list.startDrag(pos, (int) ev.getX(), (int) ev.getY());
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		if (!removeEnabled || removeMode != REMOVE_ON_FLING || list.isDragging()
				|| Math.abs(vx) <= Math.abs(vy)) {
			return false;
		}
		int pos = c(e1 != null ? e1 : e2);
		if (pos < 0) {
			return false;
		}
		swallow = true;
		a(pos);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		int pos = c(ev);
		if (pos >= 0) {
			b(pos);
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent ev) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		return false;
	}
}
