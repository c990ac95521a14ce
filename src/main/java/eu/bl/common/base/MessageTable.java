package eu.bl.common.base;

import android.util.SparseIntArray;

/**
 * The voice sounds of a game's messages, by message id.
 */
public class MessageTable
{
	protected final SparseIntArray sounds = new SparseIntArray();
	
	public void clear()
	{
		sounds.clear();
	}
	
	/** Registers rawId with SoundManager under its own id, for message messageId. */
	public void put(int messageId, int rawId)
	{
		sounds.put(messageId, rawId);
		SoundManager.register(rawId, rawId);
	}
	
	public void play(int messageId)
	{
		int rawId = sounds.get(messageId);
		if (rawId != 0)
		{
			SoundManager.play(rawId);
		}
	}
}
