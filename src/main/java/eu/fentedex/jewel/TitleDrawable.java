/*
 * Draws the shared backdrop, centred vertically on the screen, with a title string split at its
 * last space into a main line and a second line. Each line is drawn twice: first stroked with a
 * shadow, then filled. start() begins a one-second fade-in, redrawing every 20 ms and telling the
 * listener once when it completes. Otherwise run() keeps reposting itself through the Handler,
 * waiting until a random hideAt 2–4 seconds ahead, then 90 ms, then setting a new hideAt. stop()
 * removes any pending post.
 */
package eu.fentedex.jewel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.Globals;
import eu.bl.common.graphics.Font;
import eu.bl.common.graphics.GraphicsManager;
import eu.bl.common.graphics.OffsetBitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Draws large title text over a bitmap and keeps redrawing itself while shown.
 */
public class TitleDrawable extends OffsetBitmapDrawable implements Runnable {
	/**
	 * Zero means no fade is running; getProgress resets it to 0 once more than one second has
	 * passed.
	 */
	long startTime;
	float textX, textY, subY;
	long hideAt;
	String mainText;
	String subText;
	Paint textPaint;
	Path textPath;
	float textSize;
	Handler handler;
	WeakReference<AnimationListener> listenerRef;
	boolean listenerNotified;
	
	public TitleDrawable() {
		super(((JewelApp)BaseApplication.instance).backdrop, 0, 0);
		
		Bitmap b=getBitmap();
		if (b != null) {
			// Centres the bitmap on the display height: for a height of 1920 and a bitmap 1600
			// tall, offsetY = 160.
			offsetY = (BaseApplication.instance.getResources().getDisplayMetrics().heightPixels-b.getHeight())/2;
		}
		
		startTime=0;
		handler=new Handler();
		textPaint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		Font f=BaseApplication.instance.textFont;
		textPaint.setTypeface(f.typeface);
		textSize=GraphicsManager.scale * 90;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		mainText=BaseApplication.instance.getResources().getString(R.string.wait_now_playing);
		int p = mainText.lastIndexOf(' ');
		
		// For "A B C", mainText becomes "A B" and subText becomes "C"; with no space, subText
		// stays null and only one line is drawn.
		if (p > -1)
		{
			subText=mainText.substring(p+1);
			mainText=mainText.substring(0, p);
		}
	}
	
	public void start()
	{
		startTime = SystemClock.uptimeMillis();
		listenerNotified = false;
		run();
	}

	@Override
	public void setBounds (int left, int top, int right, int bottom)
	{
		// The change test must run before super.setBounds, because getBounds returns the updated
		// rectangle afterwards.
		boolean hasChanged = false;
		
		Rect bounds = getBounds();
		hasChanged |= bounds.left != left;
		hasChanged |= bounds.top != top;
		hasChanged |= bounds.right != right;
		hasChanged |= bounds.bottom != bottom;
		
		super.setBounds(left, top, right, bottom);
		
		// The text position comes from the first bounds only; later bounds changes restart the
		// fade but do not move the text.
		if (textPath == null) {
			textPath=new Path();
			float y = (top+bottom)/2.f-GraphicsManager.scale * 550;
			float x = (left+right)/2.f;
			float r = GraphicsManager.baseSize * .8f;
			float sy = GraphicsManager.baseSize * 1.5f;
			textX = x;
			textY = y;
			// In any other case the path stays empty, and draw falls back to straight text at
			// textX, textY.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || ((JewelBoard)BaseApplication.instance.board).hardwareAccelerated) {
				textPath.addArc(new RectF(x-r, y, x+r, y+sy), 180.f, 180.f);
			}
			subY = y+1.5f*textSize;
		}

		restartIfStarted(hasChanged);
	}
	
	public void stop()
	{
		handler.removeCallbacks(this);
	}

	public void restartIfStarted(boolean hasChanged) {
		if (hasChanged && startTime != 0)
			start();
	}

	@Override
	public void run() {
		invalidateSelf();
		
		long s = SystemClock.uptimeMillis();
		// Alternates between states: a zero value picks a time 2–4 s ahead, and once that time has
		// passed it is cleared, so the next run picks a new one.
		if (hideAt == 0)
			hideAt = SystemClock.uptimeMillis() + 2000 + Globals.random.nextInt(2000);
		else if (hideAt < s)
			hideAt = 0;

		scheduleNext(s);
	}

	public void scheduleNext(long s) {
		handler.removeCallbacks(this);
		// While idle with hideAt set, the next run comes at hideAt; otherwise it comes 20 ms later
		// during a fade or 90 ms later when idle.
		handler.postAtTime(this, (startTime == 0 && hideAt != 0) ? hideAt : (startTime != 0 ? 20 : 90) + s);
	}

	private float getProgress()
	{
		long s = SystemClock.uptimeMillis();
		float progress = 1.f;
		if (startTime != 0)
			progress = (s-startTime) / 1000.f;
		
		// Fires once progress reaches 1; start() resets listenerNotified, so this happens at most
		// once per start.
		if (startTime != 0 && progress >= 1 && !listenerNotified && listenerRef != null && listenerRef.get() != null)
		{
			// Fires once progress reaches 1; reset in start(), so at most once per start.
			listenerNotified = true;
			listenerRef.get().onAnimationEnd();
		}
		
		// The clamp ends the fade: startTime returns to 0, so scheduleNext goes back to idle
		// timing.
		if (progress > 1) {
			startTime=0;
			progress=1;
		}
		
		return progress;
	}

	@Override
	public void draw(Canvas cvs) {
		
		float progress = getProgress();
		
		Paint paint=null;
		
		if (progress < 1) {
			paint=GraphicsManager.instance.alphaPaint;
			// Maps progress to alpha linearly: at 0.5 seconds, alpha is 127.
			paint.setAlpha((int)(progress * 255.f));
			// The backdrop and the title are drawn into a layer that is laid down with this alpha.
			cvs.saveLayer(null, paint);
		}
		
		super.draw(cvs);
		
		if (textPath != null)
		{
			// The stroke pass with a shadow comes first, then the shadow is cleared so the fill
			// pass on top is drawn without one.
			textPaint.setStrokeWidth(textSize * .15f);
			textPaint.setShadowLayer(textSize * .1f, textSize * .05f, textSize * .05f, 0xc0000000);
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setColor(0xff9e4504);
			if (!textPath.isEmpty()) {
				cvs.drawTextOnPath(mainText, textPath, 0, 0, textPaint);
			}
			else {
				cvs.drawText(mainText, textX, textY, textPaint);
			}
			if (subText != null) {
				cvs.drawText(subText, textX, subY, textPaint);
			}
			
			textPaint.setShadowLayer(0, 0, 0, 0);
			textPaint.setColor(0xffd18308);
			textPaint.setStyle(Paint.Style.FILL);
			if (!textPath.isEmpty()) {
				cvs.drawTextOnPath(mainText, textPath, 0, 0, textPaint);
			}
			else {
				cvs.drawText(mainText, textX, textY, textPaint);
			}
			if (subText != null) {
				cvs.drawText(subText, textX, subY, textPaint);
			}
		}
		
		if (paint != null) {
			// Pairs with saveLayer above; alpha is set back to 255 because alphaPaint is shared
			// through GraphicsManager.
			cvs.restore();
			paint.setAlpha(255);
		}
	}

}
