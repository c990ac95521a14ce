package eu.bl.common.base;

import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;

/**
 * Short sounds by sound id. The toggles "sound_sound" and "sound_music" of the app's preferences
 * switch sound and music.
 */
public class SoundManager
{
	private static SoundManager instance;
	public final SoundPool pool = new SoundPool.Builder().setMaxStreams(4).build();
	// Sound id to the pool's id of the loaded sound
	protected final SparseIntArray sounds = new SparseIntArray();
	
	public static SoundManager getInstance()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}
	
	static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
	}
	
	/** Loads the raw resource rawId as sound soundId. */
	public static void register(int soundId, int rawId)
	{
		SoundManager m = getInstance();
		m.sounds.put(soundId, m.pool.load(BaseApplication.instance, rawId, 1));
	}
	
	/** Plays a registered sound once, unless sound is switched off. */
	public static void play(int soundId)
	{
		SoundManager m = getInstance();
		int id = m.sounds.get(soundId);
		if ((id != 0) && prefs().getBoolean("sound_sound", true))
		{
			m.pool.play(id, 1, 1, 1, 0, 1);
		}
	}
	
	public boolean isMusicEnabled()
	{
		return prefs().getBoolean("sound_music", true);
	}
}
