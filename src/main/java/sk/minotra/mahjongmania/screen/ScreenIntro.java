/*
 * Shows the startup logo and loads the shared game resources before handing over to the menu.
 * beforeShow puts the screen in its initial state, so the next update runs init, which loads
 * settings, texts, fonts, images and sprites and then enters the logo state. The logo state sizes
 * a tiled dialog around the logo image and counts a delay down by each update's elapsed time. Once
 * the delay is used up, a new ScreenMenu replaces this screen. A key release or pointer press
 * shortens the wait, and paint draws only during the logo state.
 */
package sk.minotra.mahjongmania.screen;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.Resources;
import sk.minotra.mahjongmania.Settings;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.util.Rectangle;

public class ScreenIntro implements IScreen
{
	// SCREENS
	private static final int SCREEN_INIT = 0;
	private static final int SCREEN_LOGO_INLOGIC = 1;
	private static final int SCREEN_MENU = 2;

	/**
	 * Logo display time, counted down in the same units as the lastRunLength values update
	 * receives.
	 */
	private static final int DELAY_TIME = 2000;

	private long delay;
	private int screen;

	MainCanvas mainCanvas;

	GFont fontMain;
	GFont fontNumbers;

	Image imgBg;
	Image imgLogoInlogic;

	Sprite sprDialog;

	private int iDialogWidth, iDialogHeight;
	Rectangle rectDialog;

	public ScreenIntro(MainCanvas mainCanvas)
	{
		this.mainCanvas = mainCanvas;
	}

	@Override
	public void beforeShow()
	{
		screen = SCREEN_INIT;
	}

	public void init()
	{
		Settings.load();

		// load languages
		Resources.initLangDirs("en");

		// LOAD TEXTS
		Resources.loadText(Resources.TEXT_MAIN);

		// LOAD FONTS
		Resources.loadGFonts(new int[] { Resources.GFONT_MAIN, Resources.GFONT_NUMBERS });
		fontMain = Resources.resGFonts[Resources.GFONT_MAIN];
		fontNumbers = Resources.resGFonts[Resources.GFONT_NUMBERS];

		// LOAD IMAGES
		Image.setImageConfig(Bitmap.Config.ARGB_8888);
		// Only these four images are loaded under ARGB_8888; the config is set back to ARGB_4444
		// before the sprite loads that follow.
		Resources.loadImages(new int[] { Resources.IMG_BG, Resources.IMG_LOGO, Resources.IMG_LOGO_INLOGIC, Resources.IMG_ICON_BG });
		Image.setImageConfig(Bitmap.Config.ARGB_4444);

		imgBg = Resources.resImgs[Resources.IMG_BG];
		imgLogoInlogic = Resources.resImgs[Resources.IMG_LOGO_INLOGIC];

		// SPRITES
		Resources.loadSprites(new int[] { Resources.SPR_ICONS, Resources.SPR_BUTTON, Resources.SPR_DIALOG, Resources.SPR_LEVEL_TILES, Resources.SPR_ARROWS_LR, Resources.SPR_MEDALS, Resources.SPR_CUPS, Resources.SPR_TILES, Resources.SPR_STONES, Resources.SPR_STONES_SELECTOR, Resources.SPR_FIREWORK });
		// SPR_DIALOG only holds the dialog sprite after the first loadSprites call above, so this
		// line must stay after it.
		sprDialog = Resources.resSprs[Resources.SPR_DIALOG];

		Resources.loadSprites(new int[] { Resources.SPR_TILES_ZOOM, Resources.SPR_STONES_ZOOM, Resources.SPR_STONES_SELECTOR_ZOOM });

		// Leaving the initial state here keeps update from calling init again on the next frame.
		nextScreen(SCREEN_LOGO_INLOGIC);
	}

	@Override
	public void afterHide()
	{

	}

	@Override
	public void beforeInteruption()
	{

	}

	@Override
	public void afterInteruption()
	{

	}

	@Override
	public void update(long lastRunLength)
	{

		switch (screen)
		{
			case SCREEN_INIT:
				init();
				break;

			case SCREEN_LOGO_INLOGIC:
				// Example: with 50 per update, 2000 reaches 0 after 40 updates and the 41st update
				// switches to the menu.
				if (delay > 0)
				{
					delay -= lastRunLength;
				}
				else
				{
					nextScreen(SCREEN_MENU);
				}
				break;
		}

		mainCanvas.repaint();
	}

