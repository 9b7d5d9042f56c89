/*
 * Receives C2DM broadcasts. REGISTRATION answers store the issued id in shared preferences and
 * report it to the server, and RECEIVE messages appear as a status-bar notification that opens
 * QAGameActivity. The registration status moves to RECEIVED when an id is stored and to REGISTERED
 * only when the server replies "success"; QAGameActivity checks this status to decide whether to
 * resend. The context from onReceive is kept in a field because the helper methods and the async
 * tasks' callbacks use it later.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.mb.Kdog.Lite.R;
import com.cylatra.imobile.android.qagame.HelperApp.AppKey;
import com.cylatra.imobile.android.qagame.HelperApp.NotificationIds;
import com.cylatra.imobile.android.qagame.HelperApp.RegistrationStatus;
import com.cylatra.imobile.android.qagame.http.HelperHttp;

import java.util.Hashtable;

public class QAGameReceiver  extends BroadcastReceiver{

	Notification noti_update;
	NotificationManager noti_update_man;
	/**
	 * Set on every onReceive before any handler runs; the tasks' onPostExecute read it after
	 * onReceive has returned.
	 */
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i("QAGameReceiver","Received==>"+action);
		this.context = context;
		if (action.equals("com.google.android.c2dm.intent.RECEIVE")){
			handleReceive(context, intent);
		} 
		else if (action.equals("com.google.android.c2dm.intent.REGISTRATION")){
			handleRegistration(context, intent);
		}
	}

	/**
	 * Only the registration_id case acts; the error and unregistered extras are checked first and
	 * leave the preferences unchanged.
	 */
	void handleRegistration(Context context, Intent intent) {
		System.out.println("In handleRegistration");
		String registration = intent.getStringExtra("registration_id");
		if (intent.getStringExtra("error") != null) {
			// Registration failed, should try again later.
		} else if (intent.getStringExtra("unregistered") != null) {
			// unregistration done, new messages from the authorized sender will be rejected
		} else if (registration != null) {
			// If this is an update to registration id, then update the registration id on server
			if(HelperSharedPreferences.getSharedPreferencesString(context, AppKey.REGISTRATION_ID, null) != null){
				System.out.println("Renewing registrationId");
				// The old id must be read before the put below overwrites it, because the server
				// needs both ids to replace its record.
				String old_reg_id =  HelperSharedPreferences.getSharedPreferencesString(context, AppKey.REGISTRATION_ID, null);
				HelperSharedPreferences.putSharedPreferencesString(context, AppKey.REGISTRATION_ID, registration);
				// Stays RECEIVED until the server confirms, so QAGameActivity resends the id on
				// its next launch if this send fails or is skipped offline.
				HelperSharedPreferences.putSharedPreferencesInt(context, AppKey.REGISTRATION_STATUS, RegistrationStatus.RECEIVED);
				executeUpdateRegistrationIdAsyncTask(registration, old_reg_id);
			}
			// This is a new registration, store the registration_id and send it to the server
			else{
				System.out.println("New registrationId");
				// Store the registration_id
				HelperSharedPreferences.putSharedPreferencesString(context, AppKey.REGISTRATION_ID, registration);
				HelperSharedPreferences.putSharedPreferencesInt(context, AppKey.REGISTRATION_STATUS, RegistrationStatus.RECEIVED);

				// Send an async task
				executeRegistrationIdAsyncTask(registration);
			}
		}
	}

	private void executeRegistrationIdAsyncTask(String registration_id){
		if(HelperApp.isOnline(context)){
			SendRegistrationIdAsyncTask sra = new SendRegistrationIdAsyncTask();
			Hashtable<String,String> htTemp = new Hashtable<String, String>();
			htTemp.put(AppKey.REGISTRATION_ID, registration_id);
			sra.execute(htTemp);
		}
	}

	/**
	 * The old id goes under REGISTRATION_ID and the new one under NEW_REGISTRATION_ID; when
	 * offline nothing is sent.
	 */
	private void executeUpdateRegistrationIdAsyncTask(String registration_id, String old_registration_id){
		if(HelperApp.isOnline(context)){
			UpdateRegistrationIdAsyncTask ura = new UpdateRegistrationIdAsyncTask();
			Hashtable<String,String> htTemp = new Hashtable<String, String>();
			htTemp.put(AppKey.REGISTRATION_ID, old_registration_id);
			htTemp.put(AppKey.NEW_REGISTRATION_ID, registration_id);
			ura.execute(htTemp);
		}
	}

	void handleReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Repeats the action check from onReceive, so a direct call with any other action does
		// nothing.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			String msg = intent.getStringExtra("message");

			// Show a notification
			showUpdateNotification(msg);
		}
	}

	/**
	 * Builds a custom-layout notification with the message text, vibration, and an LED blinking
	 * 300 ms on and 1000 ms off that is removed when tapped. It always uses the same
	 * UPDATE_QUESTION_NOTIFICATION id, so a new message replaces the previous one instead of
	 * stacking.
	 */
	private void showUpdateNotification(String msg){
		noti_update_man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		noti_update = new Notification();
		Intent notificationIntent = new Intent(context, QAGameActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.update_notification);
		contentView.setImageViewResource(R.id.update_icon, R.drawable.update_notification_icon);
		contentView.setTextViewText(R.id.update_text, msg);
		noti_update.contentView = contentView;
		noti_update.contentIntent = contentIntent;
		noti_update.defaults |= Notification.DEFAULT_VIBRATE;
		noti_update.icon = R.drawable.update_notification_icon;
		// Plain assignment resets the flags; the next line ORs in the lights flag, so the order of
		// these two lines matters.
		noti_update.flags = Notification.FLAG_AUTO_CANCEL;
		noti_update.flags |= Notification.FLAG_SHOW_LIGHTS;
		// ARGB value for opaque green.
		noti_update.ledARGB = 0xff00ff00;
		noti_update.ledOnMS = 300;
		noti_update.ledOffMS = 1000;
		noti_update_man.notify(NotificationIds.UPDATE_QUESTION_NOTIFICATION, noti_update);
	}

	private class SendRegistrationIdAsyncTask extends AsyncTask<Hashtable<String,String>, Void, String> {
		@Override
		protected String doInBackground(Hashtable<String,String>... params) {
			return HelperHttp.getResponseFromURL(HelperHttp.BASE_URL+ HelperApp.Service.REGISTER_SERVICE, params[0]);
		}

		@Override
		protected void onPostExecute(final String status) {
			System.out.println("Registration Status:"+status);
			if("success".compareTo(status) == 0){
				// Mark the registration id as sent
				HelperSharedPreferences.putSharedPreferencesInt(context, AppKey.REGISTRATION_STATUS, RegistrationStatus.REGISTERED);
			}
		}
	}

	/**
	 * A response of exactly "success" marks the new id REGISTERED; any other response leaves it
	 * RECEIVED.
	 */
	private class UpdateRegistrationIdAsyncTask extends AsyncTask<Hashtable<String,String>, Void, String> {
		@Override
		protected String doInBackground(Hashtable<String,String>... params) {
			return HelperHttp.getResponseFromURL(HelperHttp.BASE_URL+ HelperApp.Service.UPDATE_REGISTER_SERVICE, params[0]);
		}

		@Override
		protected void onPostExecute(final String status) {
			if("success".compareTo(status) == 0){
				// Mark the registration id as sent
				HelperSharedPreferences.putSharedPreferencesInt(context, AppKey.REGISTRATION_STATUS, RegistrationStatus.REGISTERED);
			}
		}
	}

}
