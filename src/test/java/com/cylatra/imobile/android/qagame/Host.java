/*
 * Prepares the Robolectric environment that the screen tests share and provides helpers for them.
 * setUp must run before each test, because the app keeps state in static fields that would carry
 * over between tests in the same JVM. startServer runs a local game server on the stubs data.
 * waitFor and finishAsyncTasks drive the main looper until background work has had its effect.
 * store writes questions straight into the database without any screen.
 */
package com.cylatra.imobile.android.qagame;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.cylatra.android.imobile.qagame.data.QUESTION;
import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;
import com.cylatra.android.imobile.qagame.media.HelperMediaPlayer;
import com.cylatra.android.imobile.qagame.media.HelperSoundPool;
import com.cylatra.imobile.android.qagame.http.HelperHttp;

import gameserver.GameServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What Android gives the app on a device, set up for Robolectric: media info for its MediaPlayer,
 * fresh app statics for each run, the stand-in game server, and waiting for background work.
 */
public class Host {

	public static void setUp() {
		// Every data source gets a 2000 ms duration and no preparation delay, so the app's
		// MediaPlayer can prepare and play any file in a test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		HelperApp.downloadCacheDir = null;
		HelperApp.cur_question = null;
		HelperApp.updated_questions = null;
		HelperMediaPlayer.mp = null;
		HelperSoundPool.sound_pool = null;
	}

	/** Starts the stand-in game server with the sample data of stubs/ and points the app at it. */
	public static GameServer startServer(int port) throws Exception {
		GameServer server = new GameServer(port, new File("stubs/gameserver/questions.xml"), new File("stubs/gameserver/mp3"));
		server.start();
		// The URL uses server.getPort rather than the port argument, so it matches the port the
		// server reports.
		HelperHttp.BASE_URL = "http://localhost:" + server.getPort() + "/";
		// download_mp3_url was built from the old BASE_URL when HelperHttp loaded, so it is
		// rebuilt here as well.
		HelperHttp.download_mp3_url = HelperHttp.BASE_URL + "mp3/";
		return server;
	}

	/** Runs the main looper until the condition holds, for up to 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs every message the main looper has due, so callbacks posted from
			// background threads are handled between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// The short sleep gives background threads real time to progress. The deadline is
				// checked only after the condition, so a condition that already holds never times
				// out.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the AsyncTasks already started have posted their results. */
	@SuppressWarnings("deprecation")
	public static void finishAsyncTasks() {
		// The flag is held in an array so the anonymous task can set it.
		final boolean[] done = {false};
		// execute() queues this empty task behind the tasks already started on AsyncTask's serial
		// executor, so its onPostExecute is posted after theirs.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Stores a downloaded question; answers are fly, fight, milk, grass. */
	public static QUESTION store(int id, int junior_senior, int easy, String text, int... answers) {
		QUESTION q = new QUESTION();
		q._id = id;
		q.junior_senior = junior_senior;
		q.easy = easy;
		// answers[0] to answers[3] fill can_fly, can_fight, can_milk and eat_grass in that order;
		// fewer than four values throw ArrayIndexOutOfBoundsException.
		q.can_fly = answers[0];
		q.can_fight = answers[1];
		q.can_milk = answers[2];
		q.eat_grass = answers[3];
		q.question = text;
		q.mp3_filename = "song" + id + ".mp3";
		q.png_filename = "song" + id + ".png";
		q.is_downloaded = 1;
		// Each call opens and closes its own connection. Storing an _id that already exists keeps
		// the old row.
		QAGameDatabase db = new QAGameDatabase(RuntimeEnvironment.getApplication());
		HelperDatabase.insertQuestion(q, db);
		db.close();
		return q;
	}
}
