/*
 * Vertical bar that fills a bitmap from the bottom up to a value. progress is the value shown,
 * animatedProgress the level drawn in full, and displayTarget the level a blink falls back to.
 * setProgress, setSmoothProgress and setMaxProgress change them, and advanceAnimation moves them
 * one step per frame using the JewelView's frameTime. onDraw then renders the result. A drop
 * either steps or slides down, while a rise set with type 1 flashes the new band.
 */
package eu.fentedex.jewel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import eu.bl.common.base.BaseApp;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.GraphicsManager;

public class JewelProgress extends View
{
	public boolean dirty;
	protected Paint paint;
	protected int maxProgress;
	protected int blinkDeadline;
	protected int progress;
	protected int displayTarget;
	protected int animatedProgress;
	public int incrementStep;
	public int decrementStep;
	protected boolean blinking;
	public int highTarget;
	public int lowTarget;
	protected Bitmap fillBitmap;
	protected int viewWidth;
	protected int viewHeight;
	protected float bitmapX;
	protected float bitmapY;

	public JewelProgress(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			JewelBoard board =
				(JewelBoard) BaseApp.instance.board;
			// Half the screen width left beside the board: a 1200-pixel screen and an 800-pixel
			// board give 200 pixels.
			viewWidth = (GraphicsManager.screenWidth - board.layoutW) / 2;
			viewHeight = board.layoutH;
			// The life bar gets no bitmap outside level type 5, and onDraw uses fillBitmap
			// unconditionally; JewelGameActivity makes that view visible only for type 5.
			if ((getId() != R.id.PROGRESS_LIFE) ||
				(GameRegistry.instance.levelType == 5))
			{
				fillBitmap = GraphicsManager.instance.loadBitmap((getId() ==
					R.id.RIGHT_PROGRESS) ? R.drawable.progress_right : R.drawable.progress_life,
				2, false);
				bitmapX = (viewWidth - fillBitmap.getWidth()) / 2.0f;
				bitmapY = (viewHeight - fillBitmap.getHeight()) / 2.0f;
			}
			paint = new Paint();
			maxProgress = 100;
			progress = 0;
			displayTarget = 0;
			animatedProgress = 0;
			blinking = false;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (isInEditMode())
		{
			setMeasuredDimension(MeasureSpec.getSize
				(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}
		else
		{
			setMeasuredDimension(viewWidth, viewHeight);
		}
	}
	
	public final void advanceAnimation(JewelView view)
	{
		if (decrementStep != 0)
		{
			// Steps toward lowTarget without passing it: with a step of 3, a value of 50 goes 47,
			// 44, 41, 40, and then the step is cleared.
			int p = (progress > lowTarget + decrementStep) ?
				progress - decrementStep : lowTarget;
			progress = p;
			displayTarget = p; animatedProgress = p;
			decrementStep = (progress > lowTarget) ? decrementStep : 0;
			dirty = true;
		}
		if (incrementStep != 0)
		{
			int p = (progress < highTarget - incrementStep) ?
				progress + incrementStep : highTarget;
			progress = p;
			displayTarget = p; animatedProgress = p;
			incrementStep = (progress < highTarget) ? incrementStep : 0;
			dirty = true;
		}
		if (animatedProgress > progress)
		{
			// A drop slides the drawn level down by a fiftieth of the maximum per frame, 2 for a
			// maximum of 100, so 60 down to 40 takes ten frames.
			int increment = maxProgress / 50;
			if ((animatedProgress -= increment) <= progress)
			{
				animatedProgress = displayTarget = progress;
			}
			dirty = true;
		}
		else if (animatedProgress != progress)
		{
			// Blink the changed part over a 60 frame cycle
			int now = view.frameTime;
			// index rises from 0 to 30 and falls back, so alpha swings between 0 and 255; frame 45
			// gives index 15 and alpha 127.
			int index = now % 60;
			if (index > 30)
			{
				index = 60 - index;
			}
			paint.setAlpha(index * 255 / 30);
			if (index >= 29)
			{
				animatedProgress = displayTarget;
			}
			// The blink ends 30 frames after the deadline at the latest. It ends sooner, at a
			// peak, once the deadline has passed or startBlink has been called.
			if (((blinkDeadline + 30) < now) ||
				((index >= 29) &&
				 ((blinkDeadline < now) || blinking)))
			{
				animatedProgress = displayTarget = progress;
				blinking = false;
			}
			dirty = false;
			invalidate();
			return;
		}
		if (dirty)
		{
			invalidate();
		}
		dirty = false; blinking = false;
	}
	
	public final void startBlink()
	{
		blinking = true;
	}
	
	public final void setProgress
		(JewelView view, int newProgress, int animationType)
	{
		dirty = true;
		// While a smooth step runs in the same direction, only its target moves; animation type 2
		// always falls through to an immediate set.
		if ((decrementStep > 0) && (newProgress < progress) &&
			(animationType != 2))
		{
			lowTarget = newProgress;
		}
		else if ((incrementStep > 0) && (newProgress > progress) &&
			(animationType != 2))
		{
			highTarget = newProgress;
		}
		else
		{
			decrementStep = 0; incrementStep = 0;
			if (newProgress > maxProgress)
			{
				newProgress = maxProgress;
			}
			// Type 2 jumps at once, while type 1 keeps the old value as displayTarget and sets a
			// blink deadline 150 frames ahead; the value is clamped only at the maximum.
			if (animationType == 2)
			{
				progress = newProgress;
				animatedProgress = displayTarget = newProgress;
				decrementStep = 0;
			}
			else
			{
				if (animationType == 1)
				{
					displayTarget = progress;
					blinkDeadline = view.frameTime + 150;
				}
				progress = newProgress;
			}
		}
	}
	
	public final void setSmoothProgress(int newProgress)
	{
		animatedProgress = displayTarget = progress;
		decrementStep = incrementStep =
			maxProgress * 2 / 60;
		if (newProgress >= progress)
		{
			highTarget = newProgress;
			decrementStep = 0;
		}
		else
		{
			lowTarget = newProgress;
			incrementStep = 0;
		}
	}
	
	public final void setMaxProgress(int newMax)
	{
		// Rescales proportionally, rounding half up: 30 out of 100 becomes (30 * 200 + 50) / 100 =
		// 60 out of 200.
		int p = (progress * newMax + maxProgress / 2) / maxProgress;
		progress = p;
		displayTarget = p; animatedProgress = p;
		maxProgress = newMax;
		decrementStep = 0; incrementStep = 0;
		dirty = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (isInEditMode())
		{
			super.onDraw(canvas);
		}
		else
		{
			float fullHeight = fillBitmap.getHeight();
			float bottom = bitmapY + fullHeight;
			// With a 400-pixel bitmap and a maximum of 100, scale is 4, so a level of 25 clips 100
			// pixels above the bottom.
			float scale = fullHeight / maxProgress;
			float high = bottom - animatedProgress * scale;
			float low = bottom - scale * progress;
			
			// Progress animation
			if (animatedProgress != 0)
			{
				canvas.save();
				canvas.clipRect(0, high, viewWidth, viewHeight);
				canvas.drawBitmap(fillBitmap, bitmapX, bitmapY, null);
				canvas.restore();
			}
			// Only during a blinking rise is the band between the drawn and the real level
			// painted, using the blink alpha.
			if (animatedProgress < progress)
			{
				canvas.save();
				canvas.clipRect(0, low, viewWidth, high);
				canvas.drawBitmap(fillBitmap, bitmapX, bitmapY, paint);
				canvas.restore();
			}
			super.onDraw(canvas);
		}
	}
}
