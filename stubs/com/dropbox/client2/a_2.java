// Stand-in for the Dropbox SDK API class (not the real library). The "cloud" is a local folder:
// system property dropbox.stub.dir, default <java.io.tmpdir>/dropbox-stub. All calls need a linked session.
package com.dropbox.client2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class a_2<S extends com.dropbox.client2.android.a> {
	private static final String TEMP_PREFIX = ".dropbox-stub-upload-";
	private final S session;

	public a_2(S session) {
		this.session = session;
	}

	/** The session this API object uses. */
	public S a() {
		return session;
	}

	/** Uploads, overwriting any file at path. */
	public e a(String path, InputStream in, long length, Object listener) throws com.dropbox.client2.a.a {
		return upload(path, in, length, true);
	}

	/** Uploads without overwriting: fails, leaving it unchanged, when a file is already at path. */
	public e a(String path, InputStream in, long length, String parentRev, Object listener) throws com.dropbox.client2.a.a {
		return upload(path, in, length, false);
	}

	/** Downloads the file at path into out (out is flushed, not closed) and returns its entry. */
	public Object a(String path, String rev, OutputStream out, Object listener) throws com.dropbox.client2.a.a {
		String p = normalise(path);
		File f = local(p);
		if (!f.isFile()) {
			throw new com.dropbox.client2.a.a("no file at " + p);
		}
		try {
			Files.copy(f.toPath(), out);
			out.flush();
		} catch (IOException ex) {
			throw new com.dropbox.client2.a.a("download failed: " + p, ex);
		}
		return entry(p, f);
	}

	/** The entry of path; when list is true, n holds up to fileLimit of a folder's children, by name. */
	public e a(String path, int fileLimit, String hash, boolean list, String rev) throws com.dropbox.client2.a.a {
		String p = normalise(path);
		File f = local(p);
		if (!f.exists()) {
			throw new com.dropbox.client2.a.a("not found: " + p);
		}
		e result = entry(p, f);
		if (list && result.d) {
			String[] names = f.list();
			if (names == null) {
				throw new com.dropbox.client2.a.a("cannot list " + p);
			}
			Arrays.sort(names);
			for (String name : names) {
				if (result.n.size() >= fileLimit) {
					break;
				}
				if (!name.startsWith(TEMP_PREFIX)) {
					result.n.add(entry(p.equals("/") ? "/" + name : p + "/" + name, new File(f, name)));
				}
			}
		}
		return result;
	}

	private e upload(String path, InputStream in, long length, boolean overwrite) throws com.dropbox.client2.a.a {
		String p = normalise(path);
		if (p.equals("/")) {
			throw new com.dropbox.client2.a.a("cannot upload to the root");
		}
		File f = local(p);
		if (f.isDirectory()) {
			throw new com.dropbox.client2.a.a("a folder is at " + p);
		}
		if (!overwrite && f.exists()) {
			throw new com.dropbox.client2.a.a("file already exists: " + p);
		}
		Path tmp = null;
		try {
			File parent = f.getParentFile();
			Files.createDirectories(parent.toPath());
			tmp = Files.createTempFile(parent.toPath(), TEMP_PREFIX, null);
			long read = Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
			if (length >= 0 && read != length) {
				throw new com.dropbox.client2.a.a("expected " + length + " bytes, read " + read + ": " + p);
			}
			if (overwrite) {
				Files.move(tmp, f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} else {
				Files.move(tmp, f.toPath());
			}
			tmp = null;
		} catch (IOException ex) {
			throw new com.dropbox.client2.a.a("upload failed: " + p + " (" + ex + ")", ex);
		} finally {
			if (tmp != null) {
				tmp.toFile().delete();
			}
		}
		return entry(p, f);
	}

	private e entry(String p, File f) {
		e result = new e();
		result.path = p;
		result.d = f.isDirectory();
		result.bytes = result.d ? 0 : f.length();
		return result;
	}

	/** "/"-rooted path with repeated and trailing slashes removed; needs a linked session. */
	private String normalise(String path) throws com.dropbox.client2.a.a {
		if (!session.h()) {
			throw new com.dropbox.client2.a.a("session is not linked");
		}
		if (path == null) {
			throw new com.dropbox.client2.a.a("no path");
		}
		StringBuilder sb = new StringBuilder();
		for (String part : path.split("/+")) {
			if (part.isEmpty()) {
				continue;
			}
			if (part.equals(".") || part.equals("..")) {
				throw new com.dropbox.client2.a.a("bad path: " + path);
			}
			sb.append('/').append(part);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	private static File local(String p) throws com.dropbox.client2.a.a {
		File root = new File(System.getProperty("dropbox.stub.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new com.dropbox.client2.a.a("cannot create " + root);
		}
		return p.equals("/") ? root : new File(root, p.substring(1));
	}
}
