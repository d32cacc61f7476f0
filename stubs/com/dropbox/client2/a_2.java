// Stand-in for the Dropbox SDK API class (not the real library). The "cloud" is a local folder:
// system property dropbox.stub.dir, default <java.io.tmpdir>/dropbox-stub.
package com.dropbox.client2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class a_2<S extends com.dropbox.client2.android.a> {
	private final S session;

	public a_2(S session) {
		this.session = session;
	}

	/** The session this API object uses. */
	public S a() {
		return session;
	}

	/** Uploads, overwriting any file at path. */
	public void a(String path, InputStream in, long length, Object listener) throws com.dropbox.client2.a.a {
		upload(path, in, true);
	}

	/** Uploads without overwriting: fails, leaving it unchanged, when a file is already at path. */
	public void a(String path, InputStream in, long length, String parentRev, Object listener) throws com.dropbox.client2.a.a {
		upload(path, in, false);
	}

	/** Downloads the file at path into out. */
	public void a(String path, String rev, OutputStream out, Object listener) throws com.dropbox.client2.a.a {
		try {
			Files.copy(local(path).toPath(), out);
		} catch (IOException ex) {
			throw new com.dropbox.client2.a.a(ex.toString());
		}
	}

	/** The folder at path, with its children in n. */
	public e a(String path, int fileLimit, String hash, boolean list, String rev) throws com.dropbox.client2.a.a {
		File[] files = local(path).listFiles();
		if (files == null) {
			throw new com.dropbox.client2.a.a("no folder at " + path);
		}
		e folder = new e(path, true);
		for (File f : files) {
			folder.n.add(new e(path + "/" + f.getName(), f.isDirectory()));
		}
		return folder;
	}

	private void upload(String path, InputStream in, boolean overwrite) throws com.dropbox.client2.a.a {
		File f = local(path);
		if (!overwrite && f.exists()) {
			throw new com.dropbox.client2.a.a("file already exists: " + path);
		}
		try {
			Files.createDirectories(f.getParentFile().toPath());
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new com.dropbox.client2.a.a(ex.toString());
		}
	}

	private static File local(String path) {
		return new File(System.getProperty("dropbox.stub.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()), path);
	}
}
