package eu.bl.common.base;

/**
 * One entry of a ListMenu: its string and an optional icon drawable (0 = none).
 */
public class MenuEntry
{
	public int stringId, iconId;
	
	public MenuEntry(int stringId, int iconId)
	{
		this.stringId = stringId;
		this.iconId = iconId;
	}
}
