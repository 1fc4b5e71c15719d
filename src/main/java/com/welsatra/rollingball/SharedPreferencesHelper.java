/*
 * Opens one named private preferences file when constructed. Each getter returns its default when
 * the key is absent, and each put commits synchronously, so the value is stored before the call
 * returns.
 */
package com.welsatra.rollingball;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file of the app by name.
 */
public class SharedPreferencesHelper {

	private SharedPreferences preferences;

	public SharedPreferencesHelper(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putValue(String key, String value) {
		// commit blocks the calling thread until the write finishes, unlike apply.
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Reading a key that was stored as another type throws ClassCastException rather than
	 * returning the default.
	 */
	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}
}
