package com.quavera.frontend.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns org.json values into plain Java lists and maps (nested objects and arrays too, JSON null
 * into null). A null argument gives an empty list or map.
 */
public class JsonHelper
{
	public static List fromJSONArray(JSONArray array) throws JSONException
	{
		List list = new ArrayList();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(toJava(array.get(i)));
		}
		return list;
	}

	public static Map toMap(JSONObject object) throws JSONException
	{
		Map map = new HashMap();
		Iterator<String> keys = object == null ? null : object.keys();
		while (keys != null && keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(object.get(key)));
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException
	{
		if (value instanceof JSONArray) {
			return fromJSONArray((JSONArray) value);
		}
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		return value == JSONObject.NULL ? null : value;
	}
}
