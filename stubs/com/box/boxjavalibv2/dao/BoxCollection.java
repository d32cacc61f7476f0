// Stand-in for the Box SDK collection class (not the real library): the items of a folder.
package com.box.boxjavalibv2.dao;

import java.util.List;

public class BoxCollection {
	private final List<BoxTypedObject> entries;

	public BoxCollection(List<BoxTypedObject> entries) {
		this.entries = entries;
	}

	public List<BoxTypedObject> getEntries() {
		return entries;
	}
}
