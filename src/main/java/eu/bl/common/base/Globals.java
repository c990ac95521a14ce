package eu.bl.common.base;

/**
 * Shared state of the framework.
 */
public class Globals
{
	// The game's random source
	public static RandomSource random = new RandomSource();
}
