// Stand-in for the Box SDK interface (not the real library): turns Box objects into JSON and back.
package com.box.boxjavalibv2.jsonparsing;

import com.box.boxjavalibv2.exceptions.BoxJSONException;

public interface IBoxJSONParser {
	String convertBoxObjectToJSONString(Object object) throws BoxJSONException;

	<T> T parseIntoBoxObject(String json, Class<T> type) throws BoxJSONException;
}
