package eu.bl.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A screen of menus shown one at a time in its list view (android.R.id.list). Back returns to
 * the menu shown before, and leaves from the first one.
 */
public abstract class MenuActivity extends Activity
{
	// Flag 8: full screen without a title bar
	public int activityFlags;
	public Animation fadeIn, fadeOut;
	public View menuView;
	public MenuPanel currentMenu;
	// The menus shown before currentMenu, the latest last
	protected final ArrayList<MenuPanel> previousMenus = new ArrayList<MenuPanel>();
	
	/**
	 * True when the app did not validate: the screen then closes at once, and Activity's own
	 * onCreate has run.
	 */
	protected boolean shouldSkipCreate(Bundle savedInstanceState)
	{
		if (BaseApp.instance.valid)
		{
			return false;
		}
		super.onCreate(savedInstanceState);
		finish();
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		BaseApp.instance.open(this, activityFlags);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		menuView = findViewById(android.R.id.list);
		((ListView) menuView).setOnItemClickListener((parent, view, position, id) ->
			onMenuItemClick(view, position, currentMenu));
	}
	
	/** Shows a deeper menu. */
	public void showMenu(MenuPanel menu)
	{
		if (currentMenu != null)
		{
			previousMenus.add(currentMenu);
		}
		show(menu, true);
	}
	
	protected void show(MenuPanel menu, boolean forward)
	{
		if (currentMenu != null)
		{
			onMenuHidden(currentMenu);
		}
		currentMenu = menu;
		((ListView) menuView).setAdapter(menu);
		if (fadeIn != null)
		{
			menuView.startAnimation(fadeIn);
		}
		onMenuShown(menu, forward);
	}
	
	/** Reads the entries' strings again. */
	public void refreshMenu()
	{
		if (currentMenu != null)
		{
			currentMenu.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if (previousMenus.isEmpty())
		{
			super.onBackPressed();
		}
		else
		{
			show(previousMenus.remove(previousMenus.size() - 1), false);
		}
	}
	
	/** An entry of the current menu (container) was clicked. */
	protected abstract void onMenuItemClick(View view, int listItem, Object container);
	
	/** menu is up; forward is false when it came back by going back. */
	public abstract void onMenuShown(MenuPanel menu, boolean forward);
	
	public abstract void onMenuHidden(MenuPanel menu);
}
