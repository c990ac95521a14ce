/*
 * Runs one game session around the JewelView with id BOARD. Unless the base class says to skip it,
 * onCreate registers with the app, loads the current level if needed, picks the score mode, maps
 * message numbers to sound resources, inflates the layout and prepares looping music. The
 * lifecycle and menu handlers then forward pause, resume, restart and hint requests to the board
 * view. The level is saved on every pause, and the music player is released in onDestroy.
 */
package eu.fentedex.jewel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import eu.bl.common.base.BaseApp;
import eu.bl.common.base.MessageTable;
import eu.bl.common.base.SoundManager;
import eu.bl.common.game.GameActivity;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.social.MessageDialog;

public class JewelGameActivity extends GameActivity
{
	protected MediaPlayer music;
	
	public JewelGameActivity()
	{
		activityFlags |= 8;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// When creation is skipped, music stays null, which playMusic, pauseMusic and onDestroy
		// all check for.
		if (!shouldSkipCreate(savedInstanceState))
		{
			registration = BaseApp.instance.register(this);
			
			super.onCreate(savedInstanceState);
			JewelBoard board = (JewelBoard) BaseApp.instance.board;
			// The window flag is set before setContentView, and only when the board reports
			// hardware acceleration.
			if (board.hardwareAccelerated)
			{
				getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			
			LevelState level = (LevelState)
				GameRegistry.instance.currentLevel;
			// A level is loaded here only when its savedIndex is negative.
			if (level.savedIndex < 0)
			{
				level.load();
			}
			// Level type 3 selects -7; the other registered types, 7 and 5, select -2.
			scoreMode = level.getLevelType() != 3 ? -2 : -7;
			
			// Game messages
			messages = new MessageTable();
			messages.clear();
			messages.put(1, R.raw.snd_04);
			messages.put(2, R.raw.snd_05);
			messages.put(3, R.raw.snd_09);
			messages.put(4, R.raw.snd_0a);
			messages.put(7, R.raw.snd_0e);
			messages.put(8, R.raw.snd_07);
			messages.put(9, R.raw.snd_0f);
			messages.put(10, R.raw.snd_10);

			setContentView(R.layout.game);
			// The life bar appears only for type 5, the one case where JewelProgress loads a
			// bitmap for PROGRESS_LIFE.
			if (level.getLevelType() == 5)
			{
				findViewById(R.id.PROGRESS_LIFE).setVisibility(View.VISIBLE);
			}
			// MediaPlayer.create returns null when it cannot build the player, hence the null
			// checks that follow.
			music = MediaPlayer.create(this, R.raw.snd_0d);
			if (music != null)
			{
				music.setAudioStreamType(AudioManager.STREAM_MUSIC);
				music.setLooping(true);
			}
			
			board.renderShaders();
		}
	}
	
	public void playMusic()
	{
		if ((music != null) && (SoundManager.getInstance().isMusicEnabled()))
		{
			music.start();
		}
	}
	
	public void pauseMusic()
	{
		if ((music != null) && (music.isPlaying()))
		{
			music.pause();
			// Rewinding after the pause makes the next playMusic start the track from the
			// beginning.
			music.seekTo(0);
		}
	}
	
	@Override
	public void onPause()
	{
		// Save state
		GameRegistry.instance.currentLevel.save();
		
		JewelView view = findViewById(R.id.BOARD);
		if (view != null)
		{
			view.pauseGame();
		}
		pauseMusic();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		JewelView view = findViewById(R.id.BOARD);
		if (view != null)
		{
			view.resumeGame();
		}
		
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		if (!shouldSkipDestroy())
		{
			if (music != null)
			{
				music.release();
				music = null;
			}
			super.onDestroy();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		JewelView view = findViewById(R.id.BOARD);
		if (view != null)
		{
			view.pauseGame();
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.game, menu);
		return true;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		if (id == -1)
		{
			// Dialog -1 shows level_faster for type 5 levels and level_number otherwise, each
			// formatted with the level number.
			LevelState level = (LevelState) GameRegistry.instance.currentLevel;
			String text = getResources().
				getString(level.getLevelType() == 5 ?
					R.string.level_faster : R.string.level_number, level.levelNumber);
			((MessageDialog) dialog).setMessage(text);
		}
		else
		{
			super.onPrepareDialog(id, dialog);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returns true without calling the base class, so the inflated menu is shown unchanged
		// each time.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The base handler runs first for every item, and false is returned even after a restart
		// or hint.
		super.onOptionsItemSelected(item);
		JewelView view = findViewById(R.id.BOARD);
		if (view != null)
		{
			switch (item.getItemId())
			{
			case R.id.MENU_RESTART:
				view.restart();
				break;
			case R.id.MENU_HINT:
				view.showHint();
				break;
			default:
				break;
			}
		}
		return false;
	}
}
