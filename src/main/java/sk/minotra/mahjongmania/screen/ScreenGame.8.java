/*
 * Holds the state of one Mahjong round and its result screen, and writes that state to, or deletes
 * it from, one of four record stores picked by gameMode. saveGame copies the counters, tile arrays
 * and flags into a SavedItem, or into a SavedTutorialItem for mode 3, and deleteSavedGame removes
 * the same store. calculateTexts lays out the result rows from the screen size, font height and
 * cup sprite height. The result screen is a step machine: next() is called once per input, first
 * to finish the current count-up and then to move nextResultStep forward, until resultEnd records
 * the outcome and switches to the menu.
 */
package sk.minotra.mahjongmania.screen;

import javax.microedition.lcdui.game.Sprite;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.RMSObjects;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.saves.SavedItem;
import sk.minotra.mahjongmania.saves.SavedTutorialItem;
import sk.minotra.mahjongmania.util.Rectangle;

public class ScreenGame implements IScreen {
    MainCanvas mainCanvas;

    Sprite sprCups;

    GFont fontMain;

    //gamemode
    private int gameMode;

    /**
     * Raised on entry and lowered on exit of saveGame and deleteSavedGame, so it is non-zero only
     * while store work is in progress.
     */
    private int loadingCounter;

    public int tutorialCounter;
    public int tutorialMessage;
    public int tutorialMode;

    //level data
    private int level;
    /**
     * points is the raw score of the round; score, declared further down, is the result-screen
     * copy that the undo penalty reduces.
     */
    private int matches, combos, comboTime, comboMultiplier, points;

    private int playedTime, maxTime;
    /**
     * Time limits for the medals. nextResultStep tests gold first, then silver, then bronze, so a
     * lower playedTime earns a better medal.
     */
    private int timeBronze, timeSilver, timeGold;

    private int screen;
    /**
     * Current step of the result sequence, from 0 to 8; it is saved with the game, so a round can
     * resume on the result screen.
     */
    private int resultStep;

    private int resultCupCounter;

    /**
     * Caps the medal in result step 5: each reshuffle lowers the best medal that can be reached by
     * one.
     */
    private int reshuffleCounter;

    private int usedUndo;
    private int maxCombo;

    boolean bNewRecord, bNewRecordFlag;

    //tiles
    private int tilesCount;
    /**
     * tiles, removed and showed are read over the first tilesCount entries when saved;
     * removedCursor is saved with removed so the list of taken tiles can be restored.
     */
    private byte[] tiles;
    private int[] removed;
    private int removedCursor;
    private byte[] showed;
    /**
     * markedTiles, markedTilesType and hints are saved as exactly two entries each, so they must
     * hold at least two elements whenever saveGame runs.
     */
    private int[] markedTiles;
    private byte[] markedTilesType;
    private int[] hints;

    boolean isHint, isMessage, isFinished, isOutOfMoves, isNoSolution, isTotalCounting;

    private int lineX, lineY1, lineY2;

