package eu.fentedex.jewel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import eu.bl.common.base.BaseApp;
import eu.bl.common.base.Globals;
import eu.bl.common.base.SoundManager;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.GraphicsCache;
import eu.bl.common.graphics.GraphicsManager;
import eu.bl.common.graphics.Panel;
import eu.bl.common.social.Leaderboard;
import eu.bl.common.social.SocialManager;

/**
 * The 8x8 board of the current level: draws the jewels on its frame clock, takes the player's
 * swaps and applies the rules. Index = row * 8 + col.
 */
public class JewelView extends View implements Runnable
{
	// Frame counter that drives every animation; it starts at 1 so start times are positive
	public int frameTime;
	protected JewelBoard board;
	protected LevelState level;
	protected MoveState move;
	protected Jewel[] jewels;
	protected Bitmap buffer;
	protected Canvas bufferCanvas;
	protected Rect dirty;
	protected Paint textPaint;
	protected BitmapDrawable backdrop;
	protected JewelProgress rightBar, lifeBar;
	// The card shown over the board: frontFace until the first touch, backFace once the game ends
	protected Panel face;
	protected boolean fullRedraw, busy, checking;
	protected int chain, hint, downX, downY, downIndex;
	
	public JewelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		board = (JewelBoard) BaseApp.instance.board;
		level = (LevelState) GameRegistry.instance.currentLevel;
		move = new MoveState();
		buffer = Bitmap.createBitmap(board.layoutW, board.layoutH, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);
		dirty = new Rect();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xff412615);
		frameTime = 1;
		hint = downIndex = -1;
		if ((level.cells == null) || level.over)
		{
			newGame();
		}
		else
		{
			// The saved game goes on, each jewel on this view's clock
			createJewels();
			for (int i = 0; i < 64; i++)
			{
				jewels[i].readState(level.states, i);
				jewels[i].reset(level.cells[i], frameTime);
			}
			checking = true;
		}
	}
	
	protected void createJewels()
	{
		jewels = new Jewel[64];
		for (int i = 0; i < 64; i++)
		{
			jewels[i] = new Jewel(i % 8, i / 8, board, move);
		}
		level.jewels = jewels;
		fullRedraw = true;
	}
	
	protected void newGame()
	{
		level.levelNumber = 1;
		level.score = level.removed = level.progress = 0;
		level.life = 100;
		level.over = false;
		level.cells = new int[64];
		do
		{
			for (int i = 0; i < 64; i++)
			{
				// No colour that completes a line with the two cells to the left or above
				do
				{
					level.cells[i] = Globals.random.nextInt(colours());
				}
				while (((i % 8 >= 2) && same(i, i - 1) && same(i, i - 2)) ||
					((i >= 16) && same(i, i - 8) && same(i, i - 16)));
			}
		}
		while (findMove() < 0);
		createJewels();
		for (int i = 0; i < 64; i++)
		{
			jewels[i].place(level.cells[i]);
		}
		board.frontFace.labels.get(2).text = String.valueOf(leaderboard().best());
		face = board.frontFace;
	}
	
	// Level 1 has seven colours, and each level one more up to all nine
	protected int colours()
	{
		return Math.min(9, 6 + level.levelNumber);
	}
	
	// Jewels to remove to fill the right bar
	protected int goal()
	{
		return 20 + 10 * level.levelNumber;
	}
	
	protected Leaderboard leaderboard()
	{
		return SocialManager.instance.leaderboards[(level.getLevelType() == 5) ? 1 : 0];
	}
	
	protected JewelGameActivity game()
	{
		return (JewelGameActivity) getContext();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		rightBar = getRootView().findViewById(R.id.RIGHT_PROGRESS);
		lifeBar = getRootView().findViewById(R.id.PROGRESS_LIFE);
		resetBars();
	}
	
	protected void resetBars()
	{
		rightBar.setMaxProgress(goal());
		rightBar.setProgress(this, level.progress, 2);
		lifeBar.setProgress(this, level.life, 2);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(board.layoutW, board.layoutH);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The composed background (backdrop, shadow and frames around the board) is the window's
		int[] at = new int[2];
		getLocationInWindow(at);
		View root = getRootView();
		board.updateLayers(at[0], at[1], 0, 0, root.getWidth(), root.getHeight());
		if (backdrop == null)
		{
			backdrop = new BitmapDrawable(getResources(), GraphicsManager.instance.screenBitmap);
			((Activity) getContext()).getWindow().setBackgroundDrawable(backdrop);
		}
		root.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(buffer, 0, 0, null);
	}
	
	public void pauseGame()
	{
		for (Jewel j : jewels)
		{
			j.paused = true;
		}
		removeCallbacks(this);
	}
	
	public void resumeGame()
	{
		for (Jewel j : jewels)
		{
			j.paused = false;
		}
		removeCallbacks(this);
		post(this);
		if (face == null)
		{
			game().playMusic();
		}
	}
	
	/**
	 * One frame: drains the life bar, draws what changed and, once the jewels have settled, goes
	 * on with the cascade or ends the game when no swap is left.
	 */
	@Override
	public void run()
	{
		frameTime++;
		boolean race = level.getLevelType() == 5;
		// The life bar loses a point every 12 frames at level 1, a frame less each level
		if (race && (face == null) && (frameTime % Math.max(3, 13 - level.levelNumber) == 0))
		{
			setLife(level.life - 1, 0);
		}
		busy = render();
		if (checking && !busy)
		{
			chain++;
			if (!removeMatches(-1, -1))
			{
				checking = false;
				if (!level.over && (findMove() < 0))
				{
					gameOver(9);
				}
			}
		}
		rightBar.advanceAnimation(this);
		if (race)
		{
			lifeBar.advanceAnimation(this);
		}
		postDelayed(this, 33);
	}
	
	/**
	 * Redraws the part of the board that changed; true while a removal or fall runs.
	 */
	protected boolean render()
	{
		Rect r = dirty;
		r.setEmpty();
		boolean animating = false;
		for (Jewel j : jewels)
		{
			animating |= j.addDirtyRect(r, frameTime);
		}
		if (animating || fullRedraw)
		{
			r.set(0, 0, board.layoutW, board.layoutH);
			fullRedraw = false;
		}
		if (!r.isEmpty())
		{
			Canvas c = bufferCanvas;
			c.save();
			c.clipRect(r);
			for (Jewel j : jewels)
			{
				c.drawBitmap(board.mBackground, j.originX, j.originY, GraphicsCache.instance.bitmapPaint);
			}
			for (Jewel j : jewels)
			{
				j.drawMain(c, frameTime);
			}
			boolean explosions = false;
			for (Jewel j : jewels)
			{
				explosions |= j.drawEffects(c, frameTime, 0);
			}
			for (int i = 0; explosions && (i < 64); i++)
			{
				jewels[i].drawEffects(c, frameTime, 1);
			}
			if (face != null)
			{
				drawFace(c);
			}
			c.restore();
			invalidate();
		}
		return animating;
	}
	
	protected void drawFace(Canvas c)
	{
		face.draw(c);
		if (face == board.frontFace)
		{
			float u = board.unitW, x = board.layoutW / 2;
			textPaint.setTypeface(BaseApp.instance.titleFont.typeface);
			textPaint.setTextSize(u * .8f);
			c.drawText(board.m_title, x, u, textPaint);
			textPaint.setTypeface(BaseApp.instance.textFont.typeface);
			textPaint.setTextSize(u * .35f);
			for (int i = 0; i < 3; i++)
			{
				c.drawText(board.m_subtitle_rules[i], x, u * (5.6f + .7f * i), textPaint);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		int x = (int) e.getX(), y = (int) e.getY();
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
		{
			downIndex = -1;
			if (face != null)
			{
				// The first touch puts the title card away and starts the game
				if (!level.over)
				{
					face = null;
					fullRedraw = true;
					game().messages.play(1);
					game().playMusic();
				}
			}
			else if (!busy && !checking && (x < board.layoutW) && (y < board.layoutH))
			{
				downX = x;
				downY = y;
				downIndex = (y / board.unitH) * 8 + x / board.unitW;
			}
		}
		else if (downIndex >= 0)
		{
			move.drag(downIndex, x - downX, y - downY, board.unitW);
			if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
			{
				// Released past half a cell it swaps; released where it went down it is a tap
				int from = downIndex, to = move.swapIndex;
				boolean far = Math.abs(move.dragOffset) > board.unitW / 2;
				move.clear();
				downIndex = -1;
				fullRedraw = true;
				if (action == MotionEvent.ACTION_CANCEL)
				{
					return true;
				}
				if (far)
				{
					trySwap(from, to);
				}
				else if ((Math.abs(x - downX) < board.unitW / 2) && (Math.abs(y - downY) < board.unitH / 2))
				{
					tap(from);
				}
			}
		}
		return true;
	}
	
	// A tap selects a jewel; a tap on a neighbour of the selected one swaps them
	protected void tap(int i)
	{
		int s = move.selectedIndex;
		move.selectedIndex = -1;
		if (adjacent(s, i))
		{
			trySwap(s, i);
		}
		else if (s != i)
		{
			move.selectedIndex = i;
		}
	}
	
	protected static boolean adjacent(int a, int b)
	{
		return (a >= 0) && (b >= 0) && (((a / 8 == b / 8) && (Math.abs(a - b) == 1)) || (Math.abs(a - b) == 8));
	}
	
	protected boolean same(int i, int j)
	{
		return (level.cells[i] & 0xF) == (level.cells[j] & 0xF);
	}
	
	// Length of the line of i's colour through i, along step 1 (its row) or 8 (its column)
	protected int run(int i, int step)
	{
		int n = 1;
		for (int j = i - step; (j >= 0) && ((step == 8) || (j / 8 == i / 8)) && same(i, j); j -= step)
		{
			n++;
		}
		for (int j = i + step; (j < 64) && ((step == 8) || (j / 8 == i / 8)) && same(i, j); j += step)
		{
			n++;
		}
		return n;
	}
	
	protected boolean lineAt(int i)
	{
		return (run(i, 1) >= 3) || (run(i, 8) >= 3);
	}
	
	// True when swapping the neighbours a and b lines up three or more
	protected boolean makesLine(int a, int b)
	{
		int[] c = level.cells;
		int t = c[a];
		c[a] = c[b];
		c[b] = t;
		boolean line = lineAt(a) || lineAt(b);
		c[b] = c[a];
		c[a] = t;
		return line;
	}
	
	// A cell whose swap with its right or lower neighbour makes a line, or -1
	protected int findMove()
	{
		for (int i = 0; i < 64; i++)
		{
			for (int j = i + 1; j <= i + 8; j += 7)
			{
				if ((j < 64) && adjacent(i, j) && makesLine(i, j))
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	protected void trySwap(int a, int b)
	{
		if (!adjacent(a, b))
		{
			return;
		}
		if (!makesLine(a, b))
		{
			// No line: the jewels go back
			SoundManager.play(-11);
			return;
		}
		int[] cells = level.cells;
		int t = cells[a];
		cells[a] = cells[b];
		cells[b] = t;
		if (hint >= 0)
		{
			jewels[hint].setHighlighted(false);
			hint = -1;
		}
		jewels[a].place(cells[a]);
		jewels[b].place(cells[b]);
		SoundManager.play(20);
		chain = 1;
		removeMatches(a, b);
		checking = true;
	}
	
	/**
	 * Removes every line of three or more and lets the jewels above fall into the gaps, new ones
	 * entering from the top. A line of four leaves a 0x40 jewel, a line of five a 0x100 one and
	 * two crossing lines a 0x80 one, at the swapped cell a or b when it is in the line (a, b = -1
	 * in a cascade). False when there is no line.
	 */
	protected boolean removeMatches(int a, int b)
	{
		int[] cells = level.cells;
		int[] mark = new int[64];
		int[] make = new int[64];
		for (int step = 1; step <= 8; step += 7)
		{
			for (int i = 0; i < 64; i++)
			{
				int prev = i - step;
				if ((prev >= 0) && ((step == 8) || (prev / 8 == i / 8)) && same(i, prev))
				{
					continue;
				}
				int len = run(i, step);
				if (len >= 3)
				{
					int pivot = i + len / 2 * step;
					for (int k = 0, c = i; k < len; k++, c += step)
					{
						mark[c] |= step;
						if ((c == a) || (c == b))
						{
							pivot = c;
						}
					}
					if (len >= 4)
					{
						make[pivot] = Math.max(make[pivot], (len >= 5) ? 0x100 : 0x40);
					}
				}
			}
		}
		boolean[] hit = new boolean[64];
		int count = 0;
		for (int i = 0; i < 64; i++)
		{
			make[i] = (mark[i] == 9) ? Math.max(make[i], 0x80) : make[i];
			if (make[i] != 0)
			{
				// The jewel that made the line stays as the special it earned
				cells[i] = (cells[i] & 0xF) | make[i];
				jewels[i].place(cells[i]);
				SoundManager.play(21);
			}
		}
		for (int i = 0; i < 64; i++)
		{
			count += (mark[i] != 0) ? hit(hit, make, i) : 0;
		}
		if (count == 0)
		{
			return false;
		}
		level.score += count * 10 * chain;
		level.removed += count;
		SoundManager.play(game().scoreMode);
		if (chain > 1)
		{
			SoundManager.play(23);
			game().messages.play((chain == 2) ? 3 : 4);
		}
		for (int i = 0; i < 64; i++)
		{
			if (hit[i])
			{
				jewels[i].startMatch(frameTime);
			}
		}
		for (int col = 0; col < 8; col++)
		{
			int row = 8;
			for (int src = 7; row > 0; src--)
			{
				if ((src >= 0) && hit[src * 8 + col])
				{
					continue;
				}
				int i = --row * 8 + col;
				if (row != src)
				{
					cells[i] = (src >= 0) ? cells[src * 8 + col] : Globals.random.nextInt(colours());
					jewels[i].startMove(frameTime, cells[i], row - src, (row > 0) ? jewels[i - 8] : null, src < 0);
				}
			}
		}
		addProgress(count);
		if (level.getLevelType() == 5)
		{
			setLife(level.life + 2 * count, 1);
		}
		return true;
	}
	
	/**
	 * Marks cell i removed with all that its special takes along: 0x40 its 3x3 block, 0x80 its row
	 * and column, 0x100 every jewel of its colour. Returns the number of cells marked.
	 */
	protected int hit(boolean[] hit, int[] make, int i)
	{
		if (hit[i] || (make[i] != 0))
		{
			return 0;
		}
		hit[i] = true;
		int n = 1, f = level.cells[i];
		if ((f & 0x1c0) != 0)
		{
			SoundManager.play(22);
		}
		for (int j = 0; j < 64; j++)
		{
			boolean near = (Math.abs(j / 8 - i / 8) <= 1) && (Math.abs(j % 8 - i % 8) <= 1);
			if ((((f & 0x40) != 0) && near) ||
				(((f & 0x80) != 0) && ((j / 8 == i / 8) || (j % 8 == i % 8))) ||
				(((f & 0x100) != 0) && same(i, j)))
			{
				n += hit(hit, make, j);
			}
		}
		return n;
	}
	
	protected void addProgress(int count)
	{
		level.progress += count;
		if (level.progress < goal())
		{
			rightBar.setProgress(this, level.progress, 1);
		}
		else
		{
			// Level up: the full bar drains for the next level's larger goal
			rightBar.setProgress(this, goal(), 2);
			level.levelNumber++;
			level.progress = 0;
			rightBar.setMaxProgress(goal());
			rightBar.setSmoothProgress(0);
			SoundManager.play(-1);
			game().messages.play(7);
			game().removeDialog(-1);
			game().showDialog(-1);
		}
	}
	
	protected void setLife(int life, int animationType)
	{
		level.life = Math.max(0, Math.min(100, life));
		lifeBar.setProgress(this, level.life, animationType);
		if ((level.life == 20) && (animationType == 0))
		{
			game().messages.play(10);
		}
		if ((level.life == 0) && !level.over)
		{
			gameOver(2);
		}
	}
	
	/**
	 * Ends the game: the score goes to the type's leaderboard and the board shows the result.
	 */
	protected void gameOver(int message)
	{
		level.over = true;
		leaderboard().submit(level.score);
		board.backFace.labels.get(2).text = String.valueOf(level.score);
		board.backFace.firstText.text = String.valueOf(level.levelNumber);
		board.backFace.secondText.text = String.valueOf(level.removed);
		face = board.backFace;
		fullRedraw = true;
		game().messages.play(message);
		game().pauseMusic();
	}
	
	public void restart()
	{
		move.clear();
		move.selectedIndex = hint = -1;
		checking = false;
		newGame();
		resetBars();
	}
	
	public void showHint()
	{
		int i = (face == null) && !checking ? findMove() : -1;
		if (i >= 0)
		{
			hint = i;
			jewels[i].setHighlighted(true);
			game().messages.play(8);
		}
	}
}
