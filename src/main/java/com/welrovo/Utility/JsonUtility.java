/*
 * Converts objects to and from JSON text, building a new Gson instance on every call; FromJson
 * returns the decoded value typed as Object.
 */
package com.welrovo.Utility;

import com.google.gson.Gson;

public class JsonUtility {
	public static String ToJson(Object obj) {
		return new Gson().toJson(obj);
	}

	public static <T> Object FromJson(String jsonData, Class<T> classOfT) {
		if (classOfT.isAssignableFrom(classOfT)) {
			return new Gson().fromJson(jsonData, classOfT);
		}

		return null;
	}
}
