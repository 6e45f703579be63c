/*
 * Wraps a single private SharedPreferences file, "waqu_prefs", with typed get and save helpers;
 * each call fetches the file again from the application instance, so this class holds no state of
 * its own. Saves use commit, which writes synchronously and blocks the calling thread until the
 * write ends.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belvilor.android.framework.Application;

public class PrefsUtil {
	/**
	 * waqu配置文件名称
	 */
	private static final String CONFIG_FILE_NAME = "waqu_prefs";

	public static String getProfile() {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		// The profile lives under the fixed key "app_profile" in the same file as every other
		// entry, so a generic save with that key overwrites it.
		return sharedPreferences.getString("app_profile", "");
	}

	public static void saveProfile(String profile) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor localEditor = sharedPreferences.edit();
		localEditor.putString("app_profile", profile);
		localEditor.commit();
	}
	
	/**
	 * Returns defValue only when the key is absent; a key holding another type makes
	 * SharedPreferences throw ClassCastException, and the long, int and boolean getters behave the
	 * same way.
	 */
	public static String getStringPrefs(String key, String defValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defValue);
	}

	public static void saveStringPrefs(String key, String value) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor localEditor = sharedPreferences.edit();
		localEditor.putString(key, value);
		// The commit result is discarded, so a failed write is not reported; delete is the only
		// method here that returns it.
		localEditor.commit();
	}

	/**
	 * Despite its name, defValue is the value written, not a fallback.
	 */
	public static void saveLongPrefs(String key, long defValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor localEditor = sharedPreferences.edit();
		localEditor.putLong(key, defValue);
		localEditor.commit();
	}

	public static long getLongPrefs(String key, long defValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defValue);
	}

	public static void saveIntPrefs(String key, int defValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor localEditor = sharedPreferences.edit();
		localEditor.putInt(key, defValue);
		localEditor.commit();
	}

	public static int getIntPrefs(String key, int defValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defValue);
	}
	
	public static void saveBooleanPrefs(String key, boolean defValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		Editor localEditor = sharedPreferences.edit();
		localEditor.putBoolean(key, defValue);
		localEditor.commit();		
	}
	
	public static boolean getBooleanPrefs(String key, boolean defValue) {
		SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defValue);
	}

    public static boolean delete(String key){
        SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        Editor localEditor = sharedPreferences.edit();
        localEditor.remove(key);
        // Returns commit's result, so callers learn whether the removal was written to storage.
        return localEditor.commit();
    }

    public static boolean contains(String key) {
        SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        // Reports presence of the key whatever type of value it holds.
        return sharedPreferences.contains(key);
    }
}
