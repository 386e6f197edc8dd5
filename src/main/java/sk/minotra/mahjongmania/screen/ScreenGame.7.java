/*
 * Holds the game screen for a tile-matching board: per-tile arrays (type, layer, position, shown
 * and removed markers) indexed 0 to tilesCount-1, plus score, combo, timer and message flags.
 * loadLevel fills the layout arrays, either from the tutorial tables or from LevelsReader for the
 * current gameMode and level. loadGame instead restores tile state and counters from the record
 * store that matches gameMode. initGame resets flags and per-tile state for a fresh deal, while
 * updateInfo and calculateControls size the message dialog and the three bottom controls from the
 * screen size, font height and image sizes. gameMode 3 takes its own branch in initGame,
 * updateInfo, loadLevel and loadGame.
 */
package sk.minotra.mahjongmania.screen;

import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.mahjongmania.LevelTutorial;
import sk.minotra.mahjongmania.LevelsReader;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.RMSObjects;
import sk.minotra.mahjongmania.Resources;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.saves.SavedItem;
import sk.minotra.mahjongmania.saves.SavedTutorialItem;
import sk.minotra.mahjongmania.text.PreparedText;
import sk.minotra.mahjongmania.util.RandomNum;
import sk.minotra.mahjongmania.util.Rectangle;

/**
 * Every per-tile array shares one index, so entry i of tiles, layers, posX, posY, showed and
 * removed all describe the same tile, and all loops run from 0 to tilesCount-1.
 */
public class ScreenGame implements IScreen {

    /**
     * Static, so one prepared text is shared by every ScreenGame instance; initInfo must have
     * created it before updateInfo calls prepareText on it, or that call hits a null reference.
     */
    private static PreparedText preparedTextInfo;
	private int comboMultiplier;
	private int comboTime;
	private int combos;
	GFont fontMain;
	/**
	 * Given exactly two entries when loadGame restores a save, matching the two saved hint values.
	 */
	private int[] hints;
	private int iStatusBarHeight;
	Image imgIconBg;
	boolean isCounting;
	boolean isFinished;
	boolean isHint;
	boolean isMessage;
	boolean isNoSolution;
	boolean isOutOfMoves;
	boolean isRemoving;
	boolean isUpdating;
	/**
	 * Layer, x and y per tile are set only by loadLevel. loadGame does not restore them, so a
	 * restored game still needs its layout loaded.
	 */
	private byte[] layers;
	/**
	 * Two slots, allocated and filled by loadGame together with markedTilesType.
	 */
	private int[] markedTiles;
	private byte[] markedTilesType;
	private int maxCombo;
	private byte[] posX;
	private byte[] posY;
	private Rectangle rectDialog;
	private Rectangle rectTextInfo;
	private int[] removed;
	/**
	 * Restored together with removed from a save, and set back to 0 by initGame once every removed
	 * entry is cleared.
	 */
	private int removedCursor;
	private int screen;
	/**
	 * initGame sets this to 1 for every tile; loadGame copies the saved values instead.
	 */
	private byte[] showed;
	Sprite sprDialog;
	private byte[] tiles;
	private int tilesCount;
	public int tutorialCounter;
	public int tutorialMessage;
	public int tutorialMode;
	/**
	 * Three equal rectangles built by calculateControls, placed left, centre and right in the
	 * bottom bar.
	 */
	private Rectangle[] rectControls;
	/**
	 * loadGame raises this on entry and lowers it just before returning, so the two steps always
	 * balance.
	 */
	private int loadingCounter;
	private int reshuffleCounter;
	private int usedUndo;
	private int maxTime;
	private int playedTime;
	private int medal;
	private int matches;
	private int points;
	private int score;
	private int showedMatches;
	private int showedUsedUndo;
	private int showedTime;
	private int showedTotalScore;
	private int showedCup;
	private int resultStep;
	boolean bNewRecord;
	boolean bNewRecordFlag;
	/**
	 * Values 0, 1 and 2 pick the level set passed to LevelsReader and the saved-game stores 1, 2
	 * and 3; value 3 picks the tutorial path and store 4.
	 */
	private int gameMode;
	/**
	 * Passed to LevelsReader by loadLevel, and overwritten by loadGame for modes 0 to 2.
	 */
	private int level;

