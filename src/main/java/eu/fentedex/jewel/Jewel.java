/*
 * Models one cell of an 8-column jewel board and paints it on a Canvas. Each cell keeps a kind,
 * flag bits, a small wobble in offsetX/offsetY and its own clock, and can run a timed removal or
 * fall animation. The board's cells share one MoveState. drawMain and drawEffects read its
 * dragged, swap and selected indices to choose how a cell is drawn, and both call advance to move
 * the cell clock to the frame time. startMatch and startMove set startTime, which keeps both draw
 * passes animating until pendingFlags and targetKind are both back to -1.
 */
package eu.fentedex.jewel;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;

import eu.bl.common.base.Globals;
import eu.bl.common.base.RandomSource;
import eu.bl.common.graphics.GraphicsCache;
import eu.bl.common.graphics.Sprite;
import eu.bl.common.graphics.TileSet;

public class Jewel {
	/**
	 * Board position as row * 8 + col, compared against the MoveState indices to find dragged,
	 * swapped or selected cells.
	 */
	int index;
	JewelBoard style;
	MoveState move;
	int originX;
	int originY;
	/**
	 * Low four bits pick the brush, palette entry and tiles; 0x40 pulses the shape and 0x180 adds
	 * a label. -1 means the jewel was removed, and drawMain then draws nothing for the cell.
	 */
	int flags;
	/**
	 * -1 when no removal runs; otherwise the removed jewel's flags plus 0x400, drawn by
	 * drawEffects until the animation ends.
	 */
	int pendingFlags;
	int highlight;
	int kind;
	/**
	 * -1 when no fall runs; otherwise the flags of the jewel dropping into this cell.
	 */
	int targetKind;
	int prevKind;
	/**
	 * Wobble values; wrapCycle keeps them in -5..6 and advance caps growth at 6, and drawLayers
	 * uses their magnitude as a tile frame.
	 */
	int offsetX;
	int offsetY;
	int squashX;
	int squashY;
	int moveMode;
	boolean accelerating;
	int startTime;
	int delayIndex;
	int clock;
	/**
	 * Random 0..896 offset that shifts this cell's four-tick blink window in every 900-tick cycle
	 * and its mode-3 cycle, so cells do not change in step.
	 */
	int phase;
	float scale;
	int cellHeight;
	boolean paused;

	Jewel(int col, int row, JewelBoard style, MoveState state) {
		this.style = style;
		// For example, col 3 and row 2 give index 19.
		this.index = row * 8 + col;
		this.move = state;
		this.originX = style.unitW * col;
		this.originY = style.unitH * row;
		this.cellHeight = style.unitH;
		this.startTime = 0;
		// The -1 sentinels mean no removal and no fall are pending.
		this.pendingFlags = -1;
		this.targetKind = -1;
		this.delayIndex = 0;
		this.kind = -1;
		this.moveMode = 0;
		this.offsetY = 0;
		this.offsetX = 0;
		this.squashY = 0;
		this.squashX = 0;
		this.clock = 0;
		RandomSource rng = Globals.random;
		this.phase = rng.nextInt(897);
		this.scale = rng.nextInt(100000) / 100000f;
	}

	/**
	 * Mode 3 makes advance alternate between wobbling X and Y; mode 0 lets both offsets settle to
	 * 0.
	 */
	public void setHighlighted(boolean on) {
		if (on) {
			this.highlight = 1;
			this.moveMode = 3;
		} else {
			this.highlight = 0;
			this.moveMode = 0;
		}
	}

	protected static int randomKind() {
		RandomSource rng = Globals.random;
		int base = rng.nextInt(5);
		// Packs a 0..6 row into bits 3 and up and a 0..4 value into the low three bits, giving
		// 0..52.
		int idx = (rng.nextInt(7) << 3) + base;
		// Rows 5 and 6 fold onto rows 3 and 4 (40 - 16 = 24), so those rows come up twice as
		// often. For example, 50 becomes 34; results stay in 0..36.
		return idx >= 40 ? idx - 16 : idx;
	}

