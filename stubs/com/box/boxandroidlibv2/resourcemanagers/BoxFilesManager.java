// Stand-in for the Box SDK files manager (not the real library): uploads, deletes and downloads files in the local store.
package com.box.boxandroidlibv2.resourcemanagers;

import com.box.a.d.b;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxJSONException;
import com.box.boxjavalibv2.exceptions.BoxServerException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BoxFilesManager extends LocalBoxManager {
	/** Stores a new file. 409: the name is taken. */
	public void uploadFile(b request) throws AuthFatalFailureException, com.box.a.b.a, BoxServerException, BoxJSONException, InterruptedException {
		File target = new File(local(request.getFolderId()), request.getName());
		if (target.exists()) {
			throw new BoxServerException("item name in use: " + request.getName(), 409);
		}
		try {
			if (request.getFile() != null) {
				Files.copy(request.getFile().toPath(), target.toPath());
			} else {
				Files.copy(request.getStream(), target.toPath());
			}
		} catch (IOException ex) {
			throw new com.box.a.b.a(ex.toString());
		}
	}

	public void deleteFile(String fileId, Object request) throws BoxServerException, AuthFatalFailureException, com.box.a.b.a {
		try {
			Files.delete(local(fileId).toPath());
		} catch (IOException ex) {
			throw new com.box.a.b.a(ex.toString());
		}
	}

	/** Copies the file's content to destination, replacing it. */
	public void downloadFile(String fileId, File destination, Object listener, Object request) throws BoxServerException, AuthFatalFailureException, com.box.a.b.a {
		try {
			Files.copy(local(fileId).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new com.box.a.b.a(ex.toString());
		}
	}
}
