/*
 * Keeps the state of a layered tile-matching board as parallel per-tile arrays indexed by tile id,
 * with -128 as the shared "none/removed/blocked" marker throughout. setTiles builds a deck of
 * pairs, and the calculate methods turn grid cells and layers into pixel positions. setDealing is
 * stepped once per frame to animate the deal until it completes or stopDealing cuts it short; both
 * then make the board live. markTile turns a tap into the topmost visible tile, keeps a two-slot
 * selection and calls removeTiles for a matching pair. calculateTime adds elapsed time since
 * previousTime, so initPreviousTime must run after any deal, dialog or pause so that the gap is
 * not counted.
 */
package sk.minotra.mahjongmania.screen;

import javax.microedition.lcdui.game.Sprite;
import sk.minotra.mahjongmania.GameDefs;
import sk.minotra.mahjongmania.LevelTutorial;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.Settings;
import sk.minotra.mahjongmania.util.RandomNum;

public class ScreenGame implements IScreen {
    private int combos;
    /**
     * Milliseconds accumulated while a combo is live; calculateTime ends the combo once this
     * reaches 4000.
     */
    private int comboTime;
    private int comboMultiplier;
    boolean isCombo;
    private int gameMode;
    private int level;
    private byte[] tiles;
    private byte[] layers;
    private byte[] stones;
    private byte[] posX;
    private byte[] posY;
    /**
     * -128 marks a tile that cannot be selected; markTile plays the blocked sound for it instead
     * of selecting it.
     */
    private byte[] active;
    /**
     * -128 marks a tile no longer on the board; hit testing, layer measuring and removal all key
     * on this.
     */
    private byte[] showed;
    /**
     * Number of tiles in the deal order held in pomShowed; dealing finishes only once
     * dealingCursor reaches it.
     */
    private int showedCursor;
    private int minPos;
    private int[] showedPosX;
    private int[] showedPosY;
    /**
     * Two selection slots holding tile ids, -128 when empty; slot 1 is filled only for the moment
     * a pair is matched.
     */
    private int[] markedTiles;
    private byte[] markedTilesType;
    /**
     * Up to two hinted tile ids, each -128 when cleared; selecting a hinted tile clears its slot.
     */
    private int[] hints;
    int[] disapTiles;
    boolean isPause;
    boolean isCounting;
    boolean isMessage;
    public int tutorialMode;
    public int tutorialMessage;
    boolean isDealing;
    /**
     * Animated positions during the deal, compared against the showedPosX/showedPosY targets to
     * tell when a tile has landed.
     */
    private int[] pomPosX;
    private int[] pomPosY;
    private int[] pomShowed;
    private int dealingCounter;
    private int dealingCursor;
    private long previousTime;
    private int screen;
    private int playedTime;
    Sprite sprStones;
    Sprite sprStonesZoom;
    int tileWidth;
    int tileHeight;
    /**
     * Countdown set to 5 by initDisappearing and lowered by one per updateDisappearingTiles call,
     * stopping at zero.
     */
    int disapStep;
    private int tilesCount;
    private int maxPosX;
    private int maxPosY;
    private int minPosX;
    private int minPosY;
    private int maxLayer;
    int leftMaxLayer;
    int topMaxLayer;
    private int shiftLayerX;
    private int shiftLayerY;
    private int shiftLayerSpaceY;
    boolean isOutOfMoves;
    boolean isNoSolution;
    boolean isHint;

