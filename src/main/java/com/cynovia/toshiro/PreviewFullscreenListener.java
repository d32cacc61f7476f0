package com.cynovia.toshiro;

import android.view.View;

import java.util.Timer;

class PreviewFullscreenListener implements
		View.OnSystemUiVisibilityChangeListener {
	final PreviewActivity activity;
	final Timer timer = new Timer();
	
	PreviewFullscreenListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// hide after 2 seconds have passed
		// Every visibility change queues a hide task on the listener's one Timer, so repeated
		// changes queue repeated hide tasks but start no new thread.
		timer.schedule(new PreviewHideUiTask(this), 2000L);
	}
}
