/*
 * Runs the in-game screen's setup and its automatic fit of the tile board to the screen.
 * beforeShow loads fonts, images, sprites and texts, restores or starts a level, and derives the
 * time limits and undo count. When autofocus is on and the mode is not 3, it fits the board using
 * three rectangles: rectGameArea is the screen minus margins, rectTilesArea is the target board
 * size in pixels, and rectTilesNew is the board's bounds at the current tile size. setShowedPos
 * places every tile inside rectTilesNew and initTilesAreas measures the result again, so the two
 * always run as a pair. A non-animated fit loops until it settles at once; an animated fit sets
 * isAutofocus, and updateAutofocus() then takes one step per call.
 */
package sk.minotra.mahjongmania.screen;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.mahjongmania.GeneralDefs;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.Resources;
import sk.minotra.mahjongmania.Settings;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.util.Particles;
import sk.minotra.mahjongmania.util.Rectangle;

public class ScreenGame implements IScreen {

    private int gameMode;

    GFont fontMain;
    GFont fontNumbers;

    private int iStatusBarHeight;
    Image imgBg;
    Image imgLogo;
    Image imgIconBg;
    Sprite sprDialog;

    Sprite sprIcons;
    Sprite sprFirework;
    Sprite sprButton;
    Sprite sprCups;
    Sprite sprTiles;
    Sprite sprTilesZoom;
    Sprite sprStones;
    Sprite sprStonesZoom;
    Sprite sprStonesSelector;
    Sprite sprStonesSelectorZoom;

    /**
     * Per-tile marker indexed like posX/posY/layers; a tile whose entry is -128 is left out of
     * every bound and position computed here.
     */
    private byte[] showed;
    /**
     * Pixel position of each tile's zoomed sprite, written by setShowedPos from the tile's grid
     * position and layer.
     */
    private int[] showedPosX, showedPosY;
    /**
     * Grid coordinates in half-tile units (layout multiplies them by tileHalfWidth/tileHalfHeight)
     * and the stacking layer of each tile.
     */
    private byte[] posX, posY, layers;
    private int tilesCount;
    /**
     * Copy of showedPosX/Y, written only by animated placement and by setShowedPosRemoved.
     */
    private int[] pomPosX, pomPosY;


    String strCombo;

    String strMatches;
    String strUsedUndo;
    String strTime;
    String strTotalScore;

    String strRecord;
    String strNewRecord;


    /**
     * maxTime is 3000 per tile plus a mode bonus; the three cup thresholds are fractions of it,
     * set in initTimes.
     */
    private int maxTime, timeBronze, timeSilver, timeGold;
    boolean isLoading;
    boolean isPause;
    boolean isUpdating;
    private int resultStep;
    private int resultCupCounter;

    private int maxUndo;
    boolean bShadowTiles;

    boolean isAutofocus;
    boolean isUndo;


    /**
     * Highest layer counts; sizing formulas add (layer + 1) layer shifts to the board's width and
     * height.
     */
    int leftMaxLayer;
    int topMaxLayer;

    private int shiftLayerX;
    private int shiftLayerY;
    private int shiftLayerSpaceY;

    int tileWidth;
    int tileHeight;

    /**
     * Board span in half-tile units, floored at 10 so small boards are not blown up; tilesNewX/Y
     * keep the unfloored span.
     */
    int tilesCountX;
    int tilesCountY;

    int tilesNewX;
    int tilesNewY;

    private Rectangle rectTilesArea;
    private Rectangle rectGameArea;

    private Rectangle rectTilesNew;

