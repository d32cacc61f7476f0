/*
 * Receives the numeric progress codes that page save and load jobs report.
 */
package com.cynovia.toshiro.core.cache;

public interface ProgressListener {
	
	public void onSaveProgress(int progressCode);
	public void onLoadProgress(int progressCode);

}
