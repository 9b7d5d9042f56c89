/*
 * Builds a twelve-button multiple-choice screen for the current question and records whether the
 * player picks the right one. onCreate opens the database and loads the questions for HelperApp's
 * chosen group and level into a cursor. setButtonBitmaps then puts the current question's text on
 * the button at correct_answer_position and fills the other buttons with texts from the rows after
 * it, wrapping to the first row at the end. setButtonBitmap maps an index from 0 to 11 onto the
 * buttons option1 to option12. A click compares the button's index with correct_answer_position,
 * stores won in HelperApp.cur_question, writes it through HelperDatabase, closes this screen and
 * opens ShowResultActivity.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mb.Kdog.Lite.R;
import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;

import java.io.IOException;
import java.io.InputStream;

public class ShowOptionActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ShowOptionActivity";
	/**
	 * Opened in onCreate and closed in onDestroy; onClick also writes the result through it, so it
	 * must stay open until the activity is destroyed.
	 */
	private QAGameDatabase database;
	/**
	 * Rows of every question in the selected group and level; setButtonBitmaps walks it from the
	 * current question's stored position to pick the wrong-answer texts.
	 */
	Cursor cursor = null;
	/**
	 * Source of the button index for every text placed; each value goes straight to
	 * setButtonBitmap, which ignores anything outside 0 to 11.
	 */
	RandomNumberGenerator rnd;
	/**
	 * Index from 0 to 11 of the button holding the current question's own text; set once in
	 * setButtonBitmaps and read by onClick to decide won.
	 */
	private int correct_answer_position;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_options);

		database = new QAGameDatabase(this);
		// The cursor must be ready before setButtonBitmaps, which moves it and reads its _id and
		// question columns.
		cursor = HelperDatabase.getAllQuestions(database,
				HelperApp.junior_senior,
				HelperApp.selected_level);

		rnd = new RandomNumberGenerator();		
		// The 12 matches the twelve option buttons that setButtonBitmap maps indices 0 to 11 onto.
		rnd.reset(12);
		
		// Runs after rnd is reset, since every button index it uses comes from rnd.
		setButtonBitmaps();

		// All twelve buttons share this activity as their listener; onClick tells them apart by
		// view id.
		findViewById(R.id.option1).setOnClickListener(this);
		findViewById(R.id.option2).setOnClickListener(this);
		findViewById(R.id.option3).setOnClickListener(this);
		findViewById(R.id.option4).setOnClickListener(this);
		findViewById(R.id.option5).setOnClickListener(this);
		findViewById(R.id.option6).setOnClickListener(this);
		findViewById(R.id.option7).setOnClickListener(this);
		findViewById(R.id.option8).setOnClickListener(this);
		findViewById(R.id.option9).setOnClickListener(this);
		findViewById(R.id.option10).setOnClickListener(this);
		findViewById(R.id.option11).setOnClickListener(this);
		findViewById(R.id.option12).setOnClickListener(this);
	}

	private void setButtonBitmaps() {
		Log.i(TAG, "Position:" + HelperApp.cur_question.cursor_position);
		// A cursor_position of -1 means no row is stored for the current question, so the walk for
		// other texts starts from the first row instead.
		if (HelperApp.cur_question.cursor_position != -1) {
			cursor.moveToPosition(HelperApp.cur_question.cursor_position);
		} else {
			cursor.moveToFirst();
		}
		String png_filename = "img_c03_guess_answer_background.png";
		// The right answer's text comes from cur_question, not from the cursor, so it does not
		// depend on where the cursor sits.
		String question_text = HelperApp.cur_question.question;
		question_text = HelperApp.renameSong(question_text);
		
		
		// Drawn before any other index, so the current question's text is placed first; a later
		// call with the same index would replace that button's text.
		correct_answer_position = rnd.nextInt();
		InputStream is;
		try {
			// The one option background ships with the app's assets, for every question.
			is = getAssets().open("guess_answer/" + png_filename);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			setButtonBitmap(correct_answer_position, bmp, question_text);
			
			// Eleven passes, one per remaining button; each pass advances one row and, past the
			// last row, jumps back to row 0. With 5 rows and the current question at position 3,
			// the passes read rows 4, 0, 1, 2, 3, 4, 0 and so on, so a short list repeats texts.
			for (int i = 0; i < 11; i++) {				
				if (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					// Skips the current question's own row so its text is not shown twice; that
					// pass places no text.
					if (id == HelperApp.cur_question._id)
						continue;
					// The index is drawn only after the row is accepted, so a skipped row uses up
					// no value from rnd.
					int pos = rnd.nextInt();
					png_filename = "img_c03_guess_answer_background.png";
					question_text = HelperApp.renameSong(cursor.getString(cursor
									.getColumnIndex("question")));
					is = getAssets().open("guess_answer/" + png_filename);
					bmp = BitmapFactory.decodeStream(is);
					is.close();
					setButtonBitmap(pos, bmp, question_text);
				} else {
					// moveToNext returned false at the end of the rows; restarting at row 0 lets
					// the loop keep going around the list.
					cursor.moveToFirst();
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					if (id == HelperApp.cur_question._id)
						continue;
					int pos = rnd.nextInt();
					png_filename = "img_c03_guess_answer_background.png";
					question_text = HelperApp.renameSong(cursor.getString(cursor
									.getColumnIndex("question")));
					is = getAssets().open("guess_answer/" + png_filename);
					bmp = BitmapFactory.decodeStream(is);
					is.close();
					setButtonBitmap(pos, bmp, question_text);
				}
			}

		} catch (IOException e) {
			// An unreadable asset ends the loop here, leaving the remaining buttons as the layout
			// defines them.
			e.printStackTrace();
		}
	}

	/**
	 * Ads are requested on every resume, not once in onCreate, so returning to this screen loads a
	 * new ad.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadAdmobAds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cursor and database were both opened in onCreate; nothing may use them after this point.
		cursor.close();
		database.close();
	}
	
	/**
	 * Applies one text to one button: indices 0 to 11 select option1 to option12, and any other
	 * index matches no branch and changes nothing. The three chains set the shared background, the
	 * label and the text colour, where 0xffffffff is opaque white in ARGB.
	 */
	private void setButtonBitmap(int option, Bitmap image, String text) {
		if (option == 0) {
			findViewById(R.id.option1)
			.setBackgroundDrawable(new BitmapDrawable(image));	
		} else if (option == 1) {
			findViewById(R.id.option2)
			.setBackgroundDrawable(new BitmapDrawable(image));		
		} else if (option == 2) {
			findViewById(R.id.option3)
			.setBackgroundDrawable(new BitmapDrawable(image));
		} else if (option == 3) {
			findViewById(R.id.option4)
			.setBackgroundDrawable(new BitmapDrawable(image));
		} else if (option == 4) {
			findViewById(R.id.option5)
			.setBackgroundDrawable(new BitmapDrawable(image));
		} else if (option == 5) {
			findViewById(R.id.option6)
			.setBackgroundDrawable(new BitmapDrawable(image));
		} else if (option == 6) {
			findViewById(R.id.option7)
			.setBackgroundDrawable(new BitmapDrawable(image));
		} else if (option == 7) {
			findViewById(R.id.option8)
			.setBackgroundDrawable(new BitmapDrawable(image));
		} else if (option == 8) {
			findViewById(R.id.option9)
			.setBackgroundDrawable(new BitmapDrawable(image));
		} else if (option == 9) {
			findViewById(R.id.option10)
			.setBackgroundDrawable(new BitmapDrawable(image));
		} else if (option == 10) {
			findViewById(R.id.option11)
			.setBackgroundDrawable(new BitmapDrawable(image));
		} else if (option == 11) {
			findViewById(R.id.option12)
			.setBackgroundDrawable(new BitmapDrawable(image));
		}
		
		if (option == 0) {
			((Button) findViewById(R.id.option1))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 1) {
			((Button) findViewById(R.id.option2))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 2) {
			((Button) findViewById(R.id.option3))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 3) {
			((Button) findViewById(R.id.option4))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 4) {
			((Button) findViewById(R.id.option5))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 5) {
			((Button) findViewById(R.id.option6))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 6) {
			((Button) findViewById(R.id.option7))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 7) {
			((Button) findViewById(R.id.option8))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 8) {
			((Button) findViewById(R.id.option9))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 9) {
			((Button) findViewById(R.id.option10))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 10) {
			((Button) findViewById(R.id.option11))
			.setText(text, TextView.BufferType.NORMAL);
		} else if (option == 11) {
			((Button) findViewById(R.id.option12))
			.setText(text, TextView.BufferType.NORMAL);
		}
		
		// Set font color
		if (option == 0) {
			((Button) findViewById(R.id.option1))
			.setTextColor(0xffffffff);
		} else if (option == 1) {
			((Button) findViewById(R.id.option2))
			.setTextColor(0xffffffff);
		} else if (option == 2) {
			((Button) findViewById(R.id.option3))
			.setTextColor(0xffffffff);
		} else if (option == 3) {
			((Button) findViewById(R.id.option4))
			.setTextColor(0xffffffff);
		} else if (option == 4) {
			((Button) findViewById(R.id.option5))
			.setTextColor(0xffffffff);
		} else if (option == 5) {
			((Button) findViewById(R.id.option6))
			.setTextColor(0xffffffff);
		} else if (option == 6) {
			((Button) findViewById(R.id.option7))
			.setTextColor(0xffffffff);
		} else if (option == 7) {
			((Button) findViewById(R.id.option8))
			.setTextColor(0xffffffff);
		} else if (option == 8) {
			((Button) findViewById(R.id.option9))
			.setTextColor(0xffffffff);
		} else if (option == 9) {
			((Button) findViewById(R.id.option10))
			.setTextColor(0xffffffff);
		} else if (option == 10) {
			((Button) findViewById(R.id.option11))
			.setTextColor(0xffffffff);
		} else if (option == 11) {
			((Button) findViewById(R.id.option12))
			.setTextColor(0xffffffff);
		} 
	}

	/**
	 * Each button's index is one less than the number in its id, so option1 is index 0. With
	 * correct_answer_position 4, only option5 sets won to 1, and every other button sets it to 0.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.option1) {
			if (correct_answer_position == 0)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option2) {
			if (correct_answer_position == 1)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option3) {
			if (correct_answer_position == 2)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option4) {
			if (correct_answer_position == 3)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option5) {
			if (correct_answer_position == 4)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option6) {
			if (correct_answer_position == 5)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option7) {
			if (correct_answer_position == 6)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option8) {
			if (correct_answer_position == 7)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option9) {
			if (correct_answer_position == 8)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option10) {
			if (correct_answer_position == 9)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option11) {
			if (correct_answer_position == 10)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} else if (v.getId() == R.id.option12) {
			if (correct_answer_position == 11)
				HelperApp.cur_question.won = 1;
			else
				HelperApp.cur_question.won = 0;
		} 

		// Written while database is still open; the finish below leads to onDestroy, which closes
		// it.
		HelperDatabase.updateQuestion(database, HelperApp.cur_question);
		// finish only schedules this screen's removal, so starting ShowResultActivity afterwards
		// still works and this screen does not stay on the back stack.
		finish();
		
		Intent intent_next = new Intent(this, ShowResultActivity.class);
		startActivity(intent_next);
	}

	/**
	 * Builds a new AdRequest each time and loads it into the layout's adView1.
	 */
	public void loadAdmobAds() {
		AdView adView1 = (AdView) findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest();
		adView1.loadAd(adRequest);
	}
}
