/*
 * Main menu screen with two list menus, an animated title background and sound and music toggles.
 * When the background animation ends with no menu shown, the main menu appears. Its first entry
 * opens the level menu, and the next two launch the dashboard and about screens. Each level entry
 * starts JewelGameActivity with a value taken from levels. The settings panel is shown only
 * alongside the main menu.
 */
package eu.fentedex.jewel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import eu.bl.common.base.AboutActivity;
import eu.bl.common.base.BaseApp;
import eu.bl.common.base.ListMenu;
import eu.bl.common.base.MenuActivity;
import eu.bl.common.base.MenuEntry;
import eu.bl.common.base.MenuPanel;
import eu.bl.common.base.SoundManager;
import eu.bl.common.base.ToggleOption;
import eu.bl.common.graphics.GraphicsManager;
import eu.bl.common.social.DashboardActivity;
import eu.bl.common.social.SocialManager;

import java.lang.ref.WeakReference;

public class JewelMenuActivity extends MenuActivity implements AnimationListener
{
	/**
	 * Indexed by level menu position, so it must stay in step with levelEntries: continue sends
	 * -1, classic 7, relax 3 and race 5, so tapping race (index 3) puts 5 in the intent extra.
	 */
	protected static final int levels[] = new int[]
	{
		-1, 7, 3, 5
	};
	protected ListMenu mainMenu;
	protected ListMenu levelMenu;
	protected JewelBoard board;
	protected TitleDrawable menuBackground;
	
	public JewelMenuActivity()
	{
		activityFlags |= 8;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (!shouldSkipCreate(savedInstanceState))
		{
			board = (JewelBoard) BaseApp.instance.board;
			fadeIn = new AlphaAnimation(0.1f, 1.0f);
			fadeIn.setDuration(750);
			fadeOut = new AlphaAnimation(1.0f, 0.1f);
			fadeOut.setDuration(400);
			
			menuBackground = new TitleDrawable();
			// The weak reference lets the drawable call back without keeping this activity
			// reachable.
			menuBackground.listenerRef = new WeakReference<AnimationListener>(this);
			
			MenuEntry[] mainEntries = new MenuEntry[]
				{
				new MenuEntry(R.string.menu_levels, 0),
				new MenuEntry(R.string.menu_leaderboards, 0),
				new MenuEntry(R.string.menu_about, 0),
				};
			mainMenu = new ListMenu(this, R.style.frame_button, mainEntries);
			MenuEntry[] levelEntries = new MenuEntry[]
				{
				new MenuEntry(R.string.level_continue, 0),
				new MenuEntry(R.string.level_classic, 0),
				new MenuEntry(R.string.level_relax, 0),
				new MenuEntry(R.string.level_race, 0),
			};
			levelMenu = new ListMenu(this, R.style.frame_button, levelEntries);

			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.menu);
			
			ToggleOption canvasSettings = new ToggleOption
				("sound_sound", true, "m", "M",
					R.string.sound_on, R.string.sound_off);
			canvasSettings.bind(findViewById(R.id.canvas_settings));
			
			ToggleOption canvasMusic = new ToggleOption
				("sound_music", true, "s", "S",
					R.string.music_on, R.string.music_off);
			canvasMusic.bind(findViewById(R.id.canvas_music));
			
			// The menu is made exactly as wide as the bitmap of frame R.style.frame_button.
			menuView.getLayoutParams().width =
				GraphicsManager.instance.findFrame(R.style.frame_button).bitmap.getWidth();
			menuView.requestLayout();
		}
	}
	
	@Override
	protected void onMenuItemClick(View view, int listItem, Object container)
	{
		SoundManager.play(-10);
		
		// Every handled main menu entry returns, so the level branch below acts only when the
		// level menu is current.
		if (currentMenu == mainMenu)
		{
			if (listItem == 0)
			{
				showMenu(levelMenu);
				return;
			}
			else if ((listItem == 1) || (listItem == 2))
			{
				Intent intent = new Intent(this,
					(listItem == 1) ? DashboardActivity.class : AboutActivity.class);
				startActivity(intent);
				return;
			}
		}
		if (currentMenu == levelMenu)
		{
			Intent intent = new Intent(this, JewelGameActivity.class);
			// listItem indexes levels directly; the level menu's four entries match its four
			// values.
			intent.putExtra("eu.bl.default", levels[listItem]);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		ViewGroup container =
			findViewById(android.R.id.content);
		if ((container != null) && (container.getChildCount() > 0))
		{
			// The title drawable becomes the background of the layout's root view.
			container.getChildAt(0).setBackgroundDrawable(menuBackground);
		}
		
		SocialManager.instance.onStart();
	}
	
	@Override
	protected void onResume()
	{
		SocialManager.instance.onResume();
		// The animation is restarted before the base resume and started after it; onPause stops it
		// again.
		menuBackground.restartIfStarted(false);
		refreshMenu();
		System.gc();
		
		super.onResume();
		menuBackground.start();
	}
	
	@Override
	protected void onPause()
	{
		menuBackground.stop();
		super.onPause();
	}

	@Override
	public void onAnimationEnd()
	{
		// Only an animation end with no menu showing brings up the main menu; later ends leave the
		// current menu alone.
		if (currentMenu == null)
		{
			showMenu(mainMenu);
		}
	}

	@Override
	public void onMenuShown(MenuPanel menu, boolean forward)
	{
		View settings = findViewById(R.id.settings_panel);
		if (settings != null)
		{
			// Any other menu hides the panel outright; the fade-in is attached only when the main
			// menu appears.
			settings.setVisibility(menu == mainMenu ? View.VISIBLE : View.GONE);
			if (menu == mainMenu)
			{
				settings.setAnimation(fadeIn);
			}
		}
	}

	@Override
	public void onMenuHidden(MenuPanel menu)
	{
		if (menu == mainMenu)
		{
			View settings = findViewById(R.id.settings_panel);
			if (settings != null)
			{
				// Only the fade-out is attached here; the panel becomes GONE when the next menu is
				// shown.
				settings.setAnimation(fadeOut);
			}
		}
	}
}
