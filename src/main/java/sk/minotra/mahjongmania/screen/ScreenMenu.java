/*
 * Runs the menu side of the game from one object: main menu, game-mode choice, level grid,
 * settings, pause, help, about and the yes/no dialogs. The screen field decides what update, paint
 * and each input handler do. beforeShow loads settings, fonts, images and the score stores, then
 * initParameters works out layout sizes from the display and sprite sizes, and calculatePositions
 * builds the labels and rectangles for the current screen. Handlers never switch screens directly:
 * back and confirm call nextScreen, which starts a three-update countdown, and updateNextScreen
 * then either hands over to a new ScreenGame or rebuilds the layout for the new screen. Level
 * locks, scores, medals and saved games are read and deleted through the RMSObjects record stores,
 * and updates, taps and drags are skipped while loadingCounter is nonzero or isLoading is set.
 */
package sk.minotra.mahjongmania.screen;

import android.content.Intent;
import android.util.Log;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.mahjongmania.Demo;
import sk.minotra.mahjongmania.GeneralDefs;
import sk.minotra.mahjongmania.GooglePaymentActivity;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.RMSObjects;
import sk.minotra.mahjongmania.Resources;
import sk.minotra.mahjongmania.Settings;
import sk.minotra.mahjongmania.Sounds;
import sk.minotra.mahjongmania.X;
import sk.minotra.mahjongmania.fx.SoundManager;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.text.PreparedText;
import sk.minotra.mahjongmania.util.Rectangle;

/**
 * beforeShow must run before the first update or paint, because painting reads the images, sprites
 * and rectangles it sets up. Everything here runs from the canvas callbacks and uses no locking.
 */
public class ScreenMenu implements IScreen
{
    /**
     * Static, yet the constructor overwrites it on each new instance, so every instance uses the
     * canvas passed in most recently.
     */
    public static MainCanvas mainCanvas;
    /**
     * Values for the screen field. paint, paintControls, pointerPressed and calculatePositions
     * each switch on these values and must stay in step when one is added.
     */
    final public static byte SCREEN_MAIN_MENU = 0;
    final static byte SCREEN_GAME_MODE = 1;
    final static byte SCREEN_SETTINGS = 2;
    final static byte SCREEN_INSTRUCTIONS = 3;
    final static byte SCREEN_ABOUT = 4;
    final static byte SCREEN_QUIT = 5;
    final static byte SCREEN_MORE_GAMES = 6;
    final static byte SCREEN_SELECT_LEVEL = 7;
    final static byte SCREEN_PAUSE = 8;
    final static byte SCREEN_RESET = 9;
    final static byte SCREEN_QUIT_TO_MENU = 10;
    final static byte SCREEN_RESTART = 11;

    /**
     * These four are never shown as menus. When updateNextScreen reaches one of them it builds a
     * ScreenGame in the matching mode and hands control to it.
     */
    final static byte SCREEN_GAME_TUTORIAL = 12;
    final static byte SCREEN_GAME_EASY = 13;
    final static byte SCREEN_GAME_MEDIUM = 14;
    final static byte SCREEN_GAME_HARD = 15;

    Image imgBg;
    Image imgLogo;
    Image imgLogoInlogic;
    Image imgIconBg;

    //Fonts
    GFont fontMain;
    GFont fontNumbers;

    //Sprites
    Sprite sprIcons;
    /**
     * Frame 0 is drawn for a normal button and frame 1 for the selected button while isPressed is
     * set.
     */
    Sprite sprButton;
    Sprite sprLevelTiles;
    Sprite sprArrowsLR;

    Sprite sprMedals;
    /**
     * Nine frames, numbered 0 to 8 row by row: the corners, the edges and the middle of a 3x3
     * dialog frame that paintDialog tiles to any size.
     */
    Sprite sprDialog;

    /**
     * Set by loadBMG from a language-specific application property, and set to null if reading it
     * throws.
     */
    String link;
    String buysetup;

    //size
    private int iStatusBarHeight;
    /**
     * Gap above the logo: one thirty-second of the logo height, but never less than 1.
     * initParameters may set it negative for some display sizes and package names, so the logo can
     * start above the reserved area.
     */
    private int iLogoY;
    private int iBookedSpaceY;
    private int iButtonWidth;
    private int iButtonHeight;
    private int iMenuSpaceX;
    private int iMenuSpaceY;
    private int iMenuTop;
    /**
     * Top y of each possible button slot, from iMenuTop down, one button height plus one gap
     * apart. calculatePositions places each menu in the first slots and shifts shorter menus down.
     */
    private int[] rectMenuY;
    /**
     * Button count of the main menu: 5 when the extra fifth item is shown, otherwise 4. Set in
     * calculatePositions and used by paintMenu, pointerPressed, down and up.
     */
    private int totalIDMainMenu;
    private int iMaxDialogHeight;
    private int iMaxDialogWidth;
    private int iMinDialogWidth;
    private int iDialogCenterY;
    private int iDialogWidth;
    private int iDialogHeight;
    private int iAboutHeight;

    //Strings
    String[] str;
    
	//text
	private PreparedText preparedTextInfo;

    //Positions and sizes of items
    private Rectangle[] rectMenu;
    /**
     * Index 0 is the bottom-left control (yes) and index 1 the bottom-right control (back, no or
     * quit). initParameters replaces both.
     */
    private Rectangle[] rectControls = new Rectangle[2];

    /**
     * Area where the prepared text is drawn inside the current dialog. Rebuilt by each dialog
     * branch of calculatePositions and used for hit tests and scrolling on the help screen.
     */
    private Rectangle rectInfo;
    private Rectangle rectDialog;

    /**
     * Indexes into str and rectMenu. Each menu numbers its items from 0 again, so the same number
     * means a different item on the main, settings, mode and pause screens.
     */
    final byte ID_PLAY = 0;
    final byte ID_SETTINGS = 1;
    final byte ID_INSTRUCTIONS = 2;
    final byte ID_ABOUT = 3;
    final byte ID_MORE_GAMES = 4;
    final byte TOTAL_MAIN_MENU = 5;
    final byte ID_SOUND = 0;
    final byte ID_AUTOFOCUS = 1;
    final byte ID_RESET = 2;
    final byte TOTAL_SETTINGS = 3;
    /**
     * Starting value of selectedItem before beforeShow sets it to 0. When ScreenGame is built for
     * the tutorial it gets -1 as its level.
     */
    final byte ID_MODE_NONE = -1; //during game
    final byte ID_MODE_EASY = 0;
    final byte ID_MODE_MEDIUM = 1;
    final byte ID_MODE_HARD = 2;
    final byte ID_MODE_TUTORIAL = 3;
    final byte TOTAL_GAME_MODE = 4;

    final byte ID_PAUSE_RESTART = 0;
    final byte ID_PAUSE_SETTINGS = 1;
    final byte ID_PAUSE_INSTRUCTIONS = 2;
    final byte ID_PAUSE_QUIT_TO_MENU = 3;
    final byte TOTAL_PAUSE = 4;

    /**
     * Number of button slots laid out: 4 when Demo reports full unlock, otherwise 5. It is also
     * forced to 5 for two package-name variants, and the main menu gets its fifth button only when
     * this is 5.
     */
    private int iMaxMenuItems;

    final byte ID_LEVEL = 0;
    final byte ID_SCORE = 1;
    final byte ID_SITE = 2;
    final byte TOTAL_STATUS_BAR = 3;

    //Screen select level
    private final static int LEVELS_PER_SITE = 25;
    /**
     * The level grid is 5 by 5, which fills exactly LEVELS_PER_SITE tiles per page. The code
     * indexes 50 levels in total, on two pages.
     */
    private final static int LEVELS_TILE_ROWS = 5;
    private final static int LEVELS_TILE_COLS = 5;

    private int levelTilesX;
    private int levelTilesY;
    private Rectangle[] rectLevelTiles;
    private Rectangle[] rectArrows = new Rectangle[2];
    private Rectangle[] rectOptions = new Rectangle[2];

    private int spaceXLevelTiles;
    private int spaceYLevelTiles;

    /**
     * Number of level pages, set to 2 by calculatePositionsSelectLevel. The arrows and nextSite
     * stop at the last page.
     */
    private int iMaxSites;
    private int iSite;

    /**
     * Selected level, counted from 0 over both pages (0 to 49). It is passed to ScreenGame for the
     * easy, medium and hard modes and shown on screen counted from 1.
     */
    private int iLevel;
    /**
     * Medal per level: -1 means none, so the tile shows the level number. Any other value is
     * looked up in GeneralDefs.CUPS to pick a sprite frame.
     */
    private int[] medals;
    private int[] scores;

    /**
     * Lock flag per level for the current game mode, filled by loadLevels. Locked tiles show the
     * lock frame, cannot be started and play the "no" sound when confirmed.
     */
    boolean[] levelsLocked;

    //Input
    boolean isPressed;
    /**
     * True when settings or help were opened from the main menu. False when they were opened from
     * pause, which hides the reset item and makes back return to pause.
     */
    boolean isFromMainMenu;
    /**
     * Index of the highlighted or tapped item on the current menu screen. When a screen change
     * takes effect it is replaced by the index passed to nextScreen.
     */
    private int selectedItem = ID_MODE_NONE;

    //Loading
    boolean isLoading = false;
    /**
     * Incremented on entry to and decremented on exit from every loading or record-store method,
     * so calls can nest (calculatePositions calls loadLevels). While it is above 0, update and
     * pointerPressed do nothing.
     */
    private int loadingCounter = 0;
    
	/**
	 * Scroll in pixels still to apply to the help text. Drags add to it, and updateText applies it
	 * and lets it fade to 0 once the finger is up.
	 */
	private int textShift = 0;
	/**
	 * y where a drag over the help text began, or -1 when no drag is active. pointerReleased
	 * clears it.
	 */
	private int pointerY = -1;
	
	/**
	 * Set by confirm on the settings screen so that the next completed transition toggles sound or
	 * autofocus and updates only that label, instead of rebuilding the layout.
	 */
	boolean bChangeSound = false;
	boolean bChangeAutofocus = false;

    //Switching screens
    int nextScreenStep = 0;
    /**
     * Target screen and item stored by nextScreen. nextScreenStep counts down the updates left
     * before they take effect; 0 means no change is pending.
     */
    int nextScreen = SCREEN_MAIN_MENU;
    int nextSelectedItem = 0;
    private int screen;
    /**
     * Game mode chosen on the mode screen (ID_MODE_*). It picks the score store loadLevels reads,
     * the saved game that gets deleted and the ScreenGame mode used when starting or resuming.
     */
    private int gameMode;

    /**
     * Stores only the starting screen, mode and level. Resources and layout are loaded later in
     * beforeShow.
     */
    public ScreenMenu(MainCanvas mainCanvas, int screen, int gameMode, int level)
    {
        System.out.println("\n \nSCREEN MENU");
        this.mainCanvas = mainCanvas;
        this.screen = screen;
        this.gameMode = gameMode;
        this.iLevel = level;
    }

