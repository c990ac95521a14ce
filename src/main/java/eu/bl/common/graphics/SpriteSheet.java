package eu.bl.common.graphics;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A set of sprites read from two arrays: drawables (one strip each) and their frame counts. A strip
 * holds its frames in one row, Tiled style: margin px of border around the strip and spacing px
 * between frames. Each element is itself a SpriteSheet that loads its strip on prepare().
 */
public class SpriteSheet extends Sprite
{
	public SpriteSheet[] sprites;
	/** Border around the strip, scaled once prepared. */
	public int margin;
	
	protected int resId, count, spacing, stripWidth;
	protected float factor;
	protected boolean filter;
	
	public SpriteSheet(int imagesArrayId, int framesArrayId, int margin, int spacing)
	{
		Resources r = GraphicsManager.instance.res;
		TypedArray a = r.obtainTypedArray(imagesArrayId);
		int[] n = r.getIntArray(framesArrayId);
		sprites = new SpriteSheet[a.length()];
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i] = new SpriteSheet(a.getResourceId(i, 0), n[i], margin, spacing, GraphicsManager.scale);
		}
		a.recycle();
	}
	
	private SpriteSheet(int resId, int count, int margin, int spacing, float factor)
	{
		this.resId = resId;
		this.count = count;
		this.margin = margin;
		this.spacing = spacing;
		this.factor = factor;
	}
	
	/** Same geometry as the sheet, with its own blank mutable bitmap. */
	public SpriteSheet(SpriteSheet sheet)
	{
		sheet.prepare();
		width = sheet.width;
		height = sheet.height;
		frameWidth = sheet.frameWidth;
		margin = sheet.margin;
		bitmap = Bitmap.createBitmap(sheet.bitmap.getWidth(), sheet.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	}
	
	@Override
	public void configure(int mode, int width)
	{
		stripWidth = GraphicsManager.scaleSize(width, mode);
	}
	
	@Override
	public void prepare()
	{
		if (bitmap != null)
		{
			return;
		}
		Bitmap src = GraphicsManager.instance.loadBitmap(resId, 0, false);
		int w = (src.getWidth() - 2 * margin - (count - 1) * spacing) / count;
		int h = src.getHeight() - 2 * margin;
		float f = stripWidth > 0 ? stripWidth / (float) (count * w) : factor;
		width = frameWidth = Math.max(1, Math.round(w * f));
		height = Math.max(1, Math.round(h * f));
		Bitmap b = Bitmap.createBitmap(count * width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		for (int i = 0; i < count; i++)
		{
			int x = margin + i * (w + spacing);
			c.drawBitmap(src, new Rect(x, margin, x + w, margin + h), new Rect(i * width, 0, (i + 1) * width, height),
				filter ? GraphicsCache.instance.bitmapPaint : null);
		}
		src.recycle();
		margin = Math.round(margin * f);
		bitmap = b;
	}
	
	/** Prepares every sprite not yet prepared; an aliased sprite loads once. */
	public void build()
	{
		for (SpriteSheet s : sprites)
		{
			s.prepare();
		}
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	public void drawFrame(Canvas canvas, int x, int y, int frame)
	{
		draw(canvas, x, y, frame, null);
	}
}
