package eu.bl.common.base;

import android.widget.BaseAdapter;

/**
 * A menu: the adapter of the menu screen's list view, one row an entry.
 */
public abstract class MenuPanel extends BaseAdapter
{
	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
