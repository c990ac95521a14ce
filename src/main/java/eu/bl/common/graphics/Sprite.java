package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Frames of width x height packed left to right in one bitmap, frame i at x = i * frameWidth.
 */
public abstract class Sprite
{
	public int width, height, frameWidth;
	protected Bitmap bitmap;
	private final Rect src = new Rect(), dst = new Rect();
	
	/** Scales the strip so that all frames together are width design pixels at scale mode. */
	public abstract void configure(int mode, int width);
	
	/** Loads and scales the frames now; does nothing when already done. */
	public abstract void prepare();
	
	/** Draws the frame with its top-left corner at x,y; paint may be null. */
	public void draw(Canvas canvas, int x, int y, int frame, Paint paint)
	{
		prepare();
		int s = frame * frameWidth;
		src.set(s, 0, s + width, height);
		dst.set(x, y, x + width, y + height);
		canvas.drawBitmap(bitmap, src, dst, paint);
	}
	
	/** Draws the frame flipped horizontally with its top-right corner at x,y. */
	public void drawMirrored(Canvas canvas, int x, int y, int frame, Paint paint)
	{
		canvas.save();
		canvas.scale(-1, 1, x, 0);
		draw(canvas, x, y, frame, paint);
		canvas.restore();
	}
}
