package eu.fentedex.jewel;

/**
 * The player's move in progress on the 8x8 board. Indices are row * 8 + col, -1 for none;
 * dragOffset is the signed drag in pixels along dragAxis (0 vertical, 1 horizontal), 0 for no drag.
 */
public class MoveState
{
	public int draggedIndex = -1;
	public int swapIndex = -1;
	public int selectedIndex = -1;
	public int dragOffset;
	public int dragAxis;
	
	/**
	 * Drags the jewel at index by dx, dy pixels along the longer axis, at most one cell, toward
	 * the neighbour it would swap with. A drag off the board stays at 0.
	 */
	public void drag(int index, int dx, int dy, int cell)
	{
		draggedIndex = index;
		dragAxis = (Math.abs(dx) > Math.abs(dy)) ? 1 : 0;
		int d = Math.max(-cell, Math.min(cell, (dragAxis == 0) ? dy : dx));
		int col = index % 8 + ((dragAxis == 1) ? Integer.signum(d) : 0);
		int row = index / 8 + ((dragAxis == 0) ? Integer.signum(d) : 0);
		boolean inside = (col >= 0) && (col < 8) && (row >= 0) && (row < 8);
		swapIndex = ((d != 0) && inside) ? row * 8 + col : -1;
		dragOffset = inside ? d : 0;
	}
	
	public void clear()
	{
		draggedIndex = swapIndex = -1;
		dragOffset = 0;
	}
}
