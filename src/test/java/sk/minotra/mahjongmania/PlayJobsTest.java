/*
 * Tiles are tapped at their drawn positions, and the board is judged from ScreenGame's private
 * arrays read by reflection. Helpers find a free matching pair or a blocked open tile, wait out
 * the deal and animation flags, and check the easy saved game in RMS. The tests treat -128 as the
 * value for a removed tile in showed, a blocked tile in active and an empty slot in markedTiles.
 * Interruption is driven through Device's lifecycle and lock broadcasts.
 */
package sk.minotra.mahjongmania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.mahjongmania.screen.ScreenGame;
import sk.minotra.mahjongmania.util.Rectangle;

/**
 * The jobs of play: level select, a level, its end, pause, the tutorial and interruption.
 */
public class PlayJobsTest extends GameTest
{
	@Test
	public void levelSelectRefusesLockedLevelsAndStartsOnSecondTap()
	{
		// PLAY leads to difficulty screen 1, and EASY to level select screen 7, where only level 0
		// of 50 is open on fresh storage.
		choose(0, "ScreenMenu screen 1");
		choose(0, "ScreenMenu screen 7");
		boolean[] locked = (boolean[]) get(menu(), "levelsLocked");
		assertEquals(50, locked.length);
		assertFalse(locked[0]);
		assertTrue(locked[1]);

		Rectangle[] levels = (Rectangle[]) get(menu(), "rectLevelTiles");
		// A first tap selects even a locked level, but a second tap on it starts nothing.
		tap(levels[1]);
		assertEquals(1, getInt(menu(), "iLevel"));
		tap(levels[1]);
		device.waitMs(300);
		assertEquals("ScreenMenu screen 7", device.top());

		// Arrow 1 turns to page 1 and arrow 0 back, so the page 0 rectangles apply again.
		tap(((Rectangle[]) get(menu(), "rectArrows"))[1]);
		assertEquals(1, getInt(menu(), "iSite"));
		tap(((Rectangle[]) get(menu(), "rectArrows"))[0]);

		// Level 1 is still selected, so the first tap only selects level 0 and the second starts
		// it in mode 0.
		tap(levels[0]);
		assertEquals("ScreenMenu screen 7", device.top());
		tap(levels[0]);
		assertTrue(device.waitFor("ScreenGame screen 0", 5000));
		assertEquals(0, getInt(game(), "gameMode"));
		assertEquals(0, getInt(game(), "level"));
	}

	@Test
	public void matchingFreeTilesAreRemovedBlockedRefusedAndUndone()
	{
		startEasyLevel();
		dealt();
		ScreenGame game = game();
		byte[] showed = ((byte[]) get(game, "showed")).clone();

		int blocked = blockedUncoveredTile(game);
		// A blocked tile is refused, so nothing is marked.
		tapTile(game, blocked);
		assertEquals(-128, ((int[]) get(game, "markedTiles"))[0]);

		int[] pair = freePair(game);
		// A removed pair advances the cursor by 2, scores 100 and marks the first tile removed.
		tapTile(game, pair[0]);
		tapTile(game, pair[1]);
		assertEquals(2, getInt(game, "removedCursor"));
		assertEquals(100, getInt(game, "points"));
		assertEquals(-128, ((byte[]) get(game, "showed"))[pair[0]]);

		// Animations are waited out first so the undo tap is taken; control 1 then restores the
		// board, the cursor and the counters.
		settle(game);
		tapControl(game, 1);
		assertEquals(0, getInt(game, "removedCursor"));
		assertEquals(1, getInt(game, "usedUndo"));
		assertArrayEquals(showed, (byte[]) get(game, "showed"));
	}

