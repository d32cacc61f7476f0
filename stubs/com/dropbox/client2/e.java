// Stand-in for the Dropbox SDK class com.dropbox.client2.e (not the real library): one metadata entry.
package com.dropbox.client2;

import java.util.ArrayList;
import java.util.List;

public class e {
	/** Normalised Dropbox path of the entry, "/" for the root. */
	public String path;
	/** File size in bytes, 0 for folders. */
	public long bytes;
	/** True when the entry is a folder. */
	public boolean d;
	/** True when the entry is deleted (never, nothing deletes here). */
	public boolean m;
	/** A folder's entries when they were asked for, otherwise empty. */
	public List<e> n = new ArrayList<>();

	/** The entry's file name: the last path part ("" for the root). */
	public String a() {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
