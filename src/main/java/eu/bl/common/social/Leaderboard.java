package eu.bl.common.social;

import android.content.SharedPreferences;
import android.text.TextUtils;

import eu.bl.common.base.BaseApplication;

import java.util.ArrayList;

/**
 * A named high score table: the 10 best scores, best first, kept in the app's "leaderboards"
 * preferences under the table's name.
 */
public class Leaderboard
{
	public String name;
	public int minScore, maxScore;
	public final ArrayList<Integer> scores = new ArrayList<Integer>();
	
	public void configure(String name, int minScore, int maxScore)
	{
		this.name = name;
		this.minScore = minScore;
		this.maxScore = maxScore;
	}
	
	private static SharedPreferences prefs()
	{
		return BaseApplication.instance.getSharedPreferences("leaderboards", 0);
	}
	
	void load()
	{
		scores.clear();
		for (String s : prefs().getString(name, "").split(","))
		{
			if (!s.isEmpty())
			{
				scores.add(Integer.valueOf(s));
			}
		}
	}
	
	/**
	 * Keeps score when it lies from minScore to maxScore and is among the 10 best; returns
	 * whether it was kept.
	 */
	public boolean submit(int score)
	{
		int i = 0;
		while ((i < scores.size()) && (scores.get(i) >= score))
		{
			i++;
		}
		if ((score < minScore) || (score > maxScore) || (i >= 10))
		{
			return false;
		}
		scores.add(i, score);
		if (scores.size() > 10)
		{
			scores.remove(10);
		}
		prefs().edit().putString(name, TextUtils.join(",", scores)).apply();
		return true;
	}
	
	/** The best score, 0 when there is none. */
	public int best()
	{
		return scores.isEmpty() ? 0 : scores.get(0);
	}
}