    /**
     * Called repeatedly while dealing: each call passes every released tile that has not yet
     * reached its target to dda. Once every tile is released and all have landed, it runs the same
     * finishing steps as stopDealing.
     */
    public void setDealing() {
        playSoundDealing();
        if (showedCursor > 0) {
            for (int i = 0; i < dealingCursor; i++) {
                if (pomPosX[pomShowed[i]] != showedPosX[pomShowed[i]] || pomPosY
                        [pomShowed[i]] != showedPosY[pomShowed[i]]) {
                    dda(pomShowed[i]);
                }
            }
        }
        // The landing check runs only after every tile is released; a single tile still off target
        // keeps isDealing true for another call.
        if (dealingCursor >= showedCursor) {
            boolean isOK = true;

            for (int i = 0; i < showedCursor; i++) {
                if (pomPosX[pomShowed[i]] != showedPosX[pomShowed[i]] || pomPosY
                        [pomShowed[i]] != showedPosY[pomShowed[i]]) {
                    isOK = false;
                    break;
                }
            }

            if (isOK) {
                setStones();
                if (tutorialMode == 1 && tutorialMessage == 0) {
                    setInactiveStones();
                }
                initPreviousTime();
                // Autohinting is skipped in modes 3 and 2, but the out-of-moves check is skipped
                // only in mode 3.
                if (gameMode != 3 && gameMode != 2) {
                    initAutohinting();
                }
                if (gameMode != 3) {
                    checkOutOfMoves();
                }
                isDealing = false;
            }

        } else {
            dealingCounter++;
            // One more tile is released every third call, so nine calls release three tiles.
            if (dealingCounter % 3 == 0) {
                dealingCursor++;
            }
        }
    }

    /**
     * Snaps every dealt tile straight to its target, then finishes the deal. setStones runs before
     * setInactiveStones so the tutorial's blocking is applied last, and previousTime is reset so
     * time spent dealing is not added to playedTime.
     */
    public void stopDealing() {
        playSoundDealingEnd();
        for (int i = 0; i < showedCursor; i++) {
            pomPosX[pomShowed[i]] = showedPosX[pomShowed[i]];
            pomPosY[pomShowed[i]] = showedPosY[pomShowed[i]];
        }
        setStones();
        if (tutorialMode == 1 && tutorialMessage == 0) {
            setInactiveStones();
        }
        initPreviousTime();
        if (gameMode != 3 && gameMode != 2) {
            initAutohinting();
        }
        if (gameMode != 3) {
            checkOutOfMoves();
        }
        isDealing = false;
    }

    public void resetCombos() {
        combos = 0;
        comboTime = 0;
        comboMultiplier = 1;
        isCombo = false;
    }

    public void openDialog() {
        isMessage = true;
    }

    public void closeDialog() {
        isMessage = false;
        // Restarts the time reference so that the time the dialog was open is not added by the
        // next calculateTime.
        initPreviousTime();
    }

    public void loadTutorialTiles() {
        tiles = new byte[tilesCount];
        for (int i = 0; i < tilesCount; i++) {
            tiles[i] = LevelTutorial.tiles[i];
        }
    }

    @Override
    public void beforeInteruption() {
        MainCanvas.soundManager.Stop();
        // Screen 0 goes through pause(); screen 1 raises the pause flag and saves; any other
        // screen only has its sound stopped.
        switch (screen) {
            case 0:
                pause();
                break;
            case 1:
                isPause = true;
                saveGame();
                break;
        }
    }

    @Override
    public void afterInteruption() {
        isPause = false;
        playMusicGame();
    }

    public void initPlayedTime() {
        playedTime = 0;
    }

    public void initPreviousTime() {
        previousTime = System.currentTimeMillis();
    }

    /**
     * Both combo time and played time grow by the time since previousTime, which is then moved to
     * now. Because the 4000 limit is tested before adding, comboTime can overshoot: 3900 plus a
     * 200 ms step gives 4100, and the combo ends on the following call.
     */
    public void calculateTime() {
        if (isCombo) {
            if (comboTime < 4000) {
                comboTime = (int) (comboTime + (System.currentTimeMillis() -
                        previousTime));
            } else {
                isCombo = false;
                comboTime = 0;
                comboMultiplier = 1;
            }
        }
        if (gameMode != 3 && gameMode != 2 &&
                !isHint) {
            calculateAutohinting();
        }
        playedTime = (int) (playedTime + (System.currentTimeMillis() -
                previousTime));
        previousTime = System.currentTimeMillis();
    }

