/*
 * Robolectric test that checks the app starts up as its manifest says. The application is a
 * JewelApp and is registered as BaseApp.instance. The game, about and dashboard activities all
 * resolve, and the package's launch intent opens JewelMenuActivity. The test then draws that menu
 * before and after a second of main-looper time, expecting currentMenu to go from null to
 * mainMenu.
 */
package eu.fentedex.jewel;

import static org.junit.Assert.assertEquals;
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
			// getActivityInfo throws NameNotFoundException for an activity the manifest does not
			// declare, so each lookup is itself the check and its result is not needed.
			pm.getActivityInfo(new ComponentName(app, c), 0);
		}
		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		assertEquals(JewelMenuActivity.class.getName(), launch.getComponent().getClassName());
		JewelMenuActivity menu = Robolectric.buildActivity(JewelMenuActivity.class, launch).setup().get();
		// The title fades in for a second; its end brings up the main menu.
		Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		menu.getWindow().getDecorView().draw(c);
		assertNull(menu.currentMenu);
		// Advancing the main looper's clock by a second runs the callbacks posted for the fade,
		// and the second draw then shows what they brought up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		menu.getWindow().getDecorView().draw(c);
		assertSame(menu.mainMenu, menu.currentMenu);
	}
}
