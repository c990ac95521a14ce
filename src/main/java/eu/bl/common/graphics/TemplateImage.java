/*
 * Draws every part of a Template at the same point x,y, in the order the chars were first put,
 * each scaled to width: a part with a bitmap is stretched to that width with its aspect ratio
 * kept, otherwise the char's glyph is drawn from its font at a size relative to width.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws each part of a template at x,y scaled to width.
 */
public class TemplateImage
{
	protected Template template;
	protected float x, y, width;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	public TemplateImage(Template template, float x, float y, float width)
	{
		this.template = template;
		this.x = x;
		this.y = y;
		this.width = width;
	}
	
	public void draw(Canvas canvas)
	{
		for (Character c : template.fonts.keySet())
		{
			Bitmap b = template.bitmaps.get(c);
			if (b != null)
			{
				// The rect keeps the bitmap's ratio: width 100 on a 50x25 bitmap gives a 100x50
				// rect.
				canvas.drawBitmap(b, null, new RectF(x, y, x + width, y + width * b.getHeight() / b.getWidth()), paint);
			}
			else
			{
				Font f = template.fonts.get(c);
				paint.setTypeface(f.typeface);
				paint.setTextSize(width * f.size);
				// The baseline lies one text size below y, so the glyph hangs down from the top
				// edge.
				canvas.drawText(c.toString(), x, y + width * f.size, paint);
			}
		}
	}
}
