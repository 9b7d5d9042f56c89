/*
 * Stand-in for the Facebook sign-in SDK, which can't be had here. It never signs anybody in, so a
 * session has no access token.
 */
package com.facebook.android;

import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * The app_id is ignored; the SDK's constructor throws IllegalArgumentException when it is
	 * null.
	 */
	public Facebook(String app_id) {
	}

	public String getAccessToken() {
		return null;
	}

	public long getAccessExpires() {
		return 0;
	}
}
