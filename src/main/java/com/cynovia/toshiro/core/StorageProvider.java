package com.cynovia.toshiro.core;

import java.io.InputStream;

/**
 * Common contract for the cloud back ends. Failures are logged and not thrown; uploads and
 * downloads return false when they fail.
 */
public interface StorageProvider {
	String getRootPath();
	boolean uploadStream(String filePath, InputStream input, long length, boolean override);
	boolean download(String from, String to);
	boolean uploadFile(String from, String to, boolean override);
	String[] listFiles(String path);
	boolean isAuthenticated();
}
