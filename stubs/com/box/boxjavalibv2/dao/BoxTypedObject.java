// Stand-in for the Box SDK item class (not the real library): an item's id and name.
package com.box.boxjavalibv2.dao;

public class BoxTypedObject {
	private final String id;
	private final String name;

	public BoxTypedObject(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/** The item's value of that key; the stand-in holds only "name". */
	public Object getValue(String key) {
		return "name".equals(key) ? name : null;
	}
}
