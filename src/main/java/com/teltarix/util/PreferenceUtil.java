/*
 * Static helpers that read, write and delete values in named SharedPreferences files opened in
 * private mode. Each method first checks the context, the file name and (except remove) the key.
 * When any of them is missing, reads return the caller's default and writes do nothing. Every
 * Throwable is caught and logged, so callers never see an exception. Writes go through commit, so
 * each change is saved before the method returns.
 */
package com.teltarix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltarix.Logger;

public final class PreferenceUtil {
	private static final String TAG = "PreferenceUtil";

	private static final int PREFERENCES_MODE = Context.MODE_PRIVATE;

	/**
	 * There are no instances; every member is static.
	 */
	private PreferenceUtil() {
	}

	/**
	 * Returns false when the context, name or key is missing and when anything throws, so false
	 * alone cannot tell "absent" from "failed".
	 */
	public static boolean contains(Context context, String name, String key) {
		Logger.v(TAG, "contains: " + name + " : " + key);

		try {
			if (context == null) {
				Logger.w(TAG, "context is null");
				return false;
			}

			// TextUtils.isEmpty rejects both null and "", so an empty file name or key is treated
			// the same as a null one throughout.
			if (TextUtils.isEmpty(name)) {
				Logger.w(TAG, "name is null");
				return false;
			}

			if (TextUtils.isEmpty(key)) {
				Logger.w(TAG, "key is null");
				return false;
			}

			SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
			if (preferences == null) {
				return false;
			}

			return preferences.contains(key);
		} catch (Throwable th) {
			Logger.e(TAG, th.toString(), th);
		}

		return false;
	}

	/**
	 * With a default of false, a stored false and a missing key give the same result.
	 */
	public static boolean getBoolean(Context context, String name, String key) {
		return getBoolean(context, name, key, false);
	}

	public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
		Logger.v(TAG, "getBoolean: " + name + " : " + key + " : " + defValue);

		try {
			if (context == null) {
				Logger.w(TAG, "context is null");
				return defValue;
			}

			if (TextUtils.isEmpty(name)) {
				Logger.w(TAG, "name is null");
				return defValue;
			}

			if (TextUtils.isEmpty(key)) {
				Logger.w(TAG, "key is null");
				return defValue;
			}

			SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
			if (preferences == null) {
				Logger.w(TAG, "preferences is null");
				return defValue;
			}

			// If the key holds a value of another type, SharedPreferences throws
			// ClassCastException, which the catch below turns into defValue.
			return preferences.getBoolean(key, defValue);
		} catch (Throwable th) {
			Logger.e(TAG, th.toString(), th);
		}