    /**
     * The three non-tutorial cases are the same except for the target: mode 0 uses connection 1
     * and savedEasy, mode 1 uses 2 and savedMedium, and mode 2 uses 3 and savedHard. Any other
     * mode saves nothing but still prints the message and balances loadingCounter.
     */
    public void saveGame() {
        loadingCounter++;
        switch (gameMode) {
            case 0:
                SavedItem savedEasyItem = new SavedItem();
                savedEasyItem.level = level;
                savedEasyItem.matches = matches;
                savedEasyItem.points = points;
                savedEasyItem.playedTime = playedTime;
                savedEasyItem.maxTime = maxTime;
                savedEasyItem.removedCursor = removedCursor;
                savedEasyItem.tilesCount = tilesCount;
                savedEasyItem.screen = screen;
                savedEasyItem.combos = combos;
                savedEasyItem.comboTime = comboTime;
                savedEasyItem.comboMultiplier = comboMultiplier;
                savedEasyItem.resultStep = resultStep;
                savedEasyItem.score = score;
                savedEasyItem.usedUndo = usedUndo;
                savedEasyItem.maxCombo = maxCombo;
                savedEasyItem.medal = medal;
                savedEasyItem.showedMatches = showedMatches;
                savedEasyItem.showedUsedUndo = showedUsedUndo;
                savedEasyItem.showedTime = showedTime;
                savedEasyItem.showedTotalScore = showedTotalScore;
                savedEasyItem.showedCup = showedCup;

                // Fresh arrays are filled element by element, so the saved item does not share the
                // live tile arrays that play keeps changing.
                savedEasyItem.tiles = new byte[tilesCount];
                savedEasyItem.removed = new int[tilesCount];
                savedEasyItem.showed = new byte[tilesCount];
                savedEasyItem.markedTiles = new int[2];
                savedEasyItem.markedTilesType = new byte[2];
                savedEasyItem.hints = new int[2];

                int i;
                for (i = 0; i < tilesCount; i++) {
                    savedEasyItem.tiles[i] = tiles[i];
                }
                for (i = 0; i < tilesCount; i++) {
                    savedEasyItem.removed[i] = removed[i];
                }
                for (i = 0; i < tilesCount; i++) {
                    savedEasyItem.showed[i] = showed[i];
                }
                for (i = 0; i < 2; i++) {
                    savedEasyItem.markedTiles[i] = markedTiles[i];
                }
                for (i = 0; i < 2; i++) {
                    savedEasyItem.markedTilesType[i] = markedTilesType[i];
                }
                for (i = 0; i < 2; i++) {
                    savedEasyItem.hints[i] = hints[i];
                }
                savedEasyItem.isOutOfMoves = isOutOfMoves;
                savedEasyItem.isNoSolution = isNoSolution;
                savedEasyItem.isHint = isHint;
                savedEasyItem.isMessage = isMessage;
                savedEasyItem.isFinished = isFinished;
                savedEasyItem.bNewRecord = bNewRecord;
                savedEasyItem.bNewRecordFlag = bNewRecordFlag;

                // The order matters: open the connection, create the store on first use, put the
                // item into the saved object, write it with save(), then free the connection index
                // for reuse.
                RMSObjects.createRMSConnect(1);
                if (!RMSObjects.rmsConnects[1].isExist()) {
                    RMSObjects.rmsConnects[1].create();
                }
                RMSObjects.savedEasy.saveGame(savedEasyItem);
                RMSObjects.rmsConnects[1].save();
                RMSObjects.freeRMSConnect(1);
                break;
            case 1:
                SavedItem savedMediumItem = new SavedItem();
                savedMediumItem.level = level;
                savedMediumItem.matches = matches;
                savedMediumItem.points = points;
                savedMediumItem.playedTime = playedTime;
                savedMediumItem.maxTime = maxTime;
                savedMediumItem.removedCursor = removedCursor;
                savedMediumItem.tilesCount = tilesCount;
                savedMediumItem.screen = screen;
                savedMediumItem.combos = combos;
                savedMediumItem.comboTime = comboTime;
                savedMediumItem.comboMultiplier = comboMultiplier;
                savedMediumItem.resultStep = resultStep;
                savedMediumItem.score = score;
                savedMediumItem.usedUndo = usedUndo;
                savedMediumItem.maxCombo = maxCombo;
                savedMediumItem.medal = medal;
                savedMediumItem.showedMatches = showedMatches;
                savedMediumItem.showedUsedUndo = showedUsedUndo;
                savedMediumItem.showedTime = showedTime;
                savedMediumItem.showedTotalScore = showedTotalScore;
                savedMediumItem.showedCup = showedCup;

                savedMediumItem.tiles = new byte[tilesCount];
                savedMediumItem.removed = new int[tilesCount];
                savedMediumItem.showed = new byte[tilesCount];
                savedMediumItem.markedTiles = new int[2];
                savedMediumItem.markedTilesType = new byte[2];
                savedMediumItem.hints = new int[2];

                for (i = 0; i < tilesCount; i++) {
                    savedMediumItem.tiles[i] = tiles[i];
                }
                for (i = 0; i < tilesCount; i++) {
                    savedMediumItem.removed[i] = removed[i];
                }
                for (i = 0; i < tilesCount; i++) {
                    savedMediumItem.showed[i] = showed[i];
                }
                for (i = 0; i < 2; i++) {
                    savedMediumItem.markedTiles[i] = markedTiles[i];
                }
                for (i = 0; i < 2; i++) {
                    savedMediumItem.markedTilesType[i] = markedTilesType[i];
                }
                for (i = 0; i < 2; i++) {
                    savedMediumItem.hints[i] = hints[i];
                }
                savedMediumItem.isOutOfMoves = isOutOfMoves;
                savedMediumItem.isNoSolution = isNoSolution;
                savedMediumItem.isHint = isHint;
                savedMediumItem.isMessage = isMessage;
                savedMediumItem.isFinished = isFinished;
                savedMediumItem.bNewRecord = bNewRecord;
                savedMediumItem.bNewRecordFlag = bNewRecordFlag;

                RMSObjects.createRMSConnect(2);
                if (!RMSObjects.rmsConnects[2].isExist()) {
                    RMSObjects.rmsConnects[2].create();
                }
                RMSObjects.savedMedium.saveGame(savedMediumItem);
                RMSObjects.rmsConnects[2].save();
                RMSObjects.freeRMSConnect(2);
                break;
            case 2:
                SavedItem savedHardItem = new SavedItem();
                savedHardItem.level = level;
                savedHardItem.matches = matches;
                savedHardItem.points = points;
                savedHardItem.playedTime = playedTime;
                savedHardItem.maxTime = maxTime;
                savedHardItem.removedCursor = removedCursor;
                savedHardItem.tilesCount = tilesCount;
                savedHardItem.screen = screen;
                savedHardItem.combos = combos;
                savedHardItem.comboTime = comboTime;
                savedHardItem.comboMultiplier = comboMultiplier;
                savedHardItem.resultStep = resultStep;
                savedHardItem.score = score;
                savedHardItem.usedUndo = usedUndo;
                savedHardItem.maxCombo = maxCombo;
                savedHardItem.medal = medal;
                savedHardItem.showedMatches = showedMatches;
                savedHardItem.showedUsedUndo = showedUsedUndo;
                savedHardItem.showedTime = showedTime;
                savedHardItem.showedTotalScore = showedTotalScore;
                savedHardItem.showedCup = showedCup;

                savedHardItem.tiles = new byte[tilesCount];
                savedHardItem.removed = new int[tilesCount];
                savedHardItem.showed = new byte[tilesCount];
                savedHardItem.markedTiles = new int[2];
                savedHardItem.markedTilesType = new byte[2];
                savedHardItem.hints = new int[2];

                for (i = 0; i < tilesCount; i++) {
                    savedHardItem.tiles[i] = tiles[i];
                }
                for (i = 0; i < tilesCount; i++) {
                    savedHardItem.removed[i] = removed[i];
                }
                for (i = 0; i < tilesCount; i++) {
                    savedHardItem.showed[i] = showed[i];
                }
                for (i = 0; i < 2; i++) {
                    savedHardItem.markedTiles[i] = markedTiles[i];
                }
                for (i = 0; i < 2; i++) {
                    savedHardItem.markedTilesType[i] = markedTilesType[i];
                }
                for (i = 0; i < 2; i++) {
                    savedHardItem.hints[i] = hints[i];
                }
                savedHardItem.isOutOfMoves = isOutOfMoves;
                savedHardItem.isNoSolution = isNoSolution;
                savedHardItem.isHint = isHint;
                savedHardItem.isMessage = isMessage;
                savedHardItem.isFinished = isFinished;
                savedHardItem.bNewRecord = bNewRecord;
                savedHardItem.bNewRecordFlag = bNewRecordFlag;

                RMSObjects.createRMSConnect(3);
                if (!RMSObjects.rmsConnects[3].isExist()) {
                    RMSObjects.rmsConnects[3].create();
                }
                RMSObjects.savedHard.saveGame(savedHardItem);
                RMSObjects.rmsConnects[3].save();
                RMSObjects.freeRMSConnect(3);
                break;
            case 3:
                // The tutorial item keeps tutorial progress but leaves out level, points, time
                // limit, score, medal, undo and shown-result fields, and the out-of-moves,
                // no-solution and record flags.
                SavedTutorialItem savedTutorialItem = new SavedTutorialItem();
                savedTutorialItem.tutorialMode = tutorialMode;
                savedTutorialItem.tutorialMessage = tutorialMessage;
                savedTutorialItem.tutorialCounter = tutorialCounter;
                savedTutorialItem.matches = matches;
                savedTutorialItem.playedTime = playedTime;
                savedTutorialItem.removedCursor = removedCursor;
                savedTutorialItem.tilesCount = tilesCount;
                savedTutorialItem.screen = screen;
                savedTutorialItem.combos = combos;
                savedTutorialItem.comboTime = comboTime;
                savedTutorialItem.comboMultiplier = comboMultiplier;

                savedTutorialItem.tiles = new byte[tilesCount];
                savedTutorialItem.removed = new int[tilesCount];
                savedTutorialItem.showed = new byte[tilesCount];
                savedTutorialItem.markedTiles = new int[2];
                savedTutorialItem.markedTilesType = new byte[2];
                savedTutorialItem.hints = new int[2];

                for (i = 0; i < tilesCount; i++) {
                    savedTutorialItem.tiles[i] = tiles[i];
                }
                for (i = 0; i < tilesCount; i++) {
                    savedTutorialItem.removed[i] = removed[i];
                }
                for (i = 0; i < tilesCount; i++) {
                    savedTutorialItem.showed[i] = showed[i];
                }
                for (i = 0; i < 2; i++) {
                    savedTutorialItem.markedTiles[i] = markedTiles[i];
                }
                for (i = 0; i < 2; i++) {
                    savedTutorialItem.markedTilesType[i] = markedTilesType[i];
                }
                for (i = 0; i < 2; i++) {
                    savedTutorialItem.hints[i] = hints[i];
                }
                savedTutorialItem.isHint = isHint;
                savedTutorialItem.isMessage = isMessage;
                savedTutorialItem.isFinished = isFinished;

                // Index 4 is used only by the tutorial, so a tutorial save never overwrites a
                // saved Easy, Medium or Hard round.
                RMSObjects.createRMSConnect(4);
                if (!RMSObjects.rmsConnects[4].isExist()) {
                    RMSObjects.rmsConnects[4].create();
                }
                RMSObjects.savedTutorial.saveTutorial(savedTutorialItem);
                RMSObjects.rmsConnects[4].save();
                RMSObjects.freeRMSConnect(4);
                break;
        }

        System.out.println("GAME SAVED");
        loadingCounter--;
    }