	@Test
	public void clearingALevelUnlocksTheNextAndStoresScoreAndMedal()
	{
		startEasyLevel();
		dealt();
		ScreenGame game = game();
		// The loop plays until the screen leaves 0. A finished board is tapped on, and with no
		// free pair the game must be out of moves, so control 1 undoes a step.
		while (getInt(game, "screen") == 0)
		{
			settle(game);
			int[] pair = freePair(game);
			if ((Boolean) get(game, "isFinished"))
			{
				device.tap(10, 200);
			}
			else if (pair == null)
			{
				assertTrue((Boolean) get(game, "isOutOfMoves"));
				tapControl(game, 1);
			}
			else
			{
				tapTile(game, pair[0]);
				tapTile(game, pair[1]);
			}
		}
		// Control 0 is tapped up to 40 times while result screen 1 shows, to step past it.
		for (int i = 0; i < 40 && device.top().equals("ScreenGame screen 1"); i++)
		{
			tapControl(game, 0);
		}
		// Back on level select, one full-screen ad has been shown, and level 1 is unlocked and
		// selected, with level 0's score and medal stored.
		assertTrue(device.waitFor("ScreenMenu screen 7", 5000));
		assertEquals(1, MainCanvas.fullad.getShowCount());
		assertFalse(((boolean[]) get(menu(), "levelsLocked"))[1]);
		assertEquals(1, getInt(menu(), "iLevel"));
		assertTrue(((int[]) get(menu(), "scores"))[0] > 0);
		assertTrue(((int[]) get(menu(), "medals"))[0] > 0);
	}

	@Test
	public void pauseSavesAndBackResumesTheSameBoard()
	{
		startEasyLevel();
		dealt();
		int[] pair = freePair(game());
		tapTile(game(), pair[0]);
		tapTile(game(), pair[1]);
		settle(game());
		// The board is taken after one removal, to compare with the resumed one.
		byte[] tiles = (byte[]) get(game(), "tiles");
		byte[] showed = (byte[]) get(game(), "showed");

		// Control 2 pauses into screen 8, and the easy game is saved by then.
		tapControl(game(), 2);
		assertTrue(device.waitFor("ScreenMenu screen 8", 2000));
		assertTrue(savedEasyGame());

		// Back resumes the same layout with its two removed tiles.
		device.back();
		assertTrue(device.waitFor("ScreenGame screen 0", 2000));
		assertArrayEquals(tiles, (byte[]) get(game(), "tiles"));
		assertArrayEquals(showed, (byte[]) get(game(), "showed"));
		assertEquals(2, getInt(game(), "removedCursor"));
	}

	@Test
	public void tutorialLeadsFromFirstMessageToFirstRemovals()
	{
		choose(0, "ScreenMenu screen 1");
		// Item 3 of the difficulty screen starts the tutorial as game mode 3.
		choose(3, "ScreenGame screen 0");
		dealt();
		ScreenGame game = game();
		assertEquals(3, getInt(game, "gameMode"));
		for (int message = 1; message <= 3; message++)
		{
			// Each tap in the upper board advances the tutorial message, from 1 to 3.
			device.tap(240, 100);
			assertEquals(message, getInt(game, "tutorialMessage"));
		}
		// Three pair removals, settled in between, move the tutorial on to mode 1.
		for (int removed = 2; removed <= 6; removed += 2)
		{
			int[] pair = freePair(game);
			tapTile(game, pair[0]);
			tapTile(game, pair[1]);
			assertEquals(removed, getInt(game, "removedCursor"));
			settle(game);
		}
		assertEquals(1, getInt(game, "tutorialMode"));
	}

	@Test
	public void interruptionSavesIntoPauseMenuAndWaitsForUnlock()
	{
		startEasyLevel();
		dealt();
		// Pausing the activity interrupts the game, which saves and shows the pause menu.
		device.pause();
		assertTrue(device.waitFor("ScreenMenu screen 8", 2000));
		assertTrue(savedEasyGame());
		assertTrue(X.mainCanvas.isInterrupted());

		// After a lock, resuming alone keeps the game interrupted; only the user-present broadcast
		// clears it, and the pause menu stays on top.
		device.lock();
		device.resume();
		assertTrue(X.mainCanvas.isInterrupted());
		device.unlock();
		assertFalse(X.mainCanvas.isInterrupted());
		assertEquals("ScreenMenu screen 8", device.top());
		device.back();
		assertTrue(device.waitFor("ScreenGame screen 0", 2000));
	}

