package sk.minotra.mahjongmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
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
		Bitmap frame = device.frame();
		assertEquals(320, frame.getWidth());
		assertNotEquals(Color.BLACK, frame.getPixel(160, 465));
		assertEquals(frame.getPixel(5, 5), frame.getPixel(160, 465));

		choose(0, "ScreenMenu screen 1");
	}
}
