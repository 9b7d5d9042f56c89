/*
 * Covers the screens after a round and the side screens: the result screen with its win or lose
 * look, sound, sharing and buttons, the records list of won and lost questions, help, and the
 * website view. The tests set HelperApp's static state directly, such as cur_question,
 * junior_senior and selected_level, because these screens read it in place of intent extras. The
 * local store helper writes rows that already carry a result.
 */
package com.cylatra.imobile.android.qagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.webkit.WebView;

import com.cylatra.android.imobile.qagame.data.QUESTION;
import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;
import com.cylatra.android.imobile.qagame.media.HelperSoundPool;
import com.mb.Kdog.Lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void resultShowsWinOrLoseAndItsButtonsLeadOn() {
		// Question 9 is stored as won with 50 seconds left and made current; group and level are
		// set as if junior easy was the last choice.
		HelperApp.cur_question = store(9, "Nine", 1, 50);
		HelperApp.junior_senior = 1;
		HelperApp.selected_level = 0;
		Activity result = Robolectric.setupActivity(ShowResultActivity.class);
		assertEquals(R.drawable.img_d01_result_background_true, background(result, R.id.show_ans_layout));
		// Reporting the load lets HelperSoundPool's listener play the win sound.
		shadowOf(HelperSoundPool.sound_pool).notifyResourceLoaded(R.raw.right_guess, true);
		assertTrue(shadowOf(HelperSoundPool.sound_pool).wasResourcePlayed(R.raw.right_guess));

		QAGameDatabase db = new QAGameDatabase(app);
		// Question 9 is played, so before try again no junior easy question is open.
		assertEquals(0, HelperDatabase.getAllQuestions(db, 1, 0).getCount());
		// Try again passes try_again and makes question 9 playable again, so afterwards one
		// unplayed junior easy row is found.
		Intent again = click(result, R.id.tryagain_button, QuestionActivity.class);
		assertTrue(again.getBooleanExtra("try_again", false));
		assertEquals(1, HelperDatabase.getAllQuestions(db, 1, 0).getCount());
		db.close();
		// Next starts a new round with the group and level taken from HelperApp.
		Intent next = click(result, R.id.next_button, QuestionActivity.class);
		assertEquals(1, next.getIntExtra("junior_senior", -9));
		assertEquals(0, next.getIntExtra("level", -9));
		click(result, R.id.help_button, HelpActivity.class);
		// Home clears the stack back to the main screen.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, click(result, R.id.home_button, QAGameActivity.class).getFlags());
		click(result, R.id.record_button, ShowRecordActivity.class);
		// The link button opens the main_url string in WebsiteActivity.
		assertEquals(app.getString(R.string.main_url), click(result, R.id.link_button, WebsiteActivity.class).getStringExtra("url"));

		// Only the won field changes the look, so a new result screen shows the lose background.
		HelperApp.cur_question.won = 0;
		result = Robolectric.setupActivity(ShowResultActivity.class);
		assertEquals(R.drawable.img_d01_result_background_false, background(result, R.id.show_ans_layout));
	}

	@Test
	public void sharingSendsThePosterWithTheId() {
		// Sharing needs only cur_question, and its id goes into the share text.
		HelperApp.cur_question = Host.store(42, 1, 0, "Forty-two", 0, 0, 0, 0);
		Activity result = Robolectric.setupActivity(ShowResultActivity.class);
		result.findViewById(R.id.share_button).performClick();

		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual share intent sits inside the chooser, under EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("42"));
		// The stream is a file URI, and the poster written there decodes to a bitmap 320 pixels
		// wide.
		Bitmap poster = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(320, poster.getWidth());
	}

	@Test
	public void recordsListWonAndLostQuestionsAndLeadOn() {
		// Three wins with 100, 20 and 5 seconds left, one loss, and one unplayed row whose NULL
		// win keeps it out of both lists.
		store(1, "Won quickly", 1, 100);
		store(2, "Won late", 1, 20);
		store(3, "Won at the end", 1, 5);
		store(4, "Lost one", 0, 0);
		Host.store(5, 1, 0, "Unplayed", 0, 0, 0, 0);
		ShowRecordActivity records = Robolectric.setupActivity(ShowRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.record_list);

		// The screen opens on the won list, which holds the three wins.
		assertEquals(3, list.getCount());
		View first = row(list, 0);
		assertEquals("Won quickly", text(first, R.id.question));
		assertEquals(app.getString(R.string.song_id) + ": 1", text(first, R.id.quId));
		// A time_left of 100 shows as 20, which fits 120 minus time_left being the seconds used.
		assertEquals(app.getString(R.string.time) + ": 20", text(first, R.id.time));
		// The level1 to level3 icons go with the rows that had 100, 20 and 5 seconds left.
		assertEquals(R.drawable.img_e10_history_icon_level1, icon(first));
		assertEquals(R.drawable.img_e10_history_icon_level2, icon(row(list, 1)));
		assertEquals(R.drawable.img_e10_history_icon_level3, icon(row(list, 2)));

		records.findViewById(R.id.loss_button).performClick();
		assertEquals(1, list.getCount());
		View lost = row(list, 0);
		// A lost question's title is hidden behind question marks and gets the fail icon, and the
		// frame switches to its loss image.
		assertEquals("???????", text(lost, R.id.question));
		assertEquals(R.drawable.img_e09_history_icon_fail, icon(lost));
		assertEquals(R.drawable.img_e02_history_frame_loss, background(records, R.id.right_wrong_frame));

		View frame = records.findViewById(R.id.right_wrong_frame);
		// Touching the frame at 300 dip shows the won list and at 400 dip the lost list; the y of
		// 10 is in pixels.
		MainScreenTest.touch(frame, HelperApp.getDipValue(300, records), 10);
		assertEquals(3, list.getCount());
		MainScreenTest.touch(frame, HelperApp.getDipValue(400, records), 10);
		assertEquals(1, list.getCount());

		lost = row(list, 0);
		// Each row's buttons act on that row's question: email opens a chooser, like opens the
		// website at main_url, and redc opens question 4 by quid.
		lost.findViewById(R.id.email_button).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(records).getNextStartedActivity().getAction());
		lost.findViewById(R.id.like_button).performClick();
		assertEquals(app.getString(R.string.main_url), shadowOf(records).getNextStartedActivity().getStringExtra("url"));
		lost.findViewById(R.id.redc_button).performClick();
		assertEquals(4, shadowOf(records).getNextStartedActivity().getIntExtra("quid", -1));

		// A new records screen checks the id search. An unknown id shows an alert and the screen
		// stays open; a known id opens that question by quid and closes the records screen.
		records = Robolectric.setupActivity(ShowRecordActivity.class);
		((EditText) records.findViewById(R.id.edit_quizid)).setText("99");
		records.findViewById(R.id.search_button).performClick();
		assertEquals("Invalid Question Id", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(records.isFinishing());
		((EditText) records.findViewById(R.id.edit_quizid)).setText("2");
		records.findViewById(R.id.search_button).performClick();
		assertEquals(2, shadowOf(records).getNextStartedActivity().getIntExtra("quid", -1));
		assertTrue(records.isFinishing());
		records = Robolectric.setupActivity(ShowRecordActivity.class);
		records.findViewById(R.id.close_button).performClick();
		assertTrue(records.isFinishing());
	}

	@Test
	public void helpClosesAndWebsiteLoadsThePage() {
		Activity help = Robolectric.setupActivity(HelpActivity.class);
		help.findViewById(R.id.close_button).performClick();
		assertTrue(help.isFinishing());

		Intent open = new Intent(app, WebsiteActivity.class).putExtra("url", app.getString(R.string.main_url));
		Activity website = Robolectric.buildActivity(WebsiteActivity.class, open).setup().get();
		// The page loaded equals HelperApp.URL, so main_url and that constant hold the same
		// address.
		assertEquals(HelperApp.URL, shadowOf((WebView) website.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * Stores a junior easy question with all answers 0, then writes the result fields so the row
	 * counts as played.
	 */
	private QUESTION store(int id, String text, int win, int time_left) {
		QUESTION q = Host.store(id, 1, 0, text, 0, 0, 0, 0);
		q.won = win;
		q.isPlayed = 1;
		q.time_left = time_left;
		QAGameDatabase db = new QAGameDatabase(app);
		HelperDatabase.updateQuestion(db, q);
		db.close();
		return q;
	}

	/**
	 * Clicks the button, checks that the next started intent targets opens, and returns that
	 * intent.
	 */
	private static Intent click(Activity activity, int button, Class<?> opens) {
		activity.findViewById(button).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(opens.getName(), started.getComponent().getClassName());
		return started;
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a new row view with nothing to reuse, so each call shows the data
		// at that position.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// Compares drawables by the resource id they were created from.
		return shadowOf(((ImageView) row.findViewById(R.id.level_image)).getDrawable()).getCreatedFromResId();
	}

	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
