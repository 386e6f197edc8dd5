// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;

/**
 * The game draws in paint(Graphics), so nothing beyond Canvas is needed.
 */
public abstract class GameCanvas extends Canvas
{
	protected GameCanvas(boolean suppressKeyEvents)
	{
		super();
	}
}