	private boolean savedEasyGame()
	{
		RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_EASY);
		// The game counts as saved only if the record loads and holds a game; the connect is freed
		// either way.
		boolean saved = RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].load() && RMSObjects.savedEasy.isSavedGame();
		RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_EASY);
		return saved;
	}

	/** A tap skips the deal. */
	private void dealt()
	{
		device.waitMs(300);
		// A tap at (10, 200) after 300 ms skips the deal.
		device.tap(10, 200);
		settle(game());
		assertFalse((Boolean) get(game(), "isDealing"));
	}

	/** Waits out the removal and autofocus animations. */
	private void settle(ScreenGame game)
	{
		// The wait is at most 100 ticks, which is 4 s at 40 ms, while any animation flag is set,
		// then two more ticks so a tap is taken.
		for (int i = 0; i < 100 && ((Boolean) get(game, "isAutofocus") || getInt(game, "disapStep") > 0
				|| (Boolean) get(game, "isDealing")); i++)
		{
			device.waitMs(MainCanvas.TICK_MS);
		}
		device.waitMs(MainCanvas.TICK_MS * 2);
	}

	private void tapTile(ScreenGame game, int tile)
	{
		int[] x = (int[]) get(game, "showedPosX");
		int[] y = (int[]) get(game, "showedPosY");
		// The centre is the drawn left and top plus half the tile size, passed to the device as
		// they are.
		device.tap(x[tile] + getInt(game, "tileWidth") / 2, y[tile] + getInt(game, "tileHeight") / 2);
	}

	private static boolean match(byte a, byte b)
	{
		// Codes match if equal or if both fall in 34 to 37, or both in 38 to 41.
		return a == b || (a >= 34 && a <= 37 && b >= 34 && b <= 37) || (a >= 38 && a <= 41 && b >= 38 && b <= 41);
	}

	/** Two free tiles that match, or null. */
	private int[] freePair(ScreenGame game)
	{
		byte[] tiles = (byte[]) get(game, "tiles");
		byte[] showed = (byte[]) get(game, "showed");
		byte[] active = (byte[]) get(game, "active");
		int count = getInt(game, "tilesCount");
		// The first pair in index order with i < j is returned, where both tiles are shown and not
		// blocked.
		for (int i = 0; i < count; i++)
		{
			for (int j = i + 1; j < count; j++)
			{
				if (showed[i] != -128 && showed[j] != -128 && active[i] != -128 && active[j] != -128 && match(tiles[i], tiles[j]))
				{
					return new int[] { i, j };
				}
			}
		}
		return null;
	}

	/** A blocked tile with nothing on it, so that a tap reaches it. */
	private int blockedUncoveredTile(ScreenGame game)
	{
		byte[] active = (byte[]) get(game, "active");
		byte[] layers = (byte[]) get(game, "layers");
		byte[] x = (byte[]) get(game, "posX");
		byte[] y = (byte[]) get(game, "posY");
		int count = getInt(game, "tilesCount");
		for (int i = 0; i < count; i++)
		{
			boolean covered = false;
			for (int j = 0; j < count; j++)
			{
				// A tile counts as covered by one a layer above it within less than 2 units in
				// both x and y. For example, a layer-0 tile at (4,6) is covered by a layer-1 tile
				// at (5,7) but not by one at (6,6).
				covered |= layers[j] == layers[i] + 1 && Math.abs(x[j] - x[i]) < 2 && Math.abs(y[j] - y[i]) < 2;
			}
			// The first blocked tile with nothing on it is taken, and a board without one fails
			// the test.
			if (active[i] == -128 && !covered)
			{
				return i;
			}
		}
		throw new AssertionError("no blocked tile in the open");
	}
}
