/*
 * Runs on the UI thread to dim the preview activity's system bars to low profile. From API 16 on
 * it also switches to fullscreen and hides the action bar when there is one.
 */
package com.cynovia.toshiro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Build;
import android.view.View;

class PreviewHideUiRunnable implements Runnable {
	final PreviewHideUiTask task;
	
	PreviewHideUiRunnable(PreviewHideUiTask task) {
		this.task = task;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void run() {
		View decorView = task.listener.activity.getWindow().getDecorView();
		// Dim the system bars.
		int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		decorView.setSystemUiVisibility(uiOptions);
		// Hide the status bar, and the action bar with it.
		if (Build.VERSION.SDK_INT >= 16) {
			// Low profile stays in the flags because each call replaces the whole visibility
			// value.
			decorView
				.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN);
			ActionBar actionBar = task.listener.activity.getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
	}
}
