package eu.bl.common.graphics;

import android.graphics.Paint;

/**
 * Drawing state shared by the game: the filtering bitmap paint and the tile sets.
 */
public class GraphicsCache
{
	public static GraphicsCache instance;
	
	public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	public TileSet[] tileSets = new TileSet[4];
	
	public GraphicsCache()
	{
		for (int i = 0; i < tileSets.length; i++)
		{
			tileSets[i] = new TileSet();
		}
	}
}
