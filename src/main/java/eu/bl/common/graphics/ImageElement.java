package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A bitmap scaled by scale, its top-left corner or, when centred, its centre at x,y.
 */
public class ImageElement
{
	protected Bitmap bitmap;
	protected RectF rect;
	
	public ImageElement(Bitmap bitmap, float x, float y, float scale, boolean centred)
	{
		this.bitmap = bitmap;
		float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
		if (centred)
		{
			x -= w / 2;
			y -= h / 2;
		}
		rect = new RectF(x, y, x + w, y + h);
	}
	
	public void draw(Canvas canvas)
	{
		canvas.drawBitmap(bitmap, null, rect, GraphicsCache.instance.bitmapPaint);
	}
}
