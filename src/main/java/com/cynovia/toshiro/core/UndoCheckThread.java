/*
 * Background half of an undo. It waits until the action's page has a bitmap that is not recycled,
 * reverts the action, and then posts an UndoCheckRunnable to the main looper. The UI updates and
 * the push onto the redo stack happen on the UI thread, after the revert.
 */
package com.cynovia.toshiro.core;

import android.os.Handler;
import android.os.Looper;

class UndoCheckThread extends Thread {
	
	private final UndoableAction action;
	/**
	 * Package-private so the posted UndoCheckRunnable can reach the manager's stacks and listener.
	 */
	final UndoManager manager;
	private final Page page;
	
	UndoCheckThread(UndoManager manager, String name, Page page, UndoableAction action){
		
		super(name);
		
		this.manager = manager;
		this.page = page;
		this.action = action;
	}

	@Override
	public void run() {
		
		// wait until the page bitmap is available
		while (page.getBitmap() == null || page.getBitmap().isRecycled()){
    		
    		try {
    			
				// Polls every 100 ms. Interrupts are printed and ignored, so only a usable bitmap
				// ends the wait.
				Thread.sleep(100);
			} catch (InterruptedException e) { e.printStackTrace(); }
    	}
		
   		action.revert();
        
   		new Handler(Looper.getMainLooper()).post(new UndoCheckRunnable(this, action));
	}
}
