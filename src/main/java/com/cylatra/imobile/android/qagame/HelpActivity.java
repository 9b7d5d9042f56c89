/*
 * Shows the help layout. Its close button sends a Back key press and release through
 * dispatchKeyEvent, so closing follows the same path as pressing Back.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mb.Kdog.Lite.R;

public class HelpActivity extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.close_button).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.close_button)
		{
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}
}
