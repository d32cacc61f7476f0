/*
 * Fires on the preview Timer's thread and posts the bar hiding to the activity's UI thread.
 */
package com.cynovia.toshiro;

import java.util.TimerTask;

class PreviewHideUiTask extends TimerTask {
	final PreviewFullscreenListener listener;
	
	PreviewHideUiTask(PreviewFullscreenListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.activity.runOnUiThread(new PreviewHideUiRunnable(this));
	}
}