    /**
     * Linear search over only the first cursor entries of POM; later entries are ignored.
     */
    public boolean containsItem(int id, int[] POM, int cursor) {
        boolean found;
        for (int i = 0; i < cursor; i++) {
            if (POM[i] == id) {
                found = true;
                return found;
            }
        }
        found = false;
        return found;
    }

    /**
     * Fills a scratch deck with pairs and passes it to organizeTiles; tiles must already be
     * allocated, since it is only reset to -128 here. The per-group counts for the mode and level
     * are halved into pair counts, so an odd count loses its last tile, and the counts must sum to
     * at most tilesCount or cursor + 1 runs past the array.
     */
    public void setTiles() {
        byte TILES_POM[] = new byte[tilesCount];
        int i;
        for (i = 0; i < tilesCount; i++) {
            tiles[i] = -128;
            TILES_POM[i] = -128;
        }
        byte ID_COUNTS_FOR_TILE_TYPES[] = GameDefs
                .getIDCountsForTileTypes(gameMode, level);
        int cursor = 0;
        // Each of the seven groups starts at a random face and steps cyclically through its range,
        // so faces repeat only after the group is used up; group 3 starting at 2 with a count of 6
        // yields 11,11 then 12,12 then 9,9.
        for (i = 0; i < 7; i++) {
            if (ID_COUNTS_FOR_TILE_TYPES[i] > 0) {
                int pom = 0;
                switch (i) {
                    case 0:
                    case 1:
                    case 2:
                        pom = RandomNum.getRandomUInt(9);
                        break;
                    case 3:
                        pom = RandomNum.getRandomUInt(4);
                        break;
                    case 4:
                        pom = RandomNum.getRandomUInt(3);
                        break;
                    case 5:
                    case 6:
                        pom = RandomNum.getRandomUInt(2);
                        break;
                }
                int count = ID_COUNTS_FOR_TILE_TYPES[i] >> 1;
                for (int j = 0; j < count; j++) {
                    switch (i) {
                        case 0:
                            TILES_POM[cursor] = (byte) (pom + 0);
                            TILES_POM[cursor + 1] = TILES_POM[cursor];
                            pom = (pom + 1) % 9;
                            break;
                        case 1:
                            TILES_POM[cursor] = (byte) (pom + 16);
                            TILES_POM[cursor + 1] = TILES_POM[cursor];
                            pom = (pom + 1) % 9;
                            break;
                        case 2:
                            TILES_POM[cursor] = (byte) (pom + 25);
                            TILES_POM[cursor + 1] = TILES_POM[cursor];
                            pom = (pom + 1) % 9;
                            break;
                        case 3:
                            TILES_POM[cursor] = (byte) (pom + 9);
                            TILES_POM[cursor + 1] = TILES_POM[cursor];
                            pom = (pom + 1) % 4;
                            break;
                        case 4:
                            TILES_POM[cursor] = (byte) (pom + 13);
                            TILES_POM[cursor + 1] = TILES_POM[cursor];
                            pom = (pom + 1) % 3;
                            break;
                        case 5:
                            // Groups 5 and 6 write two different but adjacent faces per pair,
                            // 38/39 or 40/41 and 34/35 or 36/37, which markTile treats as a match
                            // by group rather than by face.
                            TILES_POM[cursor] = (byte) ((pom << 1) + 38);
                            TILES_POM[cursor + 1] =
                                    (byte) (TILES_POM[cursor] + 1);
                            pom = (pom + 1) % 2;
                            break;
                        case 6:
                            TILES_POM[cursor] =
                                    (byte) ((pom << 1) + 34);
                            TILES_POM[cursor + 1] =
                                    (byte) (TILES_POM[cursor] + 1);
                            pom = (pom + 1) % 2;
                            break;
                    }
                    cursor += 2;
                }
            }
        }
        organizeTiles(TILES_POM);
    }

