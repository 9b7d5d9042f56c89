/*
 * Drives the main screen under Robolectric: its labels, the background music that follows the
 * activity lifecycle, the push registration request, choosing group and level by buttons or by
 * touching the frame, the downloading guard, and looking up a question by id. Each test starts
 * with Host.setUp, so statics such as HelperMediaPlayer.mp start out null. Started activities are
 * read back from the shadow's queue in the order they were started.
 */
package com.cylatra.imobile.android.qagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylatra.android.imobile.qagame.media.HelperMediaPlayer;
import com.mb.Kdog.Lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void startOpensMainScreenWithMusicAndAsksForPushRegistration() {
		// setupActivity runs create, start and resume, so the music has already started and the
		// register intent has already been sent.
		QAGameActivity main = Robolectric.setupActivity(QAGameActivity.class);

		assertEquals("Easy", ((Button) main.findViewById(R.id.easy_button)).getText().toString());
		assertEquals("Records", ((Button) main.findViewById(R.id.record_button)).getText().toString());
		assertTrue(HelperMediaPlayer.mp.isPlaying());
		// Registration goes out as a started service, not as an activity.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
	}

	@Test
	public void musicPausesResumesAndStopsWithTheMainScreen() {
		ActivityController<QAGameActivity> controller = Robolectric.buildActivity(QAGameActivity.class).setup();

		controller.pause();
		assertFalse(HelperMediaPlayer.mp.isPlaying());
		controller.resume();
		assertTrue(HelperMediaPlayer.mp.isPlaying());
		// Once the screen is destroyed the static player is null again, so the next main screen
		// creates a new one.
		controller.pause().stop().destroy();
		assertNull(HelperMediaPlayer.mp);
	}

	@Test
	public void groupAndLevelChoiceOpensTheQuestion() {
		QAGameActivity main = Robolectric.setupActivity(QAGameActivity.class);
		View frame = main.findViewById(R.id.level_layout);

		// Senior shows frame1 and starts with junior_senior 0, while junior shows frame2 and gives
		// 1, so 0 in the extra means senior.
		main.findViewById(R.id.senior_button).performClick();
		assertEquals(R.drawable.img_a02_cover_button_frame1, shadowOf(frame.getBackground()).getCreatedFromResId());
		main.findViewById(R.id.easy_button).performClick();
		// Easy is level 0 and difficult is level 2.
		assertQuestionStarted(main, 0, 0);

		main.findViewById(R.id.junior_button).performClick();
		assertEquals(R.drawable.img_a02_cover_button_frame2, shadowOf(frame.getBackground()).getCreatedFromResId());
		main.findViewById(R.id.difficult_button).performClick();
		assertQuestionStarted(main, 1, 2);

		// The right part of the frame selects senior; touched again, it plays any level
		touch(frame, HelperApp.getDipValue(150, main), HelperApp.getDipValue(30, main));
		assertEquals(R.drawable.img_a02_cover_button_frame1, shadowOf(frame.getBackground()).getCreatedFromResId());
		// The first touch only switches the group; no question screen is queued.
		assertNull(shadowOf(main).getNextStartedActivity());
		touch(frame, HelperApp.getDipValue(150, main), HelperApp.getDipValue(30, main));
		// Level -1 is the any-level choice, kept apart from easy 0 and difficult 2.
		assertQuestionStarted(main, 0, -1);
		// 40 dip falls in the left part of the frame, which selects junior.
		touch(frame, HelperApp.getDipValue(40, main), HelperApp.getDipValue(30, main));
		assertEquals(R.drawable.img_a02_cover_button_frame2, shadowOf(frame.getBackground()).getCreatedFromResId());
	}

	@Test
	public void whileDownloadingTapsShowTheDownloadingDialog() {
		// The flag is read from preferences, so setting it before the screen is created makes
		// every level tap show the dialog instead of starting play.
		HelperSharedPreferences.putSharedPreferencesBoolean(app, "downloading", true);
		QAGameActivity main = Robolectric.setupActivity(QAGameActivity.class);

		main.findViewById(R.id.easy_button).performClick();

		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Downloading Updates.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void lookUpByIdOpensTheQuestionOrSaysInvalid() {
		Host.store(7, 1, 0, "Seven", 1, 0, 1, 0);
		QAGameActivity main = Robolectric.setupActivity(QAGameActivity.class);
		EditText field = (EditText) main.findViewById(R.id.edit_quizid);

		// With the id field empty the search does nothing: no dialog and no new screen.
		main.findViewById(R.id.search_button).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(main).getNextStartedActivity());

		field.setText("8");
		main.findViewById(R.id.search_button).performClick();
		AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
		// Id 8 is not in the database, so an alert appears instead of a screen change.
		assertEquals("Invalid Question Id", shadowOf(invalid).getMessage().toString());

		field.setText("7");
		main.findViewById(R.id.search_button).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), started.getComponent().getClassName());
		// The found question is opened by its id, passed in the quid extra.
		assertEquals(7, started.getIntExtra("quid", -1));
	}

	/**
	 * Sends only an ACTION_DOWN at view-local x and y. The frame tests rely on the reaction to
	 * this down alone, since no UP follows.
	 */
	static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void assertQuestionStarted(QAGameActivity main, int junior_senior, int level) {
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), started.getComponent().getClassName());
		// The default -9 tells a missing extra apart from the real -1 any-level value.
		assertEquals(junior_senior, started.getIntExtra("junior_senior", -9));
		assertEquals(level, started.getIntExtra("level", -9));
	}
}