	/**
	 * Keeps an existing kind and only rolls a new one for an empty cell. Clears any pending
	 * removal and the highlight.
	 */
	public void place(int flags) {
		this.flags = flags;
		if (this.kind == -1) {
			this.kind = randomKind();
		}
		this.pendingFlags = -1;
		setHighlighted(false);
	}

	/**
	 * Six ints per slot, so slot 2 fills out[12..17]. flags, pendingFlags and targetKind are not
	 * written, and readState must use the same order.
	 */
	public void writeState(int[] out, int slot) {
		int base = slot * 6;
		out[base] = this.kind;
		out[base + 1] = this.highlight;
		out[base + 2] = this.moveMode;
		out[base + 3] = this.clock;
		out[base + 4] = this.offsetX;
		out[base + 5] = this.offsetY;
	}

	public void readState(int[] in, int slot) {
		int base = slot * 6;
		this.kind = in[base];
		this.highlight = in[base + 1];
		this.moveMode = in[base + 2];
		this.clock = in[base + 3];
		this.offsetX = in[base + 4];
		this.offsetY = in[base + 5];
	}

	/**
	 * Leaves kind, offsets and any running animation untouched; only flags, the mode and the clock
	 * change.
	 */
	public void reset(int flags, int clockValue) {
		this.flags = flags;
		this.pendingFlags = -1;
		this.moveMode = 0;
		this.clock = clockValue;
	}

	/**
	 * Starts the removal animation of this jewel.
	 */
	public void startMatch(int time) {
		// startTime must be positive: both draw passes test startTime > 0 to enter animation mode.
		this.startTime = time;
		this.pendingFlags = this.flags | 0x400;
		// flags = -1 stops drawMain from drawing the jewel, while pendingFlags carries its old
		// look with 0x400 so drawEffects can animate the removal.
		this.flags = -1;
		this.clock = time;
		setHighlighted(false);
	}

	/**
	 * Begin a falling new jewel animation after refilling a column from above.
	 */
	public void startMove(int time, int newKind, int fallDistance, Jewel above,
			boolean accel) {
		this.startTime = time;
		this.targetKind = newKind;
		this.accelerating = accel;
		// Fall height in cells; drawMain turns it into 14 steps per cell.
		this.delayIndex = fallDistance;
		this.clock = time;
		this.squashY = 5;
		this.squashX = 5;
		if (above != null) {
			int sx = above.offsetX;
			// Folds the neighbour's wobble into 0..5, so 8 becomes 2 and 3 stays 3. This becomes
			// the landing jewel's starting squash.
			this.squashX = (sx > 5) ? 10 - sx : sx;
			int sy = above.offsetY;
			this.squashY = (sy > 5) ? 10 - sy : sy;
			// On landing, drawMain copies prevKind into kind, so the cell inherits the kind of the
			// jewel above or a fresh random one.
			this.prevKind = above.kind;
		} else {
			this.prevKind = randomKind();
		}
		setHighlighted(false);
	}

