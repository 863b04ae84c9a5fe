/*
 * Saves and reads single values in the private "share_data" preferences file, choosing the typed
 * setter or getter from the runtime class of the value or of the default. A value must be read
 * back with a default of the type it was stored as.
 */
package com.calvidor.tcm.member.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值保存工具: 值的类型由传入的值(保存)或默认值(读取)决定
 */
public class SharedPreferencesDocUtils {

	/** 保存文件名 */
	public static final String FILE_NAME = "share_data";

	/**
	 * 保存数据(String、Integer、Boolean、Float、Long，其他类型按toString保存)
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value == null) {
			// Passing null deletes the key instead of storing anything.
			editor.remove(key);
		} else {
			// Other types are stored as text, e.g. a Double 1.5 is saved as "1.5" and must be read
			// with a String default.
			editor.putString(key, value.toString());
		}
		// commit writes synchronously before put returns.
		editor.commit();
	}

	/**
	 * 读取数据，类型由默认值决定
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// String, null and any other default fall through to getString, with a non-String default
		// turned into text, so get(ctx, "k", 2.5) returns "2.5" when the key is absent.
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}
}
