package com.cynovia.toshiro;

import android.os.Handler;

class FocusRequester implements Runnable {
	final CategoryDialog dialog;
	Handler handler;
	
	FocusRequester(CategoryDialog dialog) {
		this.dialog = dialog;
		// The Handler binds to the constructing thread's looper, so this must be built on the UI
		// thread for the post to reach it.
		handler = new Handler();
	}
	
	@Override
	public void run() {
		// send a dispatch to show the keyboard etc..
		handler.post(new ShowKeyboardTask(this));
	}
}
