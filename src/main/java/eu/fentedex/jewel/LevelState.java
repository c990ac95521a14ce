package eu.fentedex.jewel;

import android.content.Context;
import android.content.SharedPreferences;

import eu.bl.common.base.BaseApp;
import eu.bl.common.game.GameState;

/**
 * A game of one level type: the board, score, level and bars, kept in the app's preferences.
 */
public class LevelState extends GameState
{
	protected int index;
	// Negative until load() has run
	public int savedIndex;
	public int levelNumber;
	public int score;
	// Jewels removed in this game, and in this level (the right bar)
	public int removed;
	public int progress;
	// The life bar of type 5, 0..100
	public int life;
	public boolean over;
	// Colour flags of the 64 cells, null while there is no game
	public int[] cells;
	// Jewel.writeState of each cell, six ints a cell
	public int[] states = new int[64 * 6];
	// The board's jewels while a view shows this level
	Jewel[] jewels;
	
	public LevelState(int levelType, int index)
	{
		mode = levelType;
		this.index = index;
		savedIndex = -1;
	}
	
	public int getLevelType()
	{
		return mode;
	}
	
	protected SharedPreferences prefs()
	{
		return BaseApp.instance.getSharedPreferences("levels", Context.MODE_PRIVATE);
	}
	
	@Override
	public void load()
	{
		savedIndex = index;
		String s = prefs().getString("level" + index, null);
		if (s != null)
		{
			String[] v = s.split(",");
			int[] n = new int[v.length];
			for (int i = 0; i < v.length; i++)
			{
				n[i] = Integer.parseInt(v[i]);
			}
			levelNumber = n[0]; score = n[1]; removed = n[2];
			progress = n[3]; life = n[4]; over = n[5] != 0;
			cells = new int[64];
			System.arraycopy(n, 6, cells, 0, 64);
			System.arraycopy(n, 70, states, 0, states.length);
		}
	}
	
	@Override
	public void save()
	{
		if (cells != null)
		{
			StringBuilder b = new StringBuilder();
			b.append(levelNumber).append(',').append(score).append(',').append(removed)
				.append(',').append(progress).append(',').append(life).append(',').append(over ? 1 : 0);
			for (int i = 0; (jewels != null) && (i < 64); i++)
			{
				jewels[i].writeState(states, i);
			}
			for (int v : cells)
			{
				b.append(',').append(v);
			}
			for (int v : states)
			{
				b.append(',').append(v);
			}
			prefs().edit().putString("level" + index, b.toString()).commit();
		}
	}
}
