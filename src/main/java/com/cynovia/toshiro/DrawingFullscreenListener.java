package com.cynovia.toshiro;

import android.view.View;

import java.util.Timer;

class DrawingFullscreenListener implements
		View.OnSystemUiVisibilityChangeListener {
	final DrawingActivity activity;

	DrawingFullscreenListener(DrawingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// hide after 2 seconds have passed
		Timer timer = new Timer();
		// Each visibility change starts a new Timer, so several changes in quick succession
		// schedule several hide tasks.
		timer.schedule(new DrawingHideUiTask(this), 2000L);
	}
}
