/*
 * Shows whether the question just answered was right or wrong, using a matching background and
 * sound, then sends the player to another screen. It reads the shared static state in HelperApp
 * (the current question, the junior/senior choice and the level), so that state must be set before
 * this screen starts. onCreate registers this activity as the click listener for all seven
 * buttons, and onClick branches on the view id. Each time the screen resumes, a new ad request is
 * made.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mb.Kdog.Lite.R;
import com.cylatra.imobile.android.qagame.HelperApp.AppKey;
import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;
import com.cylatra.android.imobile.qagame.media.HelperSoundPool;

import java.io.IOException;
import java.io.InputStream;

public class ShowResultActivity extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_answer);
		// Only a won value of 1 counts as a correct answer; any other value shows the false
		// background and plays the wrong-guess sound.
		if (HelperApp.cur_question.won == 1) {
			findViewById(R.id.show_ans_layout).setBackgroundResource(R.drawable.img_d01_result_background_true);
			HelperSoundPool.play(this, R.raw.right_guess);
		} else {
			findViewById(R.id.show_ans_layout).setBackgroundResource(R.drawable.img_d01_result_background_false);
			HelperSoundPool.play(this, R.raw.wrong_guess);
		}

		findViewById(R.id.tryagain_button).setOnClickListener(this);
		findViewById(R.id.next_button).setOnClickListener(this);
		findViewById(R.id.share_button).setOnClickListener(this);
		findViewById(R.id.help_button).setOnClickListener(this);
		findViewById(R.id.home_button).setOnClickListener(this);
		findViewById(R.id.record_button).setOnClickListener(this);
		findViewById(R.id.link_button).setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		loadAdmobAds();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Opens the current question's png_filename under the guess_answer assets folder and decodes
	 * it. On an IOException it prints the trace and returns null, so callers must handle a null
	 * bitmap.
	 */
	private Bitmap getCorrectAnswerBitmap()
	{
		String png_filename = HelperApp.cur_question.png_filename;

		Bitmap answer_bitmap = null;
		try {
			InputStream iStream = getAssets().open("guess_answer/" + png_filename);
			answer_bitmap = BitmapFactory.decodeStream(iStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return answer_bitmap;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tryagain_button) {
			QAGameDatabase database = new QAGameDatabase(this);
			// Setting isPlayed to 0 and saving it before the question reopens marks the question
			// as unplayed in the database. The database is closed as soon as it is written.
			HelperApp.cur_question.isPlayed = 0;
			HelperDatabase.updateQuestion(database, HelperApp.cur_question);
			database.close();
			Intent intent = new Intent(this, QuestionActivity.class);
			intent.putExtra(AppKey.TRY_AGAIN, true);
			// Finishing before the new activity starts takes this result screen off the back
			// stack, so Back from the next question does not return here.
			finish();
			startActivity(intent);
		} else if (v.getId() == R.id.next_button) {
			Intent intent = new Intent(this, QuestionActivity.class);
			intent.putExtra(AppKey.JUNIOR_SENIOR, HelperApp.junior_senior);
			intent.putExtra(AppKey.LEVEL, HelperApp.selected_level);
			finish();
			startActivity(intent);
		}

		else if (v.getId() == R.id.share_button) {
			HelperApp.showShareImageIntent(this, HelperApp.cur_question._id);
		}

		else if (v.getId() == R.id.home_button) {
			Intent intent = new Intent(this, QAGameActivity.class);
			// CLEAR_TOP closes every activity above an existing QAGameActivity, so the player
			// returns to that home screen instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		else if (v.getId() == R.id.help_button) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.record_button) {
			finish();
			Intent intent = new Intent(this, ShowRecordActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.link_button) {

			Intent intent = new Intent(this, WebsiteActivity.class);
			intent.putExtra("url", getString(R.string.main_url));
			startActivity(intent);
		}
	}

	public void loadAdmobAds()
	{
		// Admob appear.
		AdView adView1 = (AdView) findViewById(R.id.adView1);

		// The adView1 id in the show_answer layout is cast to AdView without a check.
		adView1.loadAd(new AdRequest());

	}
}
