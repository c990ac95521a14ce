package eu.bl.common.game;

/**
 * State of one level that the game can save and load again; current is the level in play.
 */
public abstract class GameState
{
	public static GameState current;
	// The level type: it selects the rules and the board's frames
	public int mode;
	
	public abstract void load();
	
	public abstract void save();
}
