// Stand-in for the Box SDK files manager (not the real library): uploads, deletes and downloads files in the local store.
package com.box.boxandroidlibv2.resourcemanagers;

import com.box.a.d.b;
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxJSONException;
import com.box.boxjavalibv2.exceptions.BoxServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class BoxFilesManager extends LocalBoxManager {
	public BoxFilesManager(BoxAndroidClient client) {
		super(client);
	}

	/**
	 * Stores a new file and returns its entry. 404: no such folder; 409: the name is taken; 400: bad name.
	 * A given stream is read to its end but not closed. InterruptedException when the thread is interrupted
	 * during the upload (nothing is stored then). BoxJSONException is never thrown here.
	 */
	public BoxTypedObject uploadFile(b request) throws AuthFatalFailureException, com.box.a.b.a, BoxServerException, BoxJSONException, InterruptedException {
		checkAuth();
		File folder = folder(request.getFolderId());
		String name = request.getName();
		checkName(name);
		File target = new File(folder, name);
		if (target.exists()) {
			throw new BoxServerException("item name in use: " + name, 409);
		}
		Path tmp = null;
		try {
			tmp = Files.createTempFile(folder.toPath(), TEMP_PREFIX, null);
			try (OutputStream out = Files.newOutputStream(tmp)) {
				if (request.getFile() != null) {
					try (InputStream in = new FileInputStream(request.getFile())) {
						copy(in, out);
					}
				} else {
					copy(request.getStream(), out);
				}
			}
			Files.move(tmp, target.toPath());
			tmp = null;
		} catch (FileAlreadyExistsException ex) {
			throw new BoxServerException("item name in use: " + name, 409);
		} catch (IOException ex) {
			throw new com.box.a.b.a("upload failed: " + name, ex);
		} finally {
			if (tmp != null) {
				tmp.toFile().delete();
			}
		}
		return entry(childId(request.getFolderId(), name), target);
	}

	/** Deletes the file. 404: no such file. */
	public void deleteFile(String fileId, Object request) throws BoxServerException, AuthFatalFailureException, com.box.a.b.a {
		checkAuth();
		File f = file(fileId);
		if (!f.delete()) {
			throw new com.box.a.b.a("cannot delete " + f, new IOException("delete failed"));
		}
	}

	/** Copies the file's content to destination, replacing it. 404: no such file. */
	public void downloadFile(String fileId, File destination, Object listener, Object request) throws BoxServerException, AuthFatalFailureException, com.box.a.b.a {
		checkAuth();
		File f = file(fileId);
		try {
			Files.copy(f.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new com.box.a.b.a("download failed: " + fileId, ex);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException, InterruptedException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (Thread.interrupted()) {
				throw new InterruptedException("upload interrupted");
			}
			out.write(buffer, 0, n);
		}
	}
}
