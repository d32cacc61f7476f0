/*
 * Pans the notebook view by moving the controller's shared drawMatrix, and keeps visibleRect equal
 * to pageBounds mapped through that matrix after each change. A gesture runs beginDrag, then drag
 * for each move, then endDrag. endDrag pulls the translation back into range, animated with
 * overshoot when needed, updates the controller's offset and resets the drag state. When a drag
 * lifts the mapped page's bottom edge above the bottom of pageBounds, the page indicator and
 * rubber-band text are updated.
 */
package com.cynovia.toshiro.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.cynovia.toshiro.R;

class NotebookPanHandler {
	private float lastX, lastY;
	private boolean dragging;
	final NotebookController controller;
	/**
	 * Summed finger travel in pixels for the current gesture, compared with scrollThreshold in
	 * hasDraggedFar and reset in endDrag.
	 */
	private float dragDistance;
	
	
	NotebookPanHandler(final NotebookController controller) {
		this.controller = controller;
		this.dragging = false;
		this.dragDistance = 0;
	}
	
	private void animateTranslation(float startX, float endX, float startY, float endY) {
		int duration = controller.getResources().getInteger(android.R.integer.config_shortAnimTime);
		AnimatorSet animatorSet = new AnimatorSet();
		ValueAnimator translateX = ValueAnimator.ofFloat(startX, endX);
		translateX.setInterpolator(new OvershootInterpolator());
		translateX.setDuration(duration);
		
		ValueAnimator translateY = ValueAnimator.ofFloat(startY, endY);
		translateY.setInterpolator(new OvershootInterpolator());
		translateY.setDuration(duration);

		animatorSet.play(translateX).with(translateY);
		final View view = controller.activity.findViewById(R.id.notebookView);
		// Both animators write into this one snapshot of the matrix, so every frame sets X and Y
		// together and overwrites any other change made to drawMatrix meanwhile.
		final float[] matrixValues = new float[9];
		controller.drawMatrix.getValues(matrixValues);
		
		translateX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				matrixValues[Matrix.MTRANS_X] = (Float) animation.getAnimatedValue();
				controller.drawMatrix.setValues(matrixValues);
				controller.drawMatrix.mapRect(controller.visibleRect, controller.pageBounds);
				view.invalidate();
			}
		});
		

		translateY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				matrixValues[Matrix.MTRANS_Y] = (Float) animation.getAnimatedValue();
				controller.drawMatrix.setValues(matrixValues);
				controller.drawMatrix.mapRect(controller.visibleRect, controller.pageBounds);
				view.invalidate();
			}
		});

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The offset is recomputed here because endDrag set it from the translation as it
				// stood before the animation ran.
				Rect rect = controller.getVisibleRects().get(0);
				controller.setOffset(rect.left, rect.top);
				// Touches go back to the controller only once the animation ends; animating stays
				// true until then.
				view.setOnTouchListener(controller);
				controller.animating = false;
			}
			
			@Override
			public void onAnimationStart(Animator animation) {
				controller.animating = true;
			}
		});
		
		animatorSet.start();
	}
			
	public void beginDrag(MotionEvent event) {
		dragging = true;
		lastX = event.getX();
		lastY = event.getY();
	}
	
	public boolean isDragging() {
		return dragging;
	}
	
	public void drag(MotionEvent event) {
		Matrix m = new Matrix();
		float focusX = event.getX();
		float focusY = event.getY();
		m.postTranslate(-focusX, -focusY);

		float dx = event.getX() - lastX;
		float dy = event.getY() - lastY;
		dragDistance += Math.sqrt(dx * dx + dy * dy);
		// The net effect is a pure translation by (dx, dy): lastX 100 and x 130 give
		// translate(-130) then translate(160), a shift of +30.
		m.postTranslate(focusX + dx, focusY + dy);
		controller.drawMatrix.postConcat(m);
		
		lastX = focusX;
		lastY = focusY;
		
		controller.drawMatrix.mapRect(controller.visibleRect, controller.pageBounds);

		if (controller.visibleRect.top < (controller.pageBounds.height() - controller.visibleRect.height())) {
			
			// delta is how far past that edge the page is, measured in visible-page heights: page
			// height 1000, visible height 2000 and top -1500 give (-1500 + 1000) / 2000 = -0.25,
			// passed on as 0.25.
			float delta = (controller.visibleRect.top - 
					(controller.pageBounds.height() - controller.visibleRect.height())) / controller.visibleRect.height();

			controller.updatePageIndicator(Math.abs(delta));
			if (Math.ceil(controller.pageIndex) + 1 > controller.book.getPageCount()) {
				controller.showRubberBandText("page " + (Math.ceil(controller.pageIndex) + 1));
			}
	
		}

	}
	
	public boolean hasDraggedFar() {
		return dragDistance > controller.scrollThreshold;
	}

	public void endDrag() {
		
		float[] values = new float[9];
		controller.drawMatrix.getValues(values);
		float currentXTrans = values[Matrix.MTRANS_X];
		float currentYTrans = values[Matrix.MTRANS_Y];

		float newXTrans = currentXTrans;
		float newYTrans = currentYTrans;
		boolean animate = false;
		// X translation is kept within [pageBounds width - visible width, 0], and the last check
		// wins; Y is only pulled back when above 0 and has no lower limit. Example: width 1080,
		// visible width 2160 and X -1200 animate to -1080.
		if (currentXTrans > 0) {
			newXTrans = 0;
			animate = true;
		}
		
		if (currentYTrans > 0) {
			newYTrans = 0;
			animate = true;
		}
		

		if (currentXTrans < controller.pageBounds.width() - controller.visibleRect.width()) {
			newXTrans = controller.pageBounds.width() - controller.visibleRect.width();
			animate = true;
		}

		// The animation runs later; the lines below still see the matrix before it is clamped.
		if (animate) {
			animateTranslation(currentXTrans, newXTrans, currentYTrans, newYTrans);
		}
		
		controller.drawMatrix.mapRect(controller.visibleRect, controller.pageBounds);
		
		Rect rect = controller.getVisibleRects().get(0);
		
		controller.setOffset(rect.left, rect.top);
		
		this.dragging = false;
		this.dragDistance = 0;
		
		// Without premium, ending on a page after the tenth in a book of more than ten pages opens
		// the premium offer for that product id and calls goToPage(9, true).
		if (!controller.premium && controller.book.getPageCount() > 10 && controller.getPageNumber() > 10) {
			controller.showPremiumDialog("com.cynovia.toshiro.premium");
			controller.goToPage(9, true);
		}

	}
	
}
