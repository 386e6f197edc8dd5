/*
 * Runs the game screen of a tile-matching board: it sizes per-tile arrays, derives the layer
 * offsets and tile size from the stone sprite, sets dealing speeds, drives a timed tutorial, looks
 * for a matching pair for hints and queues the shown tiles for the dealing animation.
 * calculateNewGame and calculateSavedGame are the two entry points, and both call the layout and
 * info steps in the same order before initDealing. The tutorial steps through tutorialMode and
 * tutorialMessage via nextTutorial, which also reloads the dialog text. Throughout, -128 marks an
 * empty slot or absent index in every array.
 */
package sk.minotra.mahjongmania.screen;

import javax.microedition.lcdui.game.Sprite;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.Resources;
import sk.minotra.mahjongmania.Settings;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.text.PreparedText;
import sk.minotra.mahjongmania.util.RandomNum;
import sk.minotra.mahjongmania.util.Rectangle;

public class ScreenGame implements IScreen {

	MainCanvas mainCanvas;

	private static PreparedText preparedTextTutorial;

	Sprite sprStones;
	Sprite sprStonesZoom;
	Sprite sprDialog;

	/**
	 * Length of every per-tile array; it must be set before initArrays or initArrays2 runs.
	 */
	private int tilesCount;
	private byte tiles[];
	/**
	 * A tile counts as present only while its entry here is not -128; findHints and initDealing
	 * both skip the -128 entries.
	 */
	private byte showed[];
	private int removed[];
	private byte stones[];
	private byte active[];

	private int showedPosX[];
	private int showedPosY[];
	private int pomPosX[];
	private int pomPosY[];
	private int pomShowed[];

	private int tilesOrder[];
	/**
	 * Two selection slots holding tile indexes, or -128 when a slot is empty; findHints may clear
	 * a slot.
	 */
	private int markedTiles[];
	private byte markedTilesType[];
	/**
	 * The pair found by findHints, as two tile indexes.
	 */
	private int hints[];

	private int screen;
	private int gameMode;

	private int basicShiftLayerX;
	private int basicShiftLayerY;
	private int basicShiftLayerSpaceY;

	private int shiftLayerX; // horizontal shift of one slab
	private int shiftLayerY; // vertical shift of one slab
	private int shiftLayerSpaceY;

	int tileWidth;
	int tileHeight;

	private Rectangle rectDialog;
	private Rectangle rectTextTutorial;
	private int iStatusBarHeight;

	public int tutorialMode;
	public int tutorialCounter;
	public int tutorialMessage;
	private int finishCounter;
	boolean isFinished;

	boolean isDealing;
	private int dealingSpeed;
	private int particlesSpeed;
	private int dealingCounter;
	private int dealingCursor;

	private int showedCursor;
	private int removedCursor;

	private long previousTime;
	private int autohintingTime;
	boolean isHint;
	boolean isCombo;
	boolean isMessage;
	GFont fontMain;

	private int comboMultiplier;

	private int score;

	/**
	 * Allocates every per-tile array at tilesCount and fills it with -128, except showed, which
	 * starts at 1 so each tile counts as present until a later step clears it.
	 */
	public void initArrays() {
		tiles = new byte[tilesCount];
		showed = new byte[tilesCount];
		removed = new int[tilesCount];
		stones = new byte[tilesCount];
		active = new byte[tilesCount];
		showedPosX = new int[tilesCount];
		showedPosY = new int[tilesCount];
		pomPosX = new int[tilesCount];
		pomPosY = new int[tilesCount];
		pomShowed = new int[tilesCount];
		tilesOrder = new int[tilesCount];
		markedTiles = new int[2];
		markedTilesType = new byte[2];
		hints = new int[2];
		int i;
		for (i = 0; i < tilesCount; i++) {
			tiles[i] = -128;
			showed[i] = 1;
			removed[i] = -128;
			stones[i] = -128;
			active[i] = -128;
			showedPosX[i] = -128;
			showedPosY[i] = -128;
			pomPosX[i] = -128;
			pomPosY[i] = -128;
			pomShowed[i] = -128;
			tilesOrder[i] = -128;
		}
		for (i = 0; i < 2; i++) {
			markedTiles[i] = -128;
			markedTilesType[i] = -128;
			hints[i] = -128;
		}
	}