    /**
     * Uses the same mode-to-connection map as saveGame: 0 to 1, 1 to 2, 2 to 3, 3 to 4. A mode
     * outside 0 to 3 deletes nothing.
     */
    public void deleteSavedGame() {
        loadingCounter++;
        switch (gameMode) {
            case 0:
                RMSObjects.createRMSConnect(1);
                RMSObjects.rmsConnects[1].delete();
                RMSObjects.freeRMSConnect(1);
                break;
            case 1:
                RMSObjects.createRMSConnect(2);
                RMSObjects.rmsConnects[2].delete();
                RMSObjects.freeRMSConnect(2);
                break;
            case 2:
                RMSObjects.createRMSConnect(3);
                RMSObjects.rmsConnects[3].delete();
                RMSObjects.freeRMSConnect(3);
                break;
            case 3:
                RMSObjects.createRMSConnect(4);
                RMSObjects.rmsConnects[4].delete();
                RMSObjects.freeRMSConnect(4);
                break;
        }

        System.out.println("SAVED GAME DELETED");
        loadingCounter--;
    }

    private int iStatusBarHeight;

    /**
     * Boxes for the result rows, filled by calculateTexts; they stay null until it runs, so it
     * must be called before anything reads them.
     */
    private Rectangle rectResultMatches, rectResultUsedUndo, rectResultTime, rectResultTotalScore, rectResultCup, rectResultRecord;

