package eu.bl.common.base;

import java.util.Random;

/**
 * Source of random numbers for the game.
 */
public class RandomSource
{
	protected final Random random = new Random();
	
	/** Returns a number from 0 to n - 1. */
	public int nextInt(int n)
	{
		return random.nextInt(n);
	}
}
