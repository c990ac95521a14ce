/*
 * Robolectric tests for app start and the menu screen. They cover what JewelApp sets up, how a
 * failed validation stops activities, and the menu's drawing and sound, its persisted toggles, and
 * navigation between the main and level menus. They also cover the dashboard and about screens
 * reached from it. open builds a fresh JewelMenuActivity and idles a second so the fade-in is over
 * before a test reads currentMenu. click clears the sound pool's record before clicking a list
 * row, then returns the intent that click started, null if none.
 */
package eu.fentedex.jewel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import eu.bl.common.base.AboutActivity;
import eu.bl.common.base.BaseApp;
import eu.bl.common.base.SoundManager;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.GraphicsCache;
import eu.bl.common.graphics.GraphicsManager;
import eu.bl.common.graphics.PositionedDrawable;
import eu.bl.common.graphics.Sprite;
import eu.bl.common.graphics.WrappedDrawable;
import eu.bl.common.social.DashboardActivity;
import eu.bl.common.social.MessageDialog;
import eu.bl.common.social.SocialManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

/** App start and the menu screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/** An app whose constructor leaves a key out. */
	public static class KeylessApp extends JewelApp
	{
		public KeylessApp()
		{
			// Clearing serviceApiKey after JewelApp's constructor has run leaves
			// BaseApp.instance.valid false, which validateFailing checks.
			serviceApiKey = null;
		}
	}
	
	ActivityController<JewelMenuActivity> controller;
	JewelMenuActivity menu;
	ListView list;
	/**
	 * Taken from the SoundManager singleton, so it records what the menu plays.
	 */
	ShadowSoundPool pool = shadowOf(SoundManager.getInstance().pool);
	
	/** Opens the menu screen and draws its first frame and the one after the title's fade-in. */
	void open()
	{
		controller = Robolectric.buildActivity(JewelMenuActivity.class).setup();
		menu = controller.get();
		list = (ListView) menu.menuView;
		Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		list.getRootView().draw(c);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.getRootView().draw(c);
	}
	
	Intent click(int i)
	{
		pool.clearPlayed();
		shadowOf(list).performItemClick(i);
		return shadowOf(menu).getNextStartedActivity();
	}
	
	View content(ActivityController<?> c)
	{
		// setup runs the built activity up to resume, and the first child of android.R.id.content
		// is the view its layout set.
		return ((ViewGroup) c.setup().get().findViewById(android.R.id.content)).getChildAt(0);
	}
	
	String text(int id)
	{
		return ((TextView) menu.findViewById(id)).getText().toString();
	}
	
	@Test
	public void appStarts()
	{
		JewelApp app = (JewelApp) BaseApp.instance;
		assertTrue(app.valid);
		assertEquals(480, GraphicsManager.baseSize);
		assertNotNull(app.textFont.typeface);
		Sprite[] s = GraphicsCache.instance.tileSets[0].sprites;
		assertSame(GraphicsManager.instance.spriteBanks[0].sheets, s);
		// Tile set 0 reuses one Sprite object at indices 1, 2 and 5, and the sprite bank's sheets
		// are that same array.
		assertSame(s[1], s[2]);
		assertSame(s[1], s[5]);
		assertNotNull(app.backdrop);
		assertEquals(3, GameRegistry.instance.select(3).mode);
		assertTrue(app.board instanceof JewelBoard);
	}
	
	@Test
	@Config(application = KeylessApp.class)
	public void validateFailing()
	{
		assertFalse(BaseApp.instance.valid);
		assertNull(((JewelApp) BaseApp.instance).backdrop);
		// With the app not valid, both activities finish inside create, and no backdrop is loaded.
		assertTrue(Robolectric.buildActivity(JewelMenuActivity.class).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(AboutActivity.class).create().get().isFinishing());
	}
	
	@Test
	public void menuScreen()
	{
		open();
		// The background sits on the list's parent; pausing removes its callbacks from the handler
		// and resuming posts them again.
		assertSame(menu.menuBackground, ((View) list.getParent()).getBackground());
		assertSame(menu.mainMenu, menu.currentMenu);
		assertEquals(3, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(2, null, list);
		assertEquals(menu.getString(0x7f080046), row.getText().toString());
		assertSame(GraphicsManager.instance.findFrame(0x7f090025).bitmap,
			((BitmapDrawable) ((StateListDrawable) row.getBackground()).getCurrent()).getBitmap());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.settings_panel).getVisibility());
		assertEquals(menu.getString(0x7f08004f), text(R.id.canvas_music).substring(2));
		controller.pause();
		assertFalse(menu.menuBackground.handler.hasCallbacks(menu.menuBackground));
		controller.resume();
		assertTrue(menu.menuBackground.handler.hasCallbacks(menu.menuBackground));
		click(0);
		assertTrue(pool.wasResourcePlayed(0x7f050011));
	}
	
	@Test
	public void togglesPersist()
	{
		open();
		// Both toggles are clicked and a new activity is opened, so the texts shown are read back
		// from storage. Music then stays off in SoundManager, and the resource checked in
		// menuScreen is not played on click.
		menu.findViewById(R.id.canvas_settings).performClick();
		menu.findViewById(R.id.canvas_music).performClick();
		open();
		assertEquals("M " + menu.getString(0x7f080052), text(R.id.canvas_settings));
		assertEquals("S " + menu.getString(0x7f080050), text(R.id.canvas_music));
		assertFalse(SoundManager.getInstance().isMusicEnabled());
		click(0);
		assertFalse(pool.wasResourcePlayed(0x7f050011));
	}
	
	@Test
	public void menuNavigation()
	{
		open();
		// The first main-menu row swaps in the level menu without starting an activity and hides
		// the settings panel.
		assertNull(click(0));
		assertSame(menu.levelMenu, menu.currentMenu);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.GONE, menu.findViewById(R.id.settings_panel).getVisibility());
		// Level row 3 starts JewelGameActivity with type 5 in the extra.
		Intent intent = click(3);
		assertEquals(JewelGameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("eu.bl.default", 0));
		// Back from the level menu returns to the main menu, and back again finishes the activity.
		menu.onBackPressed();
		assertSame(menu.mainMenu, menu.currentMenu);
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}
	
	@Test
	public void dashboardAndAbout()
	{
		open();
		// A score submitted first shows in the dashboard's second child as the board name and a
		// ranked line.
		SocialManager.instance.leaderboards[1].submit(4321);
		View board = content(Robolectric.buildActivity(DashboardActivity.class, click(1)));
		assertEquals("leader2\n1. 4321",
			((TextView) ((ViewGroup) board).getChildAt(1)).getText().toString());
		assertTrue(board.getRootView().getBackground() instanceof PositionedDrawable);
		TextView about = (TextView) content(Robolectric.buildActivity(AboutActivity.class,
			click(2)));
		assertEquals(menu.getString(R.string.app_name) + "\n1.0", about.getText().toString());
		assertTrue(new MessageDialog(menu).getWindow().getDecorView().getBackground()
			instanceof WrappedDrawable);
	}
}