    /**
     * The order matters: texts and sprites must be loaded before initTexts and the layout code
     * read them, and initTimes reads tilesCount, so it runs after the level is loaded; isLoading
     * stays true for the whole sequence.
     */
    @Override
    public void beforeShow() {
        if (MainCanvas.badd != null) {
            MainCanvas.badd.hideAd();
        }
        isLoading = true;
        Settings.load();

        Particles.resetParticles();

        Resources.loadText(0);

        Resources.loadGFonts(new int[]{0, 1});
        fontMain = Resources.resGFonts[0];
        fontNumbers = Resources.resGFonts[1];

        Resources.loadImages(new int[]{3, 2, 4});
        imgBg = Resources.resImgs[3];
        imgLogo = Resources.resImgs[2];
        imgIconBg = Resources.resImgs[4];

        Resources.loadSprites(new int[]{1, 9, 5, 12, 15, 14, 13, 6});
        sprIcons = Resources.resSprs[1];
        sprButton = Resources.resSprs[9];
        sprDialog = Resources.resSprs[5];
        sprCups = Resources.resSprs[12];
        sprTiles = Resources.resSprs[15];
        sprStones = Resources.resSprs[14];
        sprStonesSelector = Resources.resSprs[13];
        sprFirework = Resources.resSprs[6];

        // Zoom sprites are fetched only under this condition, and initAutofocus uses the same
        // guard, because the layout methods dereference them; resetting the ratio to 1.0 makes
        // setTileSize scale from the unzoomed size.
        if (Settings.autofocusOn && gameMode != 3) {
            sprTilesZoom = Resources.resSprs[18];
            sprStonesZoom = Resources.resSprs[17];
            sprStonesSelectorZoom = Resources.resSprs[16];

            sprTilesZoom.setZoomRatio(1.0);
            sprStonesZoom.setZoomRatio(1.0);
            sprStonesSelectorZoom.setZoomRatio(1.0);
        }

        resultStep = 0;
        resultCupCounter = 0;

        isPause = false;
        isUpdating = false;

        iStatusBarHeight = GeneralDefs.getStatusBarHeight();

        initSpeeds();

        initFlyingScoreParameters();

        initTexts();

        boolean isSaved = loadGame();

        loadLevel();

        initTimes();

        if (isSaved) {
            calculateSavedGame();
        } else {
            calculateNewGame();
        }

        prepareTiles();

        if (Settings.autofocusOn && gameMode != 3) {
            initAutofocus();
        }

        playMusicGame();

        isLoading = false;
    }

    public void initAutofocus() {
        initGameArea();
        updateAutofocus(false);
    }

    /**
     * Margins are half a status bar at the sides, and a bar and a half at top and bottom; e.g. bar
     * 40 on 480x800 gives (20, 60, 440, 680).
     */
    public void initGameArea() {
        int left = iStatusBarHeight >> 1;
        int top = iStatusBarHeight + (iStatusBarHeight >> 1);
        int bottom = MainCanvas.HEIGHT - top;
        int width = MainCanvas.WIDTH - (left << 1);
        int height = bottom - top;

        rectGameArea = new Rectangle(left, top, width, height);
    }

    /**
     * Measures the pixel bounds of all present tiles into rectTilesNew, then builds rectTilesArea
     * with the same size centred in the game area. Along an axis spanning fewer than 10
     * half-tiles, it uses the size of a 10-unit board instead, so a small board is zoomed as if it
     * were larger.
     */
    public void initTilesAreas() {
        int sprWidth = sprStonesZoom.getWidth();
        int sprHeight = sprStonesZoom.getHeight();
        int left = MainCanvas.WIDTH;
        int right = 0;
        int top = MainCanvas.HEIGHT;
        int bottom = 0;

        for (int i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {
                if (left > showedPosX[i])
                    left = showedPosX[i];

                if (right < showedPosX[i] + sprWidth)
                    right = showedPosX[i] + sprWidth;

                if (top > showedPosY[i])
                    top = showedPosY[i];

                if (bottom < showedPosY[i] + sprHeight)
                    bottom = showedPosY[i] + sprHeight;
            }
        }
        int width = right - left;
        int height = bottom - top;

        rectTilesNew = new Rectangle(left, top, width, height);

        if (tilesNewX < 10) {
            double pom = tilesCountX / 2.0;
            width = (int) (tileWidth * pom + (leftMaxLayer + 1) * shiftLayerX);
        }

        if (tilesNewY < 10) {
            double pom = tilesCountY / 2.0;
            height = (int) (tileHeight * pom + (topMaxLayer + 1) * shiftLayerY + shiftLayerSpaceY);
        }

        left = rectGameArea.getCenterX() - (width >> 1);
        top = rectGameArea.getCenterY() - (height >> 1);

        rectTilesArea = new Rectangle(left, top, width, height);
    }

