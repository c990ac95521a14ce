package eu.bl.common.addon;

/**
 * The add-on an app names through BaseApp.addonClass. This app's add-on brings no extra content.
 */
public class Addon
{
}
