/*
 * Runs through the FocusRequester's handler. It focuses the category name field and opens the soft
 * keyboard only if that focus request succeeds.
 */
package com.cynovia.toshiro;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardTask implements Runnable {
	final FocusRequester task;
	
	ShowKeyboardTask(FocusRequester task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		EditText name = task.dialog.getDialog().findViewById(R.id.etCategoryName);
		if (name.requestFocus()) {
			InputMethodManager imgr = (InputMethodManager) task.dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imgr.showSoftInput(name, 0);
		}
	}
}
