package eu.bl.common.base;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

/**
 * An on/off setting kept in the app's preferences. Its view shows the on or off symbol, then the
 * on or off string; a tap flips it.
 */
public class ToggleOption implements View.OnClickListener
{
	protected String prefKey, onSymbol, offSymbol;
	protected boolean defaultValue;
	protected int stringOn, stringOff;
	
	public ToggleOption(String prefKey, boolean defaultValue, String onSymbol, String offSymbol,
		int stringOn, int stringOff)
	{
		this.prefKey = prefKey;
		this.defaultValue = defaultValue;
		this.onSymbol = onSymbol;
		this.offSymbol = offSymbol;
		this.stringOn = stringOn;
		this.stringOff = stringOff;
	}
	
	/** Shows the setting in view (a TextView) and flips it on every tap. */
	public void bind(View view)
	{
		view.setOnClickListener(this);
		show((TextView) view);
	}
	
	@Override
	public void onClick(View view)
	{
		SharedPreferences prefs = SoundManager.prefs();
		prefs.edit().putBoolean(prefKey, !prefs.getBoolean(prefKey, defaultValue)).apply();
		show((TextView) view);
	}
	
	protected void show(TextView view)
	{
		boolean on = SoundManager.prefs().getBoolean(prefKey, defaultValue);
		view.setText((on ? onSymbol : offSymbol) + " " +
			view.getResources().getString(on ? stringOn : stringOff));
	}
}