    /**
     * isCounting is held true while the tap is handled. Layers are scanned from the top down, and
     * the first visible tile whose rectangle strictly contains the point wins. A blocked hit still
     * ends the search, so a covered tile below it is never chosen.
     */
    public void markTile(int iPosX, int iPosY) {
        isCounting = true;

        int id = -128;
        for (int i = maxLayer; i >= 0; i--) {
            for (int j = 0; j < tilesCount; j++) {
                if (showed[j] != -128 && layers[j] == i && iPosX >
                        showedPosX[j] && iPosX < showedPosX[j] + tileWidth && iPosY > showedPosY[j] && iPosY < showedPosY[j] + tileHeight) {
                    if (active[j] != -128) {
                        id = j;
                    } else {
                        playSoundBlockedStone();
                    }
                    // Setting both loop counters past their limits leaves the two loops at once
                    // after the first hit.
                    i = -128;
                    j = tilesCount;
                }
            }
        }
        if (id != -128) {
            if (hints[0] != -128 || hints[1] != -128) {
                if (id == hints[0]) {
                    hints[0] = -128;
                }
                if (id == hints[1]) {
                    hints[1] = -128;
                }
                // The hint flag drops only once both hinted tiles have been selected.
                if (hints[0] == -128 && hints[1] == -128 && isHint) {
                    isHint = false;
                }
            }
            byte markedTilesTypePom = getTilesType(id);
            //no stone marked yet
            if (markedTiles[0] == -128) {
                playSoundSelectStone();
                markedTiles[0] = id;
                markedTilesType[0] = markedTilesTypePom;
            }
            //tile is the same as before
            else if (id == markedTiles[0]) {
                playSoundDeselectStone();
                markedTiles[0] = -128;
                markedTilesType[0] = -128;
            } else {
                //basic tile types
                if (markedTilesTypePom == 0 || markedTilesTypePom == 1 ||
                        markedTilesTypePom == 2 || markedTilesTypePom ==
                        3 || markedTilesTypePom == 4) {
                    markedTiles[1] = id;
                    if (tiles[markedTiles[1]] == tiles[markedTiles[0]]) {
                        removeTiles();
                    } else {
                        playSoundSelectStone();
                        markedTiles[0] = id;
                        markedTilesType[0] = getTilesType(id);
                        markedTiles[1] = -128;
                        markedTilesType[1] = -128;
                    }
                } else {
                    //bonus tile types
                    if (markedTilesTypePom == 5 || markedTilesTypePom ==
                            6) {
                        // A bonus tile matches any earlier selection of the same group, so faces
                        // 38 and 41 pair up.
                        if (markedTilesType[0] == markedTilesTypePom) {
                            markedTiles[1] = id;
                            removeTiles();
                        } else {
                            playSoundSelectStone();
                            markedTiles[0] = id;
                            markedTilesType[0] = getTilesType(id);
                            markedTiles[1] = -128;
                            markedTilesType[1] = -128;
                        }
                    }
                }
            }
            // Any tap that lands on a selectable tile restarts autohinting, outside modes 3 and 2.
            if (gameMode != 3 && gameMode != 2) {
                initAutohinting();
            }
        }

        isCounting = false;

    }

    // Maps a tile id to its type group (0-6)
    public byte getTilesType(int id) {
        // Ranges are tested in order: 0-8 gives 0, 16-24 gives 1, 25-33 gives 2, 9-12 gives 3,
        // 13-15 gives 4 and 38-41 gives 5. Anything else, including 34-37 and the -128 marker,
        // falls through to 6.
        return tiles[id] >= 0 && tiles[id] <= 8 ?
                (byte) 0 : tiles[id] >= 16 && tiles[id] <= 24 ?
                (byte) 1 : tiles[id] >= 25 && tiles[id] <= 33 ?
                (byte) 2 : tiles[id] >= 9 && tiles[id] <= 12 ? (byte) 3
                : tiles[id] >= 13 && tiles[id] <= 15 ? (byte) 4
                : tiles[id] >= 38 && tiles[id] <= 41 ? (byte) 5 : (byte) 6;
    }

