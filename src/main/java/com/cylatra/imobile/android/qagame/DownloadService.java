/*
 * When started, this service shows an ongoing custom notification and, on a new thread, replaces
 * the stored questions with HelperApp.updated_questions. Before inserting each question it may
 * download that question's mp3. The download thread and a Handler-driven ticker share value: the
 * thread sets it to the index of the question in progress, and then to the list size when
 * finished. The ticker runs each second on the thread that created the Handler. It cycles the icon
 * frames and shows value out of the total. Once value equals the size, it clears the DOWNLOADING
 * preference, cancels the notification, shows a toast and stops the service. updated_questions
 * must be set before the service starts.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import com.mb.Kdog.Lite.R;
import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;
import com.cylatra.imobile.android.qagame.HelperApp.AppKey;
import com.cylatra.imobile.android.qagame.HelperApp.NotificationIds;
import com.cylatra.imobile.android.qagame.http.HelperHttp;

public class DownloadService extends Service{

	Notification noti_anim;
	NotificationManager noti_anim_man;
	
	boolean isStopped = false;
	
	/**
	 * Six frames, indexed by image_update_value, which the ticker keeps in the range 0 to 5 in
	 * step with iconLevel.
	 */
	public int[] image_loader = {
			R.drawable.frame_0, R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3,
			R.drawable.frame_4, R.drawable.frame_5 
	};
	
	public int image_update_value = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		customProgressAnimationNotification(); 
		return START_NOT_STICKY;
	}

	Handler anim_handler = null;
	
	public void customProgressAnimationNotification()
	{
		// The Handler binds to the thread running this method, which is the main thread when
		// called from onStartCommand, so notification and toast updates run there.
		anim_handler = new Handler();
		noti_anim_man = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		noti_anim = new Notification();
    	Intent notificationIntent = new Intent(DownloadService.this, QAGameActivity.class);
    	PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, 0, notificationIntent, 0);
    	RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_progress_animation);
    	contentView.setImageViewResource(R.id.progress_anim_notify_image, R.drawable.loading);
        contentView.setTextViewText(R.id.progress_anim_title_text, "Download in progress...");
        // The progress bar's maximum is the number of questions to store.
        contentView.setProgressBar(R.id.anim_progressBar1, HelperApp.updated_questions.size(), 0, false);
        contentView.setTextViewText(R.id.progress_anim_percentage, "0"+ " / " + "100");
        noti_anim.contentView = contentView;
        noti_anim.contentIntent = contentIntent;
        noti_anim.flags = Notification.FLAG_ONGOING_EVENT;
        noti_anim.icon = R.drawable.level_list;
        noti_anim.iconLevel = 0; 
        Runnable download_runnable = new Runnable() {
        	// The download thread writes value and the ticker on the Handler's thread reads it, so
        	// it is volatile to make each write visible.
        	volatile int value = 0;
        	@Override
			public void run() {
        		anim_handler.post(new Runnable() {
					@Override
					public void run() 
					{
						// The level wraps after 5. For example, 4 becomes 5, then 5 becomes 0, so
						// image_loader is never indexed past its last frame.
						if(noti_anim.iconLevel < 5)
						{
							noti_anim.iconLevel = noti_anim.iconLevel + 1;
							image_update_value = image_update_value + 1;
						} else {
							noti_anim.iconLevel = 0;
							image_update_value = 0;
						}
						
						// value reaches the list size only after every insert and the database
						// close, or at once when the list is empty.
						if(value == HelperApp.updated_questions.size())
						{
							noti_anim.contentView.setTextViewText(R.id.progress_anim_title_text, "Downloading Completed");
							// The notify shows the final text, and the cancel then removes the
							// notification under the same id.
							noti_anim_man.notify(NotificationIds.DOWNLOAD_IN_PROGRESS_NOTIFICATION, noti_anim);
							noti_anim_man.cancel(NotificationIds.DOWNLOAD_IN_PROGRESS_NOTIFICATION);
							
							HelperSharedPreferences.putSharedPreferencesBoolean(DownloadService.this, AppKey.DOWNLOADING, false);
							
							Toast.makeText(DownloadService.this, "Download completed", Toast.LENGTH_SHORT).show();
							stopSelf();
						} else {
							
							noti_anim.contentView.setImageViewResource(R.id.progress_anim_notify_image, image_loader[image_update_value]);
				        	
							noti_anim.contentView.setProgressBar(R.id.anim_progressBar1, HelperApp.updated_questions.size(), value, false);
							noti_anim.contentView.setTextViewText(R.id.progress_anim_percentage, value + " / " + HelperApp.updated_questions.size());
							noti_anim_man.notify(NotificationIds.DOWNLOAD_IN_PROGRESS_NOTIFICATION, noti_anim);
							// The ticker reposts itself each second; the completion branch does
							// not repost, which ends the ticks.
							anim_handler.postDelayed(this, 1000);
						}
					}
				});
        		
        		QAGameDatabase database = new QAGameDatabase(DownloadService.this);
				// Existing questions are deleted before the inserts, and all database and network
				// work stays on this background thread.
				HelperDatabase.deleteAllRealQuestions(database);
				for(int i = 0; i < HelperApp.updated_questions.size(); i++)
				{
					// Shows question i as in progress. With 10 questions the display runs from 0 /
					// 10 to 9 / 10 before completion.
					value = i;
					// The mp3 is downloaded only when its name resolves inside the download
					// folder. The question is inserted either way.
					if(isInDownloadFolder(HelperApp.updated_questions.get(i).mp3_filename))
						HelperHttp.downloadMp3FromUrl(DownloadService.this, HelperHttp.download_mp3_url + HelperApp.updated_questions.get(i).mp3_filename, HelperApp.updated_questions.get(i).mp3_filename);
					HelperDatabase.insertQuestion(HelperApp.updated_questions.get(i), database);
				}
				database.close();
				value = HelperApp.updated_questions.size();
			}
		};
		
		new Thread(download_runnable).start();
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks before the prefix test. "a.mp3" resolves under the
	 * folder and passes, while "../a.mp3" resolves outside and fails. Requiring the trailing
	 * separator rejects the folder itself and sibling folders that share its name as a prefix.
	 */
	private boolean isInDownloadFolder(String filename)
	{
		if(filename == null) return false;
		try {
			File dir = HelperApp.getCacheDir(this).getCanonicalFile();
			File file = new File(dir, filename).getCanonicalFile();
			return file.getPath().startsWith(dir.getPath() + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
