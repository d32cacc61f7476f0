/*
 * Callback interface whose one method, onUpdate, takes no arguments and returns nothing.
 */
package com.cynovia.toshiro.core;

public interface UpdateListener {
	void onUpdate();
}