	/**
	 * Grows the rectangle by the area of this jewel that changes at the given time.
	 * Returns true while a removal or fall animation is running.
	 */
	boolean addDirtyRect(Rect rect, int now) {
		boolean animating = false;
		// While animating, the rectangle is left unchanged and only true is returned.
		if (this.startTime > 0) {
			animating = true;
		} else if (this.move.draggedIndex != this.index && this.move.swapIndex != this.index
				&& this.move.selectedIndex != this.index) {
			// A cell is inside its blink window when this lands in 0..3. A change between the
			// clock and now forces a redraw.
			int blinkClock = this.clock % 900 - this.phase;
			int blinkNow = now % 900 - this.phase;
			if (this.moveMode == 0 && this.offsetX == 0 && this.offsetY == 0
					&& (blinkClock >= 0 && blinkClock <= 3 ? 0 : 1) == (blinkNow >= 0 && blinkNow <= 3 ? 0 : 1)
					&& (this.flags & 0x40) == 0) {
				if ((this.flags & 0x180) != 0) {
					// Glint frame: clock/2 % 18 - 2 spans -2..15, values above 9 fold back (15
					// becomes 1), then it is clamped to 0..7. For example, clock 30 gives 13,
					// which folds to 3.
					int glint = this.clock / 2 % 18 - 2;
					if (glint > 9) {
						glint = 16 - glint;
					}
					if (glint < 8) {
						if (glint < 0) {
							glint = 0;
						}
					} else {
						glint = 7;
					}
					int glintNow = now / 2 % 18 - 2;
					if (glintNow > 9) {
						glintNow = 16 - glintNow;
					}
					if (glint != (glintNow < 8 ? glintNow >= 0 ? glintNow : 0 : 7)) {
						// A glint-only change dirties just the cell itself.
						int x = this.originX;
						int y = this.originY;
						rect.left = x < rect.left ? x : rect.left;
						rect.top = y < rect.top ? y : rect.top;
						int right = this.style.unitW + x;
						int bottom = this.style.unitH + y;
						rect.right = right <= rect.right ? rect.right : right;
						rect.bottom = bottom > rect.bottom ? bottom : rect.bottom;
					}
				}
			} else {
				// A moving, blinking or pulsing cell dirties a box twice the cell size, starting
				// the center offset up and left of the origin.
				int x = this.originX - this.style.centerX;
				int y = this.originY - this.style.centerY;
				rect.left = x < rect.left ? x : rect.left;
				rect.top = y < rect.top ? y : rect.top;
				int right = this.style.unitW * 2 + x;
				int bottom = this.style.unitH * 2 + y;
				rect.right = right <= rect.right ? rect.right : right;
				rect.bottom = bottom > rect.bottom ? bottom : rect.bottom;
			}
		} else {
			// Dragged, swapped or selected cells dirty their own cell plus one cell up and to the
			// left.
			int x = this.originX - this.style.unitW;
			int y = this.originY - this.style.unitH;
			rect.left = x >= rect.left ? rect.left : x;
			rect.top = y < rect.top ? y : rect.top;
			int right = this.originX + this.style.unitW;
			int bottom = this.originY + this.style.unitH;
			rect.right = right <= rect.right ? rect.right : right;
			rect.bottom = bottom > rect.bottom ? bottom : rect.bottom;
		}
		return animating;
	}

	boolean drawMain(Canvas canvas, int now) {
		boolean pending = false;
		if (this.startTime > 0) {
			this.advance(now, false);
			// Distance fallen in 14ths of a cell, for example dt 10 gives 10^1.3, truncated to 19.
			int fallen = (int) Math.pow(now - this.startTime, 1.3f);
			if (this.targetKind != -1) {
				int speed;
				if (this.accelerating) {
					int dt = now - this.startTime;
					// Optional lift 3dt + 1 - 0.1dt² rises and then falls. At dt 31 it goes
					// negative, and acceleration is switched off for the rest of this fall.
					speed = (int) (3f * dt + 1f - dt * (0.1f * dt));
					if (speed < 0) {
						this.accelerating = false;
						speed = 0;
					}
				} else {
					speed = 0;
				}
				// Remaining height in 14ths of a cell. With delayIndex 2 and no lift it starts at
				// 28 and reaches 0 at dt 13.
				int dy = Math.max(speed + this.delayIndex * 14 - fallen, 0);
				this.drawSprite(canvas, this.originX, this.originY - this.cellHeight * dy / 14,
						this.targetKind, now, 2);
				// Landing is committed only after any removal has finished. Masking with 0x1cf
				// keeps the kind, pulse and label bits and drops 0x400.
				if (dy == 0 && this.pendingFlags == -1) {
					this.flags = this.targetKind & 0x1cf;
					this.kind = this.prevKind;
					this.offsetX = this.squashX;
					this.offsetY = this.squashY;
					this.targetKind = -1;
				}
			}
			// Whichever pass sees both animations done clears startTime; drawEffects repeats this
			// check.
			if (this.pendingFlags == -1 && this.targetKind == -1) {
				this.startTime = 0;
			}
			if (this.pendingFlags != -1) {
				pending = true;
			}
		} else if (this.flags != -1) {
			if (this.move.dragOffset != 0) {
				// The dragged cell is only advanced here; drawEffects draws it on top of the
				// board.
				if (this.move.draggedIndex == this.index) {
					this.advance(now, true);
					return true;
				}
				if (this.move.swapIndex == this.index) {
					this.advance(now, true);
					int vertOff;
					float easeLevel;
					int sideOff;
					// The swap partner moves opposite to the drag and shrinks by easeBounce, most
					// at half a cell of travel.
					if (this.move.dragAxis == 0) {
						vertOff = -this.move.dragOffset;
						easeLevel = easeBounce(vertOff, this.style.unitH);
						sideOff = 0;
					} else {
						sideOff = -this.move.dragOffset;
						easeLevel = easeBounce(sideOff, this.style.unitW);
						vertOff = 0;
					}
					float clipScale = 1f - easeLevel;
					canvas.save(Canvas.MATRIX_SAVE_FLAG);
					canvas.scale(clipScale, clipScale,
							this.originX + this.style.centerX, this.originY + this.style.centerY);
					this.drawSprite(canvas, sideOff + this.originX, this.originY + vertOff, this.flags, now, 5);
					canvas.restore();
					return pending;
				}
			} else if (this.move.selectedIndex == this.index) {
				// A selected cell is drawn in three layers: mode 9 draws only the shape, then the
				// background bitmap, then mode 17 draws the tiles.
				this.advance(now, false);
				this.drawSprite(canvas, this.originX, this.originY, this.flags, now, 9);
				canvas.drawBitmap(this.style.mBackground,
						this.originX, this.originY, GraphicsCache.instance.bitmapPaint);
				this.drawSprite(canvas, this.originX, this.originY, this.flags, now, 17);
				return pending;
			}
			this.advance(now, false);
			this.drawSprite(canvas, this.originX, this.originY, this.flags, now, 1);
		}
		return pending;
	}

