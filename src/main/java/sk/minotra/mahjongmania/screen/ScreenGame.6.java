/*
 * Runs the board of a pair-matching tile game. It deals tile values onto fixed positions, works
 * out which tiles can be picked, scores each removed pair with a combo multiplier, and handles
 * undo, shuffle, restart and the timed result sequence at the end. Removed pairs are pushed two at
 * a time onto removed, with removedCursor as the stack top, so undo pops the last pair and the
 * board counts as cleared when removedCursor equals tilesCount. The byte -128 marks an empty,
 * removed or blocked entry in every per-slot and scratch array, and setStones must be rerun after
 * any change to showed so that active matches the board. Game mode 3 is a tutorial whose steps
 * advance at fixed removal counts.
 */
package sk.minotra.mahjongmania.screen;

import javax.microedition.lcdui.game.Sprite;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.Settings;
import sk.minotra.mahjongmania.Sounds;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.util.Particles;
import sk.minotra.mahjongmania.util.RandomNum;
import sk.minotra.mahjongmania.util.Rectangle;

/**
 * Keeps all game state in parallel arrays indexed by tile slot, each tilesCount long.
 */
public class ScreenGame implements IScreen {

    MainCanvas mainCanvas;
    private int gameMode;

    private int usedUndo, maxUndo;

    private int medal, bestMedal, matches, points, score, playedTime, maxCombo;
    /**
     * tiles holds each slot's value; layers, posX and posY give its place; showed is -128 once the
     * slot is off the board; active is -128 when the tile is blocked; stones 2 draws a blocked
     * tile shaded.
     */
    private byte[] tiles, layers, stones, active, showed, posX, posY;
    /**
     * removed is a stack of slot indices, two per pair; markedTiles holds the two slots that
     * removeTiles commits.
     */
    private int[] removed, markedTiles;

    private int tilesCount, removedCursor;

    Sprite sprStonesZoom, sprTilesZoom, sprStonesSelectorZoom;
    Sprite sprFirework;
    GFont fontMain;
    private int showedCup, showedMatches, showedUsedUndo, showedTotalScore, showedTime;
    /**
     * Pool of flying score labels; a slot is in use while its step is above zero.
     */
    int[] flyingScoreStep, flyingScoreValue, flyingScoreX, flyingScoreY;
    private int nextModeCounter;
    private int finishCounter;
    public int tutorialMode, tutorialMessage;

    boolean bShadowTiles, bNewRecord, bNewRecordFlag;
    boolean isPause;
    boolean isMessage;
    boolean isCombo;
    /**
     * combos counts removals within the current combo, and comboMultiplier scales the 100 points
     * each pair earns.
     */
    private int combos, comboTime, comboMultiplier;
    /**
     * Raised on entry to undo, shuffle and restart, and lowered on exit, so it is non-zero while
     * one of them runs.
     */
    private int loadingCounter;
    boolean isFinished, isUndo, isRemoving, isTotalCounting;
    private int particlesSpeed;
    private int screen;

    private Rectangle rectDialog, rectResultTotalScore, rectResultCup, rectResultRecord;


    /**
     * Frees every flying score slot.
     */
    public void initFlyingScoreParameters() {
        for (int i = 0; i < flyingScoreStep.length; i++) {
            flyingScoreStep[i] = 0;
            flyingScoreValue[i] = 0;
            flyingScoreX[i] = 0;
            flyingScoreY[i] = 0;
        }
    }

    /**
     * Claims the first slot whose step is 0 and starts it at the screen centre with step 1; when
     * every slot is busy, no label is shown.
     */
    public void initFlyingScore(int score) {
        int x = MainCanvas.WIDTH >> 1;
        int y = MainCanvas.HEIGHT >> 1;

        for (int i = 0; i < flyingScoreStep.length; i++) {
            if (flyingScoreStep[i] > 0) {
                continue;
            }
            flyingScoreStep[i] = 1;
            flyingScoreValue[i] = score;
            flyingScoreX[i] = x;
            flyingScoreY[i] = y;
            break;
        }
    }