    /**
     * Without animation it converges immediately: 10 recentring passes, 5 resize passes, then 10
     * more recentring passes. Each pass lays the tiles out again and measures them, because
     * rectTilesNew feeds the next placement. With animation it only raises isAutofocus for the
     * per-frame updateAutofocus().
     */
    public void updateAutofocus(boolean animation) {
        setTilesCounts();

        initTilesAreas();

        if (!animation) {
            for (int i = 0; i < 10; i++) {
                ddaAutofocus();
                setShowedPos(false);
                initTilesAreas();
            }
            for (int i = 0; i < 5; i++) {
                if (setTilesArea(false)) {
                    if (setTileSize()) {
                        setTilesAreaNew(false);
                        setShowedPos(false);
                        initTilesAreas();
                    }
                }
            }
            for (int i = 0; i < 10; i++) {
                ddaAutofocus();
                setShowedPos(false);
                initTilesAreas();
            }
        } else {
            isAutofocus = true;
        }
    }

    /**
     * Picks the smaller axis ratio so the area fits both ways; e.g. game 440x680 and tiles 500x400
     * give 0.88 and 1.7, so the area becomes 440x352.
     */
    public boolean setTilesArea(boolean animation) {
        boolean isChanged = false;

        double zoomX = (double) rectGameArea.width / this.rectTilesArea.width;
        double zoomY = (double) rectGameArea.height / this.rectTilesArea.height;
        double zoom;

        if (zoomX <= zoomY) {
            zoom = zoomX;
        } else {
            zoom = zoomY;
        }
        // Animated steps act only when the zoom is off 1 by more than 2%. They grow or shrink by
        // one stone sprite while both gaps exceed a sprite, and jump straight to the zoom
        // otherwise.
        if (animation) {
            int stepX = sprStones.getWidth();
            int stepY = sprStones.getHeight();

            if (Math.abs((zoom - 1) * 1000) > 20) {
                if (stepX < Math.abs(rectGameArea.width - this.rectTilesArea.width) &&
                        stepY < Math.abs(rectGameArea.height - this.rectTilesArea.height)) {

                    if (zoom < 1) {
                        stepX = -stepX;
                        stepY = -stepY;
                    }
                    rectTilesArea.width += stepX;
                    rectTilesArea.height += stepY;
                } else {
                    rectTilesArea.width *= zoom;
                    rectTilesArea.height *= zoom;
                }

                rectTilesArea.x = rectGameArea.getCenterX() - (this.rectTilesArea.width >> 1);
                rectTilesArea.y = rectGameArea.getCenterY() - (this.rectTilesArea.height >> 1);

                isChanged = true;
            }
        } else {
            // The compound *= truncates to int, so a second rescale uses the ratio nearer 1 to
            // close the leftover gap; this branch always reports a change.
            rectTilesArea.width *= zoom;
            rectTilesArea.height *= zoom;

            if (rectTilesArea.width != rectGameArea.width || rectTilesArea.height != rectGameArea.height) {

                zoomX = (double) rectGameArea.width / this.rectTilesArea.width;
                zoomY = (double) rectGameArea.height / this.rectTilesArea.height;

                if (Math.abs(1 - zoomX) <= Math.abs(1 - zoomY)) {
                    zoom = zoomX;
                } else {
                    zoom = zoomY;
                }
                rectTilesArea.width *= zoom;
                rectTilesArea.height *= zoom;
            }
            rectTilesArea.x = rectGameArea.getCenterX() - (this.rectTilesArea.width >> 1);
            rectTilesArea.y = rectGameArea.getCenterY() - (this.rectTilesArea.height >> 1);
            isChanged = true;
        }
        return isChanged;
    }