    /**
     * Prepares a fresh deal by clearing all message and state flags, resetting hints, combos,
     * points and marked tiles, and making every tile shown and unremoved before dealing. The loop
     * runs to tilesCount, so loadLevel must have run and showed and removed must already hold at
     * least tilesCount entries.
     */
    public void initGame(){
        isMessage = false;
        isOutOfMoves = false;
        isNoSolution = false;
        isCounting = false;
        isUpdating = false;
        isRemoving = false;
        isFinished = false;
        initHints();
        resetCombos();
        resetPoints();
        initMarkedTiles();
        for (int i = 0; i < tilesCount; i++) {
            showed[i] = 1;
            // -128 marks a tile that has not been removed
            removed[i] = -128;
        }
        // The cursor into removed starts at 0 to match the all-unremoved state set just above.
        removedCursor = 0;
        // Reshuffles are counted per deal, so a new game always starts from zero.
        reshuffleCounter = 0;
        calculateMaxLayer();
        // game mode 3 is the tutorial
        if (gameMode == 3) {
            loadTutorialTiles();
        } else {
            setTiles();
        }
    }
    
    /**
     * Creates the shared text wrapper from fontMain, so fontMain must be set first, and this must
     * run before updateInfo.
     */
    public void initInfo(){
    	preparedTextInfo = new PreparedText(fontMain);
    }

