/*
 * Draws its bitmap at its own pixel size, never stretched to the bounds, offset from the bounds'
 * top-left corner. Alpha and colour filters go to its own filtering paint. Without a bitmap,
 * nothing is drawn and the intrinsic size is -1.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap unscaled at the bounds origin plus an offset.
 */
public class OffsetBitmapDrawable extends Drawable
{
	protected Bitmap bitmap;
	protected int offsetX, offsetY;
	protected Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	public OffsetBitmapDrawable(Bitmap bitmap, int offsetX, int offsetY)
	{
		this.bitmap = bitmap;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		if (bitmap != null)
		{
			Rect b = getBounds();
			// Bounds at 10,20 with offset 5,-3 put the bitmap's top-left corner at 15,17.
			canvas.drawBitmap(bitmap, b.left + offsetX, b.top + offsetY, paint);
		}
	}
	
	@Override
	public int getIntrinsicWidth()
	{
		return bitmap == null ? -1 : bitmap.getWidth();
	}
	
	@Override
	public int getIntrinsicHeight()
	{
		return bitmap == null ? -1 : bitmap.getHeight();
	}
	
	/** Opaque only when an opaque bitmap covers the whole bounds at full alpha. */
	@Override
	public int getOpacity()
	{
		Rect b = getBounds();
		// Any uncovered strip makes it translucent. A 100 px wide bitmap at offset -10 covers 90
		// px, so bounds 95 px wide report TRANSLUCENT.
		return bitmap == null || bitmap.hasAlpha() || paint.getAlpha() < 255 || paint.getColorFilter() != null
			|| offsetX > 0 || offsetY > 0 || bitmap.getWidth() + offsetX < b.width()
			|| bitmap.getHeight() + offsetY < b.height() ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
	}
	
	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
		// Asks the attached view to redraw with the changed paint.
		invalidateSelf();
	}
	
	@Override
	public void setColorFilter(ColorFilter filter)
	{
		paint.setColorFilter(filter);
		invalidateSelf();
	}
}
