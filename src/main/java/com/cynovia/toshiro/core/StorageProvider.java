package com.cynovia.toshiro.core;

import java.io.InputStream;

/**
 * Common contract for the cloud back ends. Failures are logged and not thrown.
 */
public interface StorageProvider {
	String getRootPath();
	void uploadStream(String filePath, InputStream input, long length, boolean override);
	void download(String from, String to);
	void uploadFile2(String from, String to, boolean override);
	String[] listFiles(String path);
	boolean isAuthenticated();
}
