package eu.bl.common.graphics;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

/**
 * Parts of an image, kept by char in the order first put: each a bitmap, or else the char's glyph
 * in a font.
 */
public class Template
{
	protected LinkedHashMap<Character, Font> fonts = new LinkedHashMap<Character, Font>();
	protected LinkedHashMap<Character, Bitmap> bitmaps = new LinkedHashMap<Character, Bitmap>();
	
	public void put(char c, Font font, Bitmap bitmap)
	{
		fonts.put(c, font);
		bitmaps.put(c, bitmap);
	}
}
