package eu.fentedex.jewel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host runner, not part of the app: starts the app under Robolectric as Android does (JewelApp,
 * then the launcher) and acts out the steps given as arguments: tap X Y, drag X1 Y1 X2 Y2,
 * menu ID_NAME, back, wait N (frames of 33 ms). Each activity the app starts is brought up.
 * After each step it writes target/screens/NN-step.png and prints the screen shown.
 */
public class Play
{
	public static void main(String[] args)
	{
		System.setProperty("play.args", String.join(" ", args));
		Result result = new JUnitCore().run(Session.class);
		for (Failure f : result.getFailures())
		{
			System.err.println(f.getTrace());
		}
		// Robolectric's main thread never ends, so the run ends here with its result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The part that runs inside Robolectric's sandbox. */
	@RunWith(RobolectricTestRunner.class)
	public static class Session
	{
		final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

		@Test
		public void play() throws Exception
		{
			// Media the app opens gets a length that no run reaches: at each loop of the music the
			// player shadow queues twice as many completion messages, and the main looper would stall.
			for (java.lang.reflect.Field f : R.raw.class.getFields())
			{
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ "eu.fentedex.jewel/" + f.getInt(null)), new ShadowMediaPlayer.MediaInfo(100000000, 0));
			}
			stack.add(Robolectric.buildActivity(JewelMenuActivity.class).setup());
			// The title fades in for a second before the main menu shows.
			idle(1000);
			String[] a = System.getProperty("play.args", "").trim().split("\\s+");
			int step = 0;
			boolean open = show(step++, "start");
			for (int i = 0; open && (i < a.length) && !a[i].isEmpty(); step++)
			{
				String name = a[i++];
				int n = "tap".equals(name) ? 2 : "drag".equals(name) ? 4 :
					("menu".equals(name) || "wait".equals(name)) ? 1 : 0;
				if ((n == 0) && !"back".equals(name) || (i + n > a.length))
				{
					throw new IllegalArgumentException("steps: tap X Y | drag X1 Y1 X2 Y2 | menu ID_NAME | back | wait N");
				}
				String label = String.join(" ", java.util.Arrays.copyOfRange(a, i - 1, i + n));
				if (n == 2 || n == 4)
				{
					int x = Integer.parseInt(a[i]), y = Integer.parseInt(a[i + 1]);
					touch(x, y, n == 2 ? x : Integer.parseInt(a[i + 2]), n == 2 ? y : Integer.parseInt(a[i + 3]), n == 2 ? 0 : 8);
				}
				else if ("menu".equals(name))
				{
					menu(a[i]);
				}
				else if ("wait".equals(name))
				{
					idle(Integer.parseInt(a[i]) * 33L);
				}
				else if (dialog() != null)
				{
					dialog().onBackPressed();
				}
				else
				{
					top().onBackPressed();
				}
				i += n;
				open = show(step, label);
			}
		}

		Activity top()
		{
			return stack.get(stack.size() - 1).get();
		}

