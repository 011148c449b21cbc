package com.calbedor.idm.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON reads and writes (backed by fastjson).
 */
public class JSONUtil {

	/**
	 * The value of a top-level key of a JSON object text: strings as they are, objects and arrays
	 * as JSON text, numbers and booleans as text.
	 * 
	 * @return null when the text is empty or not a JSON object, or the key is missing
	 */
	public static String getValue(String json, String key) {
		if (StringHelper.isEmpty(json) || key == null) {
			return null;
		}
		JSONObject obj;
		try {
			obj = JSON.parseObject(json);
		} catch (RuntimeException e) {
			return null;
		}
		if (obj == null) {
			return null;
		}
		Object value = obj.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		return JSON.toJSONString(value);
	}

	/**
	 * JSON text of a map, collection or bean (bean properties from its getters).
	 */
	public static String toJSON(Object obj) {
		return JSON.toJSONString(obj);
	}
}
