package com.cynovia.toshiro.core.cache;

/**
 * Receives numeric progress steps from page saves and loads.
 */
public interface ProgressListener {
	
	public void onSaveProgress(int i);
	public void onLoadProgress(int i);

}