    /**
     * Chooses the message text and sizes the dialog and text rectangles around it. In the
     * tutorial, updateTextTutorial does the work. Otherwise the text is first wrapped to a
     * provisional box, its wrapped line count is measured, and the dialog is then laid out from
     * that count.
     */
    public void updateInfo(){
        if (gameMode == 3) {
            updateTextTutorial();
        } else {
            // The provisional text box has a sixteenth of the width as margin on each side, is
            // eight font lines tall and is centred vertically. With WIDTH 240, HEIGHT 320 and a 16
            // px font this gives left 15, width 210, height 128 and top 96.
            int left = MainCanvas.WIDTH >> 4;
            int width = MainCanvas.WIDTH - (left << 1);
            int height = fontMain.getHeight() << 3;
            int top = ((MainCanvas.HEIGHT) - height) >> 1;
            rectTextInfo = new Rectangle(left, top, width, height);

            if (isFinished) {
                // A finished board shows one of ten text ids, 117 to 126, chosen at random. Any
                // value other than 0 to 8 falls to the default and uses 126.
                int rand = RandomNum.getRandomUInt(10);
                switch (rand) {
                    case 0:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(117), rectTextInfo.width);
                        break;
                    case 1:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(118), rectTextInfo.width);
                        break;
                    case 2:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(119), rectTextInfo.width);
                        break;
                    case 3:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(120), rectTextInfo.width);
                        break;
                    case 4:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(121), rectTextInfo.width);
                        break;
                    case 5:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(122), rectTextInfo.width);
                        break;
                    case 6:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(123), rectTextInfo.width);
                        break;
                    case 7:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(124), rectTextInfo.width);
                        break;
                    case 8:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(125), rectTextInfo.width);
                        break;
                    default:
                        preparedTextInfo.prepareText(Resources.resTexts[0]
                                .getHashedString(126), rectTextInfo.width);
                        break;
                }
            } else if (!isNoSolution) {
                preparedTextInfo.prepareText(Resources.resTexts[0]
                        .getHashedString(112), rectTextInfo.width);
            } else {
                preparedTextInfo.prepareText(Resources.resTexts[0]
                        .getHashedString(114), rectTextInfo.width);
            }
            // Integer division of the wrapped height by the font height gives the line count. With
            // a 16 px font, 48 px of text gives 3 lines, and a partial line is dropped.
            int lines = preparedTextInfo.getTextHeight() / fontMain.getHeight();

            // A finished board gets a dialog centred on screen and two font lines tall. Otherwise
            // the dialog sits under the status bar and grows with the number of lines.
            if (isFinished) {
                // Seven eighths of the width, or of the height when the screen is wider than tall,
                // so the shorter side always decides. Both 240x320 and 320x240 give 210.
                int dialogWidth = MainCanvas.WIDTH - (MainCanvas.WIDTH >> 3);
                if (MainCanvas.WIDTH > MainCanvas.HEIGHT)
                    dialogWidth = MainCanvas.HEIGHT - (MainCanvas.HEIGHT >> 3);
                int dialogHeight = fontMain.getHeight() << 1;
                // The dialog is never shorter than twice the dialog sprite's frame height. With a
                // 16 px font the height is 32, but a 20 px sprite raises it to 40.
                if (dialogHeight < (sprDialog.getHeight() << 1))
                    dialogHeight = sprDialog.getHeight() << 1;
                int dialogLeft = (MainCanvas.WIDTH >> 1) - (dialogWidth >> 1);
                int dialogTop = (MainCanvas.HEIGHT >> 1) - (dialogHeight >> 1);
                rectDialog = new Rectangle(dialogLeft, dialogTop, dialogWidth, dialogHeight);

                // The text box is recentred vertically at its measured height while keeping the
                // provisional left and width. For example, 2 lines of 16 px give height 32 and top
                // 144 on a 320 px screen.
                height = lines * fontMain.getHeight();
                top = ((MainCanvas.HEIGHT) - height) >> 1;
                rectTextInfo = new Rectangle(left, top, width, height);
            } else {
                // The dialog is fifteen sixteenths of the width, and its height is one font line
                // more than the text. On a 240 px screen that is 225 wide, and 3 lines of 16 px
                // give 64 tall, subject to the same sprite minimum.
                int dialogWidth = MainCanvas.WIDTH - (MainCanvas.WIDTH >> 4);
                int dialogHeight = (fontMain.getHeight() * lines) + fontMain.getHeight();
                if (dialogHeight < (sprDialog.getHeight() << 1))
                    dialogHeight = sprDialog.getHeight() << 1;
                int dialogLeft = (MainCanvas.WIDTH >> 1) - (dialogWidth >> 1);
                // The dialog is placed a quarter font line below the status bar rather than
                // centred, so it stays clear of the board's middle.
                int dialogTop = iStatusBarHeight + (fontMain.getHeight() >> 2);
                rectDialog = new Rectangle(dialogLeft, dialogTop, dialogWidth, dialogHeight);

                // The text is inset inside the dialog: WIDTH/64 from the left, WIDTH/32 narrower
                // in total, half a line down and one line shorter. With WIDTH 240 the inset is 3
                // and the width drops by 7, so a 225 px dialog holds 218 px of text.
                left = rectDialog.x + (MainCanvas.WIDTH >> 6);
                top = rectDialog.y + (fontMain.getHeight() >> 1);
                width = rectDialog.width - (MainCanvas.WIDTH >> 5);
                height = rectDialog.height - fontMain.getHeight();
                rectTextInfo = new Rectangle(left, top, width, height);
            }
        }
    }

    /**
     * Lays out three icon-sized hit rectangles vertically centred in the bottom status bar: one at
     * x 1, one centred and one 1 px from the right edge. On a 240x320 screen with a 30 px bar and
     * a 24x24 icon this gives top 293 and x values 1, 108 and 215. imgIconBg and iStatusBarHeight
     * must be set first.
     */
    public void calculateControls() {
        int width = imgIconBg.getWidth();
        int height = imgIconBg.getHeight();
        int top = MainCanvas.HEIGHT - (iStatusBarHeight >> 1) - (height >> 1);
        int left = 1;
        int[] iX = { left, (MainCanvas.WIDTH >> 1) - (width >> 1),
                MainCanvas.WIDTH - width - left };
        rectControls = new Rectangle[3];
        for (int i = 0; i < rectControls.length; i++)
            rectControls[i] = new Rectangle(iX[i], top, width, height);
    }

    /**
     * Fills layers, posX and posY with the board layout, each allocated fresh at tilesCount
     * length. tilesCount is zeroed first, so if readLevel throws, the count stays 0 and the three
     * arrays keep what they held before; the exception is only printed.
     */
    public void loadLevel() {
        tilesCount = 0;
        if (gameMode == 3) {
            // The tutorial board always has 26 tiles, copied from the LevelTutorial tables, which
            // must hold at least that many entries.
            tilesCount = 26;
            layers = new byte[tilesCount];
            posX = new byte[tilesCount];
            posY = new byte[tilesCount];
            for (int i = 0; i < tilesCount; i++) {
                layers[i] = LevelTutorial.layers[i];
                posX[i] = LevelTutorial.posX[i];
                posY[i] = LevelTutorial.posY[i];
            }
            return;
        } else {
            // Reads the layout for the current gameMode and level, then copies the reader's arrays
            // element by element so the screen holds arrays of its own.
            LevelsReader reader = new LevelsReader();
            try {
                reader.readLevel(gameMode, level);
                tilesCount = reader.tilesCount;
                layers = new byte[tilesCount];
                posX = new byte[tilesCount];
                posY = new byte[tilesCount];
                for (int i = 0; i < tilesCount; i++) {
                    layers[i] = reader.layers[i];
                    posX[i] = reader.posX[i];
                    posY[i] = reader.posY[i];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores a saved game for the current gameMode from its record store and returns whether
     * anything was restored. Modes 0, 1 and 2 use stores 1, 2 and 3 with a SavedItem, and mode 3
     * uses store 4 with a SavedTutorialItem. It returns false, leaving every other field
     * unchanged, when the store holds no save or gameMode is outside 0 to 3.
     */
    public boolean loadGame() {
        boolean result = true;
        loadingCounter++;
        boolean isOK = false;
        switch (gameMode) {
            case 0: {
                SavedItem savedEasyItem = null;
                // Each branch follows the same order: open the connection, create the store if it
                // does not exist, load it, take the saved item, then free the connection before
                // copying any field. The connection is therefore released whether or not a save
                // was found.
                RMSObjects.createRMSConnect(1);
                if(!RMSObjects.rmsConnects[1].isExist()){
                	RMSObjects.rmsConnects[1].create();
                }
                if (RMSObjects.rmsConnects[1].load()) {
                    savedEasyItem = RMSObjects.savedEasy.getSavedGame();
                }
                RMSObjects.freeRMSConnect(1);
                // A null item means there is no save for this mode, so every field keeps its
                // current value and isOK stays false.
                if (savedEasyItem != null) {
                    // level is taken from the save, and loadLevel reads it, so the layout matches
                    // this save only if loadLevel runs after this.
                    level = savedEasyItem.level;
                    matches = savedEasyItem.matches;
                    points = savedEasyItem.points;
                    playedTime = savedEasyItem.playedTime;
                    maxTime = savedEasyItem.maxTime;

                    removedCursor = savedEasyItem.removedCursor;
                    tilesCount = savedEasyItem.tilesCount;
                    screen = savedEasyItem.screen;
                    combos = savedEasyItem.combos;
                    comboTime = savedEasyItem.comboTime;
                    comboMultiplier = savedEasyItem.comboMultiplier;
                    resultStep = savedEasyItem.resultStep;
                    score = savedEasyItem.score;
                    usedUndo = savedEasyItem.usedUndo;
                    maxCombo = savedEasyItem.maxCombo;
                    medal = savedEasyItem.medal;
                    showedMatches = savedEasyItem.showedMatches;
                    showedUsedUndo = savedEasyItem.showedUsedUndo;
                    showedTime = savedEasyItem.showedTime;
                    showedTotalScore = savedEasyItem.showedTotalScore;
                    showedCup = savedEasyItem.showedCup;
                    // Arrays are reallocated at the saved tilesCount and copied element by
                    // element, so the screen never shares arrays with the saved item. The saved
                    // tile arrays must hold at least tilesCount entries, and the marked and hint
                    // arrays at least 2.
                    tiles = new byte[tilesCount];
                    removed = new int[tilesCount];
                    showed = new byte[tilesCount];
                    markedTiles = new int[2];
                    markedTilesType = new byte[2];
                    hints = new int[2];
                    for (int i = 0; i < tilesCount; i++) {
                        tiles[i] = savedEasyItem.tiles[i];
                    }
                    for (int i = 0; i < tilesCount; i++) {
                        removed[i] = savedEasyItem.removed[i];
                    }
                    for (int i = 0; i < tilesCount; i++) {
                        showed[i] = savedEasyItem.showed[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        markedTiles[i] = savedEasyItem.markedTiles[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        markedTilesType[i] = savedEasyItem.markedTilesType[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        hints[i] = savedEasyItem.hints[i];
                    }
                    isOutOfMoves = savedEasyItem.isOutOfMoves;
                    isNoSolution = savedEasyItem.isNoSolution;
                    isHint = savedEasyItem.isHint;
                    isMessage = savedEasyItem.isMessage;
                    isFinished = savedEasyItem.isFinished;
                    bNewRecord = savedEasyItem.bNewRecord;
                    bNewRecordFlag = savedEasyItem.bNewRecordFlag;
                    isOK = true;
                }
                break;
            }
            // These are the same steps as mode 0, with connection 2 and the medium save.
            case 1: {
                SavedItem savedMediumItem = null;
                RMSObjects.createRMSConnect(2);
                if(!RMSObjects.rmsConnects[2].isExist()){
                	RMSObjects.rmsConnects[2].create();
                }
                if (RMSObjects.rmsConnects[2].load()) {
                    savedMediumItem = RMSObjects.savedMedium.getSavedGame();
                }
                RMSObjects.freeRMSConnect(2);
                if (savedMediumItem != null) {
                    level = savedMediumItem.level;
                    matches = savedMediumItem.matches;
                    points = savedMediumItem.points;
                    playedTime = savedMediumItem.playedTime;
                    maxTime = savedMediumItem.maxTime;
                    removedCursor = savedMediumItem.removedCursor;
                    tilesCount = savedMediumItem.tilesCount;
                    screen = savedMediumItem.screen;
                    combos = savedMediumItem.combos;
                    comboTime = savedMediumItem.comboTime;
                    comboMultiplier = savedMediumItem.comboMultiplier;
                    resultStep = savedMediumItem.resultStep;
                    score = savedMediumItem.score;
                    usedUndo = savedMediumItem.usedUndo;
                    maxCombo = savedMediumItem.maxCombo;
                    medal = savedMediumItem.medal;
                    showedMatches = savedMediumItem.showedMatches;
                    showedUsedUndo = savedMediumItem.showedUsedUndo;
                    showedTime = savedMediumItem.showedTime;
                    showedTotalScore = savedMediumItem.showedTotalScore;
                    showedCup = savedMediumItem.showedCup;
                    tiles = new byte[tilesCount];
                    removed = new int[tilesCount];
                    showed = new byte[tilesCount];
                    markedTiles = new int[2];
                    markedTilesType = new byte[2];
                    hints = new int[2];
                    for (int i = 0; i < tilesCount; i++) {
                        tiles[i] = savedMediumItem.tiles[i];
                    }
                    for (int i = 0; i < tilesCount; i++) {
                        removed[i] = savedMediumItem.removed[i];
                    }
                    for (int i = 0; i < tilesCount; i++) {
                        showed[i] = savedMediumItem.showed[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        markedTiles[i] = savedMediumItem.markedTiles[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        markedTilesType[i] = savedMediumItem.markedTilesType[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        hints[i] = savedMediumItem.hints[i];
                    }
                    isOutOfMoves = savedMediumItem.isOutOfMoves;
                    isNoSolution = savedMediumItem.isNoSolution;
                    isHint = savedMediumItem.isHint;
                    isMessage = savedMediumItem.isMessage;
                    isFinished = savedMediumItem.isFinished;
                    bNewRecord = savedMediumItem.bNewRecord;
                    bNewRecordFlag = savedMediumItem.bNewRecordFlag;
                    isOK = true;
                }
                break;
            }
            // These are the same steps as mode 0, with connection 3 and the hard save.
            case 2: {
                SavedItem savedHardItem = null;
                RMSObjects.createRMSConnect(3);
                if(!RMSObjects.rmsConnects[3].isExist()){
                	RMSObjects.rmsConnects[3].create();
                }
                if (RMSObjects.rmsConnects[3].load()) {
                    savedHardItem = RMSObjects.savedHard.getSavedGame();
                }
                RMSObjects.freeRMSConnect(3);
                if (savedHardItem != null) {
                    level = savedHardItem.level;
                    matches = savedHardItem.matches;
                    points = savedHardItem.points;
                    playedTime = savedHardItem.playedTime;
                    maxTime = savedHardItem.maxTime;
                    removedCursor = savedHardItem.removedCursor;
                    tilesCount = savedHardItem.tilesCount;
                    screen = savedHardItem.screen;
                    combos = savedHardItem.combos;
                    comboTime = savedHardItem.comboTime;
                    comboMultiplier = savedHardItem.comboMultiplier;
                    resultStep = savedHardItem.resultStep;
                    score = savedHardItem.score;
                    usedUndo = savedHardItem.usedUndo;
                    maxCombo = savedHardItem.maxCombo;
                    medal = savedHardItem.medal;
                    showedMatches = savedHardItem.showedMatches;
                    showedUsedUndo = savedHardItem.showedUsedUndo;
                    showedTime = savedHardItem.showedTime;
                    showedTotalScore = savedHardItem.showedTotalScore;
                    showedCup = savedHardItem.showedCup;
                    tiles = new byte[tilesCount];
                    removed = new int[tilesCount];
                    showed = new byte[tilesCount];
                    markedTiles = new int[2];
                    markedTilesType = new byte[2];
                    hints = new int[2];
                    for (int i = 0; i < tilesCount; i++) {
                        tiles[i] = savedHardItem.tiles[i];
                    }
                    for (int i = 0; i < tilesCount; i++) {
                        removed[i] = savedHardItem.removed[i];
                    }
                    for (int i = 0; i < tilesCount; i++) {
                        showed[i] = savedHardItem.showed[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        markedTiles[i] = savedHardItem.markedTiles[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        markedTilesType[i] = savedHardItem.markedTilesType[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        hints[i] = savedHardItem.hints[i];
                    }
                    isOutOfMoves = savedHardItem.isOutOfMoves;
                    isNoSolution = savedHardItem.isNoSolution;
                    isHint = savedHardItem.isHint;
                    isMessage = savedHardItem.isMessage;
                    isFinished = savedHardItem.isFinished;
                    bNewRecord = savedHardItem.bNewRecord;
                    bNewRecordFlag = savedHardItem.bNewRecordFlag;
                    isOK = true;
                }
                break;
            }
            // The tutorial save stores tutorial progress in place of level, points, time limit,
            // score, undo and result fields. Those fields, along with isOutOfMoves, isNoSolution
            // and the record flags, keep their previous values.
            case 3: {
                SavedTutorialItem savedTutorialItem = null;
                RMSObjects.createRMSConnect(4);
                if(!RMSObjects.rmsConnects[4].isExist()){
                	RMSObjects.rmsConnects[4].create();
                }
                if (RMSObjects.rmsConnects[4].load()) {
                    savedTutorialItem = RMSObjects.savedTutorial.getSavedTutorial();
                }
                RMSObjects.freeRMSConnect(4);
                if (savedTutorialItem != null) {
                    tutorialMode = savedTutorialItem.tutorialMode;
                    tutorialMessage = savedTutorialItem.tutorialMessage;
                    tutorialCounter = savedTutorialItem.tutorialCounter;
                    matches = savedTutorialItem.matches;
                    playedTime = savedTutorialItem.playedTime;
                    removedCursor = savedTutorialItem.removedCursor;
                    tilesCount = savedTutorialItem.tilesCount;
                    screen = savedTutorialItem.screen;
                    combos = savedTutorialItem.combos;
                    comboTime = savedTutorialItem.comboTime;
                    comboMultiplier = savedTutorialItem.comboMultiplier;
                    tiles = new byte[tilesCount];
                    removed = new int[tilesCount];
                    showed = new byte[tilesCount];
                    markedTiles = new int[2];
                    markedTilesType = new byte[2];
                    hints = new int[2];
                    for (int i = 0; i < tilesCount; i++) {
                        tiles[i] = savedTutorialItem.tiles[i];
                    }
                    for (int i = 0; i < tilesCount; i++) {
                        removed[i] = savedTutorialItem.removed[i];
                    }
                    for (int i = 0; i < tilesCount; i++) {
                        showed[i] = savedTutorialItem.showed[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        markedTiles[i] = savedTutorialItem.markedTiles[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        markedTilesType[i] = savedTutorialItem.markedTilesType[i];
                    }
                    for (int i = 0; i < 2; i++) {
                        hints[i] = savedTutorialItem.hints[i];
                    }
                    isHint = savedTutorialItem.isHint;
                    isMessage = savedTutorialItem.isMessage;
                    isFinished = savedTutorialItem.isFinished;
                    isOK = true;
                }
                break;
            }
        }
        // This balances the increment at the top. The result then depends only on whether a save
        // was found and copied, which for an unknown gameMode is never.
        loadingCounter--;
        if(isOK){
        	System.out.println("GAME LOADED");
        } else{
        	System.out.println("GAME NOT LOADED");
        	result = false;
        }
        return result;
    }
}
