package com.cynovia.toshiro;

import android.view.View;

import java.util.Timer;

class PreviewFullscreenListener implements
		View.OnSystemUiVisibilityChangeListener {
	final PreviewActivity activity;
	
	PreviewFullscreenListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// hide after 2 seconds have passed
		Timer timer = new Timer();
		// A new Timer is created on every visibility change, so repeated changes queue repeated
		// hide tasks.
		timer.schedule(new PreviewHideUiTask(this), 2000L);
	}
}