    /**
     * Same range mapping over a given array, for use on a deck that is not yet stored in tiles.
     */
    public byte getTilesType(int id, byte POM[]) {
        return POM[id] >= 0 && POM[id] <= 8 ? (byte) 0 :
                POM[id] >= 16 && POM[id] <= 24 ? (byte) 1 : POM
                        [id] >= 25 && POM[id] <= 33 ?
                        (byte) 2 : POM[id] >= 9 && POM[id] <= 12
                        ? (byte) 3 : POM[id] >= 13 && POM[id] <=
                        15 ? (byte) 4 : POM[id] >=
                        38 && POM[id] <= 41 ? (byte) 5 : (byte) 6;
    }

    /**
     * Bounds are taken over every tile, removed ones included, and reading index 0 first requires
     * at least one tile.
     */
    public void calculateMinMaxPos() {
        minPosX = posX[0];
        maxPosX = posX[0];
        minPosY = posY[0];
        maxPosY = posY[0];
        for (int i = 1; i < tilesCount; i++) {
            if (posX[i] > maxPosX) {
                maxPosX = posX[i];
            }
            if (posX[i] < minPosX) {
                minPosX = posX[i];
            }
            if (posY[i] > maxPosY) {
                maxPosY = posY[i];
            }
            if (posY[i] < minPosY) {
                minPosY = posY[i];
            }
        }
        minPos = minPosX <= minPosY ? minPosX : minPosY;
    }

    /**
     * Looks only at visible tiles. It finds the top layer overall, the leftmost column and the top
     * row, then the tallest stack in that column or row and in the next two. When the second or
     * third column stands well above the edge, the edge figure is raised. Example: with tileWidth
     * 20 and shiftLayerX 4, limitLeft2 is 2 and limitLeft3 is 5, so an edge at 0 beside a layer-3
     * column becomes 1.
     */
    public void calculateMaxLayer() {
        // tilesCount serves as a starting value larger than any grid coordinate, and it remains if
        // no tile is visible.
        int left = tilesCount;
        int top = tilesCount;
        int limitLeft2 = tileWidth / shiftLayerX >> 1;
        int limitTop2 = tileHeight / shiftLayerY >> 1;
        int limitLeft3 = (tileWidth / shiftLayerX);
        int limitTop3 = (tileHeight / shiftLayerY);
        leftMaxLayer = 0;
        topMaxLayer = 0;
        maxLayer = 0;
        int leftMaxLayer2 = 0;
        int topMaxLayer2 = 0;
        int leftMaxLayer3 = 0;
        int topMaxLayer3 = 0;
        int i;
        for (i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {
                if (maxLayer < layers[i]) {
                    maxLayer = layers[i];
                }
                if (left > posX[i]) {
                    left = posX[i];
                }
                if (top > posY[i]) {
                    top = posY[i];
                }
            }
        }
        for (i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {
                if (posX[i] == left) {
                    if (leftMaxLayer < layers[i]) {
                        leftMaxLayer = layers[i];
                    }
                }
                if (posY[i] == top) {
                    if (topMaxLayer < layers[i]) {
                        topMaxLayer = layers[i];
                    }
                }
                if (posX[i] == left + 1) {
                    if (leftMaxLayer2 < layers[i]) {
                        leftMaxLayer2 = layers[i];
                    }
                }
                if (posY[i] == top + 1) {
                    if (topMaxLayer2 < layers[i]) {
                        topMaxLayer2 = layers[i];
                    }
                }
                if (posX[i] == left + 2) {
                    if (leftMaxLayer3 < layers[i]) {
                        leftMaxLayer3 = layers[i];
                    }
                }
                if (posY[i] == top + 2) {
                    if (topMaxLayer3 < layers[i]) {
                        topMaxLayer3 = layers[i];
                    }
                }
            }
        }
        if (leftMaxLayer + limitLeft2 < leftMaxLayer2) {
            leftMaxLayer = leftMaxLayer2 - limitLeft2;
        }
        if (topMaxLayer + limitTop2 < topMaxLayer2) {
            topMaxLayer = topMaxLayer2 - limitTop2;
        }
        if (leftMaxLayer + limitLeft3 < leftMaxLayer3) {
            leftMaxLayer = leftMaxLayer3 - limitLeft3;
        }
        if (topMaxLayer + limitTop3 < topMaxLayer3) {
            topMaxLayer = topMaxLayer3 - limitTop3;
        }
    }

