package eu.bl.common.game;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import eu.bl.common.base.BaseApp;
import eu.bl.common.base.MessageTable;
import eu.bl.common.social.MessageDialog;

/**
 * Base of the game screen: opens the level that the intent asks for and shows dialog -1 as a
 * MessageDialog.
 */
public class GameActivity extends Activity
{
	// Flag 8: full screen without a title bar
	public int activityFlags;
	protected Drawable registration;
	// Sound played for every score
	public int scoreMode;
	public MessageTable messages;
	protected boolean skipped;
	
	/**
	 * True when the app did not validate: the screen then closes at once, and Activity's own
	 * onCreate has run.
	 */
	protected boolean shouldSkipCreate(Bundle savedInstanceState)
	{
		skipped = !BaseApp.instance.valid;
		if (skipped)
		{
			super.onCreate(savedInstanceState);
			finish();
		}
		return skipped;
	}
	
	protected boolean shouldSkipDestroy()
	{
		if (skipped)
		{
			super.onDestroy();
		}
		return skipped;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		BaseApp.instance.open(this, activityFlags);
		super.onCreate(savedInstanceState);
		// The extra carries the level type, or -1 for the type last played.
		GameRegistry.instance.select(getIntent().getIntExtra("eu.bl.default", -1));
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		return (id == -1) ? new MessageDialog(this) : super.onCreateDialog(id);
	}
}
