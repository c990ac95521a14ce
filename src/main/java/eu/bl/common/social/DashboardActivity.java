/*
 * Shows a centred vertical list with one label per leaderboard of SocialManager, each holding the
 * board's name and then its scores, numbered from 1 in stored order. When BaseApp.instance.open
 * refuses, the activity finishes without content.
 */
package eu.bl.common.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import eu.bl.common.base.BaseApp;

/**
 * Lists every leaderboard: its name, then its best scores.
 */
public class DashboardActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		boolean open = BaseApp.instance.open(this, 8);
		super.onCreate(savedInstanceState);
		if (!open)
		{
			finish();
			return;
		}
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setGravity(Gravity.CENTER);
		for (Leaderboard board : SocialManager.instance.leaderboards)
		{
			StringBuilder text = new StringBuilder(board.name);
			for (int i = 0; i < board.scores.size(); i++)
			{
				// Scores 900 and 750 on a board named "Race" give "Race\n1. 900\n2. 750".
				text.append('\n').append(i + 1).append(". ").append(board.scores.get(i));
			}
			list.addView(BaseApp.instance.createLabel(this, text));
		}
		setContentView(list);
	}
}