    public void calculateShowedPos() {
        int stonesHalfWidth = tileWidth >> 1;
        int stonesHalfHeight = tileHeight >> 1;
        int marginXGrid;
        int marginYGrid;
        int i;
        // The margins centre a grid 10 tiles wide and 8 tall, as the subtraction binds before the
        // shift. With WIDTH 240 and tileWidth 20 the margin is 20.
        marginXGrid = MainCanvas.WIDTH - (tileWidth * 10) >> 1;
        marginYGrid = MainCanvas.HEIGHT - (tileHeight * 8) >> 1;
        if (gameMode == 3) {
            if (MainCanvas.HEIGHT <= 160) {
                marginYGrid += MainCanvas.HEIGHT >> 6;
            } else {
                marginYGrid += MainCanvas.HEIGHT >> 5;
            }
        }


        showedPosX = new int[tilesCount];
        showedPosY = new int[tilesCount];
        for (i = 0; i < tilesCount; i++) {
            showedPosX[i] = -128;
            showedPosY[i] = -128;
        }
        // A grid step is half a tile, and each layer moves the tile up and left by the shift. posX
        // 4 on layer 2 with shiftLayerX 3 gives 4*10+20-6 = 54 pixels.
        for (i = 0; i < tilesCount; i++) {
            showedPosX[i] = posX[i] * stonesHalfWidth + marginXGrid -
                    shiftLayerX * layers[i];
            showedPosY[i] = posY[i] * stonesHalfHeight + marginYGrid -
                    shiftLayerY * layers[i];
        }
        int left = MainCanvas.WIDTH;
        int right = 0;
        int up = MainCanvas.HEIGHT;
        int down = 0;
        for (i = 0; i < tilesCount; i++) {
            if (showedPosX[i] < left) {
                left = showedPosX[i];
            }
            if (showedPosX[i] + tileWidth > right) {
                right = showedPosX[i] + tileWidth;
            }
            if (showedPosY[i] < up) {
                up = showedPosY[i];
            }
            if (showedPosY[i] + tileHeight > down) {
                down = showedPosY[i] + tileHeight;
            }
        }
        // The bounding box of all tiles is moved so that its centre meets the screen centre, set a
        // quarter tile lower and an eighth of a tile back up on screens at most 160 high.
        int shiftX = 0;
        int shiftY = 0;
        int centerX = (left + right) >> 1;
        int centerY = (up + down) >> 1;
        int referCenterX = MainCanvas.WIDTH >> 1;
        int referCenterY = (MainCanvas.HEIGHT >> 1) + (tileHeight >> 2);
        if (MainCanvas.HEIGHT <= 160) {
            referCenterY -= tileHeight >> 3;
        }
        if (centerX != referCenterX) {
            shiftX = referCenterX - centerX;
        }
        if (centerY != referCenterY) {
            shiftY = referCenterY - centerY;
        }
        if (shiftX != 0) {
            for (i = 0; i < tilesCount; i++) {
                showedPosX[i] = showedPosX[i] + shiftX;
            }
        }
        // Mode 3 keeps its grid-based vertical placement with the extra top margin added above,
        // and is only recentred horizontally.
        if (gameMode != 3) {
            if (shiftY != 0) {
                for (i = 0; i < tilesCount; i++) {
                    showedPosY[i] = showedPosY[i] + shiftY;
                }
            }
        }
    }

