// Stand-in for the Box SDK request object (not the real library): asks for a folder with a name under a parent folder id.
package com.box.boxjavalibv2.requests.requestobjects;

public class BoxFolderRequestObject {
	private final String name;
	private final String parentId;

	private BoxFolderRequestObject(String name, String parentId) {
		this.name = name;
		this.parentId = parentId;
	}

	public static BoxFolderRequestObject createFolderRequestObject(String name, String parentId) {
		return new BoxFolderRequestObject(name, parentId);
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}
}
