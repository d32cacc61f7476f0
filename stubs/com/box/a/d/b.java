// Stand-in for the Box SDK file upload request com.box.a.d.b (not the real library): target folder, name and content.
package com.box.a.d;

import java.io.File;
import java.io.InputStream;

public class b {
	private final String folderId;
	private final String name;
	private final InputStream stream;
	private final File file;

	private b(String folderId, String name, InputStream stream, File file) {
		this.folderId = folderId;
		this.name = name;
		this.stream = stream;
		this.file = file;
	}

	public static b a(String folderId, String name, InputStream stream) {
		return new b(folderId, name, stream, null);
	}

	public static b a(String folderId, String name, File file) {
		return new b(folderId, name, null, file);
	}

	public String getFolderId() {
		return folderId;
	}

	public String getName() {
		return name;
	}

	public InputStream getStream() {
		return stream;
	}

	public File getFile() {
		return file;
	}
}
