/*
 * Runs on the Timer's thread, so it hands the bar-hiding work to the activity's UI thread.
 */
package com.cynovia.toshiro;

import java.util.TimerTask;

class DrawingHideUiTask extends TimerTask {
	final DrawingFullscreenListener listener;

	DrawingHideUiTask(DrawingFullscreenListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.runOnUiThread(new DrawingHideUiRunnable(this));
	}
}
