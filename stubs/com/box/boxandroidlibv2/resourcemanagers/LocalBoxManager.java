// Part of the Box SDK stand-in (not the real library): shared base of the folder and file managers.
// Items live in a local folder: system property box.stub.dir, default <java.io.tmpdir>/box-stub.
// Item ids: "0" is the root, any other item's id is "/" + its path under the root ("/Apps/NoteWiz").
package com.box.boxandroidlibv2.resourcemanagers;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;

import java.io.File;
import java.io.IOException;

abstract class LocalBoxManager {
	/** Name prefix of uploads in progress; such files are not listed. */
	static final String TEMP_PREFIX = ".box-stub-upload-";
	private final BoxAndroidClient client;

	LocalBoxManager(BoxAndroidClient client) {
		this.client = client;
	}

	void checkAuth() throws AuthFatalFailureException {
		if (!client.isAuthenticated()) {
			throw new AuthFatalFailureException("client is not authenticated");
		}
	}

	static File root() throws com.box.a.b.a {
		File root = new File(System.getProperty("box.stub.dir", new File(System.getProperty("java.io.tmpdir"), "box-stub").getPath()));
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new com.box.a.b.a("cannot create " + root, new IOException("mkdirs failed"));
		}
		return root;
	}

	/** The local file or folder an id names, or null when the id is malformed. */
	static File local(String id) throws com.box.a.b.a {
		if ("0".equals(id)) {
			return root();
		}
		if (id == null || !id.startsWith("/") || id.length() == 1) {
			return null;
		}
		for (String part : id.substring(1).split("/", -1)) {
			if (!validName(part)) {
				return null;
			}
		}
		return new File(root(), id.substring(1));
	}

	static File folder(String id) throws com.box.a.b.a, BoxServerException {
		File f = local(id);
		if (f == null || !f.isDirectory()) {
			throw new BoxServerException("no folder with id " + id, 404);
		}
		return f;
	}

	static File file(String id) throws com.box.a.b.a, BoxServerException {
		File f = local(id);
		if (f == null || !f.isFile()) {
			throw new BoxServerException("no file with id " + id, 404);
		}
		return f;
	}

	static String childId(String parentId, String name) {
		return ("0".equals(parentId) ? "" : parentId) + "/" + name;
	}

	static void checkName(String name) throws BoxServerException {
		if (!validName(name)) {
			throw new BoxServerException("invalid item name: " + name, 400);
		}
	}

	static boolean validName(String name) {
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.startsWith(TEMP_PREFIX);
	}

	static BoxTypedObject entry(String id, File f) {
		return f.isDirectory() ? new BoxFolder(id, f.getName()) : new BoxTypedObject("file", id, f.getName(), f.length());
	}
}