    /**
     * Moves each live label up by a quarter of the font height per call and frees the slot once y
     * <= -fontHeight. With a 16 px font starting at y 160, y falls 4 per call and needs 44 calls
     * to reach -16.
     */
    public void updateFlyingScore() {
        for (int i = 0; i < flyingScoreStep.length; i++) {
            if (flyingScoreStep[i] > 0) {
                flyingScoreY[i] -= fontMain.getHeight() >> 2;

                if (flyingScoreY[i] <= -fontMain.getHeight()) {
                    flyingScoreStep[i] = 0;
                    flyingScoreValue[i] = 0;
                    flyingScoreX[i] = 0;
                    flyingScoreY[i] = 0;
                }
            }
        }
    }


    /**
     * Commits the marked pair. It pushes both slots, updates the combo and tutorial state, adds
     * comboMultiplier * 100 points and, outside the tutorial, checks whether any move is left;
     * isRemoving stays true for the whole call.
     */
    public void removeTiles() {
        isRemoving = true;
        playSoundYes();

        // Undo pops these entries in reverse, reading removedCursor - 1 and removedCursor - 2.
        removed[removedCursor] = markedTiles[0];
        removed[removedCursor + 1] = markedTiles[1];
        removedCursor += 2;

        calculateMaxLayer();

        initHints();

        // The first removal after a combo break only opens a combo. Each later removal raises
        // combos, and every second one raises comboMultiplier and resets combos to 0. Example:
        // starting at multiplier 1, three removals in a row give combos 0, 1, then 2, so the third
        // pair scores 200.
        if (!isCombo) {
            combos = 0;
            comboTime = 0;
            isCombo = true;
        } else {
            comboTime = 0;
            // In the tutorial combos never count up here; the tutorial raises the multiplier
            // itself at a fixed step below.
            if (gameMode != 3) {
                combos++;
            }
            if (combos == 2) {
                playSoundCombo();
                combos = 0;
                comboMultiplier++;
                // maxCombo keeps the highest multiplier reached, and the tutorial never updates
                // it.
                if (gameMode != 3 && comboMultiplier > maxCombo) {
                    maxCombo = comboMultiplier;
                }
            }

        }


        // Tutorial steps key on removedCursor, which counts removed tiles at two per pair: 2 means
        // the first pair has gone and 6 the third.
        if (gameMode == 3) {
            switch (tutorialMode) {
                case 0:
                    if (tutorialMessage == 3 && removedCursor == 2 || tutorialMessage == 4 && removedCursor == 6) {
                        nextTutorial();
                    }
                    break;
                case 1:
                    // The fifth tutorial pair forces a combo step so the multiplier visibly rises,
                    // and the sixth pair moves to the next message.
                    if (removedCursor == 10) {
                        playSoundCombo();
                        combos = 0;
                        comboTime = 0;
                        comboMultiplier++;
                    } else if (removedCursor == 12) {
                        nextTutorial();
                    }
                    break;
                case 2:
                    if (removedCursor == 16) {
                        nextTutorial();
                    }
                    break;
                case 3:
                    if (tutorialMessage == 0 && removedCursor == 18 || tutorialMessage == 2 && removedCursor == 20) {
                        nextTutorial();
                    }
                    break;
                case 4:
                    if (tutorialMessage == 0 && removedCursor == 26) {
                        nextTutorial();
                    }
                    break;
                default:
                    break;
            }
        }


        matches++;


        // Uses the multiplier after this removal's combo update, so with a multiplier of 3 the
        // pair adds 300 points.
        int newScore = comboMultiplier * 100;
        points += newScore;

        initDisappearing(newScore);

        // Autofocus is skipped once the last pair has gone, when removedCursor equals tilesCount.
        if (Settings.autofocusOn && gameMode != 3 && removedCursor < tilesCount) {
            updateAutofocus(true);
        }

        if (gameMode != 3) {
            checkOutOfMoves();
        }

        isRemoving = false;
    }

