/*
 * Robolectric tests for the jewel game screen, driving JewelGameActivity with synthetic touches,
 * menu items and advanced main-looper time. open builds the activity for a game type and caches
 * its JewelView, LevelState and cells array, so each helper after it works on that live board.
 * board starts the game with a tap, fills a fixed colour pattern and then sets chosen cells,
 * keeping view.jewels in step with cells. The tests then check scores, specials, level progress,
 * game end, saving and music against that state.
 */
package eu.fentedex.jewel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.bl.common.game.GameRegistry;
import eu.bl.common.game.GameState;
import eu.bl.common.graphics.GraphicsManager;
import eu.bl.common.social.Leaderboard;
import eu.bl.common.social.MessageDialog;
import eu.bl.common.social.SocialManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	ActivityController<JewelGameActivity> controller;
	JewelGameActivity act;
	JewelView view;
	LevelState level;
	/**
	 * Aliases level.cells as it was at open, so a restart that replaces the array leaves this
	 * field pointing at the old one.
	 */
	int[] cells;
	
	void open(int type)
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JewelGameActivity.class);
		// The int extra under "eu.bl.default" picks the game type, and setup takes the activity
		// through create and resume so the board view exists for findViewById.
		controller = Robolectric.buildActivity(JewelGameActivity.class, i.putExtra("eu.bl.default", type)).setup();
		act = controller.get();
		view = (JewelView) act.findViewById(R.id.BOARD);
		level = view.level;
		cells = level.cells;
	}
	
	void frames(int n)
	{
		// Each frame counts as 33 ms of main-looper time, so frames(300) advances 9.9 seconds and
		// runs every callback that falls due in it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * n));
	}
	
	void touch(int action, float cell, float row)
	{
		int u = view.board.unitW;
		// Touches land at the centre of a cell in view pixels: column 2 with unitW 60 gives x =
		// 2.5 * 60 = 150, and fractional cells let drag stop part of the way.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (cell + .5f) * u, (row + .5f) * u, 0));
	}
	
	// Taps or drags from (col, row) by dx, dy cells
	void drag(int col, int row, float dx, float dy)
	{
		touch(MotionEvent.ACTION_DOWN, col, row);
		touch(MotionEvent.ACTION_MOVE, col + dx, row + dy);
		touch(MotionEvent.ACTION_UP, col + dx, row + dy);
	}
	
	// A started game whose board has no line and two planned moves: 26 with 27 and 58 with 59
	void board(int type)
	{
		open(type);
		// The first tap starts the game, and the board is filled only after it.
		drag(0, 0, 0, 0);
		view.chain = 1;
		pattern();
		set(8, 24, 25, 27, 56, 57, 59);
	}
	
	// Colours that leave no swap making a line
	void pattern()
	{
		for (int i = 0; i < 64; i++)
		{
			// Colour is (row + 2 * column) mod 7: cell 26 (row 3, column 2) gets (3 + 4) % 7 = 0
			// and cell 27 gets 2, so row neighbours differ by 2 and column neighbours by 1.
			cells[i] = (i / 8 + 2 * (i % 8)) % 7;
		}
	}
	
	void set(int flags, int... at)
	{
		for (int i : at)
		{
			// The whole cell value is written, so 0x48 puts the 0x40 bit over the same low value 8
			// the rest of its line carries.
			cells[i] = flags;
		}
		for (int i = 0; i < 64; i++)
		{
			// place runs for all 64 cells, not only the set ones, so jewels also match cells after
			// a bare pattern call; assertSettled compares the two.
			view.jewels[i].place(cells[i]);
		}
	}
	
	void assertSettled()
	{
		for (int i = 0; i < 64; i++)
		{
			// Each cell must lie in no line, its low four bits must stay under 9, and its jewel
			// must show the same flags.
			assertTrue(!view.lineAt(i) && (cells[i] & 0xF) < 9);
			assertEquals(cells[i], view.jewels[i].flags);
		}
	}
	
	@Test
	public void levelMenuTypesOpenTheirGame()
	{
		open(5);
		assertEquals(5, GameState.current.mode);
		assertEquals(View.VISIBLE, act.findViewById(R.id.PROGRESS_LIFE).getVisibility());
		assertNotNull(view.board.gemSprite);
		assertSame(view.board.frontFace, view.face);
		// The timer frame stands two cells right of the board's left edge, wherever the board is
		JewelBoard b = view.board;
		Bitmap s = GraphicsManager.instance.screenBitmap;
		// Reads the pixel row just above the score frame and compares the timer frame's first and
		// last columns, both measured from posX.
		int y = b.posY - b.scoreFrameHeight - 1;
		assertEquals(s.getPixel(b.posX + b.timerFrameX, y), s.getPixel(b.posX + b.timerFrameX + b.timerFrameWidth - 1, y));
		open(3);
		assertEquals(-7, act.scoreMode);
		assertEquals(View.INVISIBLE, act.findViewById(R.id.PROGRESS_LIFE).getVisibility());
		open(-1);
		// open(-1) leaves levelType at 3, the type opened just before it.
		assertEquals(3, GameRegistry.instance.levelType);
		drag(0, 0, 0, 0);
		assertNull(view.face);
		int t = view.frameTime;
		frames(10);
		assertTrue(view.frameTime > t);
		// Each cell shows its jewel over the board background
		int u = view.board.unitW;
		// The centre pixel of cell 0 in the drawn buffer must differ from the background bitmap at
		// the same point.
		assertNotEquals(view.board.mBackground.getPixel(u / 2, u / 2), view.buffer.getPixel(u / 2, u / 2));
	}
	
	@Test
	public void dragPastHalfACellSwapsAndTheColumnsFall()
	{
		board(7);
		int above = cells[18];
		// A drag of 0.8 cells from column 2, row 3 swaps cells 26 and 27 and completes 24-25-26
		// for 30 points. Cell 26 at once holds the jewel from 18 above, and jewels[24] reads -1
		// until the fall has run; progress ends at 3.
		drag(2, 3, .8f, 0);
		assertEquals(30, level.score);
		assertEquals(above, cells[26]);
		assertEquals(-1, view.jewels[24].flags);
		frames(300);
		assertSettled();
		assertEquals(3, level.progress);
	}
	
	@Test
	public void swapThatMakesNoLineGoesBack()
	{
		board(7);
		int[] before = cells.clone();
		// Swapping cells 44 and 45 makes no line in the pattern, and the 0.3 drag stays under half
		// a cell, so cells and score are unchanged.
		drag(4, 5, .8f, 0);
		drag(2, 3, .3f, 0);
		assertArrayEquals(before, cells);
		assertEquals(0, level.score);
	}
	
	@Test
	public void tapSelectsAndATapOnANeighbourSwaps()
	{
		board(7);
		drag(3, 3, 0, 0);
		// The tap at column 3, row 3 selects 3 * 8 + 3 = 27, and tapping 26 beside it swaps the
		// pair, resets the selection to -1 and scores the line.
		assertEquals(27, view.move.selectedIndex);
		drag(2, 3, 0, 0);
		assertEquals(-1, view.move.selectedIndex);
		assertEquals(30, level.score);
	}
	
	@Test
	public void linesInRowsAndColumnsEarnSpecials()
	{
		board(7);
		// With no line on the board removeMatches returns false. Its second argument names the
		// moved cell, which for the line of four below is where the 0x40 jewel lands.
		assertFalse(view.removeMatches(-1, -1));
		// A line of four leaves a 0x40 jewel where the move was
		set(8, 26);
		assertTrue(view.removeMatches(-1, 25));
		assertEquals(0x48, cells[25]);
		assertEquals(30, level.score);
		// Five in a column: 0x100 in the middle, which falls to the bottom of the gap
		pattern();
		set(7, 4, 12, 20, 28, 36);
		assertTrue(view.removeMatches(-1, -1));
		// Column 4, rows 0 to 4 (cells 4 to 36) hold 7, and the 0x100 jewel made in their middle
		// is read at 36, the lowest cell of the cleared span.
		assertEquals(0x107, cells[36]);
		// Two crossing lines: 0x80 where they cross
		pattern();
		set(7, 42, 43, 44, 51, 59);
		assertTrue(view.removeMatches(-1, -1));
		// Row 5 (42-44) and column 3 (43, 51, 59) cross at 43, and the 0x87 jewel is read at 59.
		// Over the three removals the score reaches 30 + 40 + 40 = 110.
		assertEquals(0x87, cells[59]);
		assertEquals(30 + 40 + 40, level.score);
	}
	
	@Test
	public void specialsTakeTheirNeighboursAlong()
	{
		board(7);
		// 0x40: its 3x3 block
		set(8, 26);
		set(2, 27);
		set(0x48, 25);
		// set(2, 27) puts back cell 27's pattern colour, so the line is 24-26 with the 0x48 at 25;
		// its 0x40 bit adds the 3x3 block round 25 and lifts the score to 90.
		assertTrue(view.removeMatches(-1, -1));
		assertEquals(90, level.score);
		// 0x80: its row and column
		pattern();
		set(8, 32, 34);
		set(0x88, 33);
		// Cells 32-34 make the line, and the 0x88 at 33 adds its row and column for 150 more.
		assertTrue(view.removeMatches(-1, -1));
		assertEquals(90 + 150, level.score);
		// 0x100: every jewel of its colour
		pattern();
		set(8, 0, 2, 63);
		set(0x108, 1);
		// Cells 0-2 make the line, and cell 63 shares colour 8, so the 0x100 special takes it too,
		// for 40 more.
		assertTrue(view.removeMatches(-1, -1));
		assertEquals(90 + 150 + 40, level.score);
	}
	
	@Test
	public void fallingJewelsMakeACascade()
	{
		board(7);
		set(7, 17, 18, 26);
		// After the swap, cell 27 holds the 7 from 26, and clearing 24-26 drops 17 and 18 into 25
		// and 26. That makes a second line of 7s, which the next frames remove, so the score
		// reaches at least 90.
		drag(2, 3, .8f, 0);
		assertEquals(30, level.score);
		frames(60);
		assertTrue(level.score >= 90);
		frames(300);
		assertSettled();
	}
	
	@Test
	public void hintHighlightsAMoveUntilASwap()
	{
		board(7);
		act.onOptionsItemSelected(new RoboMenuItem(R.id.MENU_HINT));
		// The hinted cell gets highlight 1; a swap then resets hint to -1 and every jewel's
		// highlight to 0.
		assertEquals(1, view.jewels[view.hint].highlight);
		drag(2, 3, .8f, 0);
		assertEquals(-1, view.hint);
		for (Jewel j : view.jewels)
		{
			assertEquals(0, j.highlight);
		}
	}
	
	@Test
	public void restartStartsANewGameOfTheSameType()
	{
		board(5);
		level.score = 500;
		level.levelNumber = 3;
		level.life = 10;
		act.onOptionsItemSelected(new RoboMenuItem(R.id.MENU_RESTART));
		assertEquals(0, level.score);
		assertEquals(1, level.levelNumber);
		// Restart makes a new cells array along with zero score, level 1, the start face and reset
		// bars.
		assertNotSame(cells, level.cells);
		assertSame(view.board.frontFace, view.face);
		assertEquals(0, view.rightBar.progress);
		assertEquals(100, view.lifeBar.progress);
	}
	
	@Test
	public void aFullBarRaisesTheLevel()
	{
		board(5);
		// One point short of the goal, the three-jewel line fills the bar, raises the level to 2
		// and life from 50 to 56, and shows a dialog with the new number.
		level.progress = view.goal() - 1;
		level.life = 50;
		drag(2, 3, .8f, 0);
		assertEquals(2, level.levelNumber);
		assertEquals(56, level.life);
		assertEquals(act.getString(0x7f08004e, 2), dialogText());
		frames(60);
		assertEquals(level.progress, view.rightBar.progress);
		// After setProgress with 500 the bar reads goal(), not 500.
		view.rightBar.setProgress(view, 500, 2);
		assertEquals(view.goal(), view.rightBar.progress);
		// The next level-up shows its own number
		view.addProgress(view.goal());
		assertEquals(act.getString(0x7f08004e, 3), dialogText());
	}
	
	String dialogText()
	{
		MessageDialog d = (MessageDialog) ShadowDialog.getLatestDialog();
		return ((TextView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}
	
	@Test
	public void lifeRunningOutEndsARace()
	{
		board(5);
		level.life = 1;
		// With life at 1, 13 frames (429 ms) are enough to run it out in type 5 and end the game
		// on the back face.
		frames(13);
		assertTrue(level.over);
		assertSame(view.board.backFace, view.face);
	}
	
	@Test
	public void noSwapLeftEndsTheGameOnTheLeaderboard()
	{
		board(7);
		pattern();
		level.score = 1500;
		// pattern leaves no swap, and setting checking makes the next frames find that. The game
		// ends on backFace showing 1500, and the score goes to leaderboard 0.
		view.checking = true;
		frames(2);
		assertSame(view.board.backFace, view.face);
		assertEquals("1500", view.board.backFace.labels.get(2).text);
		assertEquals(1500, SocialManager.instance.leaderboards[0].best());
		// The level menu then starts a new game
		open(7);
		assertFalse(level.over);
		assertEquals("1500", view.board.frontFace.labels.get(2).text);
	}
	
	@Test
	public void leaderboardsKeepOnlyScoresInTheirRange()
	{
		Leaderboard b = SocialManager.instance.leaderboards[1];
		// Leaderboard 1 rejects 999 and 100001 but accepts 100000, so its upper bound is
		// inclusive.
		assertFalse(b.submit(999));
		assertFalse(b.submit(100001));
		assertTrue(b.submit(100000));
		assertEquals(100000, b.best());
	}
	
	@Test
	public void pausedGameIsSavedAndGoesOnWhenOpenedAgain()
	{
		board(7);
		drag(2, 3, .8f, 0);
		frames(300);
		int[] saved = cells.clone();
		int score = level.score;
		// Tearing the activity down saves the level: a new LevelState(7, 0) loads the same cells
		// and score, and open(-1) resumes that game without the start face.
		controller.pause().stop().destroy();
		LevelState copy = new LevelState(7, 0);
		copy.load();
		assertArrayEquals(saved, copy.cells);
		assertEquals(score, copy.score);
		open(-1);
		assertArrayEquals(saved, level.cells);
		assertNull(view.face);
		assertEquals(level.progress, view.rightBar.progress);
	}
	
	@Test
	public void musicLoopsWhileTheGameIsPlayedWithMusicOn()
	{
		// Registers a 100 ms entry with no preparation delay for this resource, so Robolectric's
		// MediaPlayer shadow can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://eu.fentedex.jewel/" + 0x7f05000d),
			new ShadowMediaPlayer.MediaInfo(100, 0));
		open(7);
		assertFalse(act.music.isPlaying());
		// Music starts only with the first tap, not on open, and it stops on pause.
		drag(0, 0, 0, 0);
		assertTrue(act.music.isPlaying() && act.music.isLooping());
		controller.pause();
		assertFalse(act.music.isPlaying());
		// commit writes synchronously, so the next open reads music as off and the tap starts
		// nothing.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("sound_music", false).commit();
		open(7);
		drag(0, 0, 0, 0);
		assertFalse(act.music.isPlaying());
	}
}
