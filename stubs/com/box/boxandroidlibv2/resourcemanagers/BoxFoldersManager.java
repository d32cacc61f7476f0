// Stand-in for the Box SDK folders manager (not the real library): makes and lists folders in the local store.
package com.box.boxandroidlibv2.resourcemanagers;

import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoxFoldersManager extends LocalBoxManager {
	/** Makes the folder. 409: the name is taken. */
	public BoxFolder createFolder(BoxFolderRequestObject request) throws BoxServerException, AuthFatalFailureException, com.box.a.b.a {
		File target = new File(local(request.getParentId()), request.getName());
		if (target.exists()) {
			throw new BoxServerException("item name in use: " + request.getName(), 409);
		}
		if (!target.mkdir()) {
			throw new com.box.a.b.a("cannot create " + target);
		}
		return new BoxFolder(childId(request.getParentId(), request.getName()), request.getName());
	}

	/** The folder's files and folders. 404: no such folder. */
	public BoxCollection getFolderItems(String folderId, Object requestObject) throws com.box.a.b.a, BoxServerException, AuthFatalFailureException {
		File[] files = local(folderId).listFiles();
		if (files == null) {
			throw new BoxServerException("no folder with id " + folderId, 404);
		}
		List<BoxTypedObject> entries = new ArrayList<>();
		for (File f : files) {
			entries.add(new BoxTypedObject(childId(folderId, f.getName()), f.getName()));
		}
		return new BoxCollection(entries);
	}
}
