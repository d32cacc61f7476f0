// Stand-in for the Box SDK JSON parser (not the real library): writes an object's instance fields
// (String, boolean, int, long, double) as a JSON object with org.json and reads them back through a no-arg
// constructor. null is written as "null" and reads back as null.
package com.box.boxjavalibv2.jsonparsing;

import com.box.boxjavalibv2.exceptions.BoxJSONException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoxJSONParser implements IBoxJSONParser {
	private static final List<Class<?>> SUPPORTED = Arrays.asList(String.class, boolean.class, Boolean.class,
			int.class, Integer.class, long.class, Long.class, double.class, Double.class);

	/** The resource hub is not needed: the target class is always given. */
	public BoxJSONParser(Object resourceHub) {
	}

	@Override
	public String convertBoxObjectToJSONString(Object object) throws BoxJSONException {
		if (object == null) {
			return "null";
		}
		try {
			JSONObject json = new JSONObject();
			for (Field field : fields(object.getClass())) {
				Object value = field.get(object);
				json.put(field.getName(), value == null ? JSONObject.NULL : value);
			}
			return json.toString();
		} catch (JSONException | IllegalAccessException ex) {
			throw new BoxJSONException("cannot write " + object.getClass().getName(), ex);
		}
	}

	@Override
	public <T> T parseIntoBoxObject(String json, Class<T> type) throws BoxJSONException {
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value == JSONObject.NULL) {
				return null;
			}
			if (!(value instanceof JSONObject)) {
				throw new BoxJSONException("not a JSON object: " + json, null);
			}
			JSONObject object = (JSONObject) value;
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			T result = constructor.newInstance();
			for (Field field : fields(type)) {
				if (!object.has(field.getName()) || object.isNull(field.getName())) {
					continue;
				}
				Class<?> t = field.getType();
				String name = field.getName();
				if (t == String.class) {
					field.set(result, object.getString(name));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(result, object.getBoolean(name));
				} else if (t == int.class || t == Integer.class) {
					field.set(result, object.getInt(name));
				} else if (t == long.class || t == Long.class) {
					field.set(result, object.getLong(name));
				} else {
					field.set(result, object.getDouble(name));
				}
			}
			return result;
		} catch (JSONException | ReflectiveOperationException | RuntimeException ex) {
			throw new BoxJSONException("cannot parse " + type.getName(), ex);
		}
	}

	/** Non-static, non-transient fields of the class and its superclasses; other field types are refused. */
	private static List<Field> fields(Class<?> type) throws BoxJSONException {
		List<Field> result = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				if (!SUPPORTED.contains(field.getType())) {
					throw new BoxJSONException("unsupported field " + c.getName() + "." + field.getName(), null);
				}
				field.setAccessible(true);
				result.add(field);
			}
		}
		return result;
	}
}
