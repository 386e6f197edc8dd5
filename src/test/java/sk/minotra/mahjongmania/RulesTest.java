/*
 * Checks the rules other tests rely on, against the running game. Record stores must give back
 * saved games, scores and settings. Every level file must deal an even layout inside the grid, and
 * the English text table must hold each id the code asks for. The main font must measure, anchor
 * and wrap as expected, the intro logo must be centred, and popping a screen during an update must
 * leave the loop running. The result steps must penalise undos and grade medals, with private
 * fields written through the set helper by reflection.
 */
package sk.minotra.mahjongmania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.rms.RMSConnect;
import sk.minotra.mahjongmania.saves.SavedGame;
import sk.minotra.mahjongmania.saves.SavedItem;
import sk.minotra.mahjongmania.saves.Scores;
import sk.minotra.mahjongmania.screen.ScreenGame;
import sk.minotra.mahjongmania.screen.ScreenIntro;
import sk.minotra.mahjongmania.text.PreparedText;
import sk.minotra.mahjongmania.text.ResourceBundle;
import sk.minotra.mahjongmania.util.Rectangle;

/**
 * The rules the jobs rest on: record stores, level files, texts, fonts and result rules.
 */
public class RulesTest extends GameTest
{
	@Test
	public void recordStoresGiveBackWhatWasWritten() throws Exception
	{
		SavedItem item = new SavedItem();
		item.level = 7;
		item.tilesCount = 4;
		item.points = 900;
		item.tiles = new byte[] { 3, 3, 38, 41 };
		// The -128 entries check that negative values survive the write and the read.
		item.removed = new int[] { 0, 1, -128, -128 };
		item.showed = new byte[] { -128, -128, 1, 1 };
		item.markedTiles = new int[] { 2, -128 };
		item.isOutOfMoves = true;
		SavedGame saved = new SavedGame();
		saved.saveGame(item);
		// The store is created before it is saved, and a fresh SavedGame reads it through a second
		// RMSConnect of the same name, so the check goes through storage rather than the object in
		// memory.
		RMSConnect store = new RMSConnect("savedTest.conf", saved);
		store.create();
		store.save();
		SavedGame read = new SavedGame();
		assertTrue(new RMSConnect("savedTest.conf", read).load());
		SavedItem back = read.getSavedGame();
		assertEquals(7, back.level);
		assertEquals(900, back.points);
		assertArrayEquals(item.tiles, back.tiles);
		assertArrayEquals(item.removed, back.removed);
		assertArrayEquals(item.showed, back.showed);
		assertArrayEquals(item.markedTiles, back.markedTiles);
		assertTrue(back.isOutOfMoves);

		Scores scores = new Scores();
		scores.initScores();
		scores.setScore(49, 4200);
		scores.setMedal(10, 2);
		scores.setUnlocked(5);
		store = new RMSConnect("scoresTest.conf", scores);
		store.create();
		store.save();
		Scores readScores = new Scores();
		assertTrue(new RMSConnect("scoresTest.conf", readScores).load());
		assertEquals(4200, readScores.getScore(49));
		assertEquals(2, readScores.getMedal(10));
		// Medal 11 was never set, so it must still read -1 after the round trip.
		assertEquals(-1, readScores.getMedal(11));
		// Unlocking 5 must leave 6 locked, so each level is unlocked on its own.
		assertFalse(readScores.getLocked(5));
		assertTrue(readScores.getLocked(6));

		Settings.musicOn = false;
		Settings.autofocusOn = false;
		Settings.save();
		// Set to true before loading, so the false read below proves that load overwrote it.
		Settings.musicOn = true;
		Settings.load();
		assertFalse(Settings.musicOn);
		assertFalse(Settings.autofocusOn);
		// a store of another format number: format 0, as a new store holds
		RMSObjects.createRMSConnect(RMSObjects.RMS_SETTINGS);
		RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].create();
		RMSObjects.freeRMSConnect(RMSObjects.RMS_SETTINGS);
		Settings.load();
		// Both flags were saved as false, yet they come back true once the store has been
		// recreated in the new format.
		assertTrue(Settings.musicOn);
		assertTrue(Settings.autofocusOn);

