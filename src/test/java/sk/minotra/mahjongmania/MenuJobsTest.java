/*
 * Each test begins on main menu screen 0, where GameTest's setup leaves it, then taps items or
 * controls through Device and waits for the named screen. Results are read from the game's private
 * fields by reflection. Music and effects are checked through Robolectric's MediaPlayer and
 * SoundPool shadows, and ads through MainCanvas's static banner. One test relaunches the game to
 * see a setting kept, and writes RMS records directly before wiping them with reset.
 */
package sk.minotra.mahjongmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import sk.minotra.inapp.util.IabResult;
import sk.minotra.inapp.util.Purchase;
import sk.minotra.mahjongmania.fx.SoundManager;
import sk.minotra.mahjongmania.saves.SavedItem;
import sk.minotra.mahjongmania.text.PreparedText;
import sk.minotra.mahjongmania.util.Rectangle;

/**
 * The menu jobs, each from the start as a person would use it.
 */
public class MenuJobsTest extends GameTest
{
	@Test
	public void startShowsMainMenuWithMusic() throws Exception
	{
		// The main menu holds five items, with PLAY first and HIDE ADS last.
		String[] items = (String[]) get(menu(), "str");
		assertEquals(5, getInt(menu(), "totalIDMainMenu"));
		assertEquals("PLAY", items[0]);
		assertEquals("HIDE ADS", items[4]);

		MediaPlayer player = (MediaPlayer) get(MainCanvas.soundManager, "player");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// menu.mp3 is told apart from other tracks by its start offset in the packed assets, which
		// the test expects at the end of the shadow's recorded source.
		long menuMusic = device.activity.getAssets().openFd("menu.mp3").getStartOffset();
		assertTrue(((String) get(shadowOf(player).getDataSource(), "dataSource")).endsWith(String.valueOf(menuMusic)));
	}

	@Test
	public void quitAsksThenEnds()
	{
		// Back on the main menu opens the quit question, screen 5. There control 1 returns to the
		// menu and control 0 ends the game.
		device.back();
		assertTrue(device.waitFor("ScreenMenu screen 5", 2000));
		tapControl(menu(), 1);
		assertTrue(device.waitFor("ScreenMenu screen 0", 2000));

		device.back();
		assertTrue(device.waitFor("ScreenMenu screen 5", 2000));
		tapControl(menu(), 0);
		// Ending is seen as the activity finishing, with no further wait.
		assertTrue(device.ended());
	}

