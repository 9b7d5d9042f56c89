/*
 * Drives the question update end to end against a fresh local GameServer per test. The activity
 * offers new questions when the server's questions-file date is newer than its stored last_update.
 * Yes stores that date, sets the downloading flag and starts DownloadService, which fills the
 * database and saves the mp3s; No starts nothing.
 */
package com.cylatra.imobile.android.qagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;
import com.mb.Kdog.Lite.R;

import gameserver.GameServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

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
	public void newerServerDateOffersUpdateAndYesDownloadsTheQuestions() {
		Robolectric.setupActivity(QAGameActivity.class);
		Host.finishAsyncTasks();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There are 4 questions added. Do you want to update?", shadowOf(offer).getMessage().toString());

		// Cleared so the lookup below can only find a service the Yes click started, not one from
		// activity setup.
		shadowOf(app).clearStartedServices();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main thread before the started service is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		assertTrue(HelperSharedPreferences.getSharedPreferencesBoolean(app, "downloading", false));
		// The expected date is built as the server's /last_update.php builds it: the questions
		// file's modification day as dd/MM/yyyy, with the path taken from the working directory.
		String server_date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(new File("stubs/gameserver/questions.xml").lastModified()));
		assertEquals(server_date, HelperSharedPreferences.getSharedPreferencesString(app, "last_update", null));

		DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
		// buildService().create() only calls onCreate, so onStartCommand is called by hand with
		// the intent the app sent.
		service.onStartCommand(started, 0, 1);
		assertEquals(R.layout.custom_progress_animation, service.noti_anim.contentView.getLayoutId());
		// Each poll advances the main looper one second so delayed main-thread work runs. The
		// default of true keeps waiting while the flag is unset, so only an explicit false ends
		// the wait.
		Host.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !HelperSharedPreferences.getSharedPreferencesBoolean(app, "downloading", true);
		});

		assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
		QAGameDatabase db = new QAGameDatabase(app);
		Cursor unplayed = HelperDatabase.getAllQuestions(db, -1, -1);
		assertEquals(4, unplayed.getCount());
		// Every stored question must be marked downloaded and have its mp3 present by both checks.
		while (unplayed.moveToNext()) {
			assertEquals(1, unplayed.getInt(unplayed.getColumnIndex("is_downloaded")));
			assertTrue(HelperApp.isFileExist(app, unplayed.getString(unplayed.getColumnIndex("mp3_filename"))));
			assertTrue(HelperApp.isMP3FileExist(unplayed.getString(unplayed.getColumnIndex("mp3_filename")), true, app));
		}
		unplayed.close();
		db.close();
	}

	@Test
	public void noStoresNothingAndAnOlderServerDateOffersNothing() {
		Robolectric.setupActivity(QAGameActivity.class);
		Host.finishAsyncTasks();
		shadowOf(app).clearStartedServices();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		QAGameDatabase db = new QAGameDatabase(app);
		assertFalse(HelperDatabase.isValidQuId(db, 101));
		db.close();

		// Cleared so the null check below sees only dialogs from the second activity.
		ShadowAlertDialog.reset();
		// A stored date far past the server's means the update check finds nothing newer, so no
		// dialog may appear.
		HelperSharedPreferences.putSharedPreferencesString(app, "last_update", "01/01/2099");
		Robolectric.setupActivity(QAGameActivity.class);
		Host.finishAsyncTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
