/*
 * Boots the main activity against a local GameServer as a device would, then prints its input
 * fields, buttons, background-music state and any open dialog. The server is stopped in the
 * finally block, so port 8080 is freed even if building the activity throws.
 */
package com.cylatra.imobile.android.qagame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cylatra.android.imobile.qagame.media.HelperMediaPlayer;
import com.mb.Kdog.Lite.R;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, with Robolectric as the Android host: the stand-in game server runs on port 8080
 * (HelperHttp's default), QAGameActivity is created, started and resumed as Android would, and what
 * the main screen shows is printed. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.setUp();
		GameServer server = Host.startServer(8080);
		try {
			QAGameActivity main = Robolectric.buildActivity(QAGameActivity.class).create().start().resume().visible().get();
			Host.finishAsyncTasks();
			System.out.println("== " + main.getString(R.string.app_name) + ": main screen ==");
			print(main.getWindow().getDecorView());
			System.out.println("Background music playing: " + HelperMediaPlayer.mp.isPlaying());
			// Null when no dialog was ever shown; isShowing skips one that was already dismissed.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
				System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		} finally {
			server.stop();
		}
	}

	/**
	 * Depth-first walk: an EditText prints its hint, not its text, a Button its label, and a
	 * ViewGroup recurses through its children in order, while other views print nothing. A layout
	 * with an EditText hinted Name and a Play button prints the field line, then the button line.
	 */
	private static void print(View view) {
		if (view instanceof EditText)
			System.out.println("  field: " + ((EditText) view).getHint());
		else if (view instanceof Button)
			System.out.println("  button: " + ((Button) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