		return defValue;
	}

	/**
	 * With a default of 0, a stored 0 and a missing key look alike.
	 */
	public static long getLong(Context context, String name, String key) {
		return getLong(context, name, key, 0);
	}

	public static long getLong(Context context, String name, String key, long defValue) {
		Logger.v(TAG, "getLong: " + name + " : " + key + " : " + defValue);

		try {
			if (context == null) {
				Logger.w(TAG, "context is null");
				return defValue;
			}

			if (TextUtils.isEmpty(name)) {
				Logger.w(TAG, "name is null");
				return defValue;
			}

			if (TextUtils.isEmpty(key)) {
				Logger.w(TAG, "key is null");
				return defValue;
			}

			SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
			if (preferences == null) {
				Logger.w(TAG, "preferences is null");
				return defValue;
			}

			// A key that holds a non-long value throws ClassCastException, which ends in defValue.
			return preferences.getLong(key, defValue);
		} catch (Throwable th) {
			Logger.e(TAG, th.toString(), th);
		}

		return defValue;
	}

	/**
	 * With a default of null, callers must handle null when the key is absent or the lookup fails.
	 */
	public static String getString(Context context, String name, String key) {
		return getString(context, name, key, null);
	}

	public static String getString(Context context, String name, String key, String defValue) {
		Logger.v(TAG, "getString: " + name + " : " + key + " : " + defValue);

		try {
			if (context == null) {
				Logger.w(TAG, "context is null");
				return defValue;
			}

			if (TextUtils.isEmpty(name)) {
				Logger.w(TAG, "name is null");
				return defValue;
			}

			if (TextUtils.isEmpty(key)) {
				Logger.w(TAG, "key is null");
				return defValue;
			}

			SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
			if (preferences == null) {
				Logger.w(TAG, "preferences is null");
				return defValue;
			}

			return preferences.getString(key, defValue);
		} catch (Throwable th) {
			Logger.e(TAG, th.toString(), th);
		}

		return defValue;
	}

	/**
	 * Clears every key in the named file rather than a single one; no key check is needed.
	 */
	public static void remove(Context context, String name) {
		Logger.v(TAG, "remove: " + name);

		try {
			if (context == null) {
				Logger.w(TAG, "context is null");
				return;
			}

			if (TextUtils.isEmpty(name)) {
				Logger.w(TAG, "name is null");
				return;
			}

			SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
			if (preferences == null) {
				Logger.w(TAG, "preferences is null");
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();
			if (editor == null) {
				Logger.w(TAG, "editor is null");
				return;
			}
			editor.clear();
			// commit saves the change on the calling thread before returning, so the disk write
			// blocks that thread.
			editor.commit();
		} catch (Throwable th) {
			Logger.e(TAG, th.toString(), th);
		}
	}

	/**
	 * Removes one key only; a key that is not present leaves the file unchanged.
	 */
	public static void removeKey(Context context, String name, String key) {
		Logger.v(TAG, "removeKey: " + name + " : " + key);

		try {
			if (context == null) {
				Logger.w(TAG, "context is null");
				return;
			}

			if (TextUtils.isEmpty(name)) {
				Logger.w(TAG, "name is null");
				return;
			}

			if (TextUtils.isEmpty(key)) {
				Logger.w(TAG, "key is null");
				return;
			}

			SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
			if (preferences == null) {
				Logger.w(TAG, "preferences is null");
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();
			if (editor == null) {
				Logger.w(TAG, "editor is null");
				return;
			}
			editor.remove(key);
			editor.commit();
		} catch (Throwable th) {
			Logger.e(TAG, th.toString(), th);
		}
	}

	/**
	 * A later getBoolean with the same name and key returns this value.
	 */
	public static void setBoolean(Context context, String name, String key, boolean value) {
		Logger.v(TAG, "setBoolean: " + name + " : " + key + " : " + value);

		try {
			if (context == null) {
				Logger.w(TAG, "context is null");
				return;
			}

			if (TextUtils.isEmpty(name)) {
				Logger.w(TAG, "name is null");
				return;
			}

			if (TextUtils.isEmpty(key)) {
				Logger.w(TAG, "key is null");
				return;
			}

			SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
			if (preferences == null) {
				Logger.w(TAG, "preferences is null");
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();
			if (editor == null) {
				Logger.w(TAG, "editor is null");
				return;
			}
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Throwable th) {
			Logger.e(TAG, th.toString(), th);
		}
	}

	/**
	 * Stores a long value, which getLong with the same name and key reads back.
	 */
	public static void setLong(Context context, String name, String key, long value) {
		Logger.v(TAG, "setLong: " + name + " : " + key + " : " + value);

		try {
			if (context == null) {
				Logger.w(TAG, "context is null");
				return;
			}

			if (TextUtils.isEmpty(name)) {
				Logger.w(TAG, "name is null");
				return;
			}

			if (TextUtils.isEmpty(key)) {
				Logger.w(TAG, "key is null");
				return;
			}

			SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
			if (preferences == null) {
				Logger.w(TAG, "preferences is null");
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();
			if (editor == null) {
				Logger.w(TAG, "editor is null");
				return;
			}
			editor.putLong(key, value);
			editor.commit();
		} catch (Throwable th) {
			Logger.e(TAG, th.toString(), th);
		}
	}

	public static void setString(Context context, String name, String key, String value) {
		Logger.v(TAG, "setString: " + name + " : " + key + " : " + value);

		try {
			if (context == null) {
				Logger.w(TAG, "context is null");
				return;
			}

			if (TextUtils.isEmpty(name)) {
				Logger.w(TAG, "name is null");
				return;
			}

			if (TextUtils.isEmpty(key)) {
				Logger.w(TAG, "key is null");
				return;
			}

			SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
			if (preferences == null) {
				Logger.w(TAG, "preferences is null");
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();
			if (editor == null) {
				Logger.w(TAG, "editor is null");
				return;
			}
			// A null value acts like removeKey, so a later getString returns the caller's default.
			editor.putString(key, value);
			editor.commit();
		} catch (Throwable th) {
			Logger.e(TAG, th.toString(), th);
		}
	}
}