    /////////////////////////////////////////////////////////////////////
//////////// PARTICLES
    public void createParticles(int mX, int mY, int mBaseLife, int mLife, int mCount) {
        // Spawns mCount particles at (mX, mY). Each has a life of mBaseLife plus a random amount
        // bounded by mLife, and a random frame bounded by 12.
        int life = 0;
        int randFrame = 0;
        int mVelX = particlesSpeed;
        int mVelY = particlesSpeed;
        int velX = 0, velY = 0;


        for (int i = 0; i < mCount; i++) {
            life = mBaseLife + RandomNum.getRandomUInt(mLife);
            randFrame = RandomNum.getRandomUInt(12);

            // Splits the particles into four runs, one per diagonal direction. With mCount 40 the
            // bounds are 10, 20 and 30, so indices 0-9 move +x+y, 10-19 -x+y, 20-29 -x-y and 30-39
            // +x-y. With mCount 30 the bounds are 7, 15 and 22, so the runs hold 7, 8, 7 and 8
            // particles.
            if (i < mCount >> 2) {
                velX = RandomNum.getRandomUInt(mVelX);
                velY = RandomNum.getRandomUInt(mVelY);
            } else if (i < mCount >> 1) {
                velX = -RandomNum.getRandomUInt(mVelX);
                velY = RandomNum.getRandomUInt(mVelY);
            } else if (i < (mCount >> 1) + (mCount >> 2)) {
                velX = -RandomNum.getRandomUInt(mVelX);
                velY = -RandomNum.getRandomUInt(mVelY);
            } else {
                velX = RandomNum.getRandomUInt(mVelX);
                velY = -RandomNum.getRandomUInt(mVelY);
            }

            Particles.createParticle(mX, mY, velX, velY, 0, 0, sprFirework, randFrame, life);
        }
    }

    public void initParticlesTutorial() {
        // All dialog and result bursts use base life 5, spread 25 and 40 particles, and differ
        // only in position.
        createParticles(MainCanvas.WIDTH >> 1, rectDialog.getCenterY(), 5, 25, 40);
    }

    public void initParticlesTotalScore() {
        createParticles(rectResultTotalScore.getCenterX(), rectResultTotalScore.getCenterY(), 5, 25, 40);
    }

    public void initParticlesCup() {
        createParticles(rectResultCup.getCenterX(), rectResultCup.getCenterY(), 5, 25, 40);
    }

    public void initParticlesNewRecord() {
        createParticles(rectResultRecord.getCenterX(), rectResultRecord.getCenterY(), 5, 25, 40);
    }

    public void initParticlesResultEnd() {
        createParticles(MainCanvas.WIDTH >> 1, rectResultTotalScore.getCenterY(), 5, 25, 40);
    }

    public void initParticlesFinish() {
        createParticles(MainCanvas.WIDTH >> 1, rectDialog.getCenterY(), 5, 25, 40);
    }

    public void initParticlesRemoveTile(int x, int y) {
        // Smaller burst for a single removed pair: 30 particles with base life 5 and spread 10.
        createParticles(x, y, 5, 10, 30);
    }

////////////////////////////////////////////////////////////
///////GAME COMPLETED SEQUENCE


    public void resetPoints() {
        // Clears both the real totals and the showed* counters that the result screen counts up,
        // so each new result display starts from zero.
        matches = 0;
        points = 0;
        score = 0;
        playedTime = 0;

        medal = 0;
        maxCombo = 0;
        usedUndo = 0;
        showedMatches = 0;
        showedUsedUndo = 0;
        showedTime = 0;
        showedTotalScore = 0;
        showedCup = 0;
        bNewRecord = false;
        bNewRecordFlag = false;
    }

    public void gameCompletedAfterPause() {

        // In the last tutorial step, after its first message, reaching the results also starts the
        // finish sequence.
        if (gameMode == 3 && tutorialMode == 4 && tutorialMessage > 0) {
            initFinish();
        }
        loadBestScore();
        calculateTexts();
        calculateControls();

        isTotalCounting = false;
        // Arms the delay before the first result step; isTotalCounting is cleared first.
        initNextResultStep();
    }

    public void gameCompleted() {
        // checkGameCompleted calls this right after initFinish, so the dialog and fireworks appear
        // while the finish countdown runs.
        updateInfo();
        openDialog();
        initParticlesFinish();
    }