    /**
     * Needs fontMain, sprCups and iStatusBarHeight to be set first. With WIDTH 240, shiftX is 30,
     * width is 180, width2 is 90, left and left2 are 30 and left3 is 120. The total score box
     * fills the left half and the cup box fills the right half of the same row.
     */
    public void calculateTexts() {
        lineX = MainCanvas.WIDTH >> 3;

        int shiftX = MainCanvas.WIDTH >> 3;
        int width = MainCanvas.WIDTH - (shiftX << 1);
        int width2 = width >> 1;
        int left = (MainCanvas.WIDTH >> 1) - (width >> 1);
        int left2 = (MainCanvas.WIDTH >> 1) - width2;
        int left3 = (MainCanvas.WIDTH >> 1);
        int height = fontMain.getHeight();
        int height1;
        // height1 is the taller of the cup sprite and two text lines. For example, a 40-pixel cup
        // with a 16-pixel font gives max(40, 32) = 40.
        if (sprCups.getHeight() > (fontMain.getHeight() << 1)) {
            height1 = sprCups.getHeight();
        } else {
            height1 = (fontMain.getHeight() << 1);
        }
        // Six one-line slots plus the score and cup row. The height left after both status bars is
        // split into twelve gaps. Example: HEIGHT 320, status bar 20, font 16, height1 40 gives
        // total 136, pomHeight 280 and spaceY (280 - 136) / 12 = 12. Integer division drops the
        // remainder, and the gap goes negative if the content is taller than the space.
        int iTotalResultHeight = height * 6 + height1;
        int pomHeight = MainCanvas.HEIGHT - (iStatusBarHeight << 1);
        int spaceY = (pomHeight - iTotalResultHeight) / (6 * 2);
        // The block starts four gaps below the status bar. In the example iTop is 20 + 48 = 68, so
        // the matches, undo and time rows sit at 68, 96 and 124.
        int iTop = iStatusBarHeight + spaceY * 4;

        rectResultMatches = new Rectangle(left, iTop, width, height);
        iTop += height + spaceY;
        rectResultUsedUndo = new Rectangle(left, iTop, width, height);
        iTop += height + spaceY;
        rectResultTime = new Rectangle(left, iTop, width, height);
        iTop += height + spaceY;
        // One slot is kept blank for a divider drawn through its middle. In the example iTop is
        // 152, lineY1 is 160, and the score and cup row starts at 180.
        lineY1 = (height >> 1) + iTop;
        iTop += height + spaceY;
        rectResultTotalScore = new Rectangle(left2, iTop, width2, height1);
        rectResultCup = new Rectangle(left3, iTop, width2, height1);
        iTop += height1 + spaceY;
        // A second divider slot follows the taller score row. In the example iTop is 180 + 40 + 12
        // = 232, lineY2 is 240, and the record row starts at 260.
        lineY2 = (height >> 1) + iTop;
        iTop += height + spaceY;
        rectResultRecord = new Rectangle(left, iTop, width, height);

        // In mode 2 the result steps skip the undo row, so the matches row moves down and the time
        // row moves up by half a line to close the gap it leaves.
        if (gameMode == 2) {
            rectResultMatches.y += height >> 1;
            rectResultTime.y -= height >> 1;
        }
    }

