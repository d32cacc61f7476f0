/*
 * Turns two-finger scale gestures into changes of the controller's drawMatrix: it pans by the
 * focus point's movement, scales about that point, and applies the same page-indicator check as
 * dragging. onScaleBegin must set the last focus before onScale measures movement. onScaleEnd ends
 * the drag through controller.multiTouch and resets the gesture's travel.
 */
package com.cynovia.toshiro.core;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	float lastFocusX, lastFocusY;
	float scaleDistance = 0;
	final NotebookController controller;
	
	PinchZoomListener(final NotebookController controller) {
		this.controller = controller;
	}
	
	public boolean onScale(ScaleGestureDetector detector) {
		Matrix m = new Matrix();
		float focusX = detector.getFocusX();
		float focusY = detector.getFocusY();
		m.postTranslate(-focusX, -focusY);

		float dx = detector.getFocusX() - lastFocusX;
		float dy = detector.getFocusY() - lastFocusY;
		// Scaling happens only while the fingers are spread wider than scrollThreshold and the
		// focus has travelled less than it. Once travel passes the threshold, the rest of the
		// gesture only pans, since scaleDistance resets only in onScaleEnd.
		if (detector.getCurrentSpan() > controller.scrollThreshold && scaleDistance < controller.scrollThreshold) {
			float scaleFactor = detector.getScaleFactor();
			// A step that would leave the 1 to 4 range is dropped whole: scale 3.8 with factor 1.1
			// gives 4.18, so the factor becomes 1.
			if (controller.getScale() * scaleFactor > 4.0f 
					|| controller.getScale() * scaleFactor < 1) {
				scaleFactor = 1;
			}
			controller.setScale(controller.getScale() * (scaleFactor));
			m.postScale(scaleFactor, scaleFactor);
		} else {
			scaleDistance += Math.sqrt(dx * dx + dy * dy);
		}
		
		m.postTranslate(focusX + dx, focusY + dy);
		controller.drawMatrix.postConcat(m);
		
		lastFocusX = focusX;
		lastFocusY = focusY;
		
		controller.drawMatrix.mapRect(controller.visibleRect, controller.pageBounds);

		if (controller.visibleRect.top < (controller.pageBounds.height() - controller.visibleRect.height())) {
			
			float delta = (controller.visibleRect.top - 
					(controller.pageBounds.height() - controller.visibleRect.height())) / controller.visibleRect.height();

			controller.updatePageIndicator(Math.abs(delta));
			if (Math.ceil(controller.pageIndex) + 1 > controller.book.getPageCount()) {
				controller.showRubberBandText("page " + (Math.ceil(controller.pageIndex) + 1));
			}
		}
		
		return true;
	}
	
	public boolean onScaleBegin(ScaleGestureDetector d) {
		lastFocusX = d.getFocusX();
		lastFocusY = d.getFocusY();
		
		return true;
	}
	
	public void onScaleEnd(ScaleGestureDetector d) {

		controller.multiTouch.endDrag();
		scaleDistance = 0;

	}

}
