package com.cynovia.toshiro.core;

/**
 * apply must be safe to run again after revert, for redo.
 */
public interface UndoableAction {

    /**
     * Applies the action. Same as the initial call.
     */
    void apply();
    /**
     * Reverts the action.
     */
    void revert();

    /**
     * Gets the in-memory size of the action.
     */
    float getSizeMb();

    /**
     * Returns the layer this action was performed on
     */
    Page getLayer();

}
