/*
 * Receives the PDF's file path after an export adds every page.
 */
package com.cynovia.toshiro.core;

public interface ExportListener {
	public void onExportFinished(String filePath);
}
