package eu.fentedex.jewel;

/**
 * Represents a point on the game board.
 */
public class Point
{
	int ox, oy;
	
	/**
	 * Overwrites both coordinates; no range checks are made.
	 */
	public void set(int x, int y)
	{
		ox=x;
		oy=y;
	}
};
