// Stand-in for the Dropbox SDK class com.dropbox.client2.e (not the real library): one metadata entry.
package com.dropbox.client2;

import java.util.ArrayList;
import java.util.List;

public class e {
	private final String path;
	/** True when the entry is a folder. */
	public final boolean d;
	/** True when the entry is deleted (never here). */
	public boolean m;
	/** A folder's entries when they were asked for. */
	public final List<e> n = new ArrayList<>();

	e(String path, boolean folder) {
		this.path = path;
		this.d = folder;
	}

	/** The entry's file name: the last path part. */
	public String a() {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