		static Dialog dialog()
		{
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0; i--)
			{
				if (shown.get(i).isShowing())
				{
					return shown.get(i);
				}
			}
			return null;
		}

		/** Time passes; as on a device, the screen is redrawn every 16 ms when a view asked for it. */
		void idle(long ms)
		{
			for (long t = 0; t < ms; t += 16)
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
				Dialog d = dialog();
				if (!stack.isEmpty() && (top().getWindow().getDecorView().isDirty()
					|| ((d != null) && d.getWindow().getDecorView().isDirty())))
				{
					draw();
				}
			}
		}

		/** Sets the drawing time that ViewRootImpl sets before it draws a frame; animations read it. */
		static void frameTime(View root)
		{
			Object info = ReflectionHelpers.getField(root, "mAttachInfo");
			if (info != null)
			{
				ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
			}
		}

		/** Draws the top activity's window, and a showing dialog over it, into a screen bitmap. */
		Bitmap draw()
		{
			View root = top().getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			frameTime(root);
			root.draw(c);
			Dialog d = dialog();
			if (d != null)
			{
				WindowManager.LayoutParams p = d.getWindow().getAttributes();
				if ((p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				{
					c.drawColor((int) (p.dimAmount * 255) << 24);
				}
				View v = d.getWindow().getDecorView();
				frameTime(v);
				c.translate((b.getWidth() - v.getWidth()) / 2, (b.getHeight() - v.getHeight()) / 2);
				v.draw(c);
			}
			return b;
		}

		/** The window that gets input: a showing dialog, else the top activity. */
		View window(int[] origin)
		{
			Dialog d = dialog();
			View v = (d != null ? d.getWindow() : top().getWindow()).getDecorView();
			View root = top().getWindow().getDecorView();
			origin[0] = d != null ? (root.getWidth() - v.getWidth()) / 2 : 0;
			origin[1] = d != null ? (root.getHeight() - v.getHeight()) / 2 : 0;
			return v;
		}

		void touch(int x1, int y1, int x2, int y2, int moves)
		{
			int[] o = new int[2];
			View v = window(o);
			long down = SystemClock.uptimeMillis();
			send(v, down, MotionEvent.ACTION_DOWN, x1 - o[0], y1 - o[1]);
			for (int k = 1; k <= moves; k++)
			{
				idle(16);
				send(v, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * k / moves - o[0], y1 + (y2 - y1) * k / moves - o[1]);
			}
			idle(50);
			send(v, down, MotionEvent.ACTION_UP, x2 - o[0], y2 - o[1]);
		}

		static void send(View v, long down, int action, float x, float y)
		{
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}

		/** The menu key opens the options menu, and the item is chosen from it. */
		void menu(String idName)
		{
			Activity act = top();
			int id = act.getResources().getIdentifier(idName, "id", act.getPackageName());
			if (id == 0)
			{
				throw new IllegalArgumentException("no id named " + idName);
			}
			RoboMenu menu = new RoboMenu(act);
			int panel = Window.FEATURE_OPTIONS_PANEL;
			if (act.onCreatePanelMenu(panel, menu) && act.onPreparePanel(panel, null, menu) && (menu.findItem(id) != null))
			{
				act.onMenuItemSelected(panel, menu.findItem(id));
			}
			act.onPanelClosed(panel, menu);
		}

		/** Brings up started activities, closes finished ones, then writes and names the screen. */
		boolean show(int step, String label) throws Exception
		{
			idle(800);
			for (boolean changed = true; changed && !stack.isEmpty(); )
			{
				changed = false;
				Intent in = shadowOf(top()).getNextStartedActivity();
				if (in != null)
				{
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
					below.pause();
					stack.add(Robolectric.buildActivity(Class.forName(in.getComponent().getClassName())
						.asSubclass(Activity.class), in).setup());
					below.saveInstanceState(new android.os.Bundle()).stop();
					changed = true;
				}
				for (int i = stack.size() - 1; i >= 0; i--)
				{
					if (stack.get(i).get().isFinishing())
					{
						boolean wasTop = i == stack.size() - 1;
						ActivityController<? extends Activity> c = stack.remove(i);
						if (wasTop)
						{
							c.pause();
							if (!stack.isEmpty())
							{
								stack.get(stack.size() - 1).restart().resume();
							}
							c.stop();
						}
						c.destroy();
						changed = true;
					}
				}
				if (changed)
				{
					idle(800);
				}
			}
			if (stack.isEmpty())
			{
				System.out.printf("%02d %s -> (app closed)%n", step, label);
				return false;
			}
			Activity act = top();
			Bitmap b = draw();
			File f = new File(System.getProperty("play.out", "target/screens"),
				String.format("%02d-%s.png", step, label.split(" ")[0]));
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f))
			{
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.printf("%02d %s -> %s%s%n", step, label, act.getClass().getSimpleName(), dialog() != null ? " + dialog" : "");
			return true;
		}
	}
}
