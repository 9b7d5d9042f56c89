/*
 * Plays the question screen end to end under Robolectric, with questions written by Host.store:
 * the countdown clock, sub-question answers with their flash dialog and sound, running out of
 * time, the case with no question left, and the title choice on the option screen, which stores
 * the result. Time moves only when idleFor advances the paused main looper, so one idleFor(1) is
 * one second on the game clock. HelperApp.cur_question carries the round from the question screen
 * to the option screen.
 */
package com.cylatra.imobile.android.qagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;
import com.cylatra.android.imobile.qagame.media.HelperSoundPool;
import com.mb.Kdog.Lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void playingAnswersTheSubQuestionsThenGuesses() throws Exception {
		// Question 5 is junior and easy, and its answers are fly yes, fight no, milk yes, grass
		// yes.
		Host.store(5, 1, 0, "Five", 1, 0, 1, 1);
		// Creates an empty song5.mp3 in the cache folder, the file name Host.store gives question
		// 5.
		new FileOutputStream(new File(HelperApp.getCacheDir(app), "song5.mp3")).close();
		// choice(1, 0) asks for junior easy, which only question 5 matches, so it becomes
		// HelperApp.cur_question.
		QuestionActivity play = Robolectric.buildActivity(QuestionActivity.class, choice(1, 0)).setup().get();

		assertEquals(5, HelperApp.cur_question._id);
		assertTrue(play.player.isPlaying());
		// The clock counts down one per second of looper time: 119 after setup, 118 after
		// idleFor(1).
		assertEquals("119", ((TextView) play.findViewById(R.id.remaining_time)).getText().toString());
		idleFor(1);
		assertEquals("118", ((TextView) play.findViewById(R.id.remaining_time)).getText().toString());
		assertEquals(R.drawable.img_b05_play_singaction_a00a, shadowOf(((ImageView) play.findViewById(R.id.board_image)).getDrawable()).getCreatedFromResId());

		// can fly: yes is right; can fight: yes is wrong
		answer(play, R.id.option1, R.drawable.img_b04_play_correct, R.raw.tick, R.drawable.img_b06_play_answer_q02_1);
		answer(play, R.id.option1, R.drawable.img_b04_play_incorrect, R.raw.cross, R.drawable.img_b06_play_answer_q03_1);

		// Help and home open other screens without ending the round. Home uses CLEAR_TOP to go
		// back to the main screen already on the stack.
		play.findViewById(R.id.help_button).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		play.findViewById(R.id.home_button).performClick();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(play).getNextStartedActivity().getFlags());

		// The answer button records the round on cur_question, as played with time_left 118 (the
		// value the clock showed), then finishes and opens the option screen.
		play.findViewById(R.id.answer_button).performClick();
		assertEquals(1, HelperApp.cur_question.isPlayed);
		assertEquals(118, HelperApp.cur_question.time_left);
		assertTrue(play.isFinishing());
		assertEquals(ShowOptionActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theClockRunsDownToTheOptionScreen() {
		Host.store(5, 1, 0, "Five", 1, 0, 1, 1);
		QuestionActivity play = Robolectric.buildActivity(QuestionActivity.class, choice(1, 0)).setup().get();
		ImageView digits = (ImageView) play.findViewById(R.id.last_secs_image);
		// The large digit image stays hidden until the last seconds.
		assertEquals(View.GONE, digits.getVisibility());

		TextView clock = (TextView) play.findViewById(R.id.remaining_time);
		// Advances one second at a time, at most 120 times, until the clock reads 7. At 7 the
		// digit image appears with the 07 drawable and the countdown sound is loaded.
		for (int i = 0; i < 120 && !clock.getText().toString().equals("7"); i++)
			idleFor(1);
		assertEquals("7", clock.getText().toString());
		assertEquals(View.VISIBLE, digits.getVisibility());
		assertEquals(R.drawable.img_digital_07, shadowOf(digits.getDrawable()).getCreatedFromResId());
		// The shadow pool plays nothing until it is told the load finished. Reporting the load
		// fires HelperSoundPool's listener, which then plays the sample.
		shadowOf(HelperSoundPool.sound_pool).notifyResourceLoaded(R.raw.countdown, true);
		assertTrue(shadowOf(HelperSoundPool.sound_pool).wasResourcePlayed(R.raw.countdown));

		// Ten more seconds take the clock from 7 past 0, so time_left ends at 0 and the option
		// screen opens without an answer.
		idleFor(10);
		assertEquals(0, HelperApp.cur_question.time_left);
		assertEquals(ShowOptionActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noQuestionLeftShowsTheNoQuestionScreen() {
		Host.store(5, 1, 0, "Five", 1, 0, 1, 1);
		// Only junior question 5 is stored, so senior easy finds nothing and the screen shows the
		// layout with relative01 and no answer button.
		Activity play = Robolectric.buildActivity(QuestionActivity.class, choice(0, 0)).setup().get();

		assertTrue(play.findViewById(R.id.relative01) != null);
		assertTrue(play.findViewById(R.id.answer_button) == null);
	}

	@Test
	public void pickingTheTitleStoresTheResult() {
		// Fourteen senior questions alternate between level 2 (even ids) and level 3 (odd ids).
		// Level 3 also matches a level 2 choice, so all fourteen are candidates, while id 20 at
		// level 1 must never appear.
		for (int id = 1; id <= 14; id++)
			Host.store(id, 0, id % 2 == 0 ? 2 : 3, "Song " + id, 0, 0, 0, 0);
		Host.store(20, 0, 1, "Other level", 0, 0, 0, 0);
		QuestionActivity play = Robolectric.buildActivity(QuestionActivity.class, choice(0, 2)).setup().get();
		// These are the values the option screen writes back; setting them here saves playing the
		// round.
		HelperApp.cur_question.time_left = 80;
		HelperApp.cur_question.isPlayed = 1;
		String title = HelperApp.cur_question.question;
		play.finish();

		// The option screen reads HelperApp.cur_question, so it still works after the question
		// screen has finished.
		ShowOptionActivity options = Robolectric.setupActivity(ShowOptionActivity.class);
		int texts = 0;
		for (int id : OPTIONS) {
			String text = ((Button) options.findViewById(id)).getText().toString();
			assertFalse(text.equals("Other level"));
			texts += text.startsWith("Song ") ? 1 : 0;
		}
		// All twelve buttons show titles from the senior difficult pool, and one of them is the
		// right title.
		assertEquals(12, texts);
		options.findViewById(option(options, title, true)).performClick();

		// A right pick stores win 1, played 1 and the time_left of 80 set above, then opens the
		// result screen.
		assertStored(HelperApp.cur_question._id, 1, 80);
		assertEquals(ShowResultActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());

		// A second option screen on the same cur_question writes the same row again, and a wrong
		// pick stores win 0.
		options = Robolectric.setupActivity(ShowOptionActivity.class);
		options.findViewById(option(options, title, false)).performClick();
		assertStored(HelperApp.cur_question._id, 0, 80);
	}

	/**
	 * Returns the first button whose text equals title when right is true, or differs from it when
	 * right is false. With twelve buttons and one right title, a wrong one always exists.
	 */
	private static int option(Activity options, String title, boolean right) {
		for (int id : OPTIONS)
			if (((Button) options.findViewById(id)).getText().toString().equals(title) == right)
				return id;
		throw new AssertionError("no such option");
	}

	private static final int[] OPTIONS = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6,
			R.id.option7, R.id.option8, R.id.option9, R.id.option10, R.id.option11, R.id.option12};

	private static Intent choice(int junior_senior, int level) {
		return new Intent().putExtra("junior_senior", junior_senior).putExtra("level", level);
	}

	private static void idleFor(int seconds) {
		// Advances the paused main looper's clock and runs the messages that fall due, which is
		// how the game's one-second ticks happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void answer(QuestionActivity play, int option, int flash, int sound, int next_image) {
		play.findViewById(option).performClick();
		// The flash dialog is taken as the latest dialog shown, right after the click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(flash, shadowOf(((ImageView) dialog.findViewById(R.id.correct_incorrect)).getDrawable()).getCreatedFromResId());
		// The load is reported by hand, which makes HelperSoundPool's listener play the tick or
		// cross.
		shadowOf(HelperSoundPool.sound_pool).notifyResourceLoaded(sound, true);
		assertTrue(shadowOf(HelperSoundPool.sound_pool).wasResourcePlayed(sound));
		// The dialog closes by itself; waitFor keeps idling the looper, for up to 20 seconds,
		// until it has closed.
		Host.waitFor(() -> !dialog.isShowing());
		// Once the dialog has closed, the option button shows the next sub-question's image.
		assertEquals(next_image, shadowOf(play.findViewById(option).getBackground()).getCreatedFromResId());
	}

	private void assertStored(int id, int win, int time_left) {
		QAGameDatabase db = new QAGameDatabase(app);
		// Reads the row back through a new connection, so the check sees what was written.
		Cursor row = db.query("question", null, "_id=" + id, null, null, null, null);
		row.moveToFirst();
		assertEquals(win, row.getInt(row.getColumnIndex("win")));
		assertEquals(1, row.getInt(row.getColumnIndex("played")));
		assertEquals(time_left, row.getInt(row.getColumnIndex("time_left")));
		row.close();
		db.close();
	}
}
