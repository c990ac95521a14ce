package eu.bl.common.graphics;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * A card drawn over the board in board coordinates: a dark wash, the background, labels, icons,
 * texts and the timer; null parts are skipped.
 */
public class Panel
{
	public TemplateImage background;
	public ArrayList<TextLabel> labels = new ArrayList<TextLabel>();
	public SpriteElement firstIcon, secondIcon, thirdIcon;
	public TextLabel firstText, secondText;
	public ImageElement timer;
	protected int shade;
	
	/** shade is the alpha of the wash; shadow the text shadow radius in design pixels. */
	public void setup(int shade, int shadow)
	{
		this.shade = shade;
		ArrayList<TextLabel> all = new ArrayList<TextLabel>(labels);
		all.add(firstText);
		all.add(secondText);
		for (TextLabel l : all)
		{
			if (l != null)
			{
				l.shadow = shadow * GraphicsManager.scale;
			}
		}
	}
	
	public void draw(Canvas canvas)
	{
		canvas.drawColor(shade << 24);
		if (background != null)
		{
			background.draw(canvas);
		}
		for (TextLabel l : labels)
		{
			l.draw(canvas);
		}
		for (SpriteElement e : new SpriteElement[] { firstIcon, secondIcon, thirdIcon })
		{
			if (e != null)
			{
				e.draw(canvas);
			}
		}
		for (TextLabel l : new TextLabel[] { firstText, secondText })
		{
			if (l != null)
			{
				l.draw(canvas);
			}
		}
		if (timer != null)
		{
			timer.draw(canvas);
		}
	}
}
