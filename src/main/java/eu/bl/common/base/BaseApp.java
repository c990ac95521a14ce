package eu.bl.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.Font;
import eu.bl.common.graphics.GraphicsManager;
import eu.bl.common.social.SocialManager;

/**
 * Application base of a game: the app's constructor sets the keys and settings, validate() checks
 * them and setup() loads everything once, before any screen opens.
 */
public class BaseApp extends BaseApplication
{
	public static BaseApp instance;
	public byte[] encryptionKey;
	public String encodedKey, serviceAppId, serviceApiKey;
	public int featureFlags;
	// Style whose background frames the message panels
	public int frameResourceId;
	public Font titleFont, defaultFont;
	public Class<?> addonClass, gameActivityClass, menuActivityClass;
	public String primaryText, secondaryText;
	public Object regionSettings;
	// Result of validate(): screens close at once when it is false
	public boolean valid;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		BaseApplication.instance = instance = this;
		SocialManager.instance = new SocialManager();
		valid = validate();
		if (valid)
		{
			setup();
		}
	}
	
	/**
	 * Checks only what can be known here: the keys the constructor sets are present. Nothing is
	 * decoded.
	 */
	public boolean validate()
	{
		return (encryptionKey != null) && (encryptionKey.length > 0) && present(encodedKey) &&
			present(serviceAppId) && present(serviceApiKey);
	}
	
	private static boolean present(String s)
	{
		return (s != null) && !s.isEmpty();
	}
	
	/** Creates the renderer, sized from the screen, and the level registry. */
	public void setup()
	{
		GraphicsManager.instance = new GraphicsManager(this);
		GameRegistry.instance = new GameRegistry();
	}
	
	/** Window background of a screen; null keeps the theme's. */
	public Drawable getBackground(Activity activity)
	{
		return null;
	}
	
	/** Window background of a dialog; null keeps the theme's. */
	public Drawable getBackground(Dialog dialog)
	{
		return null;
	}
	
	/** Installs the screen's background as its window background and returns it. */
	public Drawable register(Activity activity)
	{
		Drawable d = getBackground(activity);
		if (d != null)
		{
			activity.getWindow().setBackgroundDrawable(d);
		}
		return d;
	}
	
	/**
	 * Readies a screen before its super.onCreate: flag 8 gives full screen without a title bar,
	 * and register() its background. False when the app did not validate: the screen must close.
	 */
	public boolean open(Activity activity, int flags)
	{
		if (valid)
		{
			if ((flags & 8) != 0)
			{
				activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			register(activity);
		}
		return valid;
	}
	
	/** A centred text in the default font, light with a dark shadow, readable on the backdrop. */
	public TextView createLabel(Context context, CharSequence text)
	{
		TextView v = new TextView(context);
		v.setText(text);
		v.setGravity(Gravity.CENTER);
		v.setTextColor(Color.WHITE);
		v.setShadowLayer(3, 1, 1, Color.BLACK);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, GraphicsManager.baseSize / 20f);
		v.setTypeface(defaultFont.typeface);
		int p = GraphicsManager.baseSize / 24;
		v.setPadding(p, p, p, p);
		return v;
	}
}
