package eu.bl.common.game;

import java.util.ArrayList;

/**
 * The registered levels, one per level type, and the one in play.
 */
public class GameRegistry
{
	public static GameRegistry instance;
	// Type of the level last played; a request for -1 opens it again
	public int levelType;
	public GameState currentLevel;
	protected ArrayList<GameState> levels = new ArrayList<GameState>();
	
	public void addLevel(GameState level)
	{
		levels.add(level);
	}
	
	/**
	 * Makes the level of the given type current; -1 keeps the type last played.
	 */
	public GameState select(int type)
	{
		if (type != -1)
		{
			levelType = type;
		}
		for (GameState level : levels)
		{
			if (level.mode == levelType)
			{
				currentLevel = level;
			}
		}
		GameState.current = currentLevel;
		return currentLevel;
	}
}
