/*
 * Plays short raw sounds through one shared SoundPool, which is created on first use and plays
 * each sound as soon as its load completes.
 */
package com.cylatra.android.imobile.qagame.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class HelperSoundPool {

	/**
	 * Shared by all calls once created; tests set it back to null so each test builds a fresh
	 * pool.
	 */
	public static SoundPool sound_pool = null;

	/**
	 * Loads the raw sound and plays it once, as soon as it has loaded.
	 */
	public static void play(Context ctxt, int resid)
	{
		if(sound_pool == null)
		{
			// Up to 4 sounds at once, on the music stream.
			sound_pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sample_id, int status) {
					// Status 0 means the load succeeded. The listener plays whichever sample
					// finished, so each load call plays its sound once.
					if(status == 0)
						pool.play(sample_id, 1, 1, 1, 0, 1);
				}
			});
		}
		// Every call loads the resource again under a new sample id, even when it was loaded
		// before.
		sound_pool.load(ctxt, resid, 1);
	}
}