	boolean drawEffects(Canvas canvas, int now, int pass) {
		boolean pending;
		if (this.startTime > 0) {
			int dt = now - this.startTime;
			if (this.pendingFlags != -1) {
				if ((this.pendingFlags & 0x40) != 0) {
					// Explosions draw on pass 1 for 20 ticks. Pass 0 returns true while one is
					// still pending.
					if (pass == 1) {
						if (dt < 20) {
							this.drawExplosion(canvas, dt);
							pending = false;
						} else {
							this.pendingFlags = -1;
							pending = false;
						}
					} else {
						pending = pass == 0;
					}
				} else if (pass == 0) {
					// A plain removal is drawn on pass 0 for 12 ticks, using elapsed ticks as the
					// frame.
					if (dt < 12) {
						this.drawSprite(canvas, this.originX, this.originY, this.pendingFlags, dt, 1);
						pending = false;
					} else {
						this.pendingFlags = -1;
						pending = false;
					}
				} else {
					pending = false;
				}
			} else {
				pending = false;
			}
			if (this.pendingFlags == -1 && this.targetKind == -1) {
				this.startTime = 0;
			}
		} else {
			// The dragged jewel is enlarged by easeBounce and layered like a selected cell, so it
			// shows above its neighbours.
			if (this.move.dragOffset != 0 && this.move.draggedIndex == this.index) {
				float easeLevel;
				int vertOff;
				int sideOff;
				if (this.move.dragAxis == 0) {
					vertOff = this.move.dragOffset;
					easeLevel = easeBounce(vertOff, this.style.unitH);
					sideOff = 0;
				} else {
					sideOff = this.move.dragOffset;
					easeLevel = easeBounce(sideOff, this.style.unitW);
					vertOff = 0;
				}
				float clipScale = 1f + easeLevel;
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.scale(clipScale, clipScale,
						this.originX + this.style.centerX, this.originY + this.style.centerY);
				this.drawSprite(canvas,
						this.originX + sideOff, this.originY + vertOff, this.flags, now, 13);
				canvas.restore();

				canvas.drawBitmap(this.style.mBackground,
						this.originX, this.originY, GraphicsCache.instance.bitmapPaint);

				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.scale(clipScale, clipScale,
						this.originX + this.style.centerX, this.originY + this.style.centerY);
				this.drawSprite(canvas,
						this.originX + sideOff, this.originY + vertOff, this.flags, now, 21);
				canvas.restore();
			}
			pending = false;
		}
		return pending;
	}