	@Test
	public void soundSettingStaysAndResetWipes()
	{
		// Options is screen 2, and its item 0 toggles sound; the 200 ms wait lets the label
		// update.
		choose(1, "ScreenMenu screen 2");
		assertEquals("SOUND ON", ((String[]) get(menu(), "str"))[0]);
		choose(0, "ScreenMenu screen 2");
		device.waitMs(200);
		assertEquals("SOUND OFF", ((String[]) get(menu(), "str"))[0]);

		device.close();
		// musicOn is forced back to true before the relaunch, so a false after it can only come
		// from the stored setting.
		Settings.musicOn = true;
		device.launch();
		toMainMenu();
		assertFalse(Settings.musicOn);

		// a stored score and a saved game, as a level leaves them
		RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_EASY);
		// Each store is connected, used and freed in turn, as the game does around its own access.
		RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].load();
		RMSObjects.scoresEasy.setScore(0, 1200);
		RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].save();
		RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_EASY);
		// The saved game is put into savedEasy before its store is created and saved; loading it
		// back proves the record exists before reset.
		RMSObjects.savedEasy.saveGame(new SavedItem());
		RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_EASY);
		RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].create();
		RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].save();
		assertTrue(RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].load());
		assertTrue(RMSObjects.savedEasy.isSavedGame());
		RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_EASY);

		// Options item 2 asks about reset on screen 9; control 0 confirms and returns to options.
		choose(1, "ScreenMenu screen 2");
		choose(2, "ScreenMenu screen 9");
		tapControl(menu(), 0);
		assertTrue(device.waitFor("ScreenMenu screen 2", 2000));

		// After reset, the stored score reads 0 and the saved-game store no longer exists.
		RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_EASY);
		assertTrue(RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].load());
		assertEquals(0, RMSObjects.scoresEasy.getScore(0));
		RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_EASY);
		RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_EASY);
		assertFalse(RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].isExist());
		RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_EASY);
	}

	@Test
	public void instructionsScrollByDraggingAndStopAtTheEnd()
	{
		// Instructions is screen 3; its text must be taller than the box or there would be nothing
		// to scroll.
		choose(2, "ScreenMenu screen 3");
		PreparedText text = (PreparedText) get(menu(), "preparedTextInfo");
		Rectangle box = (Rectangle) get(menu(), "rectInfo");
		assertTrue(text.getTextHeight() > box.height);

		// Dragging upward from near the box bottom to near its top moves the text up, so the
		// offset grows.
		device.drag(box.getCenterX(), box.getBottom() - 10, box.getCenterX(), box.y + 10);
		int offset = text.getTextOffsetY();
		assertTrue(offset > 0);

		// Six more drags go past the end, and the offset stops at text height minus box height;
		// for example, a 1000-pixel text in a 400-pixel box stops at 600.
		for (int i = 0; i < 6; i++)
		{
			device.drag(box.getCenterX(), box.getBottom() - 10, box.getCenterX(), box.y + 10);
		}
		assertEquals(text.getTextHeight() - box.height, text.getTextOffsetY());
	}

	@Test
	public void aboutShowsNameAndVersion()
	{
		choose(3, "ScreenMenu screen 4");
		PreparedText text = (PreparedText) get(menu(), "preparedTextInfo");
		assertEquals("MAHJONG", text.getText(0));
		assertEquals("VERSION 1.0", text.getText(1));
	}

	@Test
	public void hideAdsIsAnsweredUnpaidUnlessATestPays()
	{
		// HIDE ADS stays on screen 0. With no paid answer, the game is still locked after 300 ms,
		// and the label and banner are unchanged.
		choose(4, "ScreenMenu screen 0");
		device.waitMs(300);
		assertFalse(Demo.getInstance().getIfFullUnlocked());
		assertEquals("HIDE ADS", ((String[]) get(menu(), "str"))[4]);
		assertTrue(MainCanvas.badd.isVisible());

		// by code of the test alone: the store answers paid
		ActivityController<GooglePaymentActivity> payment = Robolectric.buildActivity(GooglePaymentActivity.class).create();
		// The payment activity's listener is called directly with response 0 and the game's SKU,
		// as a paying store would answer; the activity is only created.
		payment.get().mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase(GooglePaymentActivity.ITEM_SKU));
		payment.destroy();
		// Once paid, the banner hides and the main menu has one item fewer.
		device.waitMs(300);
		assertFalse(MainCanvas.badd.isVisible());
		assertEquals(4, getInt(menu(), "totalIDMainMenu"));
	}

	@Test
	public void bannerAndButtonShowOnMenusOnly()
	{
		// The banner and the in-game button show on the menu, and both go away once a level
		// starts.
		device.waitMs(200);
		View button = inGameButton();
		assertTrue(MainCanvas.badd.isVisible());
		assertEquals(View.VISIBLE, button.getVisibility());

		startEasyLevel();
		device.waitMs(200);
		assertFalse(MainCanvas.badd.isVisible());
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void menuTapPlaysItsEffectOnlyWithSoundOn() throws Exception
	{
		// With sound on, choosing options plays at least one effect; after sound is switched off,
		// the same choice plays none.
		assertTrue(effectsPlayedBy(() -> choose(1, "ScreenMenu screen 2")) > 0);
		choose(0, "ScreenMenu screen 2");
		device.waitMs(200);
		assertFalse(Settings.musicOn);
		assertEquals(0, effectsPlayedBy(() -> choose(1, "ScreenMenu screen 2")));
	}

	private int effectsPlayedBy(Runnable action) throws Exception
	{
		// Passing the class reads the static pool; the shadow's played list only grows, so the
		// size difference counts what the action played.
		SoundPool pool = (SoundPool) Device.get(SoundManager.class, "soundPool");
		List<?> played = (List<?>) Device.get(shadowOf(pool), "playedSounds");
		int before = played.size();
		action.run();
		return played.size() - before;
	}

	private View inGameButton()
	{
		ArrayList<View> found = new ArrayList<View>();
		// The button is found by its content description, and exactly one must exist.
		device.activity.getWindow().getDecorView().findViewsWithText(found, "InGameButton", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, found.size());
		return found.get(0);
	}
}