    /**
     * Does nothing while loading or while the canvas is interrupted, so a transition countdown
     * pauses as well. Otherwise it advances any pending transition, steps help-text scrolling, and
     * asks for a repaint on every allowed update.
     */
    public void update(long lastRunLength)
    {
        if (!isLoading && loadingCounter == 0 && !mainCanvas.isInterrupted())
        {
            updateNextScreen();
            switch (screen)
            {
            case SCREEN_INSTRUCTIONS:
                updateText();
                break;
            }

            // Repaints every update, even when nothing changed, so the pressed-button frame and
            // the scrolling text keep being drawn.
            mainCanvas.repaint();
        }
    }

    /**
     * Called once per update. After the third call following nextScreen it makes the queued screen
     * current, then either hands control to a game screen or refreshes this screen's state.
     */
    public void updateNextScreen()
    {
        // With no pending transition (step 0) nothing happens here.
        if( nextScreenStep > 0 )
        {
            nextScreenStep--;

            if( nextScreenStep <= 0 )
            {
                nextScreenStep = 0;

                // Clears the pressed look so the new screen starts with its buttons in the normal
                // frame.
                isPressed = false;

                screen = nextScreen;

                selectedItem = nextSelectedItem;
                
				// The four game targets replace this screen with a new ScreenGame. The tutorial
				// gets -1 as its level and the other modes get iLevel.
				if (screen == SCREEN_GAME_TUTORIAL) {
					
					mainCanvas.changeLastActiveScreen(new ScreenGame(mainCanvas, ID_MODE_TUTORIAL, -1));
					mainCanvas.repaint();

				} else if (screen == SCREEN_GAME_EASY) {
					
					mainCanvas.changeLastActiveScreen(new ScreenGame(mainCanvas, ID_MODE_EASY, iLevel));
					mainCanvas.repaint();

				} else if (screen == SCREEN_GAME_MEDIUM) {
					
					mainCanvas.changeLastActiveScreen(new ScreenGame(mainCanvas, ID_MODE_MEDIUM, iLevel));
					mainCanvas.repaint();

				} else if (screen == SCREEN_GAME_HARD) {
					
					mainCanvas.changeLastActiveScreen(new ScreenGame(mainCanvas, ID_MODE_HARD, iLevel));
					mainCanvas.repaint();

				} else {
                    
                    // Toggling from settings queues the same screen. At most one flag is handled
                    // per transition, and the layout is left alone so only the changed label is
                    // refreshed.
                    if(bChangeSound) {
                        bChangeSound = false;
                        
                        changeSound();
                    } else if(bChangeAutofocus) {
                        bChangeAutofocus = false;
                        
                        changeAutofocus();
                    } else {
                        // Any other target needs its labels and rectangles rebuilt for the new
                        // screen before the next paint.
                        calculatePositions();
                    }
				}
            }
        }
    }

    /**
     * Queues a screen change to take effect after three calls to updateNextScreen, for example
     * three updates later. Input handlers check nextScreenStep > 0 and ignore presses until it is
     * done, so the pressed button stays visible meanwhile.
     */
    public void nextScreen(int nextScreen, int nextSelectedItem)
    {
        this.nextScreen = nextScreen;
        this.nextSelectedItem = nextSelectedItem;
        nextScreenStep = 3;
    }

    /**
     * Draws in layers: background, then the content of the current screen, then the bottom control
     * icons on top.
     */
    public void paint(Graphics g)
    {
        paintBg(g);

        // The ad is forced visible on every screen except level selection while the game is not
        // fully unlocked and an ad object exists. calculatePositions handles the level screen
        // separately.
        if (screen!=SCREEN_SELECT_LEVEL && !Demo.isFullUnlocked && MainCanvas.badd!=null) {
            MainCanvas.badd.forceShowAd();
        }

        switch (screen)
        {
        case SCREEN_MAIN_MENU:
        case SCREEN_SETTINGS:
        case SCREEN_GAME_MODE:
        case SCREEN_PAUSE:
            paintLogo(g);
            paintMenu(g);
        break;
        case SCREEN_INSTRUCTIONS:
            paintLogo(g);
            paintInstructions(g);
        break;
        case SCREEN_ABOUT:
            paintLogo(g);
            paintAbout(g);
        break;
        case SCREEN_QUIT:
        case SCREEN_RESET:
        case SCREEN_QUIT_TO_MENU:
        case SCREEN_RESTART:
            paintLogo(g);
            paintQuestion(g);
        break;
        case SCREEN_SELECT_LEVEL:
            paintStatusBar(g);
            paintLevelTiles(g);
            paintArrows(g);
            break;
        }

        // Called for every screen, so the icons are drawn over anything the content painted at the
        // bottom.
        paintControls(g);
    }