	/**
	 * Returns 0 at distance 0 and at a full span, and peaks at 0.3 halfway. For example, dist 10
	 * with span 40 gives 0.6 * (0.5 - 0.25) = 0.15. The sign of dist is ignored.
	 */
	public static float easeBounce(int dist, int span) {
		return 0.6f * (0.5f - Math.abs(Math.abs((float) dist) / span - 0.5f));
	}

	@SuppressLint("NewApi")
	void drawExplosion(Canvas canvas, int elapsed) {
		int effectFlags = this.pendingFlags;
		int x = this.originX;
		int y = this.originY;
		int cx = x + this.style.centerX;
		int cy = y + this.style.centerY;

		float time;
		// time goes from -0.075 to -0.3 over ticks 0..3, holds until tick 8, then rises linearly
		// to 1.0 at tick 18.
		if (elapsed <= 8) {
			if (elapsed < 4) {
				time = -0.3f * (elapsed + 1) / 4f;
			} else {
				time = -0.3f;
			}
		} else {
			time = 1.3f * (elapsed - 8) / 13f - 0.3f;
		}

		// Fades after tick 15, for example 152 at tick 16 and 38 at tick 19.
		int opacity = elapsed > 15 ? (20 - elapsed) * 38 : 255;

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Math.pow of a negative base with exponent 1.5 gives NaN, which casts to 0, so the jewel
		// does not sink while time is negative. Meanwhile scale reaches about 1.96 at -0.3, then
		// shrinks to 0.2 at time 1.0.
		int height = (int) (Math.pow(time, 1.5) * this.style.unitH * 0.5);
		float scale = (float) (0.2 + 0.8 * Math.pow(1.0 - time, 3.0));

		canvas.scale(scale, scale, cx, cy + height);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated()) {
			// Rotation is applied only on API 11+ hardware-accelerated canvases, and bit 4 of
			// startTime picks the direction.
			canvas.rotate(((this.startTime & 4) != 0 ? 1 : -1) * (120f * time),
					cx, cy + height);
		}

