/*
 * Application object that sets up the shared game state. The constructor fixes keys, service ids,
 * flags and the graphics size limit. setup registers leaderboards, fonts, sprites, levels, the
 * board, menu frames and sounds. setup must run before either getBackground overload, since both
 * draw the backdrop bitmap it loads. The JewelBoard stored in board is what the game activity,
 * menu activity and progress views cast BaseApp.instance.board to.
 */
package eu.fentedex.jewel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import eu.bl.common.addon.Addon;
import eu.bl.common.base.BaseApp;
import eu.bl.common.base.Codec;
import eu.bl.common.base.SoundManager;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.Font;
import eu.bl.common.graphics.GraphicsManager;
import eu.bl.common.graphics.PositionedDrawable;
import eu.bl.common.graphics.SpriteSheet;
import eu.bl.common.graphics.WrappedDrawable;
import eu.bl.common.social.SocialManager;

public class JewelApp extends BaseApp
{
	private static byte[] keyBytes = new byte[]
	{
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
	};
	
	// Background bitmap for the other activities and dialogs
	public Bitmap backdrop;
	
	public JewelApp()
	{
		encryptionKey = keyBytes; encodedKey = "6hJxKCTzqtGxZdZYa87hzwg14u1xP6gOBT5BobtnUKV70HyKT29/6A==";
		serviceAppId = "YOUR_APP_ID";
		serviceApiKey = "YOUR_API_KEY";
		featureFlags = 16384;
		GraphicsManager.sizeLimit = 1200; frameResourceId = R.style.frame_panel;
	}
	
	@Override
	public Drawable getBackground(Activity activity)
	{
		Drawable d;
		Class<?> cls = activity.getClass();
		// Only the exact game and menu classes get no backdrop; the test compares classes with ==,
		// so a subclass of either would still get one.
		if ((cls == JewelGameActivity.class) ||
			(cls == JewelMenuActivity.class))
		{
			d = null;
		}
		else
		{
			DisplayMetrics metrics = BaseApp.instance.getResources().getDisplayMetrics();
			
			// The backdrop is pinned to the left edge and centred vertically with integer
			// division: a 1920-pixel-high screen and a 1200-pixel bitmap give an offset of 360,
			// and a bitmap taller than the screen gives a negative offset.
			d = new PositionedDrawable(backdrop, 0,
				(metrics.heightPixels - backdrop.getHeight()) / 2);
		}
		return d;
	}
	
	@Override
	public Drawable getBackground(Dialog dialog)
	{
		BitmapDrawable drawable =
			new BitmapDrawable(getResources(), backdrop);
		// Dialogs get the same backdrop, anchored to their bottom edge instead of centred.
		drawable.setGravity(Gravity.BOTTOM);
		return new WrappedDrawable(drawable);
	}
	
	@Override
	public boolean validate()
	{
		boolean b = super.validate();
		return b;
	}

	@Override
	public void setup()
	{
		// Register our high scores
		SocialManager social = SocialManager.instance;
		social.leaderboards[0].configure("leader1", 1000, 200000);
		social.leaderboards[1].configure("leader2", 1000, 100000);
		
		// Fonts
		titleFont = new Font("fonts/zoo.ttf", 1.0f);
		textFont = new Font("fonts/plain.ttf", 1.0f);
		decorFont = new Font("fonts/pinda.ttf", 1.0f);
		defaultFont = textFont;
		GraphicsManager.scalingEnabled = true;
		
		// Fonts and the scaling flag are assigned before the base setup, so they are already set
		// when it runs.
		super.setup();
		
		GraphicsManager renderer = GraphicsManager.instance;
		addonClass = Addon.class;
		primaryText = new String(Codec.decode("eOohbaN4+JwbskGSzK0weH+ckhIsA04ImcXHu98DzPN1"
				+ "A25tAqyXlnDBmP/Acl/f").array());
		secondaryText = new String(Codec.decode("+1+bo2oWWP6+EjgM6b0SqnAKW3gZUqdehVI3ruQkPf+LutkRvn"
				+ "DIYuWzMDIKtKDU").array());
		
		regionSettings = null;

		// Game and menu activities
		gameActivityClass = JewelGameActivity.class; menuActivityClass = JewelMenuActivity.class;
		
		// Initialize game data
		// Create our sprite sheets
		SpriteSheet sheet = new SpriteSheet
			(R.array.sprite_images, R.array.sprite_frames,
			4, 15);
		// The scale change and sheet load form one step for any other code that synchronizes on
		// the renderer.
		synchronized (renderer)
		{
			renderer.setScale(1, 1);
			renderer.loadSheet(0, 0, true, sheet);
		}
		// Slots 5 and 2 now refer to the same sprite object as slot 1, so anything configured on
		// one applies to all three; this aliasing and the sprite preparation happen after loading
		// and before build().
		sheet.sprites[5] = sheet.sprites[2] = sheet.sprites[1];
		sheet.sprites[21].configure(2, 4 * 120);
		sheet.sprites[21].prepare();
		sheet.sprites[0].prepare();
		sheet.build();
		// This is the bitmap both getBackground overloads draw, so it must be loaded before either
		// is called.
		backdrop = renderer.loadBitmap(R.drawable.backdrop, 2, false);
		// The level type is set to 7 before the three levels are registered in the order 7, 5, 3.
		GameRegistry.instance.levelType = 7;
		LevelState level7 = new LevelState(7, 0);
		GameRegistry.instance.addLevel(level7);
		LevelState level5 = new LevelState(5, 1);
		GameRegistry.instance.addLevel(level5);
		LevelState level3 = new LevelState(3, 2);
		GameRegistry.instance.addLevel(level3);
		board = new JewelBoard();
		
		// Preload menu graphics
		renderer.registerFrames(R.drawable.menu_button,
			renderer.createFrames(R.drawable.menu_button, 0, 2, 1));
		renderer.registerFrames(R.drawable.menu_frame,
			renderer.createFrames(R.drawable.menu_frame, 0, 2, 1));
		
		// Sounds
		SoundManager.getInstance();
		// Sound ID -10 is the one JewelMenuActivity plays on every menu click.
		SoundManager.register(-10, R.raw.snd_11);
		SoundManager.register(-1, R.raw.snd_02);
		SoundManager.register(-2, R.raw.snd_00);
		SoundManager.register(-7, R.raw.snd_01);
		SoundManager.register(-11, R.raw.snd_03);
		SoundManager.register(22, R.raw.snd_0c);
		SoundManager.register(20, R.raw.snd_08);
		SoundManager.register(21, R.raw.snd_0b);
		SoundManager.register(23, R.raw.snd_06);
		
		System.gc();
	}
}
