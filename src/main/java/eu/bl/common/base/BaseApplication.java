package eu.bl.common.base;

import android.app.Application;

import eu.bl.common.board.BoardGraphics;
import eu.bl.common.graphics.Font;

/**
 * The application object of the framework, reachable from anywhere through instance.
 */
public class BaseApplication extends Application
{
	public static BaseApplication instance;
	public Font textFont, decorFont;
	public BoardGraphics board;
}
