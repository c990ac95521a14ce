package eu.bl.common.board;

/**
 * The fixed parts of a game board (background, frames, labels, shaded pieces).
 */
public abstract class BoardGraphics
{
	/**
	 * Composes the background for a board whose top-left corner is at posX, posY on a w x h
	 * screen; eX and eY are the space taken by other views.
	 */
	public abstract void updateLayers(int posX, int posY, int eX, int eY, int w, int h);
	
	/** Prepares the shaded piece images, once. */
	public abstract void renderShaders();
}
