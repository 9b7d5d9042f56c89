/*
 * Runs one timed question round. onCreate either draws a question from a shuffled list of rows for
 * the chosen junior/senior and level, loads one by id, or keeps the question already in
 * HelperApp.cur_question on a retry, and starts its looping sound. onResume starts a one-second
 * countdown that animates the board and hands off to ShowOptionActivity when time runs out. It
 * also starts a sound runnable that repeatedly mutes the audio briefly. Each option tap flashes a
 * correct/incorrect dialog for a second and then advances to the next of four yes/no
 * sub-questions. onPause and onDestroy cancel both runnables.
 */
package com.cylatra.imobile.android.qagame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mb.Kdog.Lite.R;
import com.cylatra.imobile.android.qagame.HelperApp.AppKey;
import com.cylatra.android.imobile.qagame.data.QUESTION;
import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;
import com.cylatra.android.imobile.qagame.media.HelperSoundPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class QuestionActivity extends Activity implements View.OnClickListener
{
	private ImageView boardImageView;
	
	private Cursor cursor;
	
	private QAGameDatabase database;
	
	/**
	 * Seconds left on the question, starting at 120. The timer runnable lowers it by one each
	 * second, and SECONDS_TO_PLAY - timer_tick is the number of seconds elapsed.
	 */
	private int timer_tick = HelperApp.SECONDS_TO_PLAY;
	private Handler handler = new Handler();
	
	/**
	 * Index of the current yes/no sub-question, 0 to 3, read by isAnswerCorrect and updateOptions.
	 * It is incremented on the background thread in flashDialog after each answer.
	 */
	private int cur_question = 0;
	
	MediaPlayer player = null;
	
	/**
	 * Supplies shuffled cursor positions, so rows are drawn without repeats until every position
	 * has been used.
	 */
	RandomNumberGenerator rnd;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.database = new QAGameDatabase(this);
		
		this.rnd = new RandomNumberGenerator();
		// On a retry the question selection below is skipped and the question left in
		// HelperApp.cur_question by the earlier run is reused.
		boolean try_again = this.getIntent().getBooleanExtra(AppKey.TRY_AGAIN, false);
		if(try_again==false)
		{
			int junior_senior = this.getIntent().getIntExtra(AppKey.JUNIOR_SENIOR, 0);
			int level = this.getIntent().getIntExtra(AppKey.LEVEL, 0);
			int quid = this.getIntent().getIntExtra(AppKey.QUID, -1);
			// A quid of -1 means no specific question id was passed, so a random row from the
			// level query is used instead.
			if(quid==-1)
			{
				this.cursor = HelperDatabase.getAllQuestions(this.database, junior_senior, level);
				// Sizes the shuffled position list to the row count, so each row position can be
				// drawn once.
				this.rnd.reset(this.cursor.getCount());
				
				HelperApp.junior_senior = junior_senior;
				HelperApp.selected_level = level;
				
				HelperApp.cur_question = this.getQuestion();
			}
			else
			{
				// -1 for both values marks a question that was loaded by id rather than drawn from
				// a level list.
				HelperApp.junior_senior = -1;
				HelperApp.selected_level = -1;
				
				HelperApp.cur_question = HelperDatabase.getQuestion(this.database, quid);
			}
		}
		
		// The question is null when every row has been drawn or the id lookup found nothing. In
		// that case the fallback layout is shown, and the lifecycle methods skip the timer, sound
		// and ads.
		if(HelperApp.cur_question!=null)
		{
			setContentView(R.layout.question_screen);
			
			this.boardImageView = (ImageView) findViewById(R.id.board_image);
			
			// Hidden until fewer than 10 seconds remain; updateScreenEachSecond shows it then.
			findViewById(R.id.last_secs_image).setVisibility(View.GONE);
			
			findViewById(R.id.option1).setOnClickListener(this);
			findViewById(R.id.option2).setOnClickListener(this);
			
			findViewById(R.id.answer_button).setOnClickListener(this);
			
			findViewById(R.id.home_button).setOnClickListener(this);
			findViewById(R.id.help_button).setOnClickListener(this);
			
			this.playSound();
		}
		else
		{
			setContentView(R.layout.on_no_question);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.e("onPause", "onPause");
		// Stopping both runnables here means the countdown does not advance while the activity is
		// in the background.
		if(HelperApp.cur_question!=null)
		{
			if(this.player!=null)
			{
				this.player.pause();
			}
			
			this.handler.removeCallbacks(this.runnable);
			this.handlerSound.removeCallbacks(this.runnableSound);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(HelperApp.cur_question!=null)
		{
			this.loadAdmobAds();
		}
		
		if(HelperApp.cur_question!=null)
		{
			if(this.player!=null)
			{
				this.player.start();
			}
			
			// The first tick runs at once and decrements before drawing, so the first value shown
			// is one below the starting count.
			this.handler.post(this.runnable);
			// The first short mute of the audio comes 4 seconds after resuming.
			this.handlerSound.postDelayed(this.runnableSound, 4000);
		}
	}
	
	private void playSound()
	{
		try
		{
			// A question with is_downloaded 0 reads its clip from the assets under sound/. Any
			// other value reads the file of that name from the directory returned by
			// HelperApp.getCacheDir.
			if(HelperApp.cur_question.is_downloaded==0)
			{
				AssetFileDescriptor descriptor = getAssets().openFd("sound/"+HelperApp.cur_question.mp3_filename);
				this.player = new MediaPlayer();
				this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				this.player.prepare();
				// Looping keeps the clip playing for the whole countdown, with runnableSound
				// breaking it into bursts.
				this.player.setLooping(true);
				this.player.start();				
			}
			else
			{
				File file = new File(HelperApp.getCacheDir(this), HelperApp.cur_question.mp3_filename);
				FileInputStream fis = new FileInputStream(file);
				
				this.player = new MediaPlayer();
				this.player.setDataSource(fis.getFD());
				fis.close();
				this.player.prepare();
				this.player.setLooping(true);
				this.player.start();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// An unprepared player would throw on start or pause, so the question plays silent.
			if(this.player!=null)
			{
				this.player.release();
				this.player = null;
			}
		}
	}
	/**
	 * Takes the next shuffled position and copies that row into a new QUESTION. It calls itself
	 * again to skip any row whose mp3_filename is null, empty or "0", so a returned question
	 * always has a sound file name. It returns null once every position has been used, and it
	 * recurses at most once per remaining row.
	 */
	private QUESTION getQuestion()
	{
		QUESTION result = null;
		
		int position = this.rnd.nextInt();
		if(position!=-1)
		{
			result = new QUESTION();
			
			this.cursor.moveToPosition(position);
			result._id = this.cursor.getInt(this.cursor.getColumnIndex("_id"));
			result.junior_senior = this.cursor.getInt(this.cursor.getColumnIndex(AppKey.JUNIOR_SENIOR));
			result.easy = this.cursor.getInt(this.cursor.getColumnIndex("easy"));
			result.can_fight = this.cursor.getInt(this.cursor.getColumnIndex("can_fight"));
			result.can_fly = this.cursor.getInt(this.cursor.getColumnIndex("can_fly"));
			result.can_milk = this.cursor.getInt(this.cursor.getColumnIndex("can_milk"));
			result.eat_grass = this.cursor.getInt(this.cursor.getColumnIndex("eat_grass"));
			result.question = this.cursor.getString(this.cursor.getColumnIndex("question"));
			result.png_filename = this.cursor.getString(this.cursor.getColumnIndex("png_filename"));
			result.mp3_filename = this.cursor.getString(this.cursor.getColumnIndex("mp3_filename"));
			
			result.is_downloaded = this.cursor.getInt(this.cursor.getColumnIndex("is_downloaded"));
			
			// The position is stored so the question can be traced back to its row in this cursor.
			result.cursor_position = position;
			
			if(result.mp3_filename==null || result.mp3_filename.length()==0 || result.mp3_filename.compareTo("0")==0)
			{
				result = this.getQuestion();
			}
		}
		
		return result;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.e("onDestroy", "onDestroy");
		// Removes the pending callbacks so no tick touches views or calls finish after the
		// activity is destroyed.
		this.handler.removeCallbacks(this.runnable);
		this.handlerSound.removeCallbacks(this.runnableSound);
		if(this.cursor!=null)
		{
			this.cursor.close();
		}
		if(this.database!=null)
		{
			this.database.close();
		}
		if(this.player!=null)
		{
			this.player.stop();
			this.player.release();
			this.player = null;
		}
	}

	/**
	 * Two-state toggle: in state 0 the player is paused for 800 ms, in state 1 it plays for 4000
	 * ms. The state is not reset in onResume, so after a pause it continues from whichever step
	 * was next.
	 */
	private int runnableSoundType = 0;
	private Handler handlerSound = new Handler();
	private Runnable runnableSound = new Runnable()
	{
		@Override
		public void run()
		{
			if(runnableSoundType==0)
			{
				if(player!=null)
				{
					player.pause();
				}
				handlerSound.postDelayed(runnableSound, 800);
				Log.e("runnableSound:Type0", "text");
				runnableSoundType = 1;
			}
			else if(runnableSoundType==1)
			{
				if(player!=null)
				{
					player.start();
				}
				handlerSound.postDelayed(runnableSound, 4000);
				Log.e("runnableSound:Type1", "text");
				runnableSoundType = 0;
			}
		}
	};
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Decrementing before updating the screen means a value of 0 is drawn once before
			// leaving for the answer screen.
			timer_tick--;
			
			updateScreenEachSecond();
			
			// The runnable reposts itself only while time remains. At 0 it stops and
			// showSelectAnswerScreen finishes the activity.
			if(timer_tick>0)
			{
				handler.postDelayed(this, 1000);
			}
			else
			{
				showSelectAnswerScreen();
			}
			
			// The countdown sound plays on the tick that reaches 10, after the next tick has
			// already been posted.
			if(timer_tick==10)
			{
				HelperSoundPool.play(QuestionActivity.this, R.raw.countdown);
			}
		}
	};

	/**
	 * The frame pair is chosen by elapsed seconds in bands: up to 5, 10, 15, 25 and 35, then the
	 * last pair. The parity of timer_tick alternates between the a and b frame of that pair each
	 * second. For example, at 20 seconds elapsed and an even timer_tick, the a03a frame shows.
	 */
	private void updateScreenEachSecond()
	{
		((TextView) findViewById(R.id.remaining_time)).setText(String.valueOf(timer_tick));
		
		if(HelperApp.SECONDS_TO_PLAY - timer_tick <= 5)
		{
			if(timer_tick % 2==0)
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a00a);
			}
			else
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a00b);
			}
		}
		else if(HelperApp.SECONDS_TO_PLAY - timer_tick <= 10)
		{
			if(timer_tick % 2==0)
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a01a);
			}
			else
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a01b);
			}
		}
		else if(HelperApp.SECONDS_TO_PLAY - timer_tick <= 15)
		{
			if(timer_tick % 2==0)
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a02a);
			}
			else
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a02b);
			}
		}
		else if(HelperApp.SECONDS_TO_PLAY - timer_tick <= 25)
		{
			if(timer_tick % 2==0)
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a03a);
			}
			else
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a03b);
			}
		}
		else if(HelperApp.SECONDS_TO_PLAY - timer_tick <= 35)
		{
			if(timer_tick % 2==0)
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a04a);
			}
			else
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a04b);
			}
		}
		else
		{
			if(timer_tick % 2==0)
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a05a);
			}
			else
			{
				boardImageView.setImageResource(R.drawable.img_b05_play_singaction_a05b);
			}
		}
		
		// Below 10 seconds a single-digit image matching timer_tick, from 9 down to 0, is shown.
		if(timer_tick < 10)
		{
			findViewById(R.id.last_secs_image).setVisibility(View.VISIBLE);
			
			if(timer_tick==9)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_09);
			}
			else if(timer_tick==8)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_08);
			}
			else if(timer_tick==7)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_07);
			}
			else if(timer_tick==6)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_06);
			}
			else if(timer_tick==5)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_05);
			}
			else if(timer_tick==4)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_04);
			}
			else if(timer_tick==3)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_03);
			}
			else if(timer_tick==2)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_02);
			}
			else if(timer_tick==1)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_01);
			}
			else if(timer_tick==0)
			{
				((ImageView) findViewById(R.id.last_secs_image)).setImageResource(R.drawable.img_digital_00);
			}
		}
	}
	
	/**
	 * option1 answers as option 0 and option2 as option 1. Each answer is shown in a full-screen
	 * dialog that flashDialog dismisses after _splashTime.
	 */
	public void onClick(View v)
	{
		if(v.getId()==R.id.option1)
		{
			Dialog dialog = new Dialog(this, R.style.DialogFullScreen);
			dialog.setContentView(R.layout.correct_incorrect);
			
			if(isAnswerCorrect(0))
			{
				HelperSoundPool.play(this, R.raw.tick);
				((ImageView) dialog.findViewById(R.id.correct_incorrect)).setImageResource(R.drawable.img_b04_play_correct);
			}
			else
			{
				HelperSoundPool.play(this, R.raw.cross);
				((ImageView) dialog.findViewById(R.id.correct_incorrect)).setImageResource(R.drawable.img_b04_play_incorrect);
			}
			
			dialog.show();
			
			this.flashDialog(dialog);
		}
		else if(v.getId()==R.id.option2)
		{
			Dialog dialog = new Dialog(this, R.style.DialogFullScreen);
			dialog.setContentView(R.layout.correct_incorrect);
			
			if(isAnswerCorrect(1))
			{
				HelperSoundPool.play(this, R.raw.tick);
				((ImageView) dialog.findViewById(R.id.correct_incorrect)).setImageResource(R.drawable.img_b04_play_correct);
			}
			else
			{
				HelperSoundPool.play(this, R.raw.cross);
				((ImageView) dialog.findViewById(R.id.correct_incorrect)).setImageResource(R.drawable.img_b04_play_incorrect);
			}
			
			dialog.show();
			
			this.flashDialog(dialog);
		}
		else if(v.getId()==R.id.answer_button)
		{
			HelperSoundPool.play(this, R.raw.press_guess);
			
			this.showSelectAnswerScreen();
		}
		else if(v.getId()==R.id.home_button)
		{
			Intent i = new Intent(this, QAGameActivity.class);
			// With CLEAR_TOP, if QAGameActivity is already in the task, it is brought forward and
			// the activities above it, this one included, are finished.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else if(v.getId()==R.id.help_button)
		{
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
		}
	}
	
	/**
	 * For each sub-question the matching 0/1 flag is checked. A flag of 1 expects option 0, and a
	 * flag of 0 expects option 1. For example, can_fly 1 with option1 tapped is correct on
	 * sub-question 0. A cur_question above 3 matches no branch and returns the initial true.
	 */
	private boolean isAnswerCorrect(int selected_option)
	{
		boolean result = true;
		
		if(cur_question==0)
		{
			if(HelperApp.cur_question.can_fly==0 && selected_option==1) //cant_fly!
			{
				result = true;
			}
			else if(HelperApp.cur_question.can_fly==1 && selected_option==0)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else if(cur_question==1)
		{
			if(HelperApp.cur_question.can_fight==0 && selected_option==1) //cant_fight
			{
				result = true;
			}
			else if(HelperApp.cur_question.can_fight==1 && selected_option==0)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else if(cur_question==2)
		{
			if(HelperApp.cur_question.can_milk==0 && selected_option==1) //cant_milk!
			{
				result = true;
			}
			else if(HelperApp.cur_question.can_milk==1 && selected_option==0)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else if(cur_question==3)
		{
			// The choices are hidden on the fourth sub-question because no further sub-question
			// follows it.
			this.findViewById(R.id.choice_layout).setVisibility(View.INVISIBLE);
			
			if(HelperApp.cur_question.eat_grass==0 && selected_option==1) //cant_grass!
			{
				result = true;
			}
			else if(HelperApp.cur_question.eat_grass==1 && selected_option==0)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * A background thread waits _splashTime in 100 ms steps. Its finally block then advances
	 * cur_question and posts a UI-thread step that swaps the option images and dismisses the
	 * dialog, so an interrupt skips straight to that step.
	 */
	private void flashDialog(final Dialog dialog)
	{
		Thread splashThread = new Thread()
		{
			int wait = 0;
			
			@Override
			public void run()
			{
				try
				{
					while(wait < _splashTime)
					{
						sleep(100);
						wait += 100;
					}
				}
				catch(InterruptedException e)
				{
					// interrupted: move on to the next question right away
				}
				finally
				{
					cur_question++;
					QuestionActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							updateOptions();

							dialog.dismiss();
						}
					});
				}
			}
		};
		splashThread.start();
	}
	
	/**
	 * Dialog display time in milliseconds; at 100 ms per sleep this is 10 sleeps.
	 */
	int _splashTime = 1 * 1000;
	/**
	 * Called after cur_question has been incremented, so it shows the images for the next
	 * sub-question. A value of 4 or more matches no branch and leaves the images unchanged.
	 */
	private void updateOptions()
	{
		if(cur_question==0)
		{
			findViewById(R.id.option1).setBackgroundResource(R.drawable.img_b06_play_answer_q01_1);
			findViewById(R.id.option2).setBackgroundResource(R.drawable.img_b06_play_answer_q01_2);	
		}
		else if(cur_question==1)
		{
			findViewById(R.id.option1).setBackgroundResource(R.drawable.img_b06_play_answer_q02_1);
			findViewById(R.id.option2).setBackgroundResource(R.drawable.img_b06_play_answer_q02_2);	
		}
		else if(cur_question==2)
		{
			findViewById(R.id.option1).setBackgroundResource(R.drawable.img_b06_play_answer_q03_1);
			findViewById(R.id.option2).setBackgroundResource(R.drawable.img_b06_play_answer_q03_2);	
		}
		else if(cur_question==3)
		{
			findViewById(R.id.option1).setBackgroundResource(R.drawable.img_b06_play_answer_q04_1);
			findViewById(R.id.option2).setBackgroundResource(R.drawable.img_b06_play_answer_q04_2);	
		}
	}
	
	/**
	 * Stores the played flag and the seconds left on the shared question for the next screen, then
	 * finishes this activity and opens ShowOptionActivity. Both the timer reaching 0 and the
	 * answer button come here.
	 */
	private void showSelectAnswerScreen()
	{
		HelperApp.cur_question.isPlayed = 1;
		HelperApp.cur_question.time_left = this.timer_tick;
		
		this.finish();
		
		Intent i = new Intent(this, ShowOptionActivity.class);
		startActivity(i);
	}
	
	/**
	 * Called on every resume, so a new ad request is sent each time the activity returns to the
	 * foreground.
	 */
	public void loadAdmobAds()
	{
		AdView adView1 = (AdView)this.findViewById(R.id.adView1);
		AdRequest request = new AdRequest();
		adView1.loadAd(request);
	}
}