    public void initNextResultStep() {
        // calculateNextMode counts this down and, on reaching 0, re-arms it before calling
        // nextResultStep, so a result step happens once every 21 calls.
        nextModeCounter = 20;
    }

    public void calculateNextMode() {
        if (nextModeCounter > 0) {
            nextModeCounter--;
        } else {
            initNextResultStep();
            nextResultStep();
        }
    }

    public void initFinish() {
        isFinished = true;
        // calculateFinish must run 240 times before the result screen opens.
        finishCounter = 240;
        playSoundFinish();
    }


    public void calculateFinish() {
        if (finishCounter > 0) {
            finishCounter--;
        } else {
            // When the countdown ends, the dialog and particles are cleared and the displayed
            // counters are reset. The cup starts at the stored best medal, and a value of 0 or
            // below shows as 0. saveGame runs before gameCompletedAfterPause, which then reloads
            // the best score.
            closeDialog();

            Particles.resetParticles();

            showedMatches = 0;
            showedUsedUndo = 0;
            showedTime = 0;
            showedTotalScore = 0;
            showedCup = bestMedal > 0 ? bestMedal : 0;

            saveGame();
            gameCompletedAfterPause();

            nextScreen(1);
            playMusicGame();
        }
    }


    /**
     * Only screen 1 has an entry action: unless the canvas is interrupted, it stops the current
     * sound and plays MUSIC_RESULT with argument -1.
     */
    public void nextScreen(int nextScreen) {
        screen = nextScreen;
        switch (screen) {
            case 1:
                if (!mainCanvas.isInterrupted()) {
                    MainCanvas.soundManager.Stop();
                    MainCanvas.soundManager.Play(Sounds.MUSIC_RESULT, -1);
                }
                break;
        }
    }


    ////////////////////////////////////////////////////////////
//////////// FINISH STUFF
    public void checkGameCompleted() {
        // The board is cleared when every tile has been pushed onto removed.
        if (removedCursor == tilesCount) {
            initFinish();
            gameCompleted();
        }
    }

    public void checkOutOfMoves() {
        // Counts as out of moves only while no finish is running and tiles remain; otherwise the
        // out-of-moves state is cleared.
        if (!existsMoves() && !isFinished && removedCursor < tilesCount) {
            outOfMoves();
        } else {
            noOutOfMoves();
        }
    }

    /**
     * Marks every slot blocked and shaded; the tutorial restart uses this before its own
     * activation.
     */
    public void setInactiveStones() {
        for (int i = 0; i < tilesCount; i++) {
            active[i] = -128;
            stones[i] = 2;
        }
    }