    //Painting methods
    public void paintBg(Graphics g)
    {
        // Resets the clip to the whole screen first, because paintInstructions narrows it.
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        g.drawImage(imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the logo centred horizontally with its bottom at the top of the first menu button.
     * Dialog screens do not rebuild rectMenu, so there the logo stays where the last menu placed
     * it.
     */
    public void paintLogo(Graphics g)
    {
        int logoY = rectMenu[0].y - imgLogo.getHeight();

        g.drawImage(imgLogo, (MainCanvas.WIDTH>>1) - (imgLogo.getWidth()>>1), logoY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws one button per item with its label centred on it. The item count must match the one
     * calculatePositions used to size rectMenu, or the loop would index past the array.
     */
    public void paintMenu(Graphics g)
    {
        int total = 0;

        // The same counts as in pointerPressed, down and up. Settings drops the reset item when
        // opened from pause.
        switch( screen )
        {
        case SCREEN_MAIN_MENU:
            total = totalIDMainMenu;
            break;
        case SCREEN_SETTINGS:
            total = TOTAL_SETTINGS;
            if(!isFromMainMenu) {
                total = TOTAL_SETTINGS-1;
            }
            break;
        case SCREEN_GAME_MODE:
            total = TOTAL_GAME_MODE;
        break;
        case SCREEN_PAUSE:
            total = TOTAL_PAUSE;
        break;
        }

        for(int i = 0; i < total; i++)
        {
            // Only a tapped item shows the pressed frame; a highlight moved by down or up alone
            // keeps frame 0.
            if ( i == selectedItem && isPressed)
            {
                sprButton.setFrame(1);
            }
            else
            {
                sprButton.setFrame(0);
            }

            sprButton.setPosition(rectMenu[i].x, rectMenu[i].y);
            sprButton.paint(g);

            // Labels are centred on the button.
            if (str[i] != null)
                fontMain.drawString(g, str[i].toCharArray(), rectMenu[i].getCenterX(), rectMenu[i].getCenterY() - (fontMain.getHeight()>>1), Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    /**
     * Tiles the nine sprDialog frames over rectDialog. A column of top, middle and bottom tiles is
     * drawn at the left edge, then countX inner columns, then one at the right edge. The right and
     * bottom tiles are placed at the far edges and overlap the last inner tiles, so any leftover
     * width or height is covered.
     */
    public void paintDialog(Graphics g)
    {
        // One more tile than fits between the edges, so the inner run always reaches the right
        // column. Example: width 100, tile 16 gives (100-32)/16+1 = 5 inner tiles covering x 16 to
        // 96, and the right column at x 84 overlaps the last one.
        int countX = ((rectDialog.width - (sprDialog.getWidth()<<1)) / sprDialog.getWidth()) + 1;
        int countY = ((rectDialog.height - (sprDialog.getHeight()<<1)) / sprDialog.getHeight()) + 1;
        int iX = rectDialog.x;
        int iY = rectDialog.y;
        
        // Paint left column
        sprDialog.setFrame(0);
        sprDialog.setPosition(iX, iY);
        sprDialog.paint(g);

        for(int i=0;i<countY;i++) {
            iY += sprDialog.getHeight();
            sprDialog.setFrame(3);
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
        }

        // The bottom tile is placed flush with the dialog bottom, not after the last middle tile,
        // so it may overlap that tile.
        iY = rectDialog.getBottom() - sprDialog.getHeight();
        sprDialog.setFrame(6);
        sprDialog.setPosition(iX, iY);
        sprDialog.paint(g);
        
        for(int i=0;i<countX;i++) {
            iX += sprDialog.getWidth();
            iY = rectDialog.y;
            sprDialog.setFrame(1);
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
            
            for(int j=0;j<countY;j++) {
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
        
        // Paint right column
        iX = rectDialog.getRight() - sprDialog.getWidth();
        // Right column starts one tile width in from the dialog's right edge. With the example
        // above (x 0, width 100, tile 16) that is x 84.
        iY = rectDialog.y;
        sprDialog.setFrame(2);
        sprDialog.setPosition(iX, iY);
        sprDialog.paint(g);

        for(int i=0;i<countY;i++) {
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
    
    /**
     * Draws the dialog frame, then the scrolled help text clipped to rectInfo, with the scroll bar
     * just to its right.
     */
    public void paintInstructions(Graphics g)
    {
        paintDialog(g);

        if(preparedTextInfo!=null) {
            // The clip is widened by two space widths, the room calculatePositions left for the
            // scroll bar, so paintScroller can draw outside rectInfo while text lines above and
            // below stay hidden.
            int iScrollerWidth = fontMain.getSpaceWidth()<<1;
            g.setClip(rectInfo.x, rectInfo.y, rectInfo.width+iScrollerWidth, rectInfo.height);
            
            preparedTextInfo.drawText(g, rectInfo, Graphics.TOP | Graphics.LEFT);
            
            paintScroller(g);
            
            // Restores the full-screen clip so paintControls can draw the icons.
            g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        }        
    }

    /**
     * Yes/no dialogs: the question text is centred horizontally in rectInfo, which
     * calculatePositions placed in the middle of the dialog.
     */
    public void paintQuestion(Graphics g)
    {
        paintDialog(g);
        
        if(preparedTextInfo!=null) {
            preparedTextInfo.drawText(g, rectInfo, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * The logo image and the text form one block of height iAboutHeight centred on the dialog. The
     * logo is drawn at the top of the block, and rectInfo was placed so the text ends at its
     * bottom.
     */
    public void paintAbout(Graphics g)
    {
        paintDialog(g);

        // Top of the block is the dialog centre minus half of iAboutHeight.
        g.drawImage(imgLogoInlogic,
                (MainCanvas.WIDTH>>1) - (imgLogoInlogic.getWidth()>>1),
                rectDialog.getCenterY() - (iAboutHeight>>1), Graphics.TOP | Graphics.LEFT);

        if(preparedTextInfo!=null) {
            preparedTextInfo.drawText(g, rectInfo, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws, in a band of status-bar height at the top of the screen, the level label counted from
     * 1 on the left, the best score on the right when it is positive, and the page as
     * "current/total" in the centre.
     */
    public void paintStatusBar(Graphics g)
    {
        int iShiftX = fontMain.getSpaceWidth();
        // Landscape or square displays get twice the side margin.
        if (MainCanvas.WIDTH >= MainCanvas.HEIGHT) {
            iShiftX*=2;
        }
        // Vertical middle of the status band, one pixel up. Each string is drawn half a font
        // height above it.
        int iCenterY = (iStatusBarHeight>>1) - 1;

        String sText = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_LEVEL)+" "+(iLevel+1);
        fontMain.drawString(g, sText.toCharArray(), iShiftX, iCenterY - (fontMain.getHeight()>>1), Graphics.TOP | Graphics.LEFT);

        sText = "";
        // A score of 0 means none yet, so an empty string is drawn at the right.
        if (scores[iLevel]>0) {
            sText = ("* "+scores[iLevel]);
        }
        fontNumbers.drawString(g, sText.toCharArray(), MainCanvas.WIDTH-iShiftX, iCenterY - (fontNumbers.getHeight()>>1), Graphics.TOP | Graphics.RIGHT);

        // Pages are shown counted from 1, for example "2/2" on the second page.
        sText = (iSite+1) +"/" +iMaxSites;
        fontMain.drawString(g, sText.toCharArray(), (MainCanvas.WIDTH>>1), iCenterY - (fontMain.getHeight()>>1), Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws the round icon backgrounds and icons in the bottom corners. The main menu shows quit
     * on the right, plain screens show back on the right, and yes/no dialogs show yes on the left
     * and no on the right.
     */
    public void paintControls(Graphics g)
    {
        switch( screen )
        {
        // Each icon is centred on its background by subtracting half the sprite size from the
        // rectangle centre.
        case SCREEN_MAIN_MENU:
            //backward
            g.drawImage(imgIconBg, rectControls[1].x, rectControls[1].y,
                    Graphics.TOP | Graphics.LEFT);
            sprIcons.setFrame(GeneralDefs.ICON_QUIT);
            sprIcons.setPosition(rectControls[1].getCenterX() - (sprIcons.getWidth()>>1), rectControls[1].getCenterY() - (sprIcons.getHeight()>>1));
            sprIcons.paint(g);
        break;
        case SCREEN_INSTRUCTIONS:
        case SCREEN_ABOUT:
        case SCREEN_GAME_MODE:
        case SCREEN_SELECT_LEVEL:
        case SCREEN_SETTINGS:
        case SCREEN_PAUSE:

            //backward
            g.drawImage(imgIconBg, rectControls[1].x, rectControls[1].y, 
                    Graphics.TOP | Graphics.LEFT);

            sprIcons.setFrame(GeneralDefs.ICON_BACK);
            sprIcons.setPosition(rectControls[1].getCenterX() - (sprIcons.getWidth()>>1), rectControls[1].getCenterY() - (sprIcons.getHeight()>>1));
            sprIcons.paint(g);

        break;
        // Dialogs need both corners; confirm or a tap on rectControls[0] answers yes.
        case SCREEN_QUIT:
        case SCREEN_MORE_GAMES:
        case SCREEN_RESET:
        case SCREEN_QUIT_TO_MENU:
        case SCREEN_RESTART:
            //backward + forward
            g.drawImage(imgIconBg, rectControls[0].x, rectControls[0].y, 
                    Graphics.TOP | Graphics.LEFT);

            g.drawImage(imgIconBg, rectControls[1].x, rectControls[1].y, 
                    Graphics.TOP | Graphics.LEFT);

            sprIcons.setFrame(GeneralDefs.ICON_YES);
            sprIcons.setPosition(rectControls[0].getCenterX() - (sprIcons.getWidth()>>1), rectControls[0].getCenterY() - (sprIcons.getHeight()>>1));
            sprIcons.paint(g);

            sprIcons.setFrame(GeneralDefs.ICON_NO);
            sprIcons.setPosition(rectControls[1].getCenterX() - (sprIcons.getWidth()>>1), rectControls[1].getCenterY() - (sprIcons.getHeight()>>1));
            sprIcons.paint(g);

            break;

        }
    }

    /**
     * Draws the 25 tiles of the current page and picks one of four frames from whether the level
     * is selected and whether it is locked. Unlocked tiles then show either the level number
     * counted from 1 or the medal sprite.
     */
    public void paintLevelTiles(Graphics g)
    {
        int levelIndex;

        for(int i = 0; i < LEVELS_PER_SITE; i++)
        {
            // Global index of the tile. Example: page 1, tile 3 gives 3 + 25 = 28, shown as "29".
            levelIndex = i + iSite * LEVELS_PER_SITE;

            // Selected and locked are checked together so the selected frame wins over the plain
            // locked frame.
            if (levelIndex == iLevel && !levelsLocked[levelIndex])
            {
                sprLevelTiles.setFrame(GeneralDefs.LEVEL_TILES_UNLOCKED_SELECTED);
            }
            else if (levelIndex == iLevel && levelsLocked[levelIndex])
            {
                sprLevelTiles.setFrame(GeneralDefs.LEVEL_TILES_LOCKED_SELECTED);
            } else if(levelsLocked[levelIndex]) {
                sprLevelTiles.setFrame(GeneralDefs.LEVEL_TILES_LOCKED);//kljuc
            }
            else
            {
                sprLevelTiles.setFrame(GeneralDefs.LEVEL_TILES_UNLOCKED);
            }

            sprLevelTiles.setPosition(rectLevelTiles[i].x, rectLevelTiles[i].y);
            sprLevelTiles.paint(g);

            //ak je zamknuty background = lock image
            if (!levelsLocked[levelIndex]) {
                // A negative medal value means no medal, so the number is drawn. Otherwise the
                // value indexes GeneralDefs.CUPS for the medal frame.
                if (medals[levelIndex] < 0) {
                    //ak je odomknuty a ak neexistuje pre lavel medaila, tak napis cislo levelu
                    fontMain.drawString(g, (""+(levelIndex+1)).toCharArray(), rectLevelTiles[i].getCenterX(), rectLevelTiles[i].getCenterY() - (fontMain.getHeight()>>1), Graphics.HCENTER | Graphics.TOP);
                } else {
                    //ak je odomknuty a ak existuje pre lavel medaila, tak ukaz medailu
                    sprMedals.setFrame(GeneralDefs.CUPS[medals[levelIndex]]);
                    sprMedals.setPosition(rectLevelTiles[i].getCenterX() - (sprMedals.getWidth()>>1), rectLevelTiles[i].getCenterY() - (sprMedals.getHeight()>>1));
                    sprMedals.paint(g);
                }
            }
        }
    }

    /**
     * Each arrow is drawn only when there is a page in that direction, matching the checks in
     * pointerPressed.
     */
    public void paintArrows(Graphics g)
    {
        switch( screen )
        {
        case SCREEN_SELECT_LEVEL:
            if (iSite > 0) { //sipka vlavo
                sprArrowsLR.setFrame(0);
                sprArrowsLR.setPosition(rectArrows[0].x, rectArrows[0].y);
                sprArrowsLR.paint(g);
            }

            if (iSite < iMaxSites - 1) { //sipka vpravo
                sprArrowsLR.setFrame(1);
                sprArrowsLR.setPosition(rectArrows[1].x, rectArrows[1].y);
                sprArrowsLR.paint(g);
            }
            break;
        }
    }

    //Input methods
    public void keyPressed(int keyCode)
    {
    }

    /**
     * Works out the page from iLevel: 0 to 24 is page 0 and anything higher is page 1. This ties
     * the page count to two.
     */
    public void updateSite()
    {
        if (iLevel < LEVELS_PER_SITE) {
            iSite = 0;
        } else {
            iSite = 1;
        }
    }

    /**
     * Steps the selection one level back, never below 0, and follows it onto the previous page.
     */
    public void levelLeft()
    {
        if (iLevel > 0) {
            iLevel--;
            updateSite();
        }
    }

    /**
     * Steps the selection one level forward, never past the last level (49), and follows it onto
     * the next page.
     */
    public void levelRight()
    {
        if (iLevel < LEVELS_PER_SITE * 2 - 1) {
            iLevel++;
            updateSite();
        }
    }

    /**
     * Moves down one grid row (5 levels) and clamps at 49. Example: from 47 it becomes 49 and the
     * page becomes 1.
     */
    public void levelDown()
    {
        if (iLevel < LEVELS_PER_SITE * 2 - 1) {
            iLevel+=LEVELS_TILE_ROWS;

            if (iLevel > LEVELS_PER_SITE * 2 - 1) {
                iLevel = LEVELS_PER_SITE * 2 - 1;
            }

            updateSite();
        }
    }

    /**
     * Moves up one grid row (5 levels) and clamps at 0. Example: from 3 it becomes 0.
     */
    public void levelUp()
    {
        if (iLevel > 0) {
            iLevel-=LEVELS_TILE_ROWS;
            
            if (iLevel < 0) {
                iLevel = 0;
            }
            
            updateSite();
        }
    }

    /**
     * The back key is ignored while a transition is pending, so one press cannot queue two
     * screens.
     */
    public void keyReleased(int keyCode)
    {
        // -7 is the right soft key (back)
        if( keyCode == -7 && nextScreenStep <= 0 )
        {
            back();
        }
    }

    /**
     * Handles taps only when nothing is loading and no transition is pending. A hit on a button or
     * tile acts at once through confirm, back or the page methods.
     */
    public void pointerPressed(int x,int y)
    {
        // Unlike the other handlers, this also waits for nextScreenStep, so a second tap during
        // the three-update delay cannot replace the queued screen.
        if( !isLoading && loadingCounter == 0 && nextScreenStep <= 0 )
        {
            switch( screen )
            {
            case SCREEN_MAIN_MENU:
            case SCREEN_SETTINGS:
            case SCREEN_GAME_MODE:
            case SCREEN_PAUSE:
                {
                    int total = 0;
                    
                    switch( screen )
                    {
                    case SCREEN_MAIN_MENU:
                        total = totalIDMainMenu;
                        break;
                    case SCREEN_SETTINGS:
                        total = TOTAL_SETTINGS;
                        
                        if(!isFromMainMenu) {
                            total = TOTAL_SETTINGS-1;
                        }
                    break;
                    case SCREEN_GAME_MODE:
                        total = TOTAL_GAME_MODE;
                    break;
                    case SCREEN_PAUSE:
                        total = TOTAL_PAUSE;
                    break;
                    }
                    
                    // The first button containing the tap becomes selected and pressed, and
                    // confirm acts on it. The pressed frame stays visible until updateNextScreen
                    // clears it.
                    for(int i = 0; i < total; i++){
                        if( rectMenu[i].contains(x,y) ) {
                            selectedItem = i;
                            isPressed = true;
                            confirm();
                            break;
                        }
                    }
                    
                    // Checked separately from the buttons, so a tap on the back icon works even
                    // after a button hit.
                    if( rectControls[1].contains(x,y) ) {
                        back();
                    }
                }
            break;
            case SCREEN_INSTRUCTIONS:
                if( rectControls[1].contains(x,y) ) {
                    back();
                }
                
                // Starts a drag only inside the text area widened by half a font height above and
                // below, and only if no drag is active.
                if (pointerY==-1 && y>=rectInfo.y-(fontMain.getHeight()>>1) && y<=rectInfo.getBottom()+(fontMain.getHeight()>>1)) {
                    pointerY = y;
                }
            break;
            case SCREEN_ABOUT:
                if( rectControls[1].contains(x,y) ) {
                    back();
                }
            break;
            case SCREEN_QUIT:
                if( rectControls[0].contains(x,y) ) {
                    quit();
                }

                if( rectControls[1].contains(x,y) ) {
                    back();
                }
                break;
            case SCREEN_MORE_GAMES:
                if( rectControls[0].contains(x,y) ) {
                    moreGames();
                }

                if( rectControls[1].contains(x,y) ) {
                    back();
                }
                break;
            case SCREEN_RESET:
            case SCREEN_QUIT_TO_MENU:
            case SCREEN_RESTART:
                if( rectControls[0].contains(x,y) ) {
                    confirm();
                }

                if( rectControls[1].contains(x,y) ) {
                    back();
                }
                break;
            case SCREEN_SELECT_LEVEL:
                if( rectControls[1].contains(x,y) )
                {
                    back();
                }

                // Arrow hits are checked before tiles. A tap on an arrow with no page in that
                // direction does nothing and does not fall through to the tiles.
                if( rectArrows[0].contains(x,y) )
                {
                    if (iSite > 0) {
                        playSoundClick();
                        previousSite();
                    }
                } else if( rectArrows[1].contains(x,y) )
                {
                    if (iSite < iMaxSites - 1) {
                        playSoundClick();
                        nextSite();
                    }
                } else {

                    for(int i = 0; i < LEVELS_PER_SITE; i++)
                    {
                        if( rectLevelTiles[i].contains(x,y) )
                        {
                            Log.i("SFR", "Selected LVL: "+(iSite*LEVELS_PER_SITE + i)+" GameMode: "+gameMode+" Ilevel: "+iLevel);
                            
                            // first tap selects the level, second tap on it starts it
                            if (iLevel != iSite*LEVELS_PER_SITE + i) {
                                playSoundClick();
                                
                                iLevel = iSite*LEVELS_PER_SITE + i;
                                updateSite();
                            } else {
                                confirm();
                            }

                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * While a help-text drag is active, turns finger movement into pending scroll in textShift.
     * Dragging up adds a positive shift, which scrolls the text down.
     */
    public void pointerDragged(int x,int y)
    {
        if( !isLoading && loadingCounter == 0 )
        {
            switch( screen )
            {
                case SCREEN_INSTRUCTIONS:     
                    if (pointerY > -1) {
                        // Leaving the widened text area ends the drag, but the movement of this
                        // last event is still added below.
                        if (y<rectInfo.y-(fontMain.getHeight()>>1) || y>rectInfo.getBottom()+(fontMain.getHeight()>>1)) {
                            pointerY=-1;
                        }
                        
                        // Adds the distance moved since the last recorded y, then records the new
                        // y so the next event adds only its own movement. Example: from 300 to 280
                        // adds 20.
                        textShift+=MainCanvas.lastPointerPressedY-y;
                        MainCanvas.lastPointerPressedY = y;
                    }
                break;
            }
        }
    }

    /**
     * Ends any drag. Pending textShift is kept, so updateText keeps scrolling and slows it to a
     * stop.
     */
    public void pointerReleased(int x,int y)
    {
        pointerY = -1;
    }

    //Screen methods
    public void afterHide()
    {
    	// Music stops when this screen is hidden, and playMusicMenu starts it again in beforeShow.
    	MainCanvas.soundManager.Stop();

    	if (MainCanvas.inGameButton != null) {
    		MainCanvas.inGameButton.hideButton();
    	}
    }

    /**
     * Gets this screen ready to show. The order matters: initParameters needs imgLogo, sprButton
     * and imgIconBg, and calculatePositions needs what initParameters computes.
     */
    public void beforeShow()
    {
    	if (MainCanvas.inGameButton != null) {
    		MainCanvas.inGameButton.showButton();
    	}
    	
        System.out.println("beforeShow()");

        // Keeps update and pointer handlers out until the loading below is finished.
        isLoading = true;

        isPressed = false;

        Settings.load();

        Resources.loadText(Resources.TEXT_MAIN);

        fontMain = Resources.resGFonts[Resources.GFONT_MAIN];
        fontNumbers = Resources.resGFonts[Resources.GFONT_NUMBERS];

        // Creates any missing score store with initial contents before anything reads levels from
        // it.
        initScores();

        loadBMG();

        imgBg = Resources.resImgs[Resources.IMG_BG];
        imgLogo = Resources.resImgs[Resources.IMG_LOGO];
        imgLogoInlogic = Resources.resImgs[Resources.IMG_LOGO_INLOGIC];
        imgIconBg = Resources.resImgs[Resources.IMG_ICON_BG];

        sprIcons = Resources.resSprs[Resources.SPR_ICONS];
        sprButton = Resources.resSprs[Resources.SPR_BUTTON];
        sprLevelTiles = Resources.resSprs[Resources.SPR_LEVEL_TILES];
        sprArrowsLR = Resources.resSprs[Resources.SPR_ARROWS_LR];

        sprMedals = Resources.resSprs[Resources.SPR_MEDALS];
        sprDialog = Resources.resSprs[Resources.SPR_DIALOG];

        // Starts with the first item highlighted. Transitions later set it from nextScreen.
        selectedItem = 0;

        initParameters();
        calculatePositions();

        playMusicMenu();

        isLoading = false;
    }
    
    /**
     * Reads two application properties: a link whose key depends on Resources.langCode (with the
     * en-GB key for any language not listed), and the buy setup. If reading either throws, that
     * field is set to null.
     */
    public void loadBMG() {
        try
        {
            // Compares langCode with string literals to choose the property key.
            if (Resources.langCode == "pt") {
                link = X.singleton.getAppProperty("C2M-URL-pt-PT");
            } else if (Resources.langCode == "es") {
                link = X.singleton.getAppProperty("C2M-URL-es-ES");
            } else if (Resources.langCode == "fr") {
                link = X.singleton.getAppProperty("C2M-URL-fr-FR");
            } else if (Resources.langCode == "de") {
                link = X.singleton.getAppProperty("C2M-URL-de-DE");
            } else if (Resources.langCode == "tr") {
                link = X.singleton.getAppProperty("C2M-URL-tr-TR");
            } else {
                link = X.singleton.getAppProperty("C2M-URL-en-GB");//UK
            }
        }
        catch (Exception e)
        {
            // A failure leaves link null instead of keeping the value from an earlier call.
            link = null;
        }
        
        try
        {
            buysetup = X.singleton.getAppProperty("C2M-BuySetup");
        }
        catch (Exception e)
        {
            buysetup = null;
        }
    }
    
    /**
     * Derives every size that does not depend on the current screen: logo space, the button slot
     * column, the bottom control rectangles, the option rectangles and the dialog limits. It must
     * run after the images and sprites are fetched and before calculatePositions.
     */
    public void initParameters()
    {
        this.iStatusBarHeight = GeneralDefs.getStatusBarHeight();

        // Gap above the logo is one thirty-second of the logo height. Example: a 200-pixel logo
        // gives 6.
        this.iLogoY = imgLogo.getHeight()>>5;
        
        if (iLogoY<1) {
            iLogoY = 1;
        }
		
        this.iBookedSpaceY = iLogoY+imgLogo.getHeight();
        
        // A fully unlocked game gets four slots; otherwise the fifth slot holds the extra
        // main-menu button.
        if (Demo.getInstance().getIfFullUnlocked()) {
            iMaxMenuItems = 4;
        } else {
            iMaxMenuItems = 5;
        }

        // For these two package-name variants the fifth slot is always kept, and for some exact or
        // small display sizes the logo is raised by giving iLogoY a negative value. The reserved
        // height is then worked out again.
        if (InlogicMidletActivity.DEFAULT_ACTIVITY.getPackageName().contains(".nook") || InlogicMidletActivity.DEFAULT_ACTIVITY.getPackageName().contains(".kindle")) {
            iMaxMenuItems = 5;
            
            // Slight changes for Nooks and Kindles

            if( MainCanvas.WIDTH== 320 && MainCanvas.HEIGHT == 224 ) {
                iLogoY = -4;
            }
            else if( MainCanvas.WIDTH <= 128 && MainCanvas.HEIGHT <= 160 ) {
                iLogoY = -2;
            }
            else if( MainCanvas.HEIGHT > 160 && MainCanvas.HEIGHT < 220 ) {
                // keep the computed logo offset
            }
            else if( MainCanvas.WIDTH <= 176 && MainCanvas.HEIGHT <= 220 )
            {
                iLogoY = -4;
            }
            else if( MainCanvas.WIDTH == 480 && MainCanvas.HEIGHT == 640 )
            {
                iLogoY = -8;
            }
            
            iBookedSpaceY = iLogoY+imgLogo.getHeight();
        }

        this.iButtonWidth = sprButton.getWidth();
        this.iButtonHeight = sprButton.getHeight();

        // freeHeight is the height left for buttons after the logo, the status bar and half a
        // control icon.
        int halfIconHeight = imgIconBg.getHeight()>>1;
        // Example: height 800, logo 200 (iLogoY 6), status bar 60, icon 80, button 80, 5 slots.
        // Reserved height is 206 and free height 800-206-60-40 = 494. The gap is (494-400)/8 = 11,
        // which falls between 1 and 40 and is kept.
        int freeHeight = MainCanvas.HEIGHT - iBookedSpaceY - iStatusBarHeight - halfIconHeight;

        //výpoèet pre odsadenie tlaèidiel
        int buttonGapY = (freeHeight - iMaxMenuItems * iButtonHeight) / (iMaxMenuItems + 3);

        //jediné maximum pre odsadenie tlaèidiel
        if( buttonGapY > (iButtonHeight>>1) ) {
            // The gap is never more than half a button height, so buttons stay grouped on tall
            // displays, and never less than 1, so they never touch.
            buttonGapY = (iButtonHeight>>1);
        }

        //jediné minimum pre odsadenie tlaèidiel
        if( buttonGapY < 1 ) {
            buttonGapY = 1;
        }

        // Buttons are centred horizontally. iMenuSpaceY is half the height left over after the
        // buttons and gaps. Example above: (494-400-44)/2 = 25.
        this.iMenuSpaceX = (MainCanvas.WIDTH>>1) - (iButtonWidth>>1);
        // Centres the button column in the free space.
        this.iMenuSpaceY = ((freeHeight - iMaxMenuItems*iButtonHeight - (iMaxMenuItems - 1)*buttonGapY)>>1);
        // First slot top: reserved height, a quarter of the icon height, then the centring space.
        // Example above: 206+20+25 = 251.
        this.iMenuTop = iBookedSpaceY + (halfIconHeight>>1) + iMenuSpaceY;

        this.rectMenuY = new int[iMaxMenuItems];

        for(int i = 0; i < iMaxMenuItems; i++ ) {
            // Slot tops go down one button plus one gap at a time. Example above: 251, 342, 433,
            // 524, 615.
            rectMenuY[i] = iMenuTop + (iButtonHeight+buttonGapY)*i;
        }

        int width,height;
        int left,top;

        width = imgIconBg.getWidth();
        height = imgIconBg.getHeight();
        
        // Both control icons are centred vertically in a band of status-bar height at the bottom
        // of the screen, 1 pixel in from each side.
        top = MainCanvas.HEIGHT-(iStatusBarHeight>>1)-(height>>1);
        left = 1;

        rectControls = new Rectangle[2];
        rectControls[0] = new Rectangle(left, top, width, height);

        rectControls[1] = new Rectangle( MainCanvas.WIDTH - width - left, top, width, height);

        // Two icon-sized rectangles a quarter of the screen width in from each side, a quarter of
        // the screen height plus one icon height above the bottom.
        top = MainCanvas.HEIGHT - (MainCanvas.HEIGHT>>2) - height;

        rectOptions = new Rectangle[2];

        rectOptions[0] = new Rectangle(MainCanvas.WIDTH>>2, top, width, height);
        rectOptions[1] = new Rectangle(MainCanvas.WIDTH - (MainCanvas.WIDTH>>2) - width, top, width, height);

        //Dialog
        iMaxDialogHeight = MainCanvas.HEIGHT - iBookedSpaceY - iStatusBarHeight - imgIconBg.getHeight();
        // A dialog may be as tall as the space left after the logo, the status bar and one icon
        // height. Its width is 7/8 (max) or 3/4 (min) of the screen width, or of the height in
        // landscape, so wide displays do not get very wide dialogs.
        iMaxDialogWidth = MainCanvas.WIDTH-(MainCanvas.WIDTH>>3);
        iMinDialogWidth = MainCanvas.WIDTH-(MainCanvas.WIDTH>>2);
        
        if (MainCanvas.WIDTH > MainCanvas.HEIGHT) {//landscape orientation
            iMaxDialogWidth = MainCanvas.HEIGHT-(MainCanvas.HEIGHT>>3);
            iMinDialogWidth = MainCanvas.HEIGHT-(MainCanvas.HEIGHT>>2);
        }
        
        iDialogWidth = iMaxDialogWidth;
        iDialogHeight = iMaxDialogHeight;
        // Vertical centre used by the help and about dialogs: below the reserved logo area plus
        // half an icon height, halfway down the largest dialog.
        iDialogCenterY = iBookedSpaceY+(imgIconBg.getHeight()>>1)+(iMaxDialogHeight>>1);
    }

    /**
     * Builds labels and rectangles for the current screen only: button rectangles for menus, a
     * dialog with prepared text for help, about and questions, and the grid with level data for
     * level selection. It counts as loading while it runs.
     */
    public void calculatePositions()
    {
        // Raising the counter keeps update and taps out until the matching decrement at the end.
        loadingCounter++;

        // Sized to the slot count so every menu's labels fit. Dialog screens use only index 0.
        this.str = new String[iMaxMenuItems];

        int shiftY = 0;

        switch( screen )
        {
        case SCREEN_MAIN_MENU:

            str[ID_PLAY] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_PLAY);
            str[ID_SETTINGS] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SETTINGS);
            str[ID_INSTRUCTIONS] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_INSTRUCTIONS);
            str[ID_ABOUT] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ABOUT);

            // The fifth main-menu button exists only with five slots and calls moreGames when
            // confirmed.
            if (iMaxMenuItems == 5) {
                str[ID_MORE_GAMES] = "HIDE ADS";
                totalIDMainMenu = ID_MORE_GAMES+1;
            } else {
                totalIDMainMenu = ID_MORE_GAMES;
            }

            rectMenu = new Rectangle[totalIDMainMenu];

            // A menu with fewer items than slots is moved down by half the distance between its
            // last used slot and the last slot. Example with slots at 524 and 615: a four-item
            // menu moves down (615-524)/2 = 45.
            if( totalIDMainMenu < iMaxMenuItems ) {
                //ak je menu je kracsie tak krajsie tlaèidla stredi
                shiftY = (rectMenuY[iMaxMenuItems-1] - rectMenuY[totalIDMainMenu-1])>>1;
            }

            for (int i = 0; i < totalIDMainMenu; i++) {
                rectMenu[i] = new Rectangle( iMenuSpaceX, rectMenuY[i]+shiftY, iButtonWidth, iButtonHeight );
            }
            break;
        case SCREEN_GAME_MODE:
            
        	str[ID_MODE_EASY] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_MODE_EASY);
        	str[ID_MODE_MEDIUM] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_MODE_MEDIUM);
        	str[ID_MODE_HARD] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_MODE_HARD);
        	str[ID_MODE_TUTORIAL] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_MODE_TUTORIAL);

        	rectMenu = new Rectangle[TOTAL_GAME_MODE];
        	
        	// Same centring as the main menu. With four slots the four modes fill them and no
        	// shift is needed.
        	if (TOTAL_GAME_MODE < iMaxMenuItems) {
        		shiftY = (rectMenuY[iMaxMenuItems-1] - rectMenuY[TOTAL_GAME_MODE-1])>>1;
        	}
        	
        	for (int i = 0; i < TOTAL_GAME_MODE; i++) {
        		rectMenu[i] = new Rectangle( iMenuSpaceX, rectMenuY[i]+shiftY, iButtonWidth, iButtonHeight );
        	}
            
            break;
        case SCREEN_SETTINGS:

            str[ID_SOUND] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SOUND);
            str[ID_AUTOFOCUS] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_AUTOFOCUS);

            // The reset item is only labelled and laid out when settings were opened from the main
            // menu.
            if(isFromMainMenu) {
                str[ID_RESET] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_RESET);
            }

            if (Settings.musicOn) {
                str[ID_SOUND] += (" "+Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ON));
            } else {
                str[ID_SOUND] += (" "+Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_OFF));
            }
            
            if (Settings.autofocusOn) {
                str[ID_AUTOFOCUS] += (" "+Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ON));
            } else {
                str[ID_AUTOFOCUS] += (" "+Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_OFF));
            }

            // Two items from pause and three from the main menu. paintMenu, pointerPressed, down
            // and up use the same rule.
            int totalSettings = TOTAL_SETTINGS;

            if(!isFromMainMenu) {
                totalSettings = TOTAL_SETTINGS-1;
            }

            rectMenu = new Rectangle[totalSettings];

            if ( totalSettings < iMaxMenuItems ) {
                //ak je menu je kracsie tak krajsie telacidla stredi
                shiftY = ( rectMenuY[iMaxMenuItems-1]-rectMenuY[totalSettings-1] )>>1;
            }

            for (int i = 0; i < totalSettings; i++) {
                rectMenu[i] = new Rectangle( iMenuSpaceX, rectMenuY[i]+shiftY, iButtonWidth, iButtonHeight );
            }
            break;
        case SCREEN_INSTRUCTIONS:
            // Opening help always drops any active drag and pending scroll.
            pointerY = -1;
            textShift = 0;
            
            str[0] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_HELP_1)+"\n\n";
            
            str[0] += Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_HELP_2)+"\n\n";
            
            str[0] += Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_HELP_3_TOUCH);

            // Help uses the largest dialog allowed.
            iDialogWidth = iMaxDialogWidth;
            iDialogHeight = iMaxDialogHeight;
            
            rectDialog = new Rectangle(
                (MainCanvas.WIDTH>>1)-(iDialogWidth>>1),
                iDialogCenterY-(iDialogHeight>>1),
                iDialogWidth, iDialogHeight
            ); 
            
            int iScrollerWidth = fontMain.getSpaceWidth() << 1;
            int iShiftX = sprDialog.getWidth();
            int iShiftY = sprDialog.getHeight();
            
            // Text width leaves one dialog tile width of padding in total and room for the scroll
            // bar. Its height leaves one tile height. Lines are wrapped to this width.
            int iWidth = iDialogWidth - iShiftX - iScrollerWidth;
            int iHeight = iMaxDialogHeight - iShiftY;
            // Centres text plus scroll bar as one unit, so the text starts half the scroll-bar
            // width left of where it would sit alone.
            int iX = (MainCanvas.WIDTH>>1)-(iWidth>>1)-(iScrollerWidth>>1);
            int iY = rectDialog.getCenterY()-(iHeight>>1);
            
            preparedTextInfo = new PreparedText(fontMain);
            preparedTextInfo.prepareText(str[0], iWidth);
            
            rectInfo = new Rectangle(
                iX, iY,
                iWidth, iHeight
            );
        break;
        case SCREEN_ABOUT:
            
            str[0] = 
                    X.singleton.getAppProperty("MIDlet-Name").toUpperCase()+
                    "\n"+
                    Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_VERSION)+
                    " "+
                    X.singleton.getAppProperty("MIDlet-Version").toUpperCase();
            
            // About uses the narrow dialog, one tile shorter than the maximum height.
            iDialogWidth = iMinDialogWidth;
            iDialogHeight = iMaxDialogHeight-sprDialog.getHeight();
            
            // Keeps the height between room for the logo, two tile heights and two text lines at
            // least, and the same with five text lines at most.
            if ( iDialogHeight < (imgLogoInlogic.getHeight()+ (sprDialog.getHeight() << 1) + (fontMain.getHeight() << 1) ) ) {
                iDialogHeight = (imgLogoInlogic.getHeight()+ (sprDialog.getHeight() << 1) + (fontMain.getHeight() << 1) );
            } else if ( iDialogHeight > (imgLogoInlogic.getHeight()+ (sprDialog.getHeight() << 1) + fontMain.getHeight()*5) ) {
                iDialogHeight = (imgLogoInlogic.getHeight()+ (sprDialog.getHeight() << 1) + (fontMain.getHeight() * 5) );
            }
            
            rectDialog = new Rectangle(
                (MainCanvas.WIDTH>>1)-(iDialogWidth>>1),
                iDialogCenterY-(iDialogHeight>>1),
                iDialogWidth, iDialogHeight
            );
            
            preparedTextInfo = new PreparedText(fontMain);
            preparedTextInfo.prepareText(str[0], iDialogWidth);

            int iTextHeight = preparedTextInfo.getTextHeight();
            // Block height is the logo, the text and half a line between them. Displays of at
            // least 240x400, apart from exactly 480x640, get another half line.
            iAboutHeight = imgLogoInlogic.getHeight() + iTextHeight + (fontMain.getHeight()>>1);

            if (!(MainCanvas.WIDTH == 480 && MainCanvas.HEIGHT == 640)
                    && MainCanvas.WIDTH>=240 && MainCanvas.HEIGHT>=400) {
                iAboutHeight+=(fontMain.getHeight()>>1);
            }

            // Puts the text so it ends at the bottom of the block centred on the dialog, under the
            // logo drawn by paintAbout.
            int iAboutTop = rectDialog.getCenterY() + (iAboutHeight>>1) - iTextHeight;
            
            rectInfo = new Rectangle(
                (MainCanvas.WIDTH>>1)-(iDialogWidth>>1), iAboutTop,
                iDialogWidth, iTextHeight
            );
        break;
            
        case SCREEN_QUIT:
        case SCREEN_MORE_GAMES:
        case SCREEN_RESET:
        case SCREEN_QUIT_TO_MENU:
        case SCREEN_RESTART:

            switch( screen )
            {
            case SCREEN_QUIT:
                str[0] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_QUIT_QUESTION);
            break;
            case SCREEN_MORE_GAMES:
                str[0] = Resources.resTexts[0].getHashedString(21);
            break;
            case SCREEN_RESET:
                str[0] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_RESET_QUESTION);
            break;
            case SCREEN_QUIT_TO_MENU:
                str[0] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_QUIT_TO_MENU_QUESTION);
            break;
            case SCREEN_RESTART:
                str[0] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_RESTART_QUESTION);
            break;
            }
            
            // Two of the questions get the wide dialog and the others the narrow one.
            if (screen==SCREEN_MORE_GAMES || screen==SCREEN_QUIT_TO_MENU) {
                iDialogWidth = iMaxDialogWidth;
            } else {
                iDialogWidth = iMinDialogWidth;
            }
            
            preparedTextInfo = new PreparedText(fontMain);
            // Lines wrap to 7/8 of the dialog width, leaving a margin inside the frame.
            preparedTextInfo.prepareText(str[0], iDialogWidth-(iDialogWidth>>3));
            
            // Height is the text plus one line of padding, but at least two tile heights so the
            // frame's corners fit.
            iDialogHeight = preparedTextInfo.getTextHeight() + fontMain.getHeight();

            if ( iDialogHeight < (sprDialog.getHeight() << 1) ) {
                iDialogHeight = (sprDialog.getHeight() << 1);
            }
            
            // Question dialogs are centred on the whole screen, not on iDialogCenterY.
            rectDialog = new Rectangle(
                (MainCanvas.WIDTH>>1)-(iDialogWidth>>1),
                (MainCanvas.HEIGHT>>1)-(iDialogHeight>>1),
                iDialogWidth, iDialogHeight
            );
            
            // rectInfo spans the dialog width and is centred vertically on it, so centred lines
            // sit in the middle.
            int iQuestionTop = rectDialog.getCenterY() - (preparedTextInfo.getTextHeight()>>1);
            
            rectInfo = new Rectangle(
                    (MainCanvas.WIDTH>>1)-(iDialogWidth>>1), iQuestionTop,
                iDialogWidth, preparedTextInfo.getTextHeight()
            );
            break;
        case SCREEN_SELECT_LEVEL:

            // Forces the ad only if it is not already visible, since paint does not force it on
            // this screen.
            if ( !Demo.isFullUnlocked && MainCanvas.badd!=null && !MainCanvas.badd.isVisible() ) {
                MainCanvas.badd.forceShowAd();
            }

            // Must come first: it allocates levelsLocked, scores and medals, which loadLevels
            // fills. updateSite then picks the page of the iLevel that loadLevels chose.
            calculatePositionsSelectLevel();

            loadLevels();

            updateSite();

            break;
        case SCREEN_PAUSE:
            {
                str[ID_PAUSE_RESTART] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_RESTART);
                str[ID_PAUSE_SETTINGS] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SETTINGS);
                str[ID_PAUSE_INSTRUCTIONS] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_INSTRUCTIONS);
                str[ID_PAUSE_QUIT_TO_MENU] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_QUIT_TO_MENU);
 