    /**
     * score is the figure shown and stored for this round. The showed fields are the values the
     * result rows display as they count up. medal ranges from 0 to 3 as set in step 5.
     */
    private int score, bestScore, showedMatches, showedUsedUndo, showedTime, showedTotalScore, showedCup, medal, bestMedal;

    /**
     * Runs after the last result step. A better score and a better medal are each stored only when
     * they beat the best values held here. The next level is unlocked on every call, whatever the
     * medal. The in-progress save is then deleted, so the finished round cannot be resumed.
     */
    public void resultEnd() {

        playSoundClick();

        if (score > bestScore) {
            saveScore();
        }
        if (medal > bestMedal) {
            saveMedal();
        }
        unlockNextLevel();
        deleteSavedGame();

        // Hands control to the menu screen with the mode and the following level number; repaint
        // asks the canvas to draw the new screen.
        mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 7, gameMode, level + 1));
        mainCanvas.repaint();
    }

    /**
     * Each call moves the result sequence one step. Steps that start a count-up set
     * isTotalCounting, so the next call to next() shows the final value before this method runs
     * again.
     */
    public void nextResultStep() {
        switch (resultStep) {
            case 0:
                score = points;
                showedMatches = showedUsedUndo = showedTime = showedTotalScore = 0;
                // Starts the cup display at the best medal so far, or at 0 when bestMedal is not
                // positive, so that a newly won medal appears as an improvement.
                showedCup = (bestMedal > 0) ? bestMedal : 0;
                bNewRecord = bNewRecordFlag = false;
                resultStep = 1;
                isTotalCounting = true;
                break;
            case 1:     //matches
                // Mode 2 has no undo penalty: it jumps straight to the total step, so score stays
                // equal to points.
                if (gameMode == 2) {
                    playSoundResultTotal2();
                    resultStep = 4;
                    showedTotalScore = score;
                    initParticlesTotalScore();
                } else {
                    playSoundResultTotal1();
                    resultStep = 2;
                    showedTotalScore = score;
                }
                break;
            case 2:
                resultStep = 3;
                isTotalCounting = true;
                break;
            case 3:     // undo - Easy + Medium
                playSoundResultTotal2();
                resultStep = 4;
                // Each undo costs 200 points, and the result stops at zero. Example: points 1500
                // with 3 undos gives 900, while 10 undos gives -500, which is then set to 0.
                score -= usedUndo * 200;
                if (score < 0) {
                    score = 0;
                }
                showedTotalScore = score;
                initParticlesTotalScore();
                break;
            case 4:     // total
                resultStep = 5;
                isTotalCounting = true;
                break;
            case 5:     // time
                // With limits gold 60, silver 90 and bronze 120, a time of 75 fails the gold test
                // and passes the silver one, so medal is 2. A time over 120 gives 0.
                if (playedTime <= timeGold) {
                    medal = 3;
                } else if (playedTime <= timeSilver) {
                    medal = 2;
                } else if (playedTime <= timeBronze) {
                    medal = 1;
                } else {
                    medal = 0;
                }
                // each reshuffle lowers the best reachable medal by one
                if (medal > 0 && reshuffleCounter > 0) {
                    // Example: a gold time (3) with 2 reshuffles gives maxMedal 1, so the medal
                    // drops to bronze. Three or more reshuffles give 0. A medal already at 0 skips
                    // this block.
                    int maxMedal = 3 - reshuffleCounter;
                    if (maxMedal < 0) {
                        maxMedal = 0;
                    }
                    if (medal > maxMedal) {
                        medal = maxMedal;
                    }
                }

                // A better medal comes first and goes to the cup step with its own count-up.
                // Otherwise a better score goes straight to the record step, and if neither is
                // better the sequence goes to step 8.
                if (medal > bestMedal) {
                    bNewRecordFlag = true;
                    resultStep = 6;
                    resultCupCounter = 1;
                    isTotalCounting = true;
                } else if (score > bestScore) {
                    playSoundFinish();
                    resultStep = 7;
                    bNewRecord = true;
                    initParticlesNewRecord();
                } else {
                    playSoundFinish();
                    resultStep = 8;
                    initParticlesResultEnd();
                }
                break;
            case 6:     // cup
                // bNewRecordFlag stays set from step 5, so reaching the cup step through a new
                // medal also shows the new-record step.
                if (bNewRecordFlag || score > bestScore) {
                    playSoundFinish();
                    resultStep = 7;
                    bNewRecord = true;
                    initParticlesNewRecord();
                } else {
                    playSoundFinish();
                    resultStep = 8;
                    initParticlesResultEnd();
                }
                break;
            case 7:     // record
                resultStep = 8;
                break;
        }
    }

    /**
     * Drives the result screen, one call per player input. If a count-up is running, the call ends
     * it and sets the shown value to its target; otherwise it moves to the next step, or calls
     * resultEnd once step 8 is reached. Each counted row therefore takes two calls.
     */
    public void next() {
        if (isTotalCounting) {
            isTotalCounting = false;

            // Only steps 1, 3, 5 and 6 have a counted value. For any other step, this call just
            // clears the flag.
            switch (resultStep) {
                case 1:
                    showedMatches = matches;
                    break;
                case 3:
                    showedUsedUndo = usedUndo;
                    break;
                case 5:
                    showedTime = playedTime;
                    break;
                case 6:
                    // The cup value is set and its particle effect starts on the call that ends
                    // the cup count-up, not when step 6 begins.
                    showedCup = medal;
                    initParticlesCup();
                    break;
            }
        } else {
            if (resultStep != 8) {
                nextResultStep();
            } else {
                resultEnd();
            }
        }
    }

}
