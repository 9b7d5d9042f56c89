/*
 * Keeps one shared, looping MediaPlayer for the background track. play builds and starts it, pause
 * and resume act on it only while music is on, and stop or release frees it and sets mp back to
 * null.
 */
package com.cylatra.android.imobile.qagame.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.mb.Kdog.Lite.R;

public class HelperMediaPlayer {

	public static MediaPlayer mp = null;
	
	public static int resource = R.raw.background;
	
	private static boolean music_on = true;
	
	public static void play(Context ctxt)
	{
		try{
			mp = MediaPlayer.create(ctxt, R.raw.background);
			mp.setLooping(true);
			mp.start();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}
	
	public static void pause()
	{
		if(music_on)
			if(mp != null)
				mp.pause();
	}
	
	public static void resume()
	{
		if(music_on)
			if(mp != null && !mp.isPlaying())
				mp.start();
	}
	
	public static void stop()
	{
		if(music_on)
			if(mp != null)
			{
				mp.stop();
				// release clears mp, so a later resume does nothing and only play can restart the
				// music.
				release();
			}
	}
	
	public static void release()
	{
		if(mp != null)
		{
			mp.release();
			mp = null;
		}
	}
	
	public static void setMusicOn(boolean on)
	{
		music_on = on;
	}
	
	public static boolean isMusicOn()
	{
		return music_on;
	}
	
}