    /**
     * Absolute difference of the two values; equal inputs give 0.
     */
    public int getDistance(int first, int second) {
        return first < second ? second - first : first > second ? first -
                second : 0;
    }

    public void initMarkedTiles() {
        for (int i = 0; i < 2; i++) {
            if (markedTiles[i] != -128) {
                markedTiles[i] = -128;
                markedTilesType[i] = -128;
            }
        }
    }

    /**
     * initAutohinting runs before the hint slots are cleared.
     */
    public void initHints() {
        initAutohinting();
        hints[0] = -128;
        hints[1] = -128;
        isHint = false;
    }

    public void updateDisappearingTiles() {
        if (disapStep > 0) {
            disapStep--;
        }
    }

    /**
     * Precondition: both selection slots hold valid ids. The tile centre comes from the zoomed
     * sprite when autofocus is on outside mode 3, minus the layer shift and spacing. Particles,
     * disapTiles and the showed flags all read markedTiles before initMarkedTiles clears it, so
     * that order must stay.
     */
    public void initDisappearing(int flyingScore) {
        int stonesHalfWidth;
        int stonesHeight;
        if (Settings.autofocusOn && gameMode != 3) {
            stonesHalfWidth = (sprStonesZoom.getWidth() - shiftLayerX) >> 1;
            stonesHeight = sprStonesZoom.getHeight() - shiftLayerY -
                    shiftLayerSpaceY;
        } else {
            stonesHalfWidth = (sprStones.getWidth() - shiftLayerX) >> 1;
            stonesHeight = sprStones.getHeight() - shiftLayerY -
                    shiftLayerSpaceY;
        }
        int stonesHalfHeight = stonesHeight >> 1;
        disapStep = 5;
        for (int i = 0; i < 2; i++) {
            disapTiles[i] = markedTiles[i];
            initParticlesRemoveTile(showedPosX[markedTiles[i]] +
                    stonesHalfWidth, showedPosY[markedTiles[i]] +
                    stonesHalfHeight);
        }
        if (gameMode != 3) {
            initFlyingScore(flyingScore);
        }
        showed[markedTiles[0]] = -128;
        showed[markedTiles[1]] = -128;
        initMarkedTiles();
        setStones();
        // In mode 3, layer blocking and then the tutorial blocking are applied after setStones, so
        // they override it.
        if (gameMode == 3) {
            inactiveLowerLayers();
            if (tutorialMode == 1 && tutorialMessage == 0) {
                setInactiveStones();
            }
        }
    }

    /**
     * Blocks every tile below a layer set by tutorialMode: 0 blocks layers under 4, 1 under 3, 2
     * under 2, 3 under 1. Any other mode leaves all tiles untouched.
     */
    public void inactiveLowerLayers() {
        int pom = 0;
        switch (tutorialMode) {
            case 0: {
                pom = 4;
                break;
            }
            case 1: {
                pom = 3;
                break;
            }
            case 2: {
                pom = 2;
                break;
            }
            case 3: {
                pom = 1;
                break;
            }
        }
        if (pom > 0) {
            for (int i = 0; i < tilesCount; i++) {
                if (layers[i] < pom) {
                    active[i] = -128;
                    stones[i] = 2;
                }
            }
        }
    }

    public void outOfMoves() {
        isOutOfMoves = true;
        // Mode 2 always counts as having no solution; other modes ask existsSolution.
        if (gameMode == 2 || !existsSolution()) {
            isNoSolution = true;
        }
        initHints();
        updateInfo();
        openDialog();
    }

    /**
     * Reverses outOfMoves; closeDialog also restarts timing so the dialog time is not counted.
     */
    public void noOutOfMoves() {
        closeDialog();
        isOutOfMoves = false;
        isNoSolution = false;
    }
}
