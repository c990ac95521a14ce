package eu.bl.common.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen geometry, bitmap loading at the design scale and the composed screen background. Art is
 * designed for sizeLimit pixels; scale mode 2 multiplies by scale, mode 0 keeps the decoded size.
 */
public class GraphicsManager
{
	public static int sizeLimit, baseSize, screenWidth, screenHeight;
	public static float scale;
	public static boolean scalingEnabled;
	public static GraphicsManager instance;
	
	public SpriteBank[] spriteBanks;
	public Paint fillPaint, alphaPaint;
	public Canvas canvas;
	public Bitmap screenBitmap;
	public int revision;
	
	protected Context context;
	Resources res;
	// sheet scale ratio set by setScale
	protected int scaleNum = 1, scaleDen = 1;
	protected SparseArray<Layer[]> frames = new SparseArray<Layer[]>();
	
	public GraphicsManager(Context context)
	{
		this.context = context;
		res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		baseSize = scalingEnabled ? Math.min(Math.min(screenWidth, screenHeight), sizeLimit) : sizeLimit;
		scale = baseSize / (float) sizeLimit;
		screenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screenBitmap);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		spriteBanks = new SpriteBank[4];
		for (int i = 0; i < spriteBanks.length; i++)
		{
			spriteBanks[i] = new SpriteBank();
		}
		GraphicsCache.instance = new GraphicsCache();
		instance = this;
	}
	
	public static int scaleSize(int size, int mode)
	{
		return mode == 2 ? Math.round(size * scale) : size;
	}
	
	public Bitmap loadBitmap(int resId, int mode, boolean filter)
	{
		return load(resId, mode == 2 ? scale : 1, filter);
	}
	
	/** Loads with scale mode 2 times factor. */
	public Bitmap loadScaledBitmap(int resId, float factor)
	{
		return load(resId, scale * factor, true);
	}
	
	protected Bitmap load(int resId, float factor, boolean filter)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(res, resId, o);
		int w = Math.max(1, Math.round(b.getWidth() * factor));
		int h = Math.max(1, Math.round(b.getHeight() * factor));
		return w == b.getWidth() && h == b.getHeight() ? b : Bitmap.createScaledBitmap(b, w, h, filter);
	}
	
	public BitmapFactory.Options decodeBounds(int resId)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		o.inScaled = false;
		BitmapFactory.decodeResource(res, resId, o);
		return o;
	}
	
	public NinePatch loadNinePatch(int resId, int mode, boolean filter)
	{
		// The decoder scales the nine-patch chunk along with the pixels, as densities sizeLimit -> baseSize.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inDensity = sizeLimit;
		o.inTargetDensity = mode == 2 ? baseSize : sizeLimit;
		Bitmap b = BitmapFactory.decodeResource(res, resId, o);
		NinePatch n = new NinePatch(b, b.getNinePatchChunk(), null);
		n.setPaint(filter ? GraphicsCache.instance.bitmapPaint : null);
		return n;
	}
	
	public void setScale(int num, int den)
	{
		scaleNum = num;
		scaleDen = den;
		revision++;
	}
	
	/**
	 * Shares the sheet's sprite array with the bank and the tile set, and fixes the sprites' scale
	 * (scale times the setScale ratio) and filtering; they load on prepare() or build().
	 */
	public void loadSheet(int bank, int tileSet, boolean filter, SpriteSheet sheet)
	{
		for (SpriteSheet s : sheet.sprites)
		{
			s.factor = scale * scaleNum / scaleDen;
			s.filter = filter;
		}
		spriteBanks[bank].sheets = sheet.sprites;
		GraphicsCache.instance.tileSets[tileSet].sprites = sheet.sprites;
	}
	
	/** Cuts the bitmap into columns x rows equal frames, row by row. */
	public Layer[] createFrames(int resId, int mode, int columns, int rows)
	{
		Bitmap b = loadBitmap(resId, mode, true);
		int w = b.getWidth() / columns, h = b.getHeight() / rows;
		Layer[] f = new Layer[columns * rows];
		for (int i = 0; i < f.length; i++)
		{
			f[i] = new Layer();
			f[i].bitmap = Bitmap.createBitmap(b, i % columns * w, i / columns * h, w, h);
		}
		return f;
	}
	
	public void registerFrames(int resId, Layer[] frames)
	{
		this.frames.put(resId, frames);
	}
	
	/** id is a registered drawable or a style whose android:background is one. */
	public Layer[] findFrames(int id)
	{
		Layer[] f = frames.get(id);
		if (f == null)
		{
			TypedArray a = context.obtainStyledAttributes(id, new int[] { android.R.attr.background });
			f = frames.get(a.getResourceId(0, 0));
			a.recycle();
		}
		return f;
	}
	
	public Layer findFrame(int id)
	{
		return findFrames(id)[0];
	}
	
	/** Adds a layer showing the frame of a registered drawable, or else the drawable loaded at scale mode 2. */
	public static Layer addLayer(ArrayList<Layer> layers, int resId, int frame, String anchor, int colour, int z)
	{
		Layer l = new Layer();
		Layer[] f = instance.frames.get(resId);
		l.bitmap = f != null ? f[frame].bitmap : instance.loadBitmap(resId, 2, true);
		l.anchor = anchor;
		l.colour = colour;
		l.z = z;
		layers.add(l);
		return l;
	}
	
	/** Draws the layers into screenBitmap over black, in z order. */
	public void composeBackground(ArrayList<Layer> layers)
	{
		Collections.sort(layers, (a, b) -> a.z - b.z);
		screenBitmap.eraseColor(0xff000000);
		for (Layer l : layers)
		{
			if (l.ninePatch != null)
			{
				l.ninePatch.draw(canvas, l.bounds);
				continue;
			}
			Paint p = GraphicsCache.instance.bitmapPaint;
			if (l.colour != 0xffffff)
			{
				p = new Paint(p);
				p.setColorFilter(new LightingColorFilter(l.colour, 0));
			}
			String a = l.anchor == null ? "" : l.anchor;
			canvas.drawBitmap(l.bitmap, a.indexOf('r') < 0 ? l.x : l.x - l.bitmap.getWidth(),
				a.indexOf('b') < 0 ? l.y : l.y - l.bitmap.getHeight(), p);
		}
	}
}
