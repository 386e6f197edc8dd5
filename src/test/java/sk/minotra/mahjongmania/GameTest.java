package sk.minotra.mahjongmania;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sk.minotra.mahjongmania.screen.ScreenGame;
import sk.minotra.mahjongmania.screen.ScreenMenu;
import sk.minotra.mahjongmania.util.Rectangle;

/**
 * The game launched as its host does, at 480x800, up to the main menu.
 */
@RunWith(MidpRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest
{
	protected Device device = new Device();

	@Before
	public void startGame()
	{
		device.launch();
		toMainMenu();
	}

	@After
	public void endGame()
	{
		device.close();
	}

	/** After a launch: a tap shortens the intro's logo. */
	protected void toMainMenu()
	{
		device.waitFor("ScreenIntro", 5000);
		device.waitMs(500);
		device.tap(10, 10);
		assertTrue(device.waitFor("ScreenMenu screen 0", 10000));
	}

	protected ScreenMenu menu()
	{
		return (ScreenMenu) device.topScreen();
	}

	protected ScreenGame game()
	{
		return (ScreenGame) device.topScreen();
	}

	protected static Object get(Object owner, String name)
	{
		return Device.get(owner, name);
	}

	protected static int getInt(Object owner, String name)
	{
		return ((Number) get(owner, name)).intValue();
	}

	/** Taps the middle of a rectangle of the game's canvas. */
	protected void tap(Rectangle r)
	{
		device.tap(r.getCenterX() * device.activity.getWindow().getDecorView().getWidth() / MainCanvas.WIDTH,
				r.getCenterY() * device.activity.getWindow().getDecorView().getHeight() / MainCanvas.HEIGHT);
	}

	/** Taps an item of the menu on top and waits for the screen it opens. */
	protected void choose(int item, String next)
	{
		tap(((Rectangle[]) get(menu(), "rectMenu"))[item]);
		assertTrue(device.waitFor(next, 5000));
	}

	protected void tapControl(Object screen, int control)
	{
		tap(((Rectangle[]) get(screen, "rectControls"))[control]);
	}

	/** Main menu, PLAY, EASY, then level 0, which level select has already selected. */
	protected void startEasyLevel()
	{
		choose(0, "ScreenMenu screen 1");
		choose(0, "ScreenMenu screen 7");
		tap(((Rectangle[]) get(menu(), "rectLevelTiles"))[0]);
		assertTrue(device.waitFor("ScreenGame screen 0", 5000));
	}
}
