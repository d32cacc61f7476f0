// Stand-in for the Box SDK item class (not the real library): an item's values ("type", "id", "name", "size").
package com.box.boxjavalibv2.dao;

import java.util.HashMap;
import java.util.Map;

public class BoxTypedObject {
	private final Map<String, Object> values = new HashMap<>();

	public BoxTypedObject(String type, String id, String name, long size) {
		values.put("type", type);
		values.put("id", id);
		values.put("name", name);
		values.put("size", size);
	}

	public String getId() {
		return (String) values.get("id");
	}

	public Object getValue(String key) {
		return values.get(key);
	}
}
