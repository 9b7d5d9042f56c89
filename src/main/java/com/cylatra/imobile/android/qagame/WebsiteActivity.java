/*
 * Screen that shows one web page, the one named by the intent's url extra, in its WebView.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mb.Kdog.Lite.R;

public class WebsiteActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website_view);
		// Shows the page of the "url" extra, following its links inside this screen.
		WebView webView = (WebView) findViewById(R.id.webView);
		// Without a WebViewClient the WebView hands clicked links to an outside browser; this
		// plain client loads them in this view instead.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
