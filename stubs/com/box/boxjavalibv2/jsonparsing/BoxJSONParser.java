// Stand-in for the Box SDK JSON parser (not the real library): writes authentication data as
// {"access_token": ...} and reads it back through the type's (String) constructor. null is written as
// "null" and reads back as null.
package com.box.boxjavalibv2.jsonparsing;

import com.box.boxjavalibv2.dao.IAuthData;
import com.box.boxjavalibv2.exceptions.BoxJSONException;

import org.json.JSONObject;

public class BoxJSONParser implements IBoxJSONParser {
	/** The resource hub is not needed: the target class is always given. */
	public BoxJSONParser(Object resourceHub) {
	}

	@Override
	public String convertBoxObjectToJSONString(Object object) throws BoxJSONException {
		if (object == null) {
			return "null";
		}
		try {
			return new JSONObject().put("access_token", ((IAuthData) object).getAccessToken()).toString();
		} catch (Exception ex) {
			throw new BoxJSONException("cannot write " + object, ex);
		}
	}

	@Override
	public <T> T parseIntoBoxObject(String json, Class<T> type) throws BoxJSONException {
		if (json.equals("null")) {
			return null;
		}
		try {
			return type.getConstructor(String.class).newInstance(new JSONObject(json).getString("access_token"));
		} catch (Exception ex) {
			throw new BoxJSONException("cannot parse " + json, ex);
		}
	}
}
