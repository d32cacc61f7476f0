// Part of the Box SDK stand-in (not the real library): shared base of the folder and file managers.
// Items live in a local folder: system property box.stub.dir, default <java.io.tmpdir>/box-stub.
// Item ids: "0" is the root, any other item's id is "/" + its path under the root ("/Apps/NoteWiz").
package com.box.boxandroidlibv2.resourcemanagers;

import java.io.File;

abstract class LocalBoxManager {
	static File local(String id) {
		File root = new File(System.getProperty("box.stub.dir", new File(System.getProperty("java.io.tmpdir"), "box-stub").getPath()));
		return "0".equals(id) ? root : new File(root, id);
	}

	static String childId(String parentId, String name) {
		return ("0".equals(parentId) ? "" : parentId) + "/" + name;
	}
}