    public void setStones() {

        // Rechecks every slot, removed ones included. A slot starts free (active 1, stones 1) and
        // becomes blocked (active -128) if a showed tile in the same layer sits on both its left
        // and right, or if any showed tile in the layer directly above overlaps it.
        for (int i = 0; i < tilesCount; i++) {
            active[i] = 1;
            stones[i] = 1;


            // check left and right position:
            boolean isLeft = false;
            boolean isRight = false;

            for (int j = 0; j < tilesCount; j++) {
                if (showed[j] != -128 && layers[j] == layers[i]) {

                    // Positions lie on a half-tile grid. A side neighbour is two columns away and
                    // counts when its row is within one, so tiles offset by half a row still
                    // block. Example: a tile at (4,6) is blocked on the left by a tile at (2,5),
                    // (2,6) or (2,7).
                    for (int k = 0; k < 3; k++) {
                        if (posX[j] == posX[i] - 2 && posY[j] == posY[i] - 1 + k && !isLeft) {
                            isLeft = true;
                        }
                        if (posX[j] == posX[i] + 2 && posY[j] == posY[i] - 1 + k && !isRight) {
                            isRight = true;
                        }
                    }
                }
            }

            // A blocked tile is drawn shaded always in the tutorial, and otherwise only when
            // bShadowTiles is set and the mode is not 2.
            if (isLeft && isRight) {
                active[i] = -128;
                if (gameMode == 3 || bShadowTiles && gameMode != 2) {
                    stones[i] = 2;
                }
            }

            // Tiles in layer 12 or higher skip the cover test.
            if (layers[i] < 12) {

                for (int j = 0; j < tilesCount; j++) {
                    if (showed[j] != -128 && layers[j] == layers[i] + 1) {

                        for (int k = 0; k < 3; k++) {
                            for (int l = 0; l < 3; l++) {
                                // Any tile in the next layer up within one column and one row, a
                                // 3x3 window, covers this tile.
                                if (posX[j] == posX[i] - 1 + k && posY[j] == posY[i] - 1 + l) {
                                    active[i] = -128;
                                    if (gameMode == 3
                                            || bShadowTiles && gameMode != 2) {
                                        stones[i] = 2;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        if (gameMode == 3) {
            inactiveLowerLayers();
        }
    }


    /**
     * Organize tiles on the game board function
     */
    public void organizeTiles(byte[] TILES_POM) {

        // Deals values from TILES_POM pair by pair in random order, and consumes the source by
        // overwriting each taken pair with -128. The probe below always finds a free pair, because
        // on iteration i only i of the tilesCount/2 pairs are taken.
        int cursor = 0;
        for (int i = 0; i < tilesCount >> 1; i++) {
            int rand = RandomNum.getRandomUInt(tilesCount >> 1) << 1;

            // probe forward to the next pair that is still free
            while (TILES_POM[rand] == -128) {
                // The probe steps by two so it stays on pair starts, wrapping modulo tilesCount:
                // with tilesCount 8, a taken pair at 6 moves the probe on to 0.
                rand = (rand + 2) % tilesCount;
            }

            int rand2 = rand + 1;
            if (rand2 == tilesCount) {
                rand2 = 0;
            }

            // Source pairs stay together, so dealt slots 2k and 2k+1 always hold a pair that
            // TILES_POM held side by side.
            tiles[cursor] = TILES_POM[rand];
            tiles[cursor + 1] = TILES_POM[rand2];
            cursor += 2;

            TILES_POM[rand] = -128;
            TILES_POM[rand2] = -128;
        }
    }

    public boolean existsMoves() {
        // Returns true on the first two distinct slots that are both free and showed and that
        // match. Types 0 to 4 match only when the values are equal, while any two type 5 tiles, or
        // any two type 6 tiles, match whatever their values. With fewer than two free tiles there
        // is no move.
        boolean bExistsMoves = false;


        int cc = 0;
        for (int i = 0; i < tilesCount; i++) {
            if (active[i] != -128 && showed[i] != -128) {
                cc++;
            }
        }
        if (cc > 1) {

            outerFor:
            for (int i = 0; i < tilesCount; i++) {
                if (active[i] == -128) {
                    continue;
                } else if (showed[i] == -128) {
                    continue;
                }

                for (int j = 0; j < tilesCount; j++) {
                    if (active[j] == -128) {
                        continue;
                    } else if (showed[j] == -128) {
                        continue;
                    } else if (i == j) {
                        continue;
                    }

                    if (getTilesType(i) == 0 && getTilesType(j) == 0 && tiles[i] == tiles[j]
                            || getTilesType(i) == 1 && getTilesType(j) == 1 && tiles[i] == tiles[j]
                            || getTilesType(i) == 2 && getTilesType(j) == 2 && tiles[i] == tiles[j]
                            || getTilesType(i) == 3 && getTilesType(j) == 3 && tiles[i] == tiles[j]
                            || getTilesType(i) == 4 && getTilesType(j) == 4 && tiles[i] == tiles[j]
                            || getTilesType(i) == 6 && getTilesType(j) == 6
                            || getTilesType(i) == 5 && getTilesType(j) == 5) {
                        bExistsMoves = true;
                        break outerFor;
                    }

                }
            }
        }
        return bExistsMoves;
    }


    public boolean existsSolution() {
        // Uses the same matching rule but ignores active, so it asks whether a matching pair
        // remains anywhere on the board. The free-tile count still gates it, so with fewer than
        // two free tiles it returns false.
        boolean bExistsMoves = false;


        int cc = 0;
        for (int i = 0; i < tilesCount; i++) {
            if (active[i] != -128 && showed[i] != -128) {
                cc++;
            }
        }
        if (cc > 1) {

            outerFor:
            for (int i = 0; i < tilesCount; i++) {
                if (showed[i] == -128) {
                    continue;
                }

                for (int j = 0; j < tilesCount; j++) {
                    if (showed[j] == -128) {
                        continue;
                    } else if (i == j) {
                        continue;
                    }

                    if (getTilesType(i) == 0 && getTilesType(j) == 0 && tiles[i] == tiles[j]
                            || getTilesType(i) == 1 && getTilesType(j) == 1 && tiles[i] == tiles[j]
                            || getTilesType(i) == 2 && getTilesType(j) == 2 && tiles[i] == tiles[j]
                            || getTilesType(i) == 3 && getTilesType(j) == 3 && tiles[i] == tiles[j]
                            || getTilesType(i) == 4 && getTilesType(j) == 4 && tiles[i] == tiles[j]
                            || getTilesType(i) == 6 && getTilesType(j) == 6
                            || getTilesType(i) == 5 && getTilesType(j) == 5) {
                        bExistsMoves = true;
                        break outerFor;
                    }

                }
            }
        }
        return bExistsMoves;
    }


    /**
     * Undo function
     */
    public void undo() {
        loadingCounter++;

        // Needs at least one removed pair and undo allowance left; otherwise nothing changes.
        if (removedCursor >= 2 && usedUndo < maxUndo) {
            playSoundUndo();
            usedUndo++;

            initMarkedTiles();
            initHints();
            resetCombos();

            // An undo costs 200 points, clamped at zero: 150 points become 0.
            int newScore = -200;

            points += newScore;
            if (points < 0) {
                points = 0;
            }

            if (matches > 0) {
                matches--;
            }


            // Puts the last pushed pair back on the board. Autofocus reads both indices here,
            // before they are cleared below.
            showed[removed[removedCursor - 1]] = 1;
            showed[removed[removedCursor - 2]] = 1;

            if (Settings.autofocusOn && gameMode != 3) {
                isUndo = true;
                setShowedPosRemoved(removed[removedCursor - 1], removed[removedCursor - 2]);
                updateAutofocus(true);
            }


            removed[removedCursor - 1] = -128;
            removed[removedCursor - 2] = -128;

            // The pair is popped before calculateMaxLayer and setStones run, and setStones needs
            // showed already restored so blocking counts the returned tiles.
            removedCursor -= 2;

            calculateMaxLayer();
            setStones();

            if (gameMode != 3) {
                // Shows -200 as a flying score, then re-evaluates the out-of-moves state for the
                // restored board.
                initFlyingScore(newScore);
                if (!existsMoves()) {
                    outOfMoves();
                } else {
                    noOutOfMoves();
                }
            }


        }

        loadingCounter--;
    }


    /**
     * Shuffle function
     */

    public void shuffle() {
        loadingCounter++;

        playSoundShuffle();

        initMarkedTiles();
        initHints();
        resetCombos();

        // Gathers the value of every tile still on the board and clears those slots in tiles to
        // -128. It then groups the values into matching pairs and deals them back, pickable slots
        // first.
        int showedCursor = 0;
        int pairedCursor = 0;
        byte[] TILES_showed = new byte[tilesCount];
        byte[] TILES_PAIRED = new byte[tilesCount];

        for (int i = 0; i < tilesCount; i++) {
            TILES_showed[i] = -128;
            TILES_PAIRED[i] = -128;
        }

        for (int i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {
                TILES_showed[showedCursor] = tiles[i];
                showedCursor++;
                tiles[i] = -128;
            }
        }


        // Greedy pairing: each unpaired value is matched with the first other unpaired value that
        // fits under the existsMoves rule. Values left without a partner are appended after all
        // pairs.
        for (int i = 0; i < showedCursor; i++) {
            if (TILES_showed[i] == -128) {
                continue;
            } else {
                for (int j = 0; j < showedCursor; j++) {
                    if (TILES_showed[j] == -128) {
                        continue;
                    } else if (i == j) {
                        continue;
                    } else {

                        if (getTilesType(i, TILES_showed) == 0 && getTilesType(j, TILES_showed) == 0 && TILES_showed[i] == TILES_showed[j]
                                || getTilesType(i, TILES_showed) == 1 && getTilesType(j, TILES_showed) == 1 && TILES_showed[i] == TILES_showed[j]
                                || getTilesType(i, TILES_showed) == 2 && getTilesType(j, TILES_showed) == 2 && TILES_showed[i] == TILES_showed[j]
                                || getTilesType(i, TILES_showed) == 3 && getTilesType(j, TILES_showed) == 3 && TILES_showed[i] == TILES_showed[j]
                                || getTilesType(i, TILES_showed) == 4 && getTilesType(j, TILES_showed) == 4 && TILES_showed[i] == TILES_showed[j]
                                || getTilesType(i, TILES_showed) == 6 && getTilesType(j, TILES_showed) == 6
                                || getTilesType(i, TILES_showed) == 5 && getTilesType(j, TILES_showed) == 5) {
                            TILES_PAIRED[pairedCursor] = TILES_showed[i];
                            TILES_PAIRED[pairedCursor + 1] = TILES_showed[j];
                            pairedCursor += 2;

                            TILES_showed[i] = -128;
                            TILES_showed[j] = -128;
                            break;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < showedCursor; i++) {
            if (TILES_showed[i] != -128) {
                TILES_PAIRED[pairedCursor] = TILES_showed[i];
                pairedCursor++;
                TILES_showed[i] = -128;
            }
        }

        int pomPairedCursor = 0;
        // The first pass fills free slots from the highest index down, so the earliest pairs,
        // which match, land on tiles the player can pick. The second pass fills the blocked slots
        // with the rest. Both passes use active from before the shuffle.
        for (int i = tilesCount - 1; i >= 0; i--) {
            if (showed[i] == -128) {
                continue;
            } else if (tiles[i] != -128 || active[i] == -128) {
                continue;
            } else {
                tiles[i] = TILES_PAIRED[pomPairedCursor];
                TILES_PAIRED[pomPairedCursor] = -128;
                pomPairedCursor++;
            }
        }

        for (int i = tilesCount - 1; i >= 0; i--) {
            if (showed[i] == -128) {
                continue;
            } else if (tiles[i] != -128 || active[i] != -128) {
                continue;
            } else {
                tiles[i] = TILES_PAIRED[pomPairedCursor];
                TILES_PAIRED[pomPairedCursor] = -128;
                pomPairedCursor++;
            }
        }

        calculateMaxLayer();
        setStones();

        // If the new layout still offers no move, it shuffles again recursively.
        if (!existsMoves()) {
            shuffle();
        } else {
            noOutOfMoves();
        }

        loadingCounter--;
    }


    /**
     * Restart function
     */
    public void restart() {
        loadingCounter++;
        playSoundRestart();

        // With autofocus on, zoom returns to 1.0 and the layer shift and shown positions are
        // recomputed before initGame.
        if (Settings.autofocusOn && gameMode != 3) {
            sprTilesZoom.setZoomRatio(1.0);
            sprStonesZoom.setZoomRatio(1.0);
            sprStonesSelectorZoom.setZoomRatio(1.0);
            calculateShiftLayer();
            calculateShowedPos();
        }

        initGame();

        // The tutorial restarts at step 0: all tiles start blocked and the dialog opens.
        // inactiveLowerLayers runs after initTutorial.
        if (gameMode == 3) {
            score = 0;
            tutorialMode = 0;
            tutorialMessage = 0;
            calculateTextTutorial();
            setInactiveStones();
            initTutorial();
            openDialog();
            inactiveLowerLayers();
        } else {
            closeDialog();
            isMessage = false;
        }

        initMarkedTiles();
        resetCombos();
        initInfo();
        updateInfo();
        isPause = false;

        // Tiles are prepared and dealing starts only after all counters, combos and info have been
        // reset.
        prepareTiles();
        initDealing();

        if (Settings.autofocusOn && gameMode != 3) {
            initAutofocus();
        }


        loadingCounter--;
    }


}
