/*
 * Adapter that turns each MenuEntry into a TextView label. A row's view is built once, with a
 * background that switches on press between the frames of frameId, and is then reused, so only the
 * text and icon are set again.
 */
package eu.bl.common.base;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.bl.common.graphics.GraphicsManager;
import eu.bl.common.graphics.Layer;

/**
 * A menu of text entries, each on the frames of frameId: frame 0 normal, frame 1 pressed.
 */
public class ListMenu extends MenuPanel
{
	protected Activity activity;
	protected int frameId;
	protected MenuEntry[] entries;
	
	public ListMenu(Activity activity, int frameId, MenuEntry[] entries)
	{
		this.activity = activity;
		this.frameId = frameId;
		this.entries = entries;
	}
	
	@Override
	public int getCount()
	{
		return entries.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return entries[position];
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView v = (TextView) convertView;
		if (v == null)
		{
			// frameId may be a registered drawable or a style. frames[1] is read, so fewer than
			// two frames throw.
			Layer[] frames = GraphicsManager.instance.findFrames(frameId);
			StateListDrawable d = new StateListDrawable();
			// StateListDrawable uses the first state set that matches. The pressed one must come
			// first, because the empty set added next matches any state.
			d.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(activity.getResources(), frames[1].bitmap));
			d.addState(new int[0], new BitmapDrawable(activity.getResources(), frames[0].bitmap));
			v = BaseApp.instance.createLabel(activity, null);
			v.setBackground(d);
			// Drops createLabel's padding so the frame fills the row. The text is half the frame
			// height: a 64 px frame gives 32 px text.
			v.setPadding(0, 0, 0, 0);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, frames[0].bitmap.getHeight() / 2f);
		}
		// Runs for reused views too, so a recycled row shows this position's entry.
		MenuEntry e = entries[position];
		v.setText(e.stringId);
		v.setCompoundDrawablesWithIntrinsicBounds(e.iconId, 0, 0, 0);
		return v;
	}
}
