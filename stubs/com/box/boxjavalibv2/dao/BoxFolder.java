// Stand-in for the Box SDK folder class (not the real library): a folder item.
package com.box.boxjavalibv2.dao;

public class BoxFolder extends BoxTypedObject {
	public BoxFolder(String id, String name) {
		super(id, name);
	}
}
