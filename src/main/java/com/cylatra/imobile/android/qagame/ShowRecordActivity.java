/*
 * Shows the player's solved questions in a list, switching between correctly and incorrectly
 * answered ones, and lets the player reopen a question by id or from a row. onCreate fills the
 * list with the correct answers, and cur_frame records which set is showing. The win and loss
 * buttons, or a touch in one of two horizontal bands of the frame, swap the frame image and hand a
 * new cursor to the adapter. Each row is bound from the activity's cursor field, which is kept
 * pointing at the adapter's current cursor. Search, replay, share and website buttons lead to
 * other screens.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mb.Kdog.Lite.R;
import com.cylatra.imobile.android.qagame.HelperApp.AppKey;
import com.cylatra.imobile.android.qagame.HelperApp.TimeLevel;
import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;

public class ShowRecordActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Always the same object the adapter holds: it is reassigned whenever changeCursor is called,
	 * because bindView reads rows through this field and onDestroy closes it.
	 */
	Cursor cursor = null;

	private QAGameDatabase database;

	private CursorAdapter adapter;
	
	/**
	 * Which list is showing. It starts at the win frame to match the correct-answers cursor loaded
	 * in onCreate, and it stops a re-query when the tab already shown is picked again.
	 */
	private int cur_frame = R.drawable.img_e03_history_frame_win;
	
	/**
	 * Facebook client whose session LoginDialogListener saves after a completed login.
	 */
	private Facebook mFb = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);

		findViewById(R.id.close_button).setOnClickListener(this);
		findViewById(R.id.search_button).setOnClickListener(this);
		findViewById(R.id.win_button).setOnClickListener(this);
		// The win and loss buttons get fully transparent backgrounds; the selected tab is shown by
		// swapping right_wrong_frame's background instead.
		findViewById(R.id.win_button).getBackground().setAlpha(0);
		findViewById(R.id.loss_button).setOnClickListener(this);
		findViewById(R.id.loss_button).getBackground().setAlpha(0);
		// The frame also takes touches, which onTouch maps to the win or loss list by x position.
		findViewById(R.id.right_wrong_frame).setOnTouchListener(this);
		
		database = new QAGameDatabase(this);
		
		mFb = new Facebook("YOUR_FACEBOOK_APP_ID");
	
		cursor = HelperDatabase.getCorrectSolvedQuestions(database);
		adapter = new RecordListAdapter(this, cursor);
		((ListView) findViewById(R.id.record_list)).setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// changeCursor closes each cursor it replaces, so only the current one is left to close
		// here, followed by the database it came from.
		cursor.close();
		database.close();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadAdmobAds();
	}
	
	public void loadAdmobAds() {
		AdView adView1 = (AdView) findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest();
		adView1.loadAd(adRequest);
	}

	public void onClick(View v) {
		// These checks are separate ifs, not else-ifs, but a view has only one id, so one click
		// runs one branch.
		if (v.getId() == R.id.close_button) {
			finish();
		}
		if (v.getId() == R.id.win_button && cur_frame != R.drawable.img_e03_history_frame_win) {
			cur_frame = R.drawable.img_e03_history_frame_win;
			findViewById(R.id.right_wrong_frame).setBackgroundResource(R.drawable.img_e03_history_frame_win);
			cursor = HelperDatabase.getCorrectSolvedQuestions(database);
			// changeCursor closes the previous cursor and rebinds the list; cursor was reassigned
			// just before, so bindView reads the new rows.
			adapter.changeCursor(cursor);
		}
		if (v.getId() == R.id.loss_button && cur_frame != R.drawable.img_e02_history_frame_loss) {
			cur_frame = R.drawable.img_e02_history_frame_loss;
			findViewById(R.id.right_wrong_frame).setBackgroundResource(R.drawable.img_e02_history_frame_loss);
			cursor = HelperDatabase.getIncorrectSolvedQuestions(database);
			adapter.changeCursor(cursor);
		}
		if (v.getId() == R.id.search_button) {
			String str_quid = ((EditText) findViewById(R.id.edit_quizid))
					.getText().toString();
			// An empty field does nothing.
			if (str_quid.length() > 0) {
				int quid = Integer.parseInt(str_quid);
				// A second, local database handle is opened only for the id check and closed on
				// both branches; the field's handle stays open for the list.
				QAGameDatabase database = new QAGameDatabase(this);
				if (HelperDatabase.isValidQuId(database, quid)) {
					database.close();
					// The screen closes only when a question opens, so the invalid-id dialog
					// shows on a live window.
					finish();
					Intent intent_cur = new Intent(this, QuestionActivity.class);
					intent_cur.putExtra(AppKey.QUID, quid);
					startActivity(intent_cur);
				} else {
					database.close();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Invalid");
					builder.setMessage("Invalid Question Id");
					builder.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}
		}
	}

	/**
	 * getX is measured from the frame's left edge. An x strictly between the 261 and 360 values
	 * picks the correct list, and strictly between the 361 and 460 values picks the incorrect
	 * list; any other x, including the exact bounds, changes nothing. Returning false leaves the
	 * touch unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent ev) {
		if (v.getId() == R.id.right_wrong_frame) {
			float xcoordinate = ev.getX();
			if (xcoordinate > HelperApp.getDipValue(261, this)
					&& xcoordinate < HelperApp.getDipValue(360, this)) {
				if (cur_frame != R.drawable.img_e03_history_frame_win) {
					cur_frame = R.drawable.img_e03_history_frame_win;
					findViewById(R.id.right_wrong_frame).setBackgroundResource(R.drawable.img_e03_history_frame_win);
					cursor = HelperDatabase.getCorrectSolvedQuestions(database);
					adapter.changeCursor(cursor);
				}
			}
			else if (xcoordinate > HelperApp.getDipValue(361, this)
					&& xcoordinate < HelperApp.getDipValue(460, this)) {
				if (cur_frame != R.drawable.img_e02_history_frame_loss) {
					cur_frame = R.drawable.img_e02_history_frame_loss;
					findViewById(R.id.right_wrong_frame).setBackgroundResource(R.drawable.img_e02_history_frame_loss);
					cursor = HelperDatabase.getIncorrectSolvedQuestions(database);
					adapter.changeCursor(cursor);
				}
			}
		}
		return false;
	}

	/**
	 * Binds record_item rows. bindView ignores the cursor passed to it and reads the activity's
	 * cursor field, which works because that field is the adapter's cursor, already moved to the
	 * row being bound.
	 */
	private class RecordListAdapter extends CursorAdapter {
		public RecordListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view
					.findViewById(R.id.quId))
					.setText(getString(R.string.song_id)
							+ ": "
							+ ShowRecordActivity.this.cursor
									.getInt(ShowRecordActivity.this.cursor
									.getColumnIndex("_id")));
			
			// Seconds left when the question ended; it sets both the level icon and the time
			// shown.
			int remaining_time = ShowRecordActivity.this.cursor.getInt(ShowRecordActivity.this.cursor.getColumnIndex("time_left"));
			
			// set question text if win 
			if (ShowRecordActivity.this.cursor.getInt(ShowRecordActivity.this.cursor.getColumnIndex("win")) == 1) {
				String question_text = HelperApp
				.renameSong(ShowRecordActivity.this.cursor
						.getString(ShowRecordActivity.this.cursor
								.getColumnIndex("question")));
	
				((TextView) view
						.findViewById(R.id.question))
						.setText(question_text);
				// Fewer seconds left than TIME_TO_LEVEL3 gives the level 3 icon; otherwise fewer
				// than TIME_TO_LEVEL2 gives level 2; anything else gives level 1.
				if (remaining_time < TimeLevel.TIME_TO_LEVEL3) {
					((ImageView) view.findViewById(R.id.level_image)).setImageResource(R.drawable.img_e10_history_icon_level3);
				} else if (remaining_time < TimeLevel.TIME_TO_LEVEL2) {
					((ImageView) view.findViewById(R.id.level_image)).setImageResource(R.drawable.img_e10_history_icon_level2);
				} else {
					((ImageView) view.findViewById(R.id.level_image)).setImageResource(R.drawable.img_e10_history_icon_level1);
				}
			} else {
				((TextView) view
					.findViewById(R.id.question))
					.setText("???????");
				((ImageView) view.findViewById(R.id.level_image)).setImageResource(R.drawable.img_e09_history_icon_fail);
			}
			// Read into a final local so each row's buttons keep their own id after the cursor
			// moves on to other rows.
			final int quid = ShowRecordActivity.this.cursor
					.getInt(ShowRecordActivity.this.cursor
							.getColumnIndex("_id"));
			// Time taken is the limit minus what was left; with a SECONDS_TO_PLAY of 60 and 45
			// left, the row would show 15.
			int time = HelperApp.SECONDS_TO_PLAY - remaining_time;
			((TextView) view
					.findViewById(R.id.time))
					.setText(getString(R.string.time) + ": " + time);

			view.findViewById(R.id.redc_button).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Closes the record screen before opening the chosen question, as the
							// search path does.
							finish();
							Intent intent_cur = new Intent(
									ShowRecordActivity.this,
									QuestionActivity.class);
							intent_cur.putExtra(AppKey.QUID, quid);
							startActivity(intent_cur);
						}
					});

			view.findViewById(R.id.email_button)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							HelperApp.showShareImageIntent(ShowRecordActivity.this, quid);
						}
					});

			view.findViewById(R.id.like_button)
					.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent_cur = new Intent(
								ShowRecordActivity.this, WebsiteActivity.class);
						// WebsiteActivity receives the page address under the "url" extra, read
						// from the main_url string resource.
						intent_cur.putExtra("url", getString(R.string.main_url));
						startActivity(intent_cur);
					}
				});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; bindView then sets every field on both of its branches,
			// so a reused row has all its values replaced.
			return inflater.inflate(R.layout.record_item, null);
		}
	}
	
	/**
	 * Callbacks for a Facebook login dialog: a completed login stores mFb's session through
	 * FBSessionStore, errors are only printed, and cancelling closes this screen.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {

        public void onComplete(Bundle values) {
            FBSessionStore.save(mFb, ShowRecordActivity.this);
            Log.i("LoginDialogListener", "Login completed successfully");
        }

        public void onFacebookError(FacebookError error) {
            System.out.println("In onFacebookError");
        }

        public void onError(DialogError e) {
            System.out.println("In onDialogError "+e.getMessage());
        }

        public void onCancel() {
            ShowRecordActivity.this.finish();
        }
    }
	
}
