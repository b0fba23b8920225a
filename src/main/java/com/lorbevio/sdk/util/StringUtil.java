package com.lorbevio.sdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringUtil {
	/**
	 * JSON array text to one map per object, every value kept as its string; null for null or
	 * invalid text.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<Map<String, T>> stringToMap(String s) {
		try {
			JSONArray array = new JSONArray(s);
			List<Map<String, T>> list = new ArrayList<Map<String, T>>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Map<String, T> map = new HashMap<String, T>();
				for (Iterator<String> keys = o.keys(); keys.hasNext();) {
					String k = keys.next();
					map.put(k, (T) o.optString(k));
				}
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
