/*
 * Shows the quiz game's start screen, plays background audio, and sends taps on its buttons and
 * level panel to QuestionActivity (with a junior/senior flag and a level) or to the record,
 * website and question-by-id screens. On creation it first handles push registration. If no id is
 * saved, it sends a C2DM register request; if a saved id is still marked RECEIVED, it resends that
 * id to the server. Unless a download is already flagged, it then asks the server for its last
 * update date and, if newer, fetches new questions and offers to start DownloadService. The
 * DOWNLOADING preference is the shared state that blocks every button while an update runs.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mb.Kdog.Lite.R;
import com.cylatra.imobile.android.qagame.HelperApp.AppKey;
import com.cylatra.imobile.android.qagame.HelperApp.Level;
import com.cylatra.imobile.android.qagame.HelperApp.RegistrationStatus;
import com.cylatra.android.imobile.qagame.data.QUESTION;
import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;
import com.cylatra.android.imobile.qagame.media.HelperMediaPlayer;
import com.cylatra.imobile.android.qagame.http.HelperHttp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class QAGameActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Set true when the level panel shows frame1 and false for frame2; every launch into
	 * QuestionActivity turns it into the JUNIOR_SENIOR extra, with true giving 0 and false giving
	 * 1.
	 */
	boolean junior_selected = false;
	/**
	 * Lets onResume skip resuming media on its first call, which directly follows onCreate where
	 * playback has just started.
	 */
	boolean first_time = true;
	/**
	 * Records which background the level panel shows, so a tap on the right-hand area can tell a
	 * first selection from a confirming second tap.
	 */
	private int cur_frame = R.drawable.img_a02_cover_button_frame2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		HelperMediaPlayer.play(this);
		junior_selected = false;
		findViewById(R.id.easy_button).setOnClickListener(this);
		findViewById(R.id.general_button).setOnClickListener(this);
		findViewById(R.id.difficult_button).setOnClickListener(this);
		findViewById(R.id.search_button).setOnClickListener(this);
		findViewById(R.id.record_button).setOnClickListener(this);
		findViewById(R.id.junior_button).setOnClickListener(this);
		findViewById(R.id.junior_button).getBackground().setAlpha(0);
		findViewById(R.id.senior_button).setOnClickListener(this);
		findViewById(R.id.senior_button).getBackground().setAlpha(0);
		findViewById(R.id.main_link_button).setOnClickListener(this);
		findViewById(R.id.level_layout).setOnTouchListener(this);

		// Register to C2DM only if this is a new registration
		if(HelperSharedPreferences.getSharedPreferencesString(getApplicationContext(), AppKey.REGISTRATION_ID, null) == null)
			registerC2DMIntent();
		else {
			// Resend the stored registration id if it has not been confirmed by the server
			String reg_id =  HelperSharedPreferences.getSharedPreferencesString(getApplicationContext(), AppKey.REGISTRATION_ID, null);
			// The default of REGISTERED means a missing status never triggers a resend; only
			// RECEIVED, written by QAGameReceiver when an id arrives, does.
			if(HelperSharedPreferences.getSharedPreferencesInt(getApplicationContext(), AppKey.REGISTRATION_STATUS, RegistrationStatus.REGISTERED) == RegistrationStatus.RECEIVED){
				executeRegistrationIdAsyncTask(reg_id);
			}
		}

		// Start update async task if not downloading
		boolean downloading = HelperSharedPreferences.getSharedPreferencesBoolean(getApplicationContext(), AppKey.DOWNLOADING, false);
		// Prevents a second update prompt from appearing while DownloadService is still fetching
		// the previous update.
		if(!downloading)
			executeUpdateAsyncTask();
	}

	/**
	 * When offline nothing is sent and the status stays RECEIVED, so the next onCreate tries
	 * again.
	 */
	private void executeRegistrationIdAsyncTask(String registration_id){
		if(HelperApp.isOnline(this)){
			SendRegistrationIdAsyncTask sra = new SendRegistrationIdAsyncTask();
			Hashtable<String,String> htTemp = new Hashtable<String, String>();
			htTemp.put(AppKey.REGISTRATION_ID, registration_id);
			sra.execute(htTemp);
		}
	}

	private void registerC2DMIntent(){
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");

		// identifies your Application
		registrationIntent.setPackage("com.google.android.gsf");
		// The broadcast PendingIntent lets the registration service identify which package is
		// asking.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));

		// Sender account allowed to send messages to this application
		registrationIntent.putExtra("sender", "c2dm.sender@mail.example");
		// The answer comes back asynchronously as a REGISTRATION broadcast handled by
		// QAGameReceiver, which stores the id.
		startService(registrationIntent);
	}

	/**
	 * The server gets the highest quid in the local database so it can return only newer
	 * questions; when offline no update check happens at all.
	 */
	private void executeUpdateAsyncTask(){
		if(HelperApp.isOnline(this)){
			QuestionAsyncTask qta = new QuestionAsyncTask();
			Hashtable<String,String> htTemp = new Hashtable<String, String>();

			// Send last question's quid to server
			htTemp.put(AppKey.QUID,String.valueOf(HelperDatabase.getLastQuid()));

			qta.execute(htTemp);
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		HelperMediaPlayer.stop();
	}

	@Override
	public void onPause(){
		super.onPause();
		HelperMediaPlayer.pause();
	}

	@Override
	public void onResume(){
		super.onResume();
		// onPause always pauses playback, so every later resume has to restart it.
		if(!first_time)
			HelperMediaPlayer.resume();
		first_time = false;
		// A fresh ad request is made on every resume, not only at creation.
		loadAdmobAds();

	}

	public void loadAdmobAds(){
		AdView adView1 = (AdView)this.findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest();
		adView1.loadAd(adRequest);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hit test in coordinates relative to the level panel, with thresholds from
		// HelperApp.getDipValue. A y in (0, 60] is required; then x in (0, 95] selects frame2, and
		// x in (95, 200) selects frame1 on the first tap or, when frame1 is already shown, starts
		// QuestionActivity with level -1.
		if(v.getId() == R.id.level_layout){
			float xcoordinate = event.getX();
			float ycoordinate = event.getY();
			if(ycoordinate > HelperApp.getDipValue(0, this) && ycoordinate <= HelperApp.getDipValue(60, this)){
				if(xcoordinate > HelperApp.getDipValue(0, this) && xcoordinate <= HelperApp.getDipValue(95, this)) {
					cur_frame = R.drawable.img_a02_cover_button_frame2;
					findViewById(R.id.level_layout).setBackgroundResource(R.drawable.img_a02_cover_button_frame2);
					junior_selected = false;
				}
				else if(xcoordinate > HelperApp.getDipValue(95, this) && xcoordinate < HelperApp.getDipValue(200, this)){
					if(cur_frame != R.drawable.img_a02_cover_button_frame1){
						cur_frame = R.drawable.img_a02_cover_button_frame1;
						findViewById(R.id.level_layout).setBackgroundResource(R.drawable.img_a02_cover_button_frame1);
						junior_selected = true;
					}
					else{
						Intent intent = new Intent(QAGameActivity.this, QuestionActivity.class);
						// This branch runs only after frame1 was set along with junior_selected =
						// true, so it always sends 0.
						intent.putExtra(AppKey.JUNIOR_SENIOR, junior_selected ? 0 : 1);	// pass junior_senior flag to QuestionActivity
						intent.putExtra(AppKey.LEVEL, -1);							// pass level to QuestionActivity
						startActivity(intent);
					}
				}
			}
		}

		// Returning false leaves the event unconsumed, so the click listeners still receive it.
		return false;
	}

	@Override
	public void onClick(View v) {
		// While DOWNLOADING is true, every button, including the level selectors, is ignored and
		// only the dialog in the else branch appears.
		boolean downloading = HelperSharedPreferences.getSharedPreferencesBoolean(getApplicationContext(), AppKey.DOWNLOADING, false);
		if(!downloading){
			// These two selectors are separate ifs ahead of the chain below and set the same state
			// as the two areas of the touch handler.
			if(v.getId() == R.id.junior_button) {
				Log.e("junior_button", "junior_button");
				cur_frame = R.drawable.img_a02_cover_button_frame2;
				findViewById(R.id.level_layout).setBackgroundResource(R.drawable.img_a02_cover_button_frame2);
				junior_selected = false;
			}
			if(v.getId() == R.id.senior_button) {
				Log.e("senior_button", "senior_button");
				cur_frame = R.drawable.img_a02_cover_button_frame1;
				findViewById(R.id.level_layout).setBackgroundResource(R.drawable.img_a02_cover_button_frame1);
				junior_selected = true;
			}
			if(v.getId() == R.id.easy_button){
				Intent intent = new Intent(QAGameActivity.this, QuestionActivity.class);
				intent.putExtra(AppKey.JUNIOR_SENIOR, junior_selected ? 0 : 1);	// pass junior_senior flag to QuestionActivity
				intent.putExtra(AppKey.LEVEL, Level.EASY);							// pass level to QuestionActivity
				startActivity(intent);
			}
			else if(v.getId() == R.id.general_button){
				Intent intent = new Intent(QAGameActivity.this, QuestionActivity.class);
				// !junior_selected ? 1 : 0 yields the same value as the form used in the easy
				// branch.
				intent.putExtra(AppKey.JUNIOR_SENIOR, !junior_selected ? 1 : 0);	// pass junior_senior flag to QuestionActivity
				intent.putExtra(AppKey.LEVEL, Level.MEDIUM);							// pass level to QuestionActivity
				startActivity(intent);
			}
			else if(v.getId() == R.id.difficult_button){
				Intent intent = new Intent(QAGameActivity.this, QuestionActivity.class);
				intent.putExtra(AppKey.JUNIOR_SENIOR, !junior_selected ? 1 : 0);	// pass junior_senior flag to QuestionActivity
				intent.putExtra(AppKey.LEVEL, Level.DIFFICULT);						// pass level to QuestionActivity
				startActivity(intent);
			}
			else if(v.getId() == R.id.record_button){
				Intent intent = new Intent(QAGameActivity.this, ShowRecordActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.search_button){
				String text = ((EditText)findViewById(R.id.edit_quizid)).getText().toString();
				// An empty field does nothing.
				if(text.length() > 0){
					int quId = Integer.parseInt(text);
					QAGameDatabase database = new QAGameDatabase(QAGameActivity.this);
					// The database is closed on both branches. A valid id opens QuestionActivity
					// with only QUID, with no level or junior flag.
					if(HelperDatabase.isValidQuId(database, quId)){
						database.close();

						Intent intent = new Intent(QAGameActivity.this, QuestionActivity.class);
						intent.putExtra(AppKey.QUID, quId);
						startActivity(intent);
					}
					else{
						database.close();
						AlertDialog.Builder builder = new AlertDialog.Builder(QAGameActivity.this);
						builder.setTitle("Invalid");
						builder.setMessage("Invalid Question Id");
						builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				}
			}
			else if(v.getId() == R.id.main_link_button){
				Intent myIntent = new Intent(QAGameActivity.this, WebsiteActivity.class);
				myIntent.putExtra("url", getString(R.string.main_url));
				startActivity(myIntent);
			}
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(QAGameActivity.this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
			builder.setTitle("Downloading");
			builder.setMessage("Downloading Updates.");
			builder.show();
		}
	}

	/**
	 * Makes two requests on a background thread: first the LAST_UPDATE date, then, only if that
	 * date is after the stored one, the questions newer than the passed quid. A null result (no
	 * newer date or an unparsable one) or an empty list shows nothing.
	 */
	private class QuestionAsyncTask extends AsyncTask<Hashtable<String,String>, Void, ArrayList<QUESTION>> {

		/**
		 * Kept from doInBackground until the Yes handler, so LAST_UPDATE is stored only once the
		 * user accepts the download.
		 */
		String update_date;
		@Override
		protected ArrayList<QUESTION> doInBackground(Hashtable<String,String>... params) {
			ArrayList<QUESTION> list = null;
			update_date = HelperHttp.getResponseFromURL(HelperHttp.BASE_URL+HelperApp.Service.LAST_UPDATE, null);
			boolean check = checkUpdate(update_date);
			if(check){
				Hashtable<String,String> htTemp = params[0];
				list = HelperHttp.getQuestionsFromURL(HelperHttp.BASE_URL+HelperApp.Service.UPDATE_SERVICE, htTemp);
			}

			return list;
		}

		@Override
		protected void onPostExecute(final ArrayList<QUESTION> questions) {
			if(questions != null){
				if(questions.size() > 0){
					// Put updated list of questions in HelperApp class
					HelperApp.updated_questions = questions;

					AlertDialog.Builder builder = new AlertDialog.Builder(QAGameActivity.this);
					String message = "There are "+questions.size()+" questions added. Do you want to update?";
					builder.setMessage(message);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							// Connectivity is checked again because the dialog can stay open for
							// some time. When offline, neither preference changes, so the next
							// launch offers the same update again.
							if(HelperApp.isOnline(getApplicationContext())){
								dialog.dismiss();
								Toast.makeText(getApplicationContext(), "Download started", Toast.LENGTH_SHORT).show();

								// Start download service to download zip file
								Intent down_ser = new Intent(QAGameActivity.this, DownloadService.class);
								startService(down_ser);

								// Put downloading flag to true
								HelperSharedPreferences.putSharedPreferencesBoolean(QAGameActivity.this, AppKey.DOWNLOADING, true);

								// Update last update flag
								HelperSharedPreferences.putSharedPreferencesString(QAGameActivity.this.getApplicationContext(), AppKey.LAST_UPDATE, update_date);
							}
							else{
								Toast.makeText(getApplicationContext(), "Connection offline", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		}

		/**
		 * Both dates are parsed as day/month/year, with a fixed default used when nothing is
		 * stored yet. A ParseException on either leaves the result false. A server date one day
		 * later than the stored one gives true, and an equal date gives false because after() is
		 * strict.
		 */
		private boolean checkUpdate(String str_date_server){
			boolean check = false;

			String str_date_stored = HelperSharedPreferences.getSharedPreferencesString(getApplicationContext(), AppKey.LAST_UPDATE,"01/01/2012");
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			Date date_stored;
			Date date_server;
			System.out.println("Server Date==>"+str_date_server);
			try {
				date_stored = format.parse(str_date_stored);
				date_server = format.parse(str_date_server);
				if(date_server.after(date_stored)){
					check = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return check;
		}

	}

	/**
	 * A response of exactly "success" marks the id REGISTERED; any other response leaves it
	 * RECEIVED, so the next onCreate resends it.
	 */
	private class SendRegistrationIdAsyncTask extends AsyncTask<Hashtable<String,String>, Void, String> {
		@Override
		protected String doInBackground(Hashtable<String,String>... params) {
			return HelperHttp.getResponseFromURL(HelperHttp.BASE_URL+ HelperApp.Service.REGISTER_SERVICE, params[0]);
		}

		@Override
		protected void onPostExecute(final String status) {
			if("success".compareTo(status) == 0){
				// Mark the registration id as sent
				HelperSharedPreferences.putSharedPreferencesInt(QAGameActivity.this, AppKey.REGISTRATION_STATUS, RegistrationStatus.REGISTERED);
			}
		}
	}
}