	public void nextScreen(int nextScreen)
	{
		screen = nextScreen;

		switch (screen)
		{
			case SCREEN_LOGO_INLOGIC:
				// One border tile is added on each side of the logo, e.g. a 100x60 logo with 16x16
				// tiles gives a 132x92 dialog centred on the canvas.
				iDialogWidth = imgLogoInlogic.getWidth() + (sprDialog.getWidth() << 1);
				iDialogHeight = imgLogoInlogic.getHeight() + (sprDialog.getHeight() << 1);
				rectDialog = new Rectangle((MainCanvas.WIDTH >> 1) - (iDialogWidth >> 1), (MainCanvas.HEIGHT >> 1) - (iDialogHeight >> 1), iDialogWidth, iDialogHeight);
				delay = DELAY_TIME;
				break;
			case SCREEN_MENU:
				// The sound state comes from Settings, which init loaded before the logo state
				// could start.
				MainCanvas.soundManager.SetSoundOn(Settings.musicOn);
				mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 0, 0, 0));
				mainCanvas.repaint();
				break;
		}
	}

	@Override
	public void paint(Graphics g)
	{
		if (screen == SCREEN_LOGO_INLOGIC)
		{
			paintBg(g);

			paintDialog(g);

			// centered anchor
			g.drawImage(imgLogoInlogic, rectDialog.getCenterX(), rectDialog.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public void paintBg(Graphics g)
	{
		g.drawImage(imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void paintDialog(Graphics g)
	{
		// Middle tiles per row and column, rounded up by the +1: for width 132 and tile 16,
		// (132-32)/16+1 = 7 tiles cover the 100-pixel interior, the last one reaching under the
		// right edge column.
		int countX = (((rectDialog.width - (sprDialog.getWidth() << 1)) / sprDialog.getWidth())) + 1;
		int countY = (((rectDialog.height - (sprDialog.getHeight() << 1)) / sprDialog.getHeight())) + 1;
		int iX = rectDialog.x, iY = rectDialog.y;

		// Frames 0-8 form a 3x3 grid: 0-2 top, 3-5 middle, 6-8 bottom. Columns go left to right
		// and each bottom tile follows its middles, so edge tiles drawn last cover any overhang
		// from the rounded-up counts.
		sprDialog.setFrame(0);
		sprDialog.setPosition(iX, iY);
		sprDialog.paint(g);

		for (int i = 0; i < countY; i++)
		{
			iY += sprDialog.getHeight();
			sprDialog.setFrame(3);
			sprDialog.setPosition(iX, iY);
			sprDialog.paint(g);
		}

		iY = rectDialog.getBottom() - sprDialog.getHeight();
		sprDialog.setFrame(6);
		sprDialog.setPosition(iX, iY);
		sprDialog.paint(g);

		for (int i = 0; i < countX; i++)
		{
			iX += sprDialog.getWidth();
			iY = rectDialog.y;
			sprDialog.setFrame(1);
			sprDialog.setPosition(iX, iY);
			sprDialog.paint(g);

			for (int j = 0; j < countY; j++)
			{
				iY += sprDialog.getHeight();
				sprDialog.setFrame(4);
				sprDialog.setPosition(iX, iY);
				sprDialog.paint(g);
			}

			iY = rectDialog.getBottom() - sprDialog.getHeight();
			sprDialog.setFrame(7);
			sprDialog.setPosition(iX, iY);
			sprDialog.paint(g);
		}

		iX = rectDialog.getRight() - sprDialog.getWidth();
		iY = rectDialog.y;
		sprDialog.setFrame(2);
		sprDialog.setPosition(iX, iY);
		sprDialog.paint(g);

		for (int i = 0; i < countY; i++)
		{
			iY += sprDialog.getHeight();
			sprDialog.setFrame(5);
			sprDialog.setPosition(iX, iY);
			sprDialog.paint(g);
		}

		iY = rectDialog.getBottom() - sprDialog.getHeight();
		sprDialog.setFrame(8);
		sprDialog.setPosition(iX, iY);
		sprDialog.paint(g);
	}

	@Override
	public void keyPressed(int keycode)
	{
	}

	@Override
	public void keyReleased(int keycode)
	{
		if (screen == SCREEN_LOGO_INLOGIC)
		{
			if (keycode == -7)
			{
				// Only lowers the remaining wait to 100, so a short final countdown still runs; a
				// smaller remaining delay is left as is.
				if (delay > 100)
					delay = 100;
			}
		}
	}

	@Override
	public void pointerPressed(int x, int y)
	{
		if (screen == SCREEN_LOGO_INLOGIC)
			if (delay > 100)
				delay = 100;
	}

	@Override
	public void pointerDragged(int x, int y)
	{
	}

	@Override
	public void pointerReleased(int x, int y)
	{
	}

	/**
	 * Check what language to return
	 */
	private String getLangCode()
	{
		String strDefaultLanguage = MIDlet.DEFAULT_MIDLET.getAppProperty("locale");

		boolean bSupported = false;
		bSupported |= strDefaultLanguage.startsWith("en");
		bSupported |= strDefaultLanguage.startsWith("de");
		bSupported |= strDefaultLanguage.startsWith("fr");
		bSupported |= strDefaultLanguage.startsWith("es");
		bSupported |= strDefaultLanguage.startsWith("pt");

		// Example: locale "de_AT" gives "de", while "it_IT" falls back to "en".
		return bSupported ? strDefaultLanguage.substring(0, 2) : "en";
	}
}
