/*
 * Tracks which key codes are held: a press adds its code at most once, a release drops it, and a
 * reset empties the whole set.
 */
package sk.minotra.mahjongmania.util;

import java.util.Vector;

import sk.minotra.mahjongmania.MainCanvas;

/**
 * Key codes held down on the canvas.
 */
public class Keys
{
	public static MainCanvas canvas;

	private static Vector<Integer> pressedKeys = new Vector<Integer>();

	public static void keyPressed(int keyCode)
	{
		Integer key = Integer.valueOf(keyCode);
		// An auto-repeated press leaves a single entry, so one release clears it.
		if (!pressedKeys.contains(key))
		{
			pressedKeys.addElement(key);
		}
	}

	public static void keyReleased(int keyCode)
	{
		pressedKeys.removeElement(Integer.valueOf(keyCode));
	}

	public static void resetAllPressedKeysAndActions()
	{
		pressedKeys.removeAllElements();
	}
}