                rectMenu = new Rectangle[TOTAL_PAUSE];

                if( TOTAL_PAUSE < iMaxMenuItems ) {
                    //ak je menu je kracsie tak krajsie tlaèidla stredi
                    shiftY = ( rectMenuY[iMaxMenuItems-1]-rectMenuY[TOTAL_PAUSE-1] )>>1;
                }

                for (int i = 0; i < TOTAL_PAUSE; i++) {
                    rectMenu[i] = new Rectangle( iMenuSpaceX, rectMenuY[i]+shiftY, iButtonWidth, iButtonHeight );
                }
            }
            break;
        }
        
        // Every exit path reaches this decrement, so the counter goes back to its value on entry.
        loadingCounter--;
    }

    /**
     * Moves the highlight down and wraps to the top. Example: main menu with 5 items, from item 4
     * to 0.
     */
    public void down()
    {
        switch( screen )
        {
        case SCREEN_MAIN_MENU:
            selectedItem = (selectedItem+1)%(totalIDMainMenu);
        break;
        case SCREEN_GAME_MODE:
            selectedItem = (selectedItem+1)%(TOTAL_GAME_MODE);
        break;
        case SCREEN_SETTINGS:
            if(isFromMainMenu) {
                selectedItem = (selectedItem+1)%(TOTAL_SETTINGS);
            } else {
                selectedItem = (selectedItem+1)%(TOTAL_SETTINGS-1);
            }
        break;
        case SCREEN_PAUSE:
            selectedItem = (selectedItem+1)%(TOTAL_PAUSE);
        break;
        }
    }

    /**
     * Moves the highlight up and wraps to the last item. From pause, settings wraps to item 1,
     * because the reset item is hidden there.
     */
    public void up()
    {
        switch( screen )
        {
            case SCREEN_MAIN_MENU:
                if(selectedItem>0) {
                    selectedItem--;
                } else {
                    selectedItem = (totalIDMainMenu -1);
                }
            break;
            case SCREEN_GAME_MODE:
            	if(selectedItem>0) {
                    selectedItem--;
                } else {
                    selectedItem = (TOTAL_GAME_MODE-1);
                }
            break;
            case SCREEN_SETTINGS:
                if(selectedItem>0) {
                    selectedItem--;
                } else {
                    if(isFromMainMenu) {
                        selectedItem = (TOTAL_SETTINGS-1);
                    } else {
                        selectedItem = (TOTAL_SETTINGS-2);
                    }
                }
            break;
            case SCREEN_PAUSE:
                if(selectedItem>0) {
                    selectedItem--;
                } else {
                    selectedItem = (TOTAL_PAUSE-1);
                }
            break;
        }
    }

    /**
     * Plays the "no" sound and queues the parent screen, usually selecting the item that opened
     * the current one so the highlight returns to it.
     */
    public void back()
    {
        playSoundNo();
        
        switch( screen )
        {
            case SCREEN_MAIN_MENU:
                nextScreen(SCREEN_QUIT, selectedItem);
                break;
            case SCREEN_GAME_MODE:
                nextScreen(SCREEN_MAIN_MENU, 0);
                break;
            case SCREEN_SETTINGS:
                if(this.isFromMainMenu) {
                    nextScreen(SCREEN_MAIN_MENU, ID_SETTINGS);
                } else {
                    nextScreen(SCREEN_PAUSE, ID_SETTINGS);
                }
                break;
            case SCREEN_INSTRUCTIONS:
                if(this.isFromMainMenu) {
                    nextScreen(SCREEN_MAIN_MENU, ID_INSTRUCTIONS);
                } else {
                    nextScreen(SCREEN_PAUSE, ID_INSTRUCTIONS);
                }
            break;
            case SCREEN_ABOUT:
                nextScreen(SCREEN_MAIN_MENU, ID_ABOUT);
            break;
            case SCREEN_QUIT:
            case SCREEN_MORE_GAMES:
                nextScreen(SCREEN_MAIN_MENU, selectedItem);
                break;
            case SCREEN_SELECT_LEVEL:
                // Level selection returns to the mode screen with that mode highlighted. In
                // tutorial mode nothing is queued, although the sound has already played.
                switch (gameMode) {
                case ID_MODE_EASY:
                    nextScreen(SCREEN_GAME_MODE, ID_MODE_EASY);
                    break;
                case ID_MODE_MEDIUM:
                    nextScreen(SCREEN_GAME_MODE, ID_MODE_MEDIUM);
                    break;
                case ID_MODE_HARD:
                    nextScreen(SCREEN_GAME_MODE, ID_MODE_HARD);
                    break;
                // Returns before the transition is queued, so the screen stays as it is.
                default:
                    return;
                }
                break;
            case SCREEN_PAUSE:

                // Back from pause resumes a game in the current mode; updateNextScreen builds the
                // ScreenGame after the delay.
                switch (gameMode) {
                case ID_MODE_EASY:
                    nextScreen(SCREEN_GAME_EASY, selectedItem);
                    break;
                case ID_MODE_MEDIUM:
                    nextScreen(SCREEN_GAME_MEDIUM, selectedItem);
                    break;
                case ID_MODE_HARD:
                    nextScreen(SCREEN_GAME_HARD, selectedItem);
                    break;
				case ID_MODE_TUTORIAL:
					nextScreen(SCREEN_GAME_TUTORIAL, selectedItem);
					break;
                }
                // Repaints at once here, in addition to the repaint in update.
                mainCanvas.repaint();
                
                break;            
            case SCREEN_QUIT_TO_MENU:
                nextScreen(SCREEN_PAUSE, ID_PAUSE_QUIT_TO_MENU);
                break;
            case SCREEN_RESTART:
                nextScreen(SCREEN_PAUSE, ID_PAUSE_RESTART);
                break;
            case SCREEN_RESET:
                nextScreen(SCREEN_SETTINGS, ID_RESET);
            break;
        }
    }

    /**
     * Allocates the per-level arrays for both pages and lays out one page of 25 tiles centred in
     * the space between a two-line label band and the bottom icons. Both arrows are then placed
     * beside the grid, at its vertical centre.
     */
    public void calculatePositionsSelectLevel()
    {
        int width, height;

        rectLevelTiles = new Rectangle[LEVELS_PER_SITE];
        // New arrays start locked=false, score 0 and medal 0. loadLevels must run next to give
        // them real values.
        levelsLocked = new boolean[LEVELS_PER_SITE*2];
        scores = new int[LEVELS_PER_SITE*2];
		medals = new int[LEVELS_PER_SITE*2];
        iMaxSites = 2;

        int iLabelHeight = (fontMain.getHeight() << 1);

        // Space between tiles is 1/16 of the tile size, at least 1 pixel. Example: 64-pixel tiles
        // give 4, so the grid is 5*64+4*4 = 336 wide.
        spaceXLevelTiles = sprLevelTiles.getWidth() >> 4;
        spaceYLevelTiles = sprLevelTiles.getHeight() >> 4;

        if (spaceXLevelTiles < 1)
        {
            spaceXLevelTiles = 1;
        }

        if (spaceYLevelTiles < 1)
        {
            spaceYLevelTiles = 1;
        }

        int iLevelTilesWidth = (sprLevelTiles.getWidth() * LEVELS_TILE_COLS) + (spaceXLevelTiles * (LEVELS_TILE_COLS - 1));
        int iLevelTilesHeight = (sprLevelTiles.getHeight() * LEVELS_TILE_ROWS) + (spaceYLevelTiles * (LEVELS_TILE_ROWS - 1));

        levelTilesX = (MainCanvas.WIDTH >> 1) - (iLevelTilesWidth >> 1);
        // Centres the grid vertically in the height left after the two-line label band and one
        // icon height, then moves it down by the label band so it sits under it.
        levelTilesY = (((MainCanvas.HEIGHT-iLevelTilesHeight-iLabelHeight-imgIconBg.getHeight())>>1) + iLabelHeight);

        width = sprLevelTiles.getWidth();
        height = sprLevelTiles.getHeight();

        for(int i = 0; i < LEVELS_PER_SITE; i++)
        {
            // Tile i goes in column i%5 and row i/5 (rows and columns are both 5). Example: tile 7
            // is column 2, row 1.
            int left = levelTilesX +(i%LEVELS_TILE_COLS)*(sprLevelTiles.getWidth()+spaceXLevelTiles);
            int top = levelTilesY + (i/LEVELS_TILE_ROWS)*(sprLevelTiles.getHeight()+spaceYLevelTiles);

            rectLevelTiles[i] = new Rectangle(left, top, width, height);
        }

        width = sprArrowsLR.getWidth();
        height = sprArrowsLR.getHeight();

        // Left arrow sits around the middle of the left margin, moved a quarter arrow width left,
        // and another quarter on displays of at least 240x320, but never closer than 1 pixel to
        // the edge. The right arrow mirrors it.
        int iArrowX = (levelTilesX >> 1) - (width >> 2);

        if (MainCanvas.WIDTH>=240 && MainCanvas.HEIGHT>=320) {
            iArrowX-=(width >> 2);
        }

        if (iArrowX<1) {
            iArrowX = 1;
        }

        int iArrowY = levelTilesY + (iLevelTilesHeight >> 1) - (height >> 1);

        this.rectArrows = new Rectangle[2];
        rectArrows[0] = new Rectangle(iArrowX, iArrowY, width, height);
        rectArrows[1] = new Rectangle(MainCanvas.WIDTH - width - iArrowX, iArrowY, width, height);
    }

    /**
     * Moves one page forward without passing the last page. iLevel is not changed, so the selected
     * tile may be on another page.
     */
    public void nextSite()
    {
        if (iSite < iMaxSites - 1) {
            iSite++;
        }
    }

    public void previousSite()
    {
        if (iSite > 0) {
            iSite--;
        }
    }

    /**
     * Acts on the current screen and selectedItem. It first plays the right sound (click for
     * navigation, "yes" for answers and for the tutorial), then queues the next screen or runs the
     * chosen action.
     */
    public void confirm()
    {
        switch (screen) {
            case SCREEN_MAIN_MENU:
            case SCREEN_SETTINGS:
            case SCREEN_PAUSE:
                playSoundClick();
            break;
            case SCREEN_GAME_MODE:
                if (selectedItem == ID_MODE_TUTORIAL) {
                    playSoundYes();
                } else {
                    playSoundClick();
                }
                break;
            case SCREEN_QUIT:
            case SCREEN_MORE_GAMES:
            case SCREEN_RESET:
            case SCREEN_QUIT_TO_MENU:
            case SCREEN_RESTART:
                playSoundYes();
            break;
        }
        
        switch( screen )
        {
        case SCREEN_MAIN_MENU:
            
            switch( selectedItem )
            {
            case ID_PLAY:
                nextScreen(SCREEN_GAME_MODE, 0);
            break;
            case ID_SETTINGS:
                isFromMainMenu = true;
                nextScreen(SCREEN_SETTINGS, 0);
                break;
            case ID_INSTRUCTIONS:
                isFromMainMenu = true;
                nextScreen(SCREEN_INSTRUCTIONS, selectedItem);
            break;
            case ID_ABOUT:
                isFromMainMenu = true;
                nextScreen(SCREEN_ABOUT, selectedItem);
            break;
            // The fifth main-menu button starts the payment activity at once, with no transition.
            case ID_MORE_GAMES:
                moreGames();
            break;
            }
            
        break;
        case SCREEN_GAME_MODE:

            switch( selectedItem )
            {
            case ID_MODE_EASY:
            	System.out.println("EASY");
            	gameMode = ID_MODE_EASY;
            	nextScreen(SCREEN_SELECT_LEVEL, selectedItem);
                break;
            case ID_MODE_MEDIUM:
            	System.out.println("MEDIUM");
            	gameMode = ID_MODE_MEDIUM;
            	nextScreen(SCREEN_SELECT_LEVEL, selectedItem);
                break;
            case ID_MODE_HARD:
            	System.out.println("HARD");
            	gameMode = ID_MODE_HARD;
            	nextScreen(SCREEN_SELECT_LEVEL, selectedItem);
                break;
            case ID_MODE_TUTORIAL:
            	System.out.println("TUTORIAL");
            	gameMode = ID_MODE_TUTORIAL;
            	// The tutorial skips level selection, and any saved tutorial game is deleted first
            	// so it starts fresh.
            	deleteSavedGame(gameMode);
            	nextScreen(SCREEN_GAME_TUTORIAL, selectedItem);
            	break;
            }
            
        break;
        case SCREEN_SETTINGS:

            switch( selectedItem )
            {
            case ID_SOUND:
                // Queues the settings screen again so the toggle happens in updateNextScreen after
                // the usual delay.
                bChangeSound = true;
                nextScreen( screen, selectedItem );
            break;
            case ID_AUTOFOCUS:
                bChangeAutofocus = true;
                nextScreen( screen, selectedItem );
                break;
            case ID_RESET:
                nextScreen(SCREEN_RESET, selectedItem);
            break;
            }
            
        break;
        case SCREEN_QUIT:
            quit();
        break;
        case SCREEN_MORE_GAMES:
            moreGames();
        break;
        case SCREEN_SELECT_LEVEL:
            // Starting a level deletes the saved game of this mode, so the new game does not
            // resume an old one. A locked level only plays the "no" sound.
            if ( !levelsLocked[iLevel] ) {
                playSoundYes();
                deleteSavedGame(gameMode);
                
                switch (gameMode) {
                case ID_MODE_EASY:
                    nextScreen(SCREEN_GAME_EASY, selectedItem);
                    break;
                case ID_MODE_MEDIUM:
                    nextScreen(SCREEN_GAME_MEDIUM, selectedItem);
                    break;
                case ID_MODE_HARD:
                    nextScreen(SCREEN_GAME_HARD, selectedItem);
                    break;
				case ID_MODE_TUTORIAL:
					nextScreen(SCREEN_GAME_TUTORIAL, selectedItem);
					break;
                }
            } else {
            	playSoundNo();
            }

            break;

        case SCREEN_PAUSE:

            switch( selectedItem )
            {
            case ID_PAUSE_RESTART:
                nextScreen(SCREEN_RESTART, selectedItem);
                break;
            case ID_PAUSE_SETTINGS:
                // Marks settings and help as opened from pause, which hides reset and makes back
                // return to pause.
                this.isFromMainMenu = false;
                nextScreen(SCREEN_SETTINGS, 0);
                break;
            case ID_PAUSE_INSTRUCTIONS:
                this.isFromMainMenu = false;
                nextScreen(SCREEN_INSTRUCTIONS, selectedItem);
                break;
            case ID_PAUSE_QUIT_TO_MENU:
                nextScreen(SCREEN_QUIT_TO_MENU, selectedItem);
                break;
            }
            
            break;
        case SCREEN_RESET:                
            reset();
        break;
        case SCREEN_RESTART:
			
        	// Restart deletes this mode's saved game before a fresh game of the same mode and
        	// level is queued.
        	deleteSavedGame(gameMode);

        	switch (gameMode) {
        	case ID_MODE_EASY:
        		nextScreen(SCREEN_GAME_EASY, selectedItem);
        		break;
        	case ID_MODE_MEDIUM:
        		nextScreen(SCREEN_GAME_MEDIUM, selectedItem);
        		break;
        	case ID_MODE_HARD:
        		nextScreen(SCREEN_GAME_HARD, selectedItem);
        		break;
			case ID_MODE_TUTORIAL:
				nextScreen(SCREEN_GAME_TUTORIAL, selectedItem);
				break;
        	}
        	
        	break;

        
        case SCREEN_QUIT_TO_MENU:				
            // Quitting to the menu also deletes this mode's saved game.
            deleteSavedGame(gameMode);

            nextScreen(SCREEN_MAIN_MENU, 0);
        break;
        }
    }

    /**
     * Flips the music setting through soundOn or soundOff, then rebuilds only the sound label, for
     * example "SOUND OFF" becomes "SOUND ON" in the current language.
     */
    public void changeSound()
    {
        if (!Settings.musicOn)
        {
            soundOn();
        }
        else
        {
            soundOff();
        }
        
        // The label is rebuilt from scratch because the old one already ends with the previous
        // on/off word.
        str[ID_SOUND] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SOUND);

        if (Settings.musicOn) {
            str[ID_SOUND] += (" "+Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ON));
        } else {
            str[ID_SOUND] += (" "+Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_OFF));
        }
    }

    /**
     * Same as changeSound, but for the autofocus setting and label.
     */
    public void changeAutofocus()
    {
        if (!Settings.autofocusOn)
        {
            autofocusOn();
        }
        else
        {
            autofocusOff();
        }
        
        this.str[ID_AUTOFOCUS] = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_AUTOFOCUS);

        if (Settings.autofocusOn) {
            str[ID_AUTOFOCUS] += (" "+Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ON));
        } else {
            str[ID_AUTOFOCUS] += (" "+Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_OFF));
        }
    }

    /**
     * Music stops while the app is interrupted; afterInteruption restarts it.
     */
    public void beforeInteruption()
    {
        MainCanvas.soundManager.Stop();
    }

    /**
     * Clears any pressed look left from before the interruption and restarts the menu music.
     */
    public void afterInteruption()
    {
        isPressed = false;
        playMusicMenu();
    }

    /**
     * Does nothing if music is already on. Otherwise it saves the setting, enables the sound
     * manager and restarts the menu music.
     */
    public void soundOn()
    {
        if (!Settings.musicOn)
        {
            Settings.musicOn = true;
            Settings.save();
            MainCanvas.soundManager.SetSoundOn(true);

            playMusicMenu();
            // The click is played only after sound is enabled, so turning sound on can be heard.
            playSoundClick();
        }
    }

    /**
     * Does nothing if music is already off. Playback stops before the manager is disabled, so the
     * music does not keep playing.
     */
    public void soundOff()
    {
        if (Settings.musicOn)
        {
            Settings.musicOn = false;
            Settings.save();
            MainCanvas.soundManager.Stop();
            MainCanvas.soundManager.SetSoundOn(false);
        }
    }

    /**
     * Saves only when the value actually changes.
     */
    public void autofocusOn()
    {
        if (!Settings.autofocusOn)
        {
            Settings.autofocusOn = true;
            Settings.save();
        }
    }

    public void autofocusOff()
    {
        if (Settings.autofocusOn)
        {
            Settings.autofocusOn = false;
            Settings.save();
        }
    }

    /**
     * Wipes every score and saved game, then shows settings again with reset highlighted.
     */
    public void reset()
    {
        playSoundYes();
        deleteAllScoresAndSaves();
        nextScreen( SCREEN_SETTINGS, ID_RESET );
    }

    /**
     * The sound is played just before quitApp ends the app.
     */
    public void quit()
    {
        playSoundYes();
        X.quitApp();
    }

    /**
     * Opens GooglePaymentActivity from the app's default activity. This screen is not changed or
     * hidden by this call.
     */
    public void moreGames()
    {
        //Start GooglePayment
        Intent intent = new Intent(InlogicMidletActivity.DEFAULT_ACTIVITY, GooglePaymentActivity.class);
        InlogicMidletActivity.DEFAULT_ACTIVITY.startActivity(intent);
    }

    /**
     * Fills levelsLocked, scores and medals for the current game mode from its score store, then
     * selects the highest unlocked level. The arrays must already be allocated by
     * calculatePositionsSelectLevel.
     */
    public void loadLevels()
    {
        loadingCounter++;

        int levelsCount = LEVELS_PER_SITE * 2;

        // Defaults used when the store cannot be loaded: everything locked, score 0, no medal
        // (-1).
        for (int i = 0; i < levelsCount; i++) {
            levelsLocked[i] = true;
            scores[i] = 0;
            medals[i] = -1;
        }

        switch (gameMode) {
        case ID_MODE_EASY:
            RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_EASY);
            // Creates the store if it is missing, so load below has something to open. Each
            // connection is freed after use.
            if (!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].isExist()) {
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].create();
            }
            
            if( RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].load() )
            {
                for (int i = 0; i < levelsCount; i++) {
                    levelsLocked[i] = RMSObjects.scoresEasy.getLocked(i);
                    scores[i] = RMSObjects.scoresEasy.getScore(i);
                    medals[i] = RMSObjects.scoresEasy.getMedal(i);
                }
            }
            RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_EASY);
            break;
        case ID_MODE_MEDIUM:
            RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
            if (!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].isExist()) {
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].create();
            }
            
            if( RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].load() )
            {
                for (int i = 0; i < levelsCount; i++) {
                    levelsLocked[i] = RMSObjects.scoresMedium.getLocked(i);
                    scores[i] = RMSObjects.scoresMedium.getScore(i);
                    medals[i] = RMSObjects.scoresMedium.getMedal(i);
                }
            }
            RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
            break;
        case ID_MODE_HARD:
            RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_HARD);
            if (!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].isExist()) {
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].create();
            }
            
            if( RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].load() )
            {
                for (int i = 0; i < levelsCount; i++) {
                    levelsLocked[i] = RMSObjects.scoresHard.getLocked(i);
                    scores[i] = RMSObjects.scoresHard.getScore(i);
                    medals[i] = RMSObjects.scoresHard.getMedal(i);
                }
            }
            RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_HARD);
            break;
        // Tutorial mode reads no store and unlocks every level.
        case ID_MODE_TUTORIAL:
        {
            for (int i = 0; i < levelsCount; i++) {
                levelsLocked[i] = false;
            }
            break;
        }
        }

        // Level 0 is always playable, even if the store says otherwise or fails to load.
        this.levelsLocked[0] = false;
        
        // Outside the tutorial, the selection jumps to the highest unlocked level. Example: levels
        // 0 to 6 unlocked gives iLevel 6 on page 0. Level 0 is always unlocked, so the scan always
        // finds one.
        if (gameMode != ID_MODE_TUTORIAL) {
            for (int i = levelsLocked.length - 1; i >= 0; i--)
            {
                if (!levelsLocked[i]) {
                    iLevel = i;
                    break;
                }
            }
        }

        loadingCounter--;
    }

    /**
     * Returns whether the store for the given mode holds a saved game. It returns false when
     * loading fails or the mode is not one of the four, and creates the store if it is missing.
     */
    public boolean hasSavedGame(int gameMode) {
        loadingCounter++;
		boolean isSaved = false;
		
		switch (gameMode) {
		
		case ID_MODE_EASY:
		{
			
			RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_EASY);
			// After create, load is called on an empty store; isSaved stays false if load returns
			// false.
			if (!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].isExist()) {
				RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].create();
			}
			
			if( RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].load() )
			{
				isSaved = RMSObjects.savedEasy.isSavedGame();
			}
			RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_EASY);
			
		}
		break;
            
		
		case ID_MODE_MEDIUM:
		{
			
			RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
			if (!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].isExist()) {
				RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].create();
			}
			
			if( RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].load() )
			{
				isSaved = RMSObjects.savedMedium.isSavedGame();
			}
			RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
			
		}
		break;
		
		case ID_MODE_HARD:
		{
			
			RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_HARD);
			if (!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].isExist()) {
				RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].create();
			}
			
			if( RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].load() )
			{
				isSaved = RMSObjects.savedHard.isSavedGame();
			}
			RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_HARD);
			
		}
		break;
		
		case ID_MODE_TUTORIAL:
		{
			
			RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
			if (!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].isExist()) {
				RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].create();
			}
			
			if( RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].load() )
			{
				isSaved = RMSObjects.savedTutorial.isSavedTutorial();
			}
			RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
			
		}
		break;
		
		}

		loadingCounter--;
		return isSaved;
        
    }

    /**
     * Deletes the saved game of one mode. For easy, medium and hard it deletes only when the store
     * loads, while the tutorial store is deleted without that check. Other modes are ignored.
     */
    public void deleteSavedGame(int gameMode)
    {
        loadingCounter++;
        
        switch (gameMode)
        {
        case ID_MODE_EASY:
        {
            RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_EASY);
            
            // If load fails, nothing is deleted and the connection is still freed.
            if( RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].load() )
            {
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].delete();
            }
            RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_EASY);
        }
        break;            
        case ID_MODE_MEDIUM:
        {
            RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
            
            if( RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].load() )
            {
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].delete();
            }
            RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
        }
        break;
        case ID_MODE_HARD:
        {
            RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_HARD);
            
            if( RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].load() )
            {
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].delete();
            }
            RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_HARD);
        }
        break;
        case ID_MODE_TUTORIAL:
        {
            RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
            RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].delete();
            RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
        }
        break;
        }
            
        loadingCounter--;
    }

    /**
     * Deletes all four saved-game stores without loading them first.
     */
    public void deleteSaves()
    {
        loadingCounter++;

        RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_EASY);
        RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].delete();
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_EASY);

        RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
        RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].delete();
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);

        RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_HARD);
        RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].delete();
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_HARD);

        RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
        RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].delete();
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);

        loadingCounter--;
    }

    /**
     * Deletes the three score stores. The tutorial has none.
     */
    public void deleteScores()
    {
        loadingCounter++;

        RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_EASY);
        RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].delete();
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_EASY);

        RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
        RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].delete();
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);

        RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_HARD);
        RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].delete();
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_HARD);

        loadingCounter--;
    }

    /**
     * Makes sure each score store exists: a missing store is created, filled with initial scores
     * and saved. Existing stores are left as they are.
     */
    public void initScores()
    {
        loadingCounter++;

        RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_EASY);
        // Only on first creation are the scores reset, so progress stored earlier is never
        // overwritten here.
        if (!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].isExist()) {
        	RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].create();
        	RMSObjects.scoresEasy.initScores();
            RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].save();
        }
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_EASY);

        RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
        if (!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].isExist()) {
        	RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].create();
        	RMSObjects.scoresMedium.initScores();
            RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].save();
        }
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);

        RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_HARD);
        if (!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].isExist()) {
        	RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].create();
        	RMSObjects.scoresHard.initScores();
            RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].save();
        }
        RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_HARD);

        loadingCounter--;
    }

    /**
     * Order matters: initScores runs after deleteScores so the score stores exist again with
     * initial contents before any level screen reads them.
     */
    public void deleteAllScoresAndSaves()
    {
        deleteScores();
        initScores();
        deleteSavedGame(ID_MODE_EASY);
        deleteSavedGame(ID_MODE_MEDIUM);
        deleteSavedGame(ID_MODE_HARD);
        deleteSavedGame(ID_MODE_TUTORIAL);
        
        System.out.println("ALL SCORES AND SAVES DELETED!!!");
    }
    
    /**
     * Applies pending textShift to the help text offset once per update. While a finger is down
     * the whole shift is applied at once; otherwise it shrinks by HEIGHT/64 each update until it
     * reaches 0. The offset is kept between 0 and the maximum scroll.
     */
    private void updateText()
    {
        // Scrolling up. Example with HEIGHT 640 (step 10) and shift -25: the offset moves by -25,
        // -15 and -5 over three updates, then the shift is 0.
        if (textShift<0) {
            preparedTextInfo.setTextOffsetY(preparedTextInfo.getTextOffsetY()+textShift);
            
            if (pointerY>-1) {
                textShift = 0;
            } else {
                // Moves the shift toward 0 and stops at 0, never past it.
                textShift+=(MainCanvas.HEIGHT>>6);
                if (textShift>0) {
                    textShift = 0;
                }
            }
        }
        
        // Scrolling down: the new offset is limited to text height minus visible height, or 0 when
        // the text fits.
        if (textShift>0) {
            int textOffsetY = preparedTextInfo.getTextOffsetY()+textShift;
            // Example: 900 pixels of text in a 400-pixel area can scroll at most 500.
            int maxOffsetY = preparedTextInfo.getTextHeight() - rectInfo.height;
            if (maxOffsetY<0) {
                maxOffsetY = 0;
            }
            
            if (textOffsetY>maxOffsetY) {
                textOffsetY = maxOffsetY;
            }
            
            preparedTextInfo.setTextOffsetY(textOffsetY);
            
            if (pointerY>-1) {
                textShift = 0;
            } else {
                textShift-=(MainCanvas.HEIGHT>>6);
                if (textShift<0) {
                    textShift = 0;
                }
            }
        }
        
        // The upward branch may push the offset below 0, so it is pulled back to the top here.
        if (preparedTextInfo.getTextOffsetY()<0) {
            preparedTextInfo.setTextOffsetY(0);
        }
    }
	
    /**
     * Draws a scroll bar in the two-space-wide column right of rectInfo: an outlined track plus,
     * when the text is taller than the area, a filled slider a quarter of the track's height,
     * placed in proportion to the scroll offset.
     */
    private void paintScroller(Graphics g)
    {
        int iScrollerMaxWidth = fontMain.getSpaceWidth()<<1;
        int lineWidth = fontMain.getSpaceWidth()>>2;
        if (lineWidth<1) {
            lineWidth = 1;
        }
        
        // Line width is a quarter of a space width, at least 1, and the track is four lines wide.
        // Its height is the text area minus one line at the top and one at the bottom.
        int iScrollerWidth = (lineWidth << 2);
        int iScrollerHeight = rectInfo.height-(lineWidth<<1);
        int iSliderHeight = iScrollerHeight>>2;
        int iX = rectInfo.getRight() + iScrollerMaxWidth - iScrollerWidth;
        int iY = rectInfo.getCenterY() - (iScrollerHeight>>1);
        
        g.setColor(0xe46f2b);
        
        // Draws nested rectangles, each one pixel further in, to get a border lineWidth pixels
        // thick.
        for(int i=0;i<lineWidth;i++) {
            g.drawRect(iX+i, iY+i, iScrollerWidth - (i << 1) - 1, iScrollerHeight - (i << 1) - 1);
        }
        
        int maxOffset = preparedTextInfo.getTextHeight() - rectInfo.height;
        
        // When the text fits (maxOffset 0 or less) only the empty track is drawn, which also
        // avoids dividing by zero below.
        if (maxOffset > 0) {
            int textOffset = preparedTextInfo.getTextOffsetY();
            
            if (textOffset < 0) {
                textOffset = 0;
            }

            int scrollOffset = ((iScrollerHeight-iSliderHeight-(lineWidth<<1)) * textOffset / maxOffset);

            g.fillRect(iX, iY+lineWidth+scrollOffset, iScrollerWidth, iSliderHeight);
        }
    }

    /**
     * Does nothing while the canvas is interrupted. Otherwise it stops whatever is playing before
     * starting the menu music, so two tracks never overlap.
     */
    public void playMusicMenu()
    {
        if (!mainCanvas.isInterrupted()) {
            MainCanvas.soundManager.Stop();
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    /**
     * Sound effects go through the static SoundManager.playSfx with a file from
     * Sounds.GAME_SOUND_FILES; the three helpers differ only in the index.
     */
    public void playSoundClick()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_MENU_CLICK]);
    }

    public void playSoundYes()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_MENU_YES]);
    }

    public void playSoundNo()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_MENU_NO]);
    }

}
