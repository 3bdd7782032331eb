/*
 * Static key-value store over a single Android SharedPreferences object, so SetSharedPreferences
 * must run before any other method because they all read that static field. Each setter and delete
 * opens its own editor and commits synchronously, so the value is persisted before the call
 * returns.
 */
package com.welrovo.Utility;

import android.content.SharedPreferences;

public class PlayerPrefs {
	private static SharedPreferences preferences;

	public static void SetSharedPreferences(SharedPreferences _preferences) {
		// Once a non-null object is stored, later calls are ignored; a null argument leaves the
		// field open for the next call.
		if (preferences != null) {
			return;
		}

		preferences = _preferences;
	}

	public static void SetFloat(String key, float value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void SetInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void SetString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void SetBool(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * The getters return defaultValue when the key is absent; a key stored under another type
	 * makes SharedPreferences throw ClassCastException.
	 */
	public static float GetFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public static int GetInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public static String GetString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public static boolean GetBool(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public static void Apply() {
		preferences.edit().apply();
	}

	public static void Commit() {
		preferences.edit().commit();
	}

	public static void DeleteKey(String key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

	public static void DeleteAll() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	public static boolean HasKey(String key) {
		return preferences.contains(key);
	}
}
