package sk.minotra.mahjongmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Robolectric's default window, 320x470, is no supported size: the game runs its 240x400 layout
 * scaled to the window.
 */
@Config(qualifiers = "w320dp-h470dp")
public class SmallScreenTest extends GameTest
{
	@Test
	public void layoutFillsTheWindowAndTapsLandOnTheirButtons()
	{
		assertEquals(240, MainCanvas.WIDTH);
		assertEquals(400, MainCanvas.HEIGHT);
		assertEquals(320, X.mainCanvas.getWidth());
		assertEquals(470, X.mainCanvas.getHeight());
		// the game's background reaches the window's bottom edge
		int bottom = device.frame().getPixel(160, 468);
		assertEquals(255, Color.alpha(bottom));
		assertNotEquals(Color.BLACK, bottom);

		choose(0, "ScreenMenu screen 1");
	}
}
