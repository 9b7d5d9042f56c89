/*
 * Shared static state and helpers for the game. updated_questions and the keys and notification
 * ids are read by DownloadService. The file helpers write into external storage when it is mounted
 * and into the app cache otherwise. The share flow decodes the poster, draws the question id on
 * it, saves it as a JPEG and offers it through an ACTION_SEND chooser.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;

import com.mb.Kdog.Lite.R;
import com.cylatra.android.imobile.qagame.data.QUESTION;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelperApp {

	/**
	 * DownloadService reads the size and contents of this list, so it must be set before that
	 * service starts.
	 */
	public static ArrayList<QUESTION> updated_questions = null;
	
	public static QUESTION cur_question = null;
	
	public static final String TEMP_CACHE = "qagame_temp";

	public static final int SECONDS_TO_PLAY = 120;

	public static class TimeLevel 
	{
		public static final int TIME_TO_LEVEL2 = 30;
		public static final int TIME_TO_LEVEL3 = 10;
	}
	
	public static final String FB_APP_ID = "YOUR_FB_APP_ID";
	
	public static class NotificationIds
	{
		public static final int UPDATE_QUESTION_NOTIFICATION = 1;
		/**
		 * DownloadService posts and cancels its progress notification under this id, and the same
		 * id targets the same notification.
		 */
		public static final int DOWNLOAD_IN_PROGRESS_NOTIFICATION = 2;
	}
	
	public static final String DOWNLOAD_FOLDER = "qa_download";
	
	public static int junior_senior = -1;
	
	public static int selected_level = -1;
	
	public static class Level
	{
		public static final int EASY      = 0;
		public static final int MEDIUM    = 1;
		public static final int DIFFICULT = 2;
	}
	
	public static class RegistrationStatus
	{
		public static final int INTENT_SEND = 0;
		public static final int FAIL        = 1;
		public static final int REGISTERED  = 2;
		public static final int UNREGISTERED = 3;
		public static final int RECEIVED     = 4;
	}

	public static class Service
	{
		public static final String REGISTER_SERVICE = "register.php";
		public static final String UPDATE_REGISTER_SERVICE = "update_register.php";
		public static final String LAST_UPDATE      = "last_update.php";
		public static final String UPDATE_SERVICE  = "update_question.php";
		public static final String UPDATE_ALL_SERVICE = "update_all_question.php";
	}
	
	public static class AppKey
	{
		public static final String REGISTRATION_ID  = "reg_id";
		public static final String NEW_REGISTRATION_ID  = "new_reg_id";
		public static final String REGISTRATION_STATUS  = "reg_status";
		
		public static final String QUID = "quid";
		public static final String FIRST_TIME = "first_time";
		public static final String LAST_UPDATE = "last_update";
		public static final String JUNIOR_SENIOR = "junior_senior";
		public static final String LEVEL = "level";
		public static final String TRY_AGAIN = "try_again";
		public static final String POSITION = "position";
		/**
		 * DownloadService sets this preference to false when its run completes.
		 */
		public static final String DOWNLOADING = "downloading";
	}
	
	/**
	 * Set on the first getCacheDir call and reused afterwards, so later changes in storage state
	 * do not move the folder.
	 */
	public static File downloadCacheDir = null;
	
	public static final String GUESS_ANSWER_DIR = "guess_answer";
	
	public static File saveCacheImage(Bitmap img, Context ctxt)
	{
		File file; 
		File cache_dir;
		// Uses the qagame_temp folder on external storage when it is mounted, otherwise the app's
		// internal cache.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			cache_dir = new File(Environment.getExternalStorageDirectory(), TEMP_CACHE);
		}
		else
			cache_dir = ctxt.getCacheDir();
		if(!cache_dir.exists())
			cache_dir.mkdirs();
		// The name comes from Math.random, for example "0.4173.jpg". These files are not deleted
		// here.
		file = new File(cache_dir, String.valueOf(Math.random())+".jpg");

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			img.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return file;
	}	
	
	// For downloading cache directory
	public static File getCacheDir(Context ctxt) {
		if(downloadCacheDir != null) return downloadCacheDir;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			downloadCacheDir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER);
		}else
			downloadCacheDir = ctxt.getCacheDir();
		if(!downloadCacheDir.exists())
			downloadCacheDir.mkdirs();
		return downloadCacheDir;
	}
	
	public static boolean isFileExist(Context ctxt, String filename)
	{
		File cache_dir = getCacheDir(ctxt);
		File file = new File(cache_dir, filename);
		return file.exists();
	}
	
	public static File saveDownloadedImage(Bitmap img, Context ctxt, String filename)
	{
		File file; 
		File cache_dir = getCacheDir(ctxt);
		file = new File(cache_dir, filename);
		try {
			// A name that resolves outside the folder throws here, is caught below and only
			// printed. The returned File is then never written.
			if(!isInsideDir(cache_dir, file))
				throw new IOException("File outside download folder: " + filename);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// The format follows the suffix in any case: "a.JPG" becomes JPEG and "a.png" becomes
			// PNG. PNG is lossless, so the quality value has no effect on it.
			if(filename.toLowerCase().endsWith("jpg") || filename.toLowerCase().endsWith("jpeg")) { 
				img.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} else {
				img.compress(Bitmap.CompressFormat.PNG, 90, fos);
			}
			fos.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String dir_path = dir.getCanonicalPath();
		// Appending the separator keeps a sibling such as qa_download2/f from matching the
		// qa_download prefix.
		return file.getCanonicalPath().startsWith(dir_path + File.separator);
	}
	
	public static boolean isMP3FileExist(String mp3_filename, boolean is_downloaded, Context ctxt){
		boolean isFileExist = false;
		// Bundled files are looked up by name among the top-level asset entries. Downloaded ones
		// are looked up in the download folder.
		if(!is_downloaded) {
			List<String> name_list = null;
			AssetManager am = ctxt.getAssets();
			try {
				name_list = Arrays.asList(am.list(""));
			} catch (IOException e) {
			}
			isFileExist = name_list.contains(mp3_filename);
		} else {
			isFileExist = HelperApp.isFileExist(ctxt, renameSong(mp3_filename));
		}
		return isFileExist;
	}
	
	public static String renameSong(String string) {
		// Returns the name unchanged, so downloaded mp3s are looked up under their original file
		// name.
		return string;
	}
	
	public static boolean isOnline(Context ctxt) {
		ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	public static Bitmap combineImageAndText(Bitmap bmp, String text)
	{
		Bitmap bmOverlay;
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		
		bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	
		Canvas canvas = new Canvas(bmOverlay);
		
		canvas.drawBitmap(Bitmap.createScaledBitmap(bmp, width, height, true), 0, 0, null);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		paint.setTextSize(32);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);
		// Draws red 32-pixel monospace text with its baseline at the fixed point (155, 170),
		// whatever the bitmap's size.
		canvas.drawText(text, 155, 170, paint);
		
		return bmOverlay;
	}

	public static int getDipValue(int _dp_val, Activity activity) {
		// Converts dp to pixels using the screen density, and the cast truncates. For example, 10
		// dp at density 1.5 gives 15.
		return (int) TypedValue.applyDimension(
			    TypedValue.COMPLEX_UNIT_DIP,
			    _dp_val,
			    activity.getResources().getDisplayMetrics());
	}
	
	public static void showShareImageIntent(Context ctxt, int question_id)
	{
		Bitmap bmp = BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.kdog_poster);
		bmp = combineImageAndText(bmp, String.valueOf(question_id));
		// The share stream is a file URI pointing at the JPEG just saved by saveCacheImage.
		Uri share_uri   = Uri.fromFile(HelperApp.saveCacheImage(bmp, ctxt));
    	Intent share_intent = new Intent(Intent.ACTION_SEND);
    	share_intent.setType("image/jpeg");
    	share_intent.putExtra(Intent.EXTRA_STREAM, share_uri);
    	// Both the title and the text end with the question id, and the text adds the app link on
    	// a new line.
    	share_intent.putExtra(Intent.EXTRA_TITLE, ctxt.getString(R.string.share_content) + question_id);
    	share_intent.putExtra(Intent.EXTRA_TEXT, ctxt.getString(R.string.share_content) + question_id + "\n" + ctxt.getString(R.string.share_applink));
    	ctxt.startActivity(Intent.createChooser(share_intent, ctxt.getString(R.string.share_title)));		
	}
	
	public static final String UPDATE_BROADCAST_ACTION = "com.cylatra.android.action.DOWNLOAD";
	
	public static final String URL = "http://www.studio.example/blog";
}