		this.drawLayers(canvas,
				x, y + height,
				effectFlags, 4, opacity, GraphicsCache.instance.tileSets[0],
				this.style.unitPositionsN, this.startTime + elapsed);
		canvas.restore();
	}

	@SuppressLint("NewApi")
	void drawSprite(Canvas canvas, int x, int y, int kind, int frame, int mode) {
		// Skips kinds whose low nibble is 9 or more, and sprites lying wholly above 0 or at or
		// below layoutH.
		if (((kind & 0xF) < 9) && (y < this.style.layoutH) && (this.style.unitH + y >= 0)) {
			TileSet tileSet = GraphicsCache.instance.tileSets[0];
			int[] positions = this.style.unitPositionsN;
			// Flags with both 0x400 and 0x40 draw nothing here; drawExplosion handles them.
			if ((kind & 0x400) == 0) {
				this.drawLayers(canvas, x, y, kind, mode, 255, tileSet, positions, frame);
			} else if ((kind & 0x40) == 0) {
				int cx = this.style.centerX + x;
				int cy = this.style.centerY + y;
				float time = frame / 13f;
				// Opacity is full through frame 5, then (12 - frame) * 38, for example 228 at
				// frame 6.
				int opacity = frame > 5 ? (12 - frame) * 38 : 255;

				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				int height = (int) (Math.pow(time, 1.5) * this.style.unitH * 0.5);
				float scale = (float) (0.2 + 0.8 * Math.pow(1.0 - time, 3.0));
				canvas.scale(scale, scale, cx, cy + height);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated()) {
					canvas.rotate(time * -150f, cx, cy + height);
				}
				this.drawLayers(canvas,
						x, height + y,
						kind, mode | 4, opacity,
						tileSet, positions, frame);
				canvas.restore();
			}
		}
	}

	public void drawLayers(Canvas canvas, int x, int y, int paintFlags, int mode, int alpha,
			TileSet tileSet, int[] positions, int frame) {
		Sprite[] tiles = tileSet.sprites;
		int kind = paintFlags & 0xF;
		Paint paint = this.style.paint;
		// Paint alpha changes only for translucent draws and is reset to 255 further down, because
		// the style's Paint is shared.
		if (alpha != 255) {
			paint.setAlpha(alpha);
		}

		// A gem sprite, when present, replaces the shape and base tile for plain draws with mode
		// bits 0x18 clear.
		if ((paintFlags & 0x40) == 0 && (mode & 0x18) == 0 && this.style.gemSprite != null) {
			this.style.gemSprite.draw(canvas, x, y, kind, paint);
		} else {
			// Mode bits 0x18 equal to 0x10 skip the shape, and 0x8 draws only the shape.
			if ((mode & 0x18) != 0x10) {
				Shader shader = this.style.brushes[kind];
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.translate(x, y);
				if ((paintFlags & 0x40) != 0) {
					float s = (float) Math.sin(frame * 0.24);
					float blink;
					if ((paintFlags & 0x400) != 0) {
						blink = (frame - this.startTime) / 4;
						if (blink >= 1f) {
							blink = 1f;
						}
					} else {
						blink = 0f;
					}
					// Pulses between about 0.90 and 1.04. A removal blends this toward 1 as blink
					// reaches 1.
					float scale = (float) (0.97 + s * 0.07);
					if (blink != 0f) {
						scale = scale * (1f - blink) + blink;
					}
					canvas.scale(scale, scale, this.style.centerX, this.style.centerY);
					paint.setShader(shader);
					canvas.drawPath(this.style.path, paint);
					paint.setShader(null);
					if (blink != 1f) {
						// Halo alpha swings between 65 and 255 and is scaled by the draw's alpha.
						float halo = (160f + 95f * s) * alpha / 255f;
						paint.setColor(this.style.palette[kind]);
						paint.setAlpha((int) (blink != 0f ? halo * (1f - blink) : halo));
						canvas.drawPath(this.style.path, paint);
						paint.setColor(Color.WHITE);
						paint.setAlpha(alpha);
					}
				} else {
					paint.setShader(shader);
					canvas.drawPath(this.style.path, paint);
				}
				paint.setShader(null);
				canvas.restore();
			}
			if ((mode & 0x18) == 0x8) {
				return;
			}
			tiles[0].draw(canvas, x, y, kind, paint);
		}
		// positions holds five ints per kind: left x, right x and the shared y of the wobble
		// tiles, then x and y of the tiles at kind + 1.
		int base = kind * 5;
		// Mode bit 1 uses the wobble magnitude as the frame, bit 2 uses the landing squash, and
		// otherwise frame 0 is used.
		if ((mode & 1) != 0) {
			int dx = this.offsetX < 0 ? -this.offsetX : this.offsetX;
			tiles[kind + 10].draw(canvas, x + positions[base + 0], y + positions[base + 2], dx, paint);
			int dy = this.offsetY < 0 ? -this.offsetY : this.offsetY;
			tiles[kind + 10].drawMirrored(canvas, x + positions[base + 1], y + positions[base + 2], dy, paint);
		} else {
			int dx = (mode & 2) != 0 ? this.squashX : 0;
			tiles[kind + 10].draw(canvas, x + positions[base + 0], y + positions[base + 2], dx, paint);
			int dy = (mode & 2) != 0 ? this.squashY : 0;
			tiles[kind + 10].drawMirrored(canvas, x + positions[base + 1], y + positions[base + 2], dy, paint);
		}
		int blinkClock = this.clock % 900 - this.phase;
		// The kind + 1 tile is left out during the cell's four-tick blink window.
		if (blinkClock < 0 || blinkClock > 3) {
			int blinkFrame = 0;
			if ((paintFlags & 0x1c0) != 0) {
				blinkFrame = 1;
			} else if (this.highlight == 1) {
				// The highlight frame runs 2..11 every 30 ticks and folds values above 6 to 13 -
				// x, giving 2..6..2.
				blinkFrame = this.clock / 30 % 10 + 2;
				if (blinkFrame > 6) {
					blinkFrame = 13 - blinkFrame;
				}
			}
			tiles[kind + 1].draw(canvas, x + positions[base + 3], y + positions[base + 4],
					blinkFrame, paint);
		}
		if (alpha != 255) {
			paint.setAlpha(255);
		}
		if ((paintFlags & 0x180) != 0) {
			int g = this.clock / 2 % 18 - 2;
			if (g > 9) {
				g = 16 - g;
			}
			if (g < 8) {
				if (g < 0) {
					g = 0;
				}
			} else {
				g = 7;
			}
			// 0x100 puts tile 20 at the centered label spot; otherwise 0x80 puts tile 19 at the
			// corner label spot. Both use the same folded glint frame as addDirtyRect.
			if ((paintFlags & 0x100) != 0) {
				tiles[20].draw(canvas, x + this.style.centerLabelX,
						this.style.centerLabelY + (positions[base + 4] + y), g, null);
			} else {
				tiles[19].draw(canvas, x + this.style.labelX,
						y + this.style.labelY, g, null);
			}
		}
	}

	public void advance(int now, boolean suppress) {
		int dt = now - this.clock;
		// Sets clock to now; dt is the elapsed step used below.
		this.clock += dt;
		if (this.targetKind != -1) {
			// During a fall, the squash grows toward 6, twice as fast while accelerating.
			int step = this.accelerating ? dt * 2 : dt;
			int sx = this.squashX;
			this.squashX = (sx >= 0) ? sx : -sx;
			int sy = this.squashY;
			this.squashY = (sy >= 0) ? sy : -sy;
			this.squashX = (6 - this.squashX <= step) ? 6 : this.squashX + step;
			this.squashY = (6 - this.squashY <= step) ? 6 : step + this.squashY;
		}
		// When suppressed or paused, both offsets grow to 6 and the mode logic is skipped.
		if (suppress || this.paused) {
			int ox = this.offsetX;
			this.offsetX = (ox >= 0) ? ox : -ox;
			int oy = this.offsetY;
			this.offsetY = (oy >= 0) ? oy : -oy;
			this.offsetX = (6 - this.offsetX <= dt) ? 6 : this.offsetX + dt;
			this.offsetY = (6 - this.offsetY > dt) ? this.offsetY + dt : 6;
			return;
		}
		int mode = this.moveMode;
		if (mode == 3) {
			// Mode 3 alternates X (1) and Y (2) wobble every 450 ticks of clock + phase, resting
			// in mode 0 for the first 60. For example, 500 is odd-numbered but 50 < 60, so it
			// gives mode 0.
			mode = (((this.clock + this.phase) / 450) & 1) == 0 ? 1 : 2;
			if ((this.clock + this.phase) % 450 < 60) {
				mode = 0;
			}
		}
		// An axis that is not cycling decays toward 0 by dt without crossing it.
		if (this.offsetX != 0 && (mode == 0 || mode == 2)) {
			if (this.offsetX > 0) {
				this.offsetX = (this.offsetX <= dt) ? 0 : this.offsetX - dt;
			} else {
				this.offsetX = (this.offsetX >= -dt) ? 0 : this.offsetX + dt;
			}
		}
		if (this.offsetY != 0 && (mode == 0 || mode == 1)) {
			if (this.offsetY > 0) {
				this.offsetY = (this.offsetY <= dt) ? 0 : this.offsetY - dt;
			} else {
				this.offsetY = (this.offsetY >= -dt) ? 0 : this.offsetY + dt;
			}
		}
		if (mode == 1) {
			this.offsetX = wrapCycle(this.offsetX, dt);
		}
		if (mode == 2) {
			this.offsetY = wrapCycle(this.offsetY, dt);
		}
	}

	/**
	 * Steps offset up by dt through -5..6, wrapping from 6 to -5. For example, offset 6 with dt 1
	 * gives -5, and offset 0 with dt 3 gives 3. Values above 6 first count down, and values below
	 * -5 count up, before joining the cycle.
	 */
	protected static int wrapCycle(int offset, int dt) {
		if (offset > 6) {
			int span = offset + 5;
			if (span >= dt) {
				return offset - dt;
			}
			dt -= span;
			offset -= span;
		}
		if (offset < -5) {
			int span = 6 - offset;
			if (span >= dt) {
				return dt + offset;
			}
			dt -= span;
			offset += span;
		}
		offset += 6;
		return (dt + (offset - 1)) % 12 - 5;
	}
}
