package com.cynovia.toshiro;

import android.view.View;

import java.util.Timer;

class DrawingFullscreenListener implements
		View.OnSystemUiVisibilityChangeListener {
	final DrawingActivity activity;
	final Timer timer = new Timer();

	DrawingFullscreenListener(DrawingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// hide after 2 seconds have passed
		// Each visibility change schedules a task on the listener's one Timer, so several changes
		// in quick succession schedule several hide tasks but start no new thread.
		timer.schedule(new DrawingHideUiTask(this), 2000L);
	}
}