		// The name was never created, so both the existence check and load must report false.
		RMSConnect missing = new RMSConnect("missing.conf", new Scores());
		assertFalse(missing.isExist());
		assertFalse(missing.load());
	}

	@Test
	public void everyLevelReadsEvenInsideTheGridAndIsDealtWhole() throws Exception
	{
		// 3 modes by 50 levels gives 150 layouts, each read by a fresh reader.
		for (int mode = 0; mode < 3; mode++)
		{
			for (int level = 0; level < 50; level++)
			{
				LevelsReader reader = new LevelsReader();
				reader.readLevel(mode, level);
				String where = "mode " + mode + " level " + level;
				// The layout's tile count and each tile type's count must be even, and the counts
				// must add up to the layout's tile count.
				assertEquals(where, 0, reader.tilesCount % 2);
				int dealt = 0;
				for (byte count : GeneralDefs.getIDCountsForTileTypes(mode, level))
				{
					assertEquals(where, 0, count % 2);
					dealt += count;
				}
				assertEquals(where, reader.tilesCount, dealt);
				for (int i = 0; i < reader.tilesCount; i++)
				{
					// x must lie in 0..18 and y in 0..14, inclusive.
					assertTrue(where, reader.posX[i] >= 0 && reader.posX[i] <= 18);
					assertTrue(where, reader.posY[i] >= 0 && reader.posY[i] <= 14);
				}
			}
		}
		// These counts add up to 36 * 3 + 16 + 12 + 4 + 4 = 144 tiles.
		assertArrayEquals(new byte[] { 36, 36, 36, 16, 12, 4, 4 }, GeneralDefs.getIDCountsForTileTypes(2, 49));
	}

	@Test
	public void everyTextTheCodeAsksForIsThere()
	{
		// Ranges are inclusive, so { 2, 2 } checks the single id 2.
		int[][] ranges = { { 2, 2 }, { 6, 9 }, { 11, 12 }, { 14, 21 }, { 30, 33 }, { 39, 44 }, { 86, 88 }, { 90, 92 },
				{ 94, 98 }, { 100, 103 }, { 105, 106 }, { 108, 108 }, { 112, 112 }, { 114, 114 }, { 117, 127 }, { 133, 135 } };
		ResourceBundle texts = new ResourceBundle(X.singleton, "/lang/en/m.csr");
		for (int[] range : ranges)
		{
			for (int id = range[0]; id <= range[1]; id++)
			{
				assertNotNull("text " + id, texts.getHashedString(id));
			}
		}
		assertEquals("PLAY", texts.getHashedString(6));
		// An id the table lacks gives null rather than throwing.
		assertNull(texts.getHashedString(999));
	}

	@Test
	public void fontMeasuresAnchorsAndTextWraps() throws Exception
	{
		GFont font = Resources.resGFonts[Resources.GFONT_MAIN];
		// 480x800: height 32, spacing 2, 'A' 17 wide, 'B' 13 wide; a space is the first glyph's width
		assertEquals(32, font.getHeight());
		// Each glyph adds its width plus the spacing, including after the last one: 17 + 2 + 13 +
		// 2 = 34.
		assertEquals(17 + 2 + 13 + 2, font.stringWidth("AB".toCharArray()));
		// The space counts like an A: 17 + 2 + 17 + 2 + 13 + 2 = 53.
		assertEquals(17 + 2 + 17 + 2 + 13 + 2, font.stringWidth("A B".toCharArray()));

		int width = font.stringWidth("HI".toCharArray());
		PreparedText hi = new PreparedText(font);
		hi.prepareText("HI", 200);
		// The bounds run from x 50 to 150, so left text must start at 50 or later and end before
		// 50 + width.
		int[] left = paintedColumns(hi, Graphics.TOP | Graphics.LEFT);
		assertTrue(left[0] >= 50 && left[1] < 50 + width);
		int[] right = paintedColumns(hi, Graphics.TOP | Graphics.RIGHT);
		assertTrue(right[0] >= 150 - width && right[1] < 150);
		int[] centre = paintedColumns(hi, Graphics.TOP | Graphics.HCENTER);
		// Centred text must straddle x 100, with each half within width / 2 of it.
		assertTrue(centre[0] >= 100 - width / 2 && centre[0] < 100 && centre[1] > 100 && centre[1] < 100 + width / 2);

		PreparedText text = new PreparedText(font);
		// The wrap width is exactly that of "AB CD", so "EF" moves to a second line, and the
		// newline forces "GH" onto a third, giving 3 * 32 = 96 pixels.
		text.prepareText("AB CD EF\nGH", font.stringWidth("AB CD".toCharArray()));
		assertEquals("AB CD", text.getText(0));
		assertEquals("EF", text.getText(1));
		assertEquals("GH", text.getText(2));
		assertEquals(3 * 32, text.getTextHeight());
	}

	/** The first and last columns that the text paints in bounds from x 50 to 150, with the anchor. */
	private static int[] paintedColumns(PreparedText text, int anchor) throws Exception
	{
		// At 200 wide the 100-wide bounds leave 50 columns on each side, so any text drawn outside
		// them is still caught.
		Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		text.drawText(graphics(bitmap), new Rectangle(50, 0, 100, 40), anchor);
		int first = -1, last = -1;
		for (int x = 0; x < 200; x++)
		{
			for (int y = 0; y < 40; y++)
			{
				// A pixel that is not 0 (not fully transparent black) counts as painted.
				if (Bitmap.createBitmap(bitmap, x, y, 1, 1).getPixel(0, 0) != 0)
				{
					// first is kept from the first hit, while last moves on with every hit; x runs
					// upward, so last ends at the rightmost painted column.
					first = first < 0 ? x : first;
					last = x;
				}
			}
		}
		// Nothing painted gives { -1, -1 }, which fails the callers' range checks.
		return new int[] { first, last };
	}

	private static Graphics graphics(Bitmap bitmap) throws Exception
	{
		// The constructor is not public, so reflection opens it; the clip starts as the whole
		// bitmap.
		Constructor<Graphics> graphics = Graphics.class.getDeclaredConstructor(Canvas.class, int.class, int.class);
		graphics.setAccessible(true);
		return graphics.newInstance(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	@Test
	public void introCentresTheLogoInItsDialog() throws Exception
	{
		ScreenIntro intro = new ScreenIntro(X.mainCanvas);
		intro.init();
		Bitmap bitmap = Bitmap.createBitmap(MainCanvas.WIDTH, MainCanvas.HEIGHT, Bitmap.Config.ARGB_8888);
		intro.paint(graphics(bitmap));
		Rectangle dialog = (Rectangle) get(intro, "rectDialog");
		Bitmap logo = (Bitmap) get(Resources.resImgs[Resources.IMG_LOGO_INLOGIC], "bitmap");
		int w = logo.getWidth(), h = logo.getHeight();
		// a point of the logo's lower left quarter, as the logo stands centred on the dialog's centre
		int expected = logo.getPixel(w / 4, h * 3 / 4);
		// This is the same logo point if the logo's centre lies on the dialog's centre.
		int painted = bitmap.getPixel(dialog.getCenterX() - w / 4, dialog.getCenterY() + h / 4);
		// Only red is compared, within 2, to allow for bitmap filtering when the logo is drawn.
		assertEquals(Color.red(expected), Color.red(painted), 2);
	}

	@Test
	public void aScreenPoppedWhileTheLoopUpdatesLeavesTheLoopRunning() throws Exception
	{
		final CountDownLatch updating = new CountDownLatch(1);
		final int[] updates = new int[1];
		X.mainCanvas.addActiveScreen(new ScreenIntro(X.mainCanvas)
		{
			public void update(long lastRunLength)
			{
				// Only the first update signals and sleeps, which holds the loop inside this
				// screen's update for 200 ms.
				if (updates[0]++ == 0)
				{
					updating.countDown();
					SystemClock.sleep(200);
				}
			}
		});
		X.mainCanvas.addActiveScreen(new ScreenIntro(X.mainCanvas)
		{
			public void update(long lastRunLength)
			{
			}
		});
		// the slow screen below the top one is being updated when the top one is popped
		assertTrue(updating.await(5, TimeUnit.SECONDS));
		X.mainCanvas.removeLastActiveScreen();
		// The wait leaves time for further loop passes after the pop.
		device.waitMs(500);
		// More than one update means the loop kept calling the remaining screen after the pop.
		assertTrue(updates[0] > 1);
	}

	@Test
	public void resultRulesPenaliseUndosAndGradeTheMedal() throws Exception
	{
		ScreenGame result = resultScreen();
		set(result, "points", 1500);
		set(result, "usedUndo", 3);
		// Step 0 and then step 3 reach the score: 1500 points with 3 undos leaves 900.
		stepFrom(result, 0);
		stepFrom(result, 3);
		assertEquals(900, getInt(result, "score"));
		set(result, "usedUndo", 10);
		// With 10 undos the score ends at 0, not below it.
		stepFrom(result, 0);
		stepFrom(result, 3);
		assertEquals(0, getInt(result, "score"));

		set(result, "timeGold", 60000);
		set(result, "timeSilver", 90000);
		set(result, "timeBronze", 120000);
		// Each row is { playedTime, reshuffleCounter, expected medal }; times are tested against
		// the gold, silver and bronze limits of 60000, 90000 and 120000, so 50000 without
		// reshuffles gives 3 and 130000 gives 0.
		int[][] timeReshufflesMedal = { { 50000, 0, 3 }, { 75000, 0, 2 }, { 110000, 0, 1 }, { 130000, 0, 0 },
				{ 50000, 2, 1 }, { 50000, 3, 0 }, { 110000, 1, 1 } };
		for (int[] row : timeReshufflesMedal)
		{
			set(result, "playedTime", row[0]);
			set(result, "reshuffleCounter", row[1]);
			stepFrom(result, 5);
			assertEquals(row[2], getInt(result, "medal"));
		}
	}

	private static void stepFrom(ScreenGame result, int step) throws Exception
	{
		set(result, "resultStep", step);
		// The step runs from the resultStep written just before it.
		result.nextResultStep();
	}

	/** A level's screen with the result layout that the steps' fireworks use. */
	private ScreenGame resultScreen() throws Exception
	{
		ScreenGame result = new ScreenGame(X.mainCanvas, 0, 0);
		for (String rect : new String[] { "rectResultTotalScore", "rectResultCup", "rectResultRecord" })
		{
			set(result, rect, new Rectangle(0, 0, 100, 40));
		}
		set(result, "particlesSpeed", 10);
		set(result, "bestScore", 1000000);
		return result;
	}

	private static void set(Object owner, String name, Object value) throws Exception
	{
		// getDeclaredField looks only at the owner's own runtime class, so a field declared in a
		// superclass or an anonymous subclass's parent is not found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
