/*
 * Finishes an undo on the main thread once the background step has reverted the action. It updates
 * the playback control from the current stack sizes and then moves the action onto the redo stack.
 */
package com.cynovia.toshiro.core;

class UndoCheckRunnable implements Runnable {

	final UndoCheckThread thread;
	private final UndoableAction action;
	
	UndoCheckRunnable(UndoCheckThread thread, UndoableAction action){
		
		this.thread = thread;
		this.action = action;
	}
	
	@Override
	public void run() {

		UndoManager manager = thread.manager;
		
		if (manager.listener != null){
    		
            // The size is read before the push below, so zero means the reverted action becomes
            // the first redo entry and the redo control is shown.
            int size = manager.redoStack.size();
            if (size == 0)
                manager.listener.setVisible(true);
            
            // undo() already popped this action, so an empty undo stack here removes the undo
            // highlight.
            if (!manager.hasUndo())
                manager.listener.setHighlighted(false);
                
            manager.listener.refresh();
        }
        
        manager.redoStack.push(action);

	}

}