	/**
	 * Resets only the layout and animation arrays, leaving tiles, showed and removed as they are,
	 * so a restored board keeps its tiles.
	 */
	public void initArrays2() {
		stones = new byte[tilesCount];
		active = new byte[tilesCount];
		showedPosX = new int[tilesCount];
		showedPosY = new int[tilesCount];
		pomPosX = new int[tilesCount];
		pomPosY = new int[tilesCount];
		pomShowed = new int[tilesCount];
		tilesOrder = new int[tilesCount];
		for (int i = 0; i < tilesCount; i++) {
			stones[i] = -128;
			active[i] = -128;
			showedPosX[i] = -128;
			showedPosY[i] = -128;
			pomPosX[i] = -128;
			pomPosY[i] = -128;
			pomShowed[i] = -128;
			tilesOrder[i] = -128;
		}
	}

	/**
	 * Dealing speed scales with the shorter screen side. For example, a 480-wide portrait screen
	 * gives 480/80 = 6 and a particle speed of 80, and a 320-high landscape screen gives 320/60 =
	 * 5.
	 */
	public void initSpeeds() {
		if (MainCanvas.WIDTH <= MainCanvas.HEIGHT) {
			if (MainCanvas.WIDTH >= 720) {
				dealingSpeed = MainCanvas.WIDTH / 120;
			} else if (MainCanvas.WIDTH >= 480) {
				dealingSpeed = MainCanvas.WIDTH / 80;
			} else {
				dealingSpeed = MainCanvas.WIDTH / 60;
			}
			particlesSpeed = MainCanvas.WIDTH / 6;
		} else {
			dealingSpeed = MainCanvas.HEIGHT / 60;
			particlesSpeed = MainCanvas.HEIGHT / 6;
		}
	}

	/**
	 * Rebuilds a resumed game on top of the kept tile state. The tutorial branch puts back the
	 * stone setup and timers that match the saved tutorialMode and tutorialMessage instead of
	 * restarting at the first message.
	 */
	public void calculateSavedGame() {
		initArrays2();
		loadBestScore();
		calculateShiftLayer();
		calculateControls();
		calculateMinMaxPos();
		calculateMaxLayer();
		calculateShowedPos();
		if (gameMode == 3) {
			calculateTextTutorial();
			openDialog();
			setStones();
			if (tutorialMode == 0 && tutorialMessage == 0) {
				setInactiveStones();
				initTutorial();
			} else if (tutorialMode == 1) {
				if (tutorialMessage == 0) {
					setInactiveStones();
				}
				if (tutorialMessage == 1) {
					initPreviousTime();
				}
			}
			inactiveLowerLayers();
		} else {
			isMessage = false;
		}
		// A saved multiplier above 1 means a combo was running, so its flag is turned back on.
		if (comboMultiplier > 1) {
			isCombo = true;
		}
		initInfo();
		updateInfo();
		initHints();
		// A game saved after it was finished goes straight to the completion handling.
		if (isFinished) {
			gameCompletedAfterPause();
		}
		initDealing();
	}

