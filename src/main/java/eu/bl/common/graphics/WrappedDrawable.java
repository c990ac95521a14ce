package eu.bl.common.graphics;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Draws and sizes like the wrapped drawable.
 */
public class WrappedDrawable extends DrawableWrapper
{
	public WrappedDrawable(Drawable drawable)
	{
		super(drawable);
	}
}
