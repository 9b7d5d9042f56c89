/*
 * Wraps one private SharedPreferences file with typed getters that fall back to the given default
 * and setters that commit each value at once.
 */
package com.cylatra.imobile.android.qagame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app, whichever context asks.
 */
public class HelperSharedPreferences {

	private static final String PREFERENCES_NAME = "qagame_preferences";

	private static SharedPreferences getPreferences(Context ctxt)
	{
		// The fixed name means every context reaches the same file, and MODE_PRIVATE limits it to
		// this app.
		return ctxt.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getSharedPreferencesString(Context ctxt, String key, String _default)
	{
		return getPreferences(ctxt).getString(key, _default);
	}

	public static int getSharedPreferencesInt(Context ctxt, String key, int _default)
	{
		// The typed getters throw ClassCastException when the key holds a value of another type.
		return getPreferences(ctxt).getInt(key, _default);
	}

	public static boolean getSharedPreferencesBoolean(Context ctxt, String key, boolean _default)
	{
		return getPreferences(ctxt).getBoolean(key, _default);
	}

	public static void putSharedPreferencesString(Context ctxt, String key, String value)
	{
		// commit writes synchronously before it returns, so a read right after sees the value;
		// each put writes the file on its own.
		getPreferences(ctxt).edit().putString(key, value).commit();
	}

	public static void putSharedPreferencesInt(Context ctxt, String key, int value)
	{
		getPreferences(ctxt).edit().putInt(key, value).commit();
	}

	public static void putSharedPreferencesBoolean(Context ctxt, String key, boolean value)
	{
		getPreferences(ctxt).edit().putBoolean(key, value).commit();
	}
}
