package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * One line of text in the box [left, right] x [top, top + height], aligned by align, its size the
 * box height times the font size; z is the outline width relative to the height.
 */
public class TextLabel
{
	public String text;
	protected Font font;
	protected Paint.Align align;
	protected float left, right, top, height, z;
	protected int flags, fillColour = -1, outlineColour;
	protected Shader shader;
	/** Shadow radius in pixels, set by Panel.setup. */
	protected float shadow;
	protected Paint paint = new Paint();
	
	public TextLabel(Font font, Paint.Align align, String text, float left, float right, float top, float height, float z)
	{
		this.font = font;
		this.align = align;
		this.text = text;
		this.left = left;
		this.right = right;
		this.top = top;
		this.height = height;
		this.z = z;
	}
	
	/** flags are extra Paint flags; outlineColour 0 draws no outline; shader, if any, fills the text. */
	public void setStyle(int flags, int fillColour, int outlineColour, Shader shader)
	{
		this.flags = flags;
		this.fillColour = fillColour;
		this.outlineColour = outlineColour;
		this.shader = shader;
	}
	
	public void copyStyle(TextLabel label)
	{
		setStyle(label.flags, label.fillColour, label.outlineColour, label.shader);
	}
	
	public void draw(Canvas canvas)
	{
		Paint p = paint;
		p.setFlags(Paint.ANTI_ALIAS_FLAG | flags);
		p.setTypeface(font.typeface);
		p.setTextSize(height * font.size);
		p.setTextAlign(align);
		float x = align == Paint.Align.LEFT ? left : align == Paint.Align.RIGHT ? right : (left + right) / 2;
		float y = top + height;
		if (shadow > 0)
		{
			p.setShadowLayer(shadow, 0, 0, 0xc0000000);
		}
		if (outlineColour != 0)
		{
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(z * height);
			p.setShader(null);
			p.setColor(outlineColour);
			canvas.drawText(text, x, y, p);
			p.clearShadowLayer();
		}
		p.setStyle(Paint.Style.FILL);
		p.setShader(shader);
		p.setColor(fillColour);
		canvas.drawText(text, x, y, p);
		p.clearShadowLayer();
	}
}
