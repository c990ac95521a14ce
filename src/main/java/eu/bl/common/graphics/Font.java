package eu.bl.common.graphics;

import android.graphics.Typeface;

import eu.bl.common.base.BaseApplication;

/**
 * A typeface from the app's assets; size scales the text drawn with it.
 */
public class Font
{
	public Typeface typeface;
	public float size;
	
	public Font(String assetPath, float size)
	{
		typeface = Typeface.createFromAsset(BaseApplication.instance.getAssets(), assetPath);
		this.size = size;
	}
}