    /* sprite tiles size update */
    public boolean setTileSize() {
        boolean isChanged = false;

        int actualTileHeight = sprStonesZoom.getHeight() - shiftLayerY - shiftLayerSpaceY;
        int newTileHeight = newTileHeight();

        if (Math.abs(newTileHeight - actualTileHeight) > 1) {
            double zoom = (double) newTileHeight / actualTileHeight;

            double pomZoom = sprStonesZoom.getZoomRatioY() * zoom;

            sprTilesZoom.setZoomRatio(pomZoom);
            sprStonesZoom.setZoomRatio(pomZoom);
            sprStonesSelectorZoom.setZoomRatio(pomZoom);

            updateShiftLayer();
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Searches one pixel at a time for the tile height whose board height formula matches
     * rectTilesArea.height. The layer factor is an integer quotient, so the shifts stay unchanged
     * until the height reaches a whole multiple of tileHeight. Example: tileHeight 40, tilesCountY
     * 10, topMaxLayer 4, shifts 4 and 2 give 5h+22; a target of 300 stops the loop at 56 (302),
     * and the step back returns 55 (297).
     */
    public int newTileHeight() {
        int newTileHeight = tileHeight;
        int newShiftLayerY = shiftLayerY;
        int newShiftLayerSpaceY = shiftLayerSpaceY;

        int newMaxHeight = (int) (newTileHeight * (tilesCountY / 2.0) + (topMaxLayer + 1) * newShiftLayerY + newShiftLayerSpaceY);

        if (Math.abs(rectTilesArea.height - newMaxHeight) > 1) {

            if (rectTilesArea.height > newMaxHeight) {
                do {
                    newTileHeight++;
                    newShiftLayerY = shiftLayerY * (newTileHeight / tileHeight);//ideal for different heights
                    newShiftLayerSpaceY = shiftLayerSpaceY * (newTileHeight / tileHeight);

                    if (newShiftLayerY < 1) {
                        newShiftLayerY = 1;
                    }
                    newMaxHeight = (int) (newTileHeight * (tilesCountY / 2.0) + (topMaxLayer + 1) * newShiftLayerY + newShiftLayerSpaceY);
                } while (rectTilesArea.height > newMaxHeight);

                // The growing loop overshoots by one step, so it backs off to stay within the
                // target; the shrinking loop already stops at the first height that fits.
                if (newMaxHeight > rectTilesArea.height) {
                    newTileHeight--;
                }
            } else if (rectTilesArea.height < newMaxHeight) {
                do {
                    newTileHeight--;
                    newShiftLayerY = shiftLayerY * (newTileHeight / tileHeight);
                    newShiftLayerSpaceY = shiftLayerSpaceY * (newTileHeight / tileHeight);

                    if (newShiftLayerY < 1) {
                        newShiftLayerY = 1;
                    }
                    newMaxHeight = (int) (newTileHeight * (tilesCountY / 2.0) + (topMaxLayer + 1) * newShiftLayerY + newShiftLayerSpaceY);
                } while (rectTilesArea.height < newMaxHeight);
            }
        }
        return newTileHeight;
    }

    /**
     * Sizes rectTilesNew from the unfloored span at the current tile size. The animated path keeps
     * the old centre by moving the corner by half the growth (width +20 moves x left 10);
     * otherwise it centres in the game area.
     */
    public void setTilesAreaNew(boolean animation) {
        if (animation) {
            int newWidth, newHeight;
            int pomWidth = rectTilesNew.width;
            int pomHeight = rectTilesNew.height;

            double pom = tilesNewX / 2.0;
            newWidth = (int) (tileWidth * pom + (leftMaxLayer + 1) * shiftLayerX);
            pom = tilesNewY / 2.0;
            newHeight = (int) (tileHeight * pom + (topMaxLayer + 1) * shiftLayerY + shiftLayerSpaceY);

            rectTilesNew.width = newWidth;
            rectTilesNew.height = newHeight;

            rectTilesNew.x -= (newWidth - pomWidth) >> 1;
            rectTilesNew.y -= (newHeight - pomHeight) >> 1;
        } else {
            double pom = tilesNewX / 2.0;
            rectTilesNew.width = (int) (tileWidth * pom + (leftMaxLayer + 1) * shiftLayerX);
            pom = tilesNewY / 2.0;
            rectTilesNew.height = (int) (tileHeight * pom + (topMaxLayer + 1) * shiftLayerY + shiftLayerSpaceY);

            rectTilesNew.x = rectGameArea.getCenterX() - (rectTilesNew.width >> 1);
            rectTilesNew.y = rectGameArea.getCenterY() - (rectTilesNew.height >> 1);
        }
    }

    /**
     * Anchors the board to the bottom-right corner of rectTilesNew. rightShift/topShift hold the
     * lowest layer found on the extreme column/row, starting at tilesCount as a value above any
     * layer.
     */
    public void setShowedPos(boolean animation) {
        double tileHalfWidth = tileWidth / 2.0;
        double tileHalfHeight = tileHeight / 2.0;

        int maxPosX = 0;
        int maxPosY = 0;
        int rightShift = tilesCount;
        int topShift = tilesCount;

        int i;

        for (i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {
                if (maxPosX < posX[i]) {
                    maxPosX = posX[i];
                }

                if (maxPosY < posY[i]) {
                    maxPosY = posY[i];
                }
            }
        }

        for (i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {

                if (posX[i] == maxPosX && rightShift > layers[i]) {
                    rightShift = layers[i];
                }
                if (posY[i] == maxPosY && topShift > layers[i]) {
                    topShift = layers[i];
                }
            }
        }

        for (i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {

                // Each half-tile left of the edge moves a tile tileHalfWidth left, and each layer
                // above the edge's lowest layer moves it one shift further; e.g. width 40, shift
                // 4, 4 units in, layer 2 with rightShift 0 gives right-80-12-40.
                showedPosX[i] = (int) (rectTilesNew.getRight() - (maxPosX - posX[i]) * tileHalfWidth - (layers[i] + 1 - rightShift) * shiftLayerX - tileWidth);
                showedPosY[i] = (int) (rectTilesNew.getBottom() - (maxPosY - posY[i]) * tileHalfHeight - (layers[i] + 1 - topShift) * shiftLayerY - tileHeight - shiftLayerSpaceY);

                if (animation) {
                    pomPosX[i] = showedPosX[i];
                    pomPosY[i] = showedPosY[i];
                }
            }
        }
    }

    /**
     * Same placement, but only for the pair id1/id2. The extremes are measured without them, while
     * the layer minima still include them, and their positions are copied into pomPosX/Y.
     */
    public void setShowedPosRemoved(int id1, int id2) {
        int[] removedIds = new int[]{id1, id2};

        double tileHalfWidth = tileWidth / 2.0;
        double tileHalfHeight = tileHeight / 2.0;

        int maxPosX = 0;
        int maxPosY = 0;
        int rightShift = tilesCount;
        int topShift = tilesCount;

        int i;

        for (i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {
                if (i != removedIds[0] && i != removedIds[1]) {
                    if (maxPosX < posX[i]) {
                        maxPosX = posX[i];
                    }
                    if (maxPosY < posY[i]) {
                        maxPosY = posY[i];
                    }
                }
            }
        }
        for (i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {
                if (posX[i] == maxPosX && rightShift > layers[i]) {
                    rightShift = layers[i];
                }
                if (posY[i] == maxPosY && topShift > layers[i]) {
                    topShift = layers[i];
                }
            }
        }
        for (i = 0; i < 2; i++) {
            if (showed[removedIds[i]] != -128) {
                showedPosX[removedIds[i]] = (int) (rectTilesNew.getRight() - (maxPosX - posX[removedIds[i]]) * tileHalfWidth - (layers[removedIds[i]] + 1 - rightShift) * shiftLayerX - tileWidth);
                showedPosY[removedIds[i]] = (int) (rectTilesNew.getBottom() - (maxPosY - posY[removedIds[i]]) * tileHalfHeight - (layers[removedIds[i]] + 1 - topShift) * shiftLayerY - tileHeight - shiftLayerSpaceY);

                pomPosX[removedIds[i]] = showedPosX[removedIds[i]];
                pomPosY[removedIds[i]] = showedPosY[removedIds[i]];
            }
        }
    }

    /**
     * Called per frame while isAutofocus is set. After an undo, zoom runs before scroll, otherwise
     * scroll runs first. The second starts only once the first reports done, so one kind of motion
     * happens per call, and both flags clear only when both are done.
     */
    public void updateAutofocus() {
        boolean isOk;
        if (isUndo) {
            isOk = zoom();
            if (isOk) {
                isOk = scroll();
            }
        } else {
            isOk = scroll();
            if (isOk) {
                isOk = zoom();
            }
        }
        if (isOk) {
            if (isUndo) {
                isUndo = false;
            }
            isAutofocus = false;
        }
    }

    public boolean zoom() {
        boolean isOk = true;
        // && binds tighter than ||: resize when the area overflows either axis, or is more than
        // half a tile short on both axes.
        if (rectTilesArea.width > rectGameArea.width ||
                rectTilesArea.height > rectGameArea.height ||
                rectTilesArea.width < rectGameArea.width - (tileWidth >> 1) &&
                        rectTilesArea.height < rectGameArea.height - (tileHeight >> 1)) {
            if (setTilesArea(true)) {
                if (setTileSize()) {
                    setTilesAreaNew(true);
                    setShowedPos(true);

                    initTilesAreas();

                    // Returns false while a step was applied so the caller retries next frame; a
                    // size change under 2 px counts as done.
                    isOk = false;
                }
            }
        }
        return isOk;
    }

    public boolean scroll() {
        boolean isOk = true;
        // Recentres in steps while the board centre is more than 1 px off the game area centre on
        // either axis.
        if (Math.abs(rectGameArea.getCenterX() - rectTilesNew.getCenterX()) > 1 ||
                Math.abs(rectGameArea.getCenterY() - rectTilesNew.getCenterY()) > 1) {

            ddaAutofocus();
            setShowedPos(true);
            initTilesAreas();

            isOk = false;
        }
        return isOk;
    }

    public void setTilesCounts() {
        int left = tilesCount;
        int right = 0;
        int top = tilesCount;
        int bottom = 0;

        for (int j = 0; j < tilesCount; j++) {
            if (showed[j] != -128) {
                if (left > posX[j]) {
                    left = posX[j];
                }
                if (right < posX[j]) {
                    right = posX[j];
                }
                if (top > posY[j]) {
                    top = posY[j];
                }
                if (bottom < posY[j]) {
                    bottom = posY[j];
                }
            }
        }

        // Adds 2 because a tile starting at the last grid unit covers two half-tile units; e.g.
        // posX from 3 to 15 gives a span of 14.
        tilesCountX = right - left + 2;
        tilesCountY = bottom - top + 2;

        tilesNewX = tilesCountX;
        tilesNewY = tilesCountY;

        int limit = 10;
        if (tilesCountX < limit) {
            tilesCountX = limit;
        }
        if (tilesCountY < limit) {
            tilesCountY = limit;
        }
    }

    public void initTimes() {
        // Example: 144 tiles in mode 0 give 438000; bronze 394200, silver 292000, gold 146000.
        maxTime = tilesCount * 1000 * 3;

        switch (gameMode) {
            case 0:
                maxTime += 6000;
                break;
            case 1:
                maxTime += 3000;
                break;
            default:
                break;
        }

        timeBronze = maxTime - maxTime / 10;
        timeSilver = maxTime - maxTime / 3;
        timeGold = maxTime / 3;

        initPreviousTime();

        // One undo per 16 tiles, clamped to 3..9, so 144 tiles give 9; mode 0 adds 2, and mode 2
        // allows none and turns off tile shadows.
        maxUndo = tilesCount / 16;
        if (maxUndo < 3) {
            maxUndo = 3;
        } else if (maxUndo > 9) {
            maxUndo = 9;
        }
        bShadowTiles = true;

        switch (gameMode) {
            case 0:
                maxUndo += 2;
                break;
            case 2:
                maxUndo = 0;
                bShadowTiles = false;
                break;
            default:
                break;
        }
    }

    /**
     * Reads from text set 0, so it must run after Resources.loadText(0) in beforeShow.
     */
    public void initTexts() {
        strCombo = Resources.resTexts[0]
                .getHashedString(127);

        strMatches = Resources.resTexts[0]
                .getHashedString(39);
        strUsedUndo = Resources.resTexts[0]
                .getHashedString(40);
        strTime = Resources.resTexts[0]
                .getHashedString(41);
        strTotalScore = Resources.resTexts[0]
                .getHashedString(42);

        strRecord = Resources.resTexts[0]
                .getHashedString(44);
        strNewRecord = Resources.resTexts[0]
                .getHashedString(43);
    }

}