	/**
	 * Starts a fresh board. initArrays wipes all tile state before initGame fills it, and in
	 * tutorial mode (gameMode 3) the score and tutorial position are reset to the first message.
	 */
	public void calculateNewGame() {
		screen = 0;
		initArrays();
		loadBestScore();
		calculateShiftLayer();
		calculateControls();
		calculateMinMaxPos();
		calculateMaxLayer();
		calculateShowedPos();
		initGame();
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
			isMessage = false;
		}
		initMarkedTiles();
		resetCombos();
		initInfo();
		updateInfo();
		initDealing();
	}

	public void calculateResult() {
		gameCompleted();
	}

	/**
	 * Picks the per-layer pixel offsets for the known stone sprite heights. Any other height uses
	 * height/15 for both offsets and no extra vertical gap; for example, a height of 60 gives 4, 4
	 * and 0. The chosen values are kept as the basic values, and tileWidth and tileHeight come
	 * from the sprite size minus those offsets.
	 */
	public void calculateShiftLayer() {
		switch (sprStones.getHeight()) {
			case 34:
				shiftLayerX = 2;
				shiftLayerY = 1;
				shiftLayerSpaceY = 3;
				break;
			case 46:
				shiftLayerX = 3;
				shiftLayerY = 2;
				shiftLayerSpaceY = 4;
				break;
			case 52:
				shiftLayerX = 3;
				shiftLayerY = 4;
				shiftLayerSpaceY = 4;
				break;
			case 68:
				shiftLayerX = 4;
				shiftLayerY = 3;
				shiftLayerSpaceY = 6;
				break;
			case 80:
				shiftLayerX = 5;
				shiftLayerY = 4;
				shiftLayerSpaceY = 7;
				break;
			case 90:
				shiftLayerX = 6;
				shiftLayerY = 5;
				shiftLayerSpaceY = 8;
				break;
			case 108:
				shiftLayerX = 7;
				shiftLayerY = 6;
				shiftLayerSpaceY = 9;
				break;
			default:
				shiftLayerX = sprStones.getHeight() / 15;
				shiftLayerY = shiftLayerX;
				shiftLayerSpaceY = 0;
				break;
		}
		basicShiftLayerX = shiftLayerX;
		basicShiftLayerY = shiftLayerY;
		basicShiftLayerSpaceY = shiftLayerSpaceY;
		// Outside the tutorial, with autofocus on, the offsets are scaled by the zoomed-to-normal
		// sprite ratio in thousandths. For example, widths of 60 and 40 give 1500, so a basic X
		// offset of 3 becomes 4.
		if (Settings.autofocusOn && gameMode != 3) {
			// scale the shifts by the zoomed sprite size (per mille)
			int pomX = sprStonesZoom.getWidth() * 1000 / sprStones.getWidth();
			int pomY = sprStonesZoom.getHeight() * 1000 / sprStones.getHeight();
			shiftLayerX = basicShiftLayerX * pomX / 1000;
			shiftLayerY = basicShiftLayerY * pomY / 1000;
			shiftLayerSpaceY = basicShiftLayerSpaceY * pomY / 1000;
			// Integer scaling can round an offset down to 0, so each offset is kept at 1 or more.
			if (shiftLayerX < 1) {
				shiftLayerX = 1;
			}
			if (shiftLayerY < 1) {
				shiftLayerY = 1;
			}
			tileWidth = sprStonesZoom.getWidth() - shiftLayerX;
			tileHeight = sprStonesZoom.getHeight() - shiftLayerY - shiftLayerSpaceY;
		} else {
			tileWidth = sprStones.getWidth() - shiftLayerX;
			tileHeight = sprStones.getHeight() - shiftLayerY - shiftLayerSpaceY;
		}
	}

	/**
	 * Repeats the scaling from calculateShiftLayer against the current zoomed sprite, starting
	 * from the stored basic offsets, so repeated calls never compound.
	 */
	public void updateShiftLayer() {
		int pomX = sprStonesZoom.getWidth() * 1000 / sprStones.getWidth();
		int pomY = sprStonesZoom.getHeight() * 1000 / sprStones.getHeight();
		shiftLayerX = basicShiftLayerX * pomX / 1000;
		shiftLayerY = basicShiftLayerY * pomY / 1000;
		shiftLayerSpaceY = basicShiftLayerSpaceY * pomY / 1000;
		if (shiftLayerX < 1) {
			shiftLayerX = 1;
		}
		if (shiftLayerY < 1) {
			shiftLayerY = 1;
		}
		tileWidth = sprStonesZoom.getWidth() - shiftLayerX;
		tileHeight = sprStonesZoom.getHeight() - shiftLayerY - shiftLayerSpaceY;
	}

	/**
	 * Lays out the dialog at 7/8 of the screen width, centred, just below the status bar. Its
	 * height is 6.5 font heights, but never less than twice the dialog sprite height; a font
	 * height of 20 gives 80 + 40 + 10 = 130. The text area is inset by WIDTH/32 on each side and
	 * by fontHeight/8 at the top and bottom.
	 */
	public void calculateTextTutorial() {
		int dialogWidth = MainCanvas.WIDTH - (MainCanvas.WIDTH >> 3);
		int dialogHeight = (fontMain.getHeight() << 2) + (fontMain.getHeight() << 1) + (fontMain.getHeight() >> 1);
		if (dialogHeight < sprDialog.getHeight() << 1) {
			dialogHeight = sprDialog.getHeight() << 1;
		}
		int dialogLeft = (MainCanvas.WIDTH >> 1) - (dialogWidth >> 1);
		int dialogTop = iStatusBarHeight + (fontMain.getHeight() >> 2);
		rectDialog = new Rectangle(dialogLeft, dialogTop, dialogWidth, dialogHeight);
		int iShiftX = MainCanvas.WIDTH >> 5;
		int iShiftY = fontMain.getHeight() >> 3;
		int left = rectDialog.x + iShiftX;
		int top = rectDialog.y + iShiftY;
		int width = rectDialog.width - (iShiftX << 1);
		int height = rectDialog.height - (iShiftY << 1);
		rectTextTutorial = new Rectangle(left, top, width, height);
		preparedTextTutorial = new PreparedText(fontMain);
		updateTextTutorial();
	}

	/**
	 * Chooses the text id from tutorialMode and tutorialMessage, wraps it to the text area's width
	 * and then resizes the dialog to fit. Mode 1's last message picks one of two texts at random.
	 */
	public void updateTextTutorial() {
		String text = " ";
		switch (tutorialMode) {
			case 0:
				switch (tutorialMessage) {
					case 0:
						text = Resources.resTexts[0].getHashedString(86);
						break;
					case 1:
						text = Resources.resTexts[0].getHashedString(87);
						break;
					case 2:
						text = Resources.resTexts[0].getHashedString(88);
						break;
					case 3:
						text = Resources.resTexts[0].getHashedString(90);
						break;
					default:
						text = Resources.resTexts[0].getHashedString(91);
						break;
				}
				break;
			case 1:
				switch (tutorialMessage) {
					case 0:
						text = Resources.resTexts[0].getHashedString(92);
						break;
					case 1:
						text = Resources.resTexts[0].getHashedString(94);
						break;
					default:
						if (RandomNum.getRandomUInt(2) == 0) {
							text = Resources.resTexts[0].getHashedString(95);
							break;
						}
						text = Resources.resTexts[0].getHashedString(96);
						break;
				}
				break;
			case 2:
				text = Resources.resTexts[0].getHashedString(97);
				break;
			case 3:
				switch (tutorialMessage) {
					case 0:
						text = Resources.resTexts[0].getHashedString(98);
						break;
					case 1:
						text = Resources.resTexts[0].getHashedString(100);
						break;
					default:
						text = Resources.resTexts[0].getHashedString(101);
						break;
				}
				break;
			case 4:
				switch (tutorialMessage) {
					case 0:
						text = Resources.resTexts[0].getHashedString(102);
						break;
					default:
						text = Resources.resTexts[0].getHashedString(103);
						break;
				}
				break;
			default:
				break;
		}
		preparedTextTutorial.prepareText(text, rectTextTutorial.width);
		updateTutorialDialog();
	}

	/**
	 * Sizes the dialog to the wrapped text plus one font height and centres it on a fixed line.
	 * dialogHalfHeight is 3.25 font heights, which is half of the 6.5-height layout in
	 * calculateTextTutorial, so the dialog grows or shrinks around that centre; with a font height
	 * of 20 the centre sits 65 pixels below dialogTop.
	 */
	public void updateTutorialDialog() {
		int dialogHalfHeight = (fontMain.getHeight() << 1) + fontMain.getHeight() + (fontMain.getHeight() >> 2);
		int dialogTop = iStatusBarHeight + (fontMain.getHeight() >> 2);
		rectDialog.height = preparedTextTutorial.getTextHeight() + fontMain.getHeight();
		if (rectDialog.height < sprDialog.getHeight() << 1) {
			rectDialog.height = sprDialog.getHeight() << 1;
		}
		if (tutorialMode == 4 && tutorialMessage == 1) {
			// final tutorial message is centred on the screen
			rectDialog.y = (MainCanvas.HEIGHT >> 1) - (rectDialog.height >> 1);
			rectDialog.width = MainCanvas.WIDTH - (MainCanvas.WIDTH >> 3);
			rectDialog.x = (MainCanvas.WIDTH >> 1) - (rectDialog.width >> 1);
		} else {
			rectDialog.y = dialogTop + dialogHalfHeight - (rectDialog.height >> 1);
		}
		rectTextTutorial.y = rectDialog.y + (fontMain.getHeight() >> 2);
		rectTextTutorial.height = rectDialog.height - (fontMain.getHeight() >> 1);
	}

	/**
	 * Sets the per-message countdown that calculateTutorial decrements once per call.
	 */
	public void initTutorial() {
		tutorialCounter = 240;
	}

	/**
	 * Advances the tutorial by itself once the countdown reaches 0; messages that do not re-arm
	 * the countdown then advance on each later call.
	 */
	public void calculateTutorial() {
		if (tutorialCounter > 0) {
			tutorialCounter--;
		} else {
			nextTutorial();
		}
	}

	/**
	 * Steps the tutorial state machine. Mode 0 has messages 0 to 4, modes 1 and 3 have 0 to 2,
	 * mode 2 has a single message and mode 4 ends the tutorial. Most steps reload the stones and
	 * the text, so the dialog always matches the new state.
	 */
	public void nextTutorial() {
		playSoundClick();
		switch (tutorialMode) {
			case 0:
				switch (tutorialMessage) {
					case 0:
						tutorialCounter = 0;
						setStones();
						tutorialMessage++;
						initTutorial();
						updateTextTutorial();
						break;
					case 1:
					case 2:
						tutorialMessage++;
						initTutorial();
						updateTextTutorial();
						break;
					case 3:
						tutorialMessage++;
						updateTextTutorial();
						break;
					case 4:
						tutorialMessage = 0;
						tutorialMode = 1;
						setInactiveStones();
						initTutorial();
						updateTextTutorial();
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (tutorialMessage) {
					case 0:
						tutorialMessage++;
						initTutorial();
						setStones();
						resetCombos();
						initPreviousTime();
						updateTextTutorial();
						break;
					case 1:
						tutorialMessage++;
						// The countdown is re-armed here only when removedCursor is exactly 12.
						if (removedCursor == 12) {
							initTutorial();
						}
						updateTextTutorial();
						break;
					case 2:
						resetCombos();
						tutorialMessage = 0;
						tutorialMode = 2;
						setStones();
						initTutorial();
						updateTextTutorial();
						break;
					default:
						break;
				}
				break;
			case 2:
				tutorialMessage = 0;
				tutorialMode = 3;
				setStones();
				updateTextTutorial();
				break;
			case 3:
				switch (tutorialMessage) {
					case 0:
						tutorialMessage++;
						updateTextTutorial();
						break;
					case 1:
						tutorialMessage++;
						updateTextTutorial();
						break;
					case 2:
						tutorialMessage = 0;
						tutorialMode = 4;
						setStones();
						updateTextTutorial();
						break;
					default:
						break;
				}
				break;
			case 4:
				switch (tutorialMessage) {
					case 0:
						tutorialMessage++;
						initFinish();
						updateTextTutorial();
						initParticlesTutorial();
						break;
					case 1:
						// Clicking during the final message cuts the finish countdown short so the
						// tutorial ends on the next tick.
						if (finishCounter > 1) {
							finishCounter = 1;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Counts down the finish delay, then leaves the tutorial.
	 */
	public void calculateFinishTutorial() {
		if (finishCounter > 0) {
			finishCounter--;
		} else {
			stopFinishTutorial();
		}
	}

	/**
	 * Deletes the saved game before switching to the menu, so the finished tutorial is not
	 * resumed.
	 */
	public void stopFinishTutorial() {
		deleteSavedGame();
		mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 1, 0, 0));
		mainCanvas.repaint();
	}

	public void initAutohinting() {
		// milliseconds until a hint is shown automatically
		autohintingTime = 15000;
	}

	/**
	 * Subtracts the time elapsed since previousTime from the remaining budget. Once it reaches 0
	 * or less, each call searches for a pair and shows a hint only if one exists.
	 */
	public void calculateAutohinting() {
		if (autohintingTime > 0) {
			autohintingTime = (int) (autohintingTime - (System.currentTimeMillis() - previousTime));
		} else if (findHints()) {
			playSoundHint();
			isHint = true;
		}
	}

	/**
	 * Scans tile pairs from the highest index down and stops at the first pair where both tiles
	 * are active and present. Types 0 to 4 match only when their tiles values are equal, while two
	 * type 5 or two type 6 tiles match whatever their values. A tile that is currently marked is
	 * not written to hints, and any marked slot holding a tile outside the found pair is cleared.
	 * It returns false when no pair exists, and hints is then left as it was.
	 */
	public boolean findHints() {
		boolean found = true;
		for (int i = tilesCount - 1; i >= 0; i--) {
			if (active[i] != -128 && showed[i] != -128) {
				for (int j = tilesCount - 1; j >= 0; j--) {
					if (active[j] != -128 && showed[j] != -128 && i != j && (getTilesType(i) == 0
					        && getTilesType(j) == 0 && tiles[i] == tiles[j]
					        || getTilesType(i) == 1 && getTilesType(j) == 1 && tiles[i] == tiles[j]
					        || getTilesType(i) == 2 && getTilesType(j) == 2 && tiles[i] == tiles[j]
					        || getTilesType(i) == 3 && getTilesType(j) == 3 && tiles[i] == tiles[j]
					        || getTilesType(i) == 4 && getTilesType(j) == 4 && tiles[i] == tiles[j]
					        || getTilesType(i) == 6 && getTilesType(j) == 6
					        || getTilesType(i) == 5 && getTilesType(j) == 5)) {
						if (i != markedTiles[0] && i != markedTiles[1]) {
							hints[0] = i;
						}
						if (j != markedTiles[0] && j != markedTiles[1]) {
							hints[1] = j;
						}
						for (int k = 0; k < 2; k++) {
							if (i != markedTiles[k] && j != markedTiles[k] && markedTiles[k] != -128) {
								markedTiles[k] = -128;
							}
						}
						return found;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Queues every shown tile in index order in pomShowed, and showedCursor ends as the queue
	 * length. Each queued tile starts at the horizontal centre, shifted left, and at y = HEIGHT,
	 * just off the bottom edge. With a sprite 40 wide, an X offset of 3 and a 240-wide screen, the
	 * shift is ((40 - 3) >> 1) >> 1 = 9, so x is 111. Tiles that are not shown start at their
	 * final positions.
	 */
	public void initDealing() {
		setInactiveStones();
		int stonesHalfWidth = (sprStones.getWidth() - shiftLayerX) >> 1;
		int initPosX = (MainCanvas.WIDTH >> 1) - (stonesHalfWidth >> 1);
		int initPosY = MainCanvas.HEIGHT;
		pomPosX = new int[tilesCount];
		pomPosY = new int[tilesCount];
		pomShowed = new int[tilesCount];
		int i;
		for (i = 0; i < tilesCount; i++) {
			pomPosX[i] = -128;
			pomPosY[i] = -128;
			pomShowed[i] = -128;
		}
		showedCursor = 0;
		for (i = 0; i < tilesCount; i++) {
			if (showed[i] != -128) {
				// shown tiles start below the screen and are dealt in order
				pomPosX[i] = initPosX;
				pomPosY[i] = initPosY;
				pomShowed[showedCursor] = i;
				showedCursor++;
			} else {
				pomPosX[i] = showedPosX[i];
				pomPosY[i] = showedPosY[i];
			}
		}
		// Rewinding the cursor and counter before raising isDealing makes the animation start from
		// the first queued tile.
		dealingCursor = 0;
		dealingCounter = 0;
		isDealing = true;
	}

}
