package eu.bl.common.graphics;

import android.graphics.Canvas;

/**
 * count frames of a sprite sheet from frame on, side by side from x,y, scaled by scale.
 */
public class SpriteElement
{
	protected SpriteSheet sheet;
	protected float x, y, scale;
	protected int frame, count;
	
	public SpriteElement(SpriteSheet sheet, float x, float y, float scale, int frame, int count)
	{
		this.sheet = sheet;
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.frame = frame;
		this.count = count;
	}
	
	public void draw(Canvas canvas)
	{
		canvas.save();
		canvas.translate(x, y);
		canvas.scale(scale, scale);
		for (int i = 0; i < count; i++)
		{
			sheet.draw(canvas, i * sheet.width, 0, frame + i, GraphicsCache.instance.bitmapPaint);
		}
		canvas.restore();
	}
}
