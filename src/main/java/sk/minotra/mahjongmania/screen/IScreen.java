/*
 * Declares the callbacks every screen implements: painting, key and pointer input, a timed update
 * step, and hooks around showing, hiding and interruptions.
 */
package sk.minotra.mahjongmania.screen;

import javax.microedition.lcdui.Graphics;

public interface IScreen
{
	public void paint(Graphics g);

	public void keyPressed(int keycode);

	public void keyReleased(int keycode);

	public void update(long lExecuteTime);

	public void beforeShow();

	public void afterHide();

	public void beforeInteruption();

	public void afterInteruption();

	public void pointerPressed(int x, int y);

	public void pointerDragged(int x, int y);

	public void pointerReleased(int x, int y);
};
