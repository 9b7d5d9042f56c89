/*
 * Writes the session's access token, and its expiry turned into a decimal string, into the app's
 * shared preferences under access_token and access_expires.
 */
package com.cylatra.imobile.android.qagame;

import android.content.Context;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session's access token and expiry in the app's preferences.
 */
public class FBSessionStore {

	public static void save(Facebook session, Context ctxt)
	{
		HelperSharedPreferences.putSharedPreferencesString(ctxt, "access_token", session.getAccessToken());
		// The expiry is stored as text, so whatever reads it must parse it back into a number.
		HelperSharedPreferences.putSharedPreferencesString(ctxt, "access_expires", String.valueOf(session.getAccessExpires()));
	}
}
