package eu.bl.common.graphics;

import android.graphics.Bitmap;

/**
 * A window background: the bitmap unscaled with its top-left corner at x,y.
 */
public class PositionedDrawable extends OffsetBitmapDrawable
{
	public PositionedDrawable(Bitmap bitmap, int x, int y)
	{
		super(bitmap, x, y);
	}
}
