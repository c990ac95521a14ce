package eu.bl.common.graphics;

/**
 * Sprite sheets indexed by sprite number; the same array as a tile set's sprites.
 */
public class SpriteBank
{
	public SpriteSheet[] sheets;
}
