/*
 * Finishes a redo on the main thread once the background step has applied the action. It updates
 * the playback control from the current stack sizes and then moves the action onto the undo stack.
 */
package com.cynovia.toshiro.core;

class RedoCheckRunnable implements Runnable {
	
	final RedoCheckThread thread;
	private final UndoableAction action;
	
	RedoCheckRunnable(RedoCheckThread thread, UndoableAction action){
		
		this.thread = thread;
		this.action = action;
	}

	@Override
	public void run() {
			
		UndoManager manager = thread.manager;
		
		if (manager.listener != null){
    		
            // The size is read before the push below, so zero means the redone action will be the
            // only undo entry and the undo control turns highlighted.
            int size = manager.undoStack.size();
            if (size == 0)
            	manager.listener.setHighlighted(true);
            
            // redo() already popped this action, so an empty redo stack here hides the redo
            // control.
            if (!manager.hasRedo())
            	manager.listener.setVisible(false);
            
            manager.listener.refresh();
        }            
        
        manager.undoStack.push(action);
	}

}
