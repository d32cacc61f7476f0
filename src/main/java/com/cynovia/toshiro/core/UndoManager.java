/*
 * Process-wide singleton that keeps undo and redo stacks of actions under a size budget measured
 * with getSizeMb. undo and redo pop on the caller's thread, show the action's page, and queue a
 * background check on the worker. That check later pushes the action onto the opposite stack from
 * the main thread. record drops every redo entry, then evicts the oldest undo entries until the
 * new action fits. The optional PlaybackControl is kept in step: visible follows hasRedo and
 * highlighted follows hasUndo.
 */
package com.cynovia.toshiro.core;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Simple manager for undo/redo stacks 
 */
public class UndoManager {
	
	private final static UndoManager instance = new UndoManager();
           
    /**
     * usedSize covers actions on both stacks. undo and redo move an action between stacks without
     * changing it, and trimRedo subtracts the redo sizes when it drops them.
     */
    private float capacity, usedSize;
    
    /**
     * Package-private because the check runnables push onto these stacks.
     */
    Stack<UndoableAction> undoStack, redoStack;
    
    PlaybackControl listener;
    
    /**
     * Undo and redo steps run here one at a time, in the order asked, so a quick second undo
     * cannot revert before the first.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
	
	private UndoManager(){
		
		capacity = 8.f;
		usedSize = 0.f;
		
		undoStack = new Stack<UndoableAction>();
		redoStack = new Stack<UndoableAction>();
		
		listener = null;
	}
	
	public static UndoManager getInstance() { return instance; }
    
    /**
     * Sizes are summed before clearing so usedSize drops by exactly the discarded amount. The
     * control is hidden only if redo was available beforehand.
     */
    private void trimRedo(){
    	
        boolean enabled = hasRedo();
    	float clearedSize = 0.f;
        
        for (UndoableAction action : redoStack){
        	
        	clearedSize += action.getSizeMb();
        } 
        
        redoStack.clear();
        usedSize -= clearedSize;
        
        if (enabled && listener != null)
            listener.setVisible(false);
    }
    
    public void redo(NotebookController controller){
    	
    	// The pop happens at once, so a second redo call sees the updated stack even before the
    	// background apply has run.
    	if (hasRedo()){
    		
    		UndoableAction action = redoStack.pop();
    		Page page = action.getLayer();
    		
    		controller.showPage(page);
    		worker.execute(new RedoCheckThread(this, "RedoCheckElement", page, action));
    	}
    }
    
    public void setListener(PlaybackControl listener){
    	
        this.listener = listener;
        if (this.listener != null){
        	
            this.listener.setVisible(hasRedo());
            this.listener.setHighlighted(hasUndo());
        }
    }
    
    public void record(UndoableAction action){
    	
        // Any new action invalidates the redo history, so the redo history goes first.
        trimRedo();
        if (undoStack.size() == 0 && listener != null)
            listener.setHighlighted(true);
        
        // drop the oldest actions until the new one fits into the capacity
        while (usedSize + action.getSizeMb() > capacity && undoStack.size() > 0){
        	
            // Stack pushes to the end of its Vector, so index 0 is the oldest action.
            usedSize -= undoStack.remove(0).getSizeMb();
        }
        
        usedSize += action.getSizeMb();
        undoStack.push(action);
    }
    
    public void undo(NotebookController controller){
    	
    	// The action leaves the undo stack right away, and the worker queue keeps the reverts in
    	// request order.
    	if (hasUndo()){
    		
    		UndoableAction action = undoStack.pop();
    		Page page = action.getLayer();
    		
    		controller.showPage(page);
    		worker.execute(new UndoCheckThread(this, "UndoCheckElement", page, action));
    	}
    }
    
    public boolean hasRedo(){ return redoStack.size() > 0; }
    public boolean hasUndo(){ return undoStack.size() > 0; }
    
    public void clear(){
    	
        undoStack.clear();
        redoStack.clear();
        
        if (listener != null){
        	
            listener.setVisible(false);
            listener.setHighlighted(false);
        }
        
        // Both stacks are empty, so the tracked size resets to zero.
        usedSize = 0.f;        
    }
}
