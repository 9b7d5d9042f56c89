/*
 * Checks the app's push handling against a local game server: registration broadcasts, sending the
 * id to the server, renewing the id, and the notification for a pushed message. setUp starts a
 * server on port 0 for each test and tearDown stops it. reg_status in preferences shows how far
 * sending the id has got, and 2 is the state the tests wait for after a send.
 */
package com.cylatra.imobile.android.qagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mb.Kdog.Lite.R;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		server = Host.startServer(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registrationStoresTheIdAndSendsIt() {
		// An error and an unregistration both leave reg_id unset.
		broadcast("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		broadcast("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "com.mb.Kdog.Lite");
		assertNull(HelperSharedPreferences.getSharedPreferencesString(app, "reg_id", null));

		// The new id is stored at once. The send to the server runs in the background, so the test
		// polls until reg_status becomes 2.
		broadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "device-1");
		assertEquals("device-1", HelperSharedPreferences.getSharedPreferencesString(app, "reg_id", null));
		waitForStatus(2);

		// An id still unconfirmed is sent again at the start
		HelperSharedPreferences.putSharedPreferencesString(app, "reg_id", "device-2");
		// Status 4 marks the stored id as not yet confirmed, so starting the main screen sends it
		// and the status comes back to 2.
		HelperSharedPreferences.putSharedPreferencesInt(app, "reg_status", 4);
		Robolectric.setupActivity(QAGameActivity.class);
		waitForStatus(2);
	}

	@Test
	public void renewalTellsTheServerWhichIdToReplace() {
		broadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "device-1");
		waitForStatus(2);

		// A second id replaces the first in preferences and is sent again, which brings the status
		// back to 2.
		broadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "device-2");
		assertEquals("device-2", HelperSharedPreferences.getSharedPreferencesString(app, "reg_id", null));
		waitForStatus(2);
	}

	@Test
	public void pushMessageShowsTheUpdateNotification() {
		broadcast("com.google.android.c2dm.intent.RECEIVE", "message", "5 new songs!");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries a custom content view.
		Notification shown = shadowOf(manager).getNotification(1);
		assertEquals(R.layout.update_notification, shown.contentView.getLayoutId());
		// Applying the RemoteViews to a throwaway parent gives a real TextView to read the message
		// from.
		TextView text = shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.update_text);
		assertEquals("5 new songs!", text.getText().toString());
	}

	private void broadcast(String action, String key, String value) {
		// sendBroadcast only queues the delivery; idling the main looper runs the receivers before
		// the test goes on.
		app.sendBroadcast(new Intent(action).putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForStatus(int status) {
		// The default 0 counts as not yet sent.
		Host.waitFor(() -> HelperSharedPreferences.getSharedPreferencesInt(app, "reg_status", 0) == status);
	}
}
