/*
 * Stand-in for the ad network's AdView, which can't be had here: a plain view that layouts can
 * hold. It shows no ad and asks no server.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty: unlike the SDK, no AdListener callback ever fires.
	 */
	public void loadAd(AdRequest request) {
	}
}
