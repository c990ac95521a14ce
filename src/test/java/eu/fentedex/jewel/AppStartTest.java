package eu.fentedex.jewel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import eu.bl.common.base.AboutActivity;
import eu.bl.common.base.BaseApp;
import eu.bl.common.social.DashboardActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as its manifest tells Android: JewelApp, then the launcher's menu screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launcherShowsTheMainMenu() throws Exception
	{
		JewelApp app = (JewelApp) RuntimeEnvironment.getApplication();
		assertSame(app, BaseApp.instance);
		PackageManager pm = app.getPackageManager();
		for (Class<?> c : new Class<?>[] { JewelGameActivity.class, AboutActivity.class, DashboardActivity.class })
		{
			pm.getActivityInfo(new ComponentName(app, c), 0);
		}
		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		assertEquals(JewelMenuActivity.class.getName(), launch.getComponent().getClassName());
		JewelMenuActivity menu = Robolectric.buildActivity(JewelMenuActivity.class, launch).setup().get();
		// The title fades in for a second; its end brings up the main menu.
		Bitmap first = draw(menu);
		assertNull(menu.currentMenu);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The same bounds again, as a layout pass gives them, leave the fade-in running
		menu.menuBackground.setBounds(menu.menuBackground.copyBounds());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Bitmap last = draw(menu);
		assertSame(menu.mainMenu, menu.currentMenu);
		assertNotEquals(last.getPixel(240, 100), first.getPixel(240, 100));
	}
	
	static Bitmap draw(JewelMenuActivity menu)
	{
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		menu.getWindow().getDecorView().draw(new Canvas(b));
		return b;
	}
}
