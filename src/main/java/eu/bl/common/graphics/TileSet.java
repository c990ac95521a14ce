package eu.bl.common.graphics;

/**
 * Sprites indexed by sprite number; GraphicsManager.loadSheet shares the array with a sprite bank.
 */
public class TileSet
{
	public Sprite[] sprites;
}
