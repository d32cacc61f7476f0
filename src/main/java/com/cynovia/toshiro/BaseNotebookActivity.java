/*
 * Keeps the application-wide NotebookController pointed at the activity in the foreground. Each
 * subclass registers itself on resume and after an activity result, and drops that registration on
 * pause and destroy. The controller is the application context itself, cast in onCreate, so
 * onCreate must run before any other callback uses it.
 */
package com.cynovia.toshiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynovia.toshiro.core.NotebookController;

public class BaseNotebookActivity extends android.support.v4.app.FragmentActivity {
	protected NotebookController notebookController;
	
	/**
	 * Clears the controller's activity only while it still refers to this instance, so a late
	 * pause cannot erase another activity's newer registration.
	 */
	private void unregisterActivity() {
		Activity current = notebookController.getActivity();
		if (current != null && current.equals(this)) {
			notebookController.setActivity(null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		notebookController.setActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notebookController = (NotebookController) getApplicationContext();
	}

	@Override
	protected void onDestroy() {
		unregisterActivity();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		unregisterActivity();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		notebookController.setActivity(this);
	}

}
