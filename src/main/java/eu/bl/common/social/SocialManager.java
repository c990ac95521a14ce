package eu.bl.common.social;

/**
 * STAND-IN for the online leaderboard service that BaseApp.serviceAppId and serviceApiKey name,
 * which can't be had: each leaderboard keeps its best scores on the device.
 */
public class SocialManager
{
	public static SocialManager instance;
	public Leaderboard[] leaderboards = { new Leaderboard(), new Leaderboard() };
	
	/** Reads the stored scores of every leaderboard. */
	public void onStart()
	{
		for (Leaderboard board : leaderboards)
		{
			board.load();
		}
	}
	
	/** A screen came back: reads the stored scores again, as another screen may have added some. */
	public void onResume()
	{
		onStart();
	}
}
