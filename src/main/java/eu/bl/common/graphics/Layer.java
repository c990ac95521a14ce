package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;

/**
 * One part of a composed background: a bitmap at x,y placed by anchor ("r": x is the right edge,
 * "b": y is the bottom edge) and tinted by colour (0xffffff: untinted), or a nine-patch filling
 * bounds. Lower z is drawn first.
 */
public class Layer
{
	public Bitmap bitmap;
	public int x, y;
	public NinePatch ninePatch;
	public Rect bounds;
	public String anchor;
	public int colour = 0xffffff;
	public int z;
}
