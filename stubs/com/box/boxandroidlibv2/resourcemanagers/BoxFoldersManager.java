// Stand-in for the Box SDK folders manager (not the real library): creates and lists folders in the local store.
package com.box.boxandroidlibv2.resourcemanagers;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoxFoldersManager extends LocalBoxManager {
	public BoxFoldersManager(BoxAndroidClient client) {
		super(client);
	}

	/** Makes the folder. 404: no such parent folder; 409: the name is taken; 400: bad name. */
	public BoxFolder createFolder(BoxFolderRequestObject request) throws BoxServerException, AuthFatalFailureException, com.box.a.b.a {
		checkAuth();
		File parent = folder(request.getParentId());
		checkName(request.getName());
		File target = new File(parent, request.getName());
		if (target.exists()) {
			throw new BoxServerException("item name in use: " + request.getName(), 409);
		}
		if (!target.mkdir()) {
			if (target.exists()) {
				throw new BoxServerException("item name in use: " + request.getName(), 409);
			}
			throw new com.box.a.b.a("cannot create " + target, new IOException("mkdir failed"));
		}
		return new BoxFolder(childId(request.getParentId(), request.getName()), request.getName());
	}

	/** The folder's files and folders, sorted by name. 404: no such folder. */
	public BoxCollection getFolderItems(String folderId, Object requestObject) throws com.box.a.b.a, BoxServerException, AuthFatalFailureException {
		checkAuth();
		File folder = folder(folderId);
		String[] names = folder.list();
		if (names == null) {
			throw new com.box.a.b.a("cannot list " + folder, new IOException("list failed"));
		}
		Arrays.sort(names);
		List<BoxTypedObject> entries = new ArrayList<>();
		for (String name : names) {
			if (!name.startsWith(TEMP_PREFIX)) {
				entries.add(entry(childId(folderId, name), new File(folder, name)));
			}
		}
		return new BoxCollection(entries);
	}
}
