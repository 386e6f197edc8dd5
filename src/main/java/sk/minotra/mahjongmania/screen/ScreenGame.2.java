/*
 * Draws a tile-matching board and its overlays (dialog frame, messages, flying scores, result
 * summary) and turns the right soft key and pointer taps into game actions. All per-tile arrays
 * are indexed by tile id, and tilesOrder lists the ids in the order they are painted; -128 is used
 * throughout as the "none/empty" marker. Input handlers branch first on screen (0 board, 1
 * result), then on pause, dealing, tutorial and message state. Only after those checks do they
 * mark tiles, undo, shuffle, restart or leave for the menu.
 */
package sk.minotra.mahjongmania.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.mahjongmania.GeneralDefs;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.Settings;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.text.PreparedText;
import sk.minotra.mahjongmania.util.Rectangle;

public class ScreenGame implements IScreen {

	MainCanvas mainCanvas;

	Sprite sprStones;
	Sprite sprStonesZoom;
	Sprite sprTiles;
	Sprite sprTilesZoom;
	Sprite sprCups;
	Sprite sprStonesSelector;
	Sprite sprStonesSelectorZoom;
	Sprite sprDialog;

	private Rectangle rectTextInfo;

	/**
	 * Static, so the prepared texts are shared by every instance of this screen rather than held
	 * per game.
	 */
	private static PreparedText preparedTextInfo;
	private static PreparedText preparedTextTutorial;

	private Rectangle rectTextTutorial;
	private Rectangle rectDialog;

	/**** RESULT ****/
	String strTotalScore, strRecord, strUsedUndo, strMatches, strTime;
	String strNewRecord;
	GFont fontMain;
	boolean bNewRecord;
	private Rectangle rectResultCup;
	private Rectangle rectResultTotalScore;
	private Rectangle rectResultMatches;
	private Rectangle rectResultUsedUndo;
	private Rectangle rectResultTime;
	private Rectangle rectResultRecord;
	private int bestScore;
	private int showedMatches;
	private int showedUsedUndo;
	private int showedTime;
	private int showedTotalScore;
	private int showedCup;
	private int resultStep;

	/**
	 * Drives the hint blink: a hinted tile is drawn only while updateCounter % 20 is below 10, so
	 * it shows for 10 of every 20 updates.
	 */
	private int updateCounter;

	/**
	 * While disapStep is above 0, the two ids in disapTiles are painted as stone frame 1 with no
	 * face, whatever their hint or position state.
	 */
	int disapStep;
	int[] disapTiles;

	/*******************************************************
	 * STATE BOOLEANS
	 *******************************************************/
	boolean isMessage;
	boolean isOutOfMoves;
	boolean isPause;
	boolean isCounting;
	boolean isUpdating;
	boolean isRemoving;

	/**
	 * Incremented once for every shuffle requested from the out-of-moves state.
	 */
	private int reshuffleCounter = 0;

	/*******************************************************
	 * CONTROLS
	 * 0 - restart, 1 - undo / shuffle, 2 - pause
	 *******************************************************/
	private Rectangle[] rectControls;

	/**
	 * Array, ktory povie, ktore kamene a v akom poradi sa maju vykreslovat...
	 * tie so struktury tiles
	 */
	private int[] tilesOrder;
	/**
	 * Pocet odstranenych (zobrazenych) kamenov v poncelke
	 */
	private int removedCursor;
	/**
	 * Two tile ids that blink as a hint; compared by id, so -128 matches no real tile.
	 */
	private int[] hints;

	/**
	 * Up to two selected tile ids, -128 meaning an empty slot; tutorial taps are ignored while
	 * both slots are filled.
	 */
	private int[] markedTiles;
	/**
	 * pomPos holds where a tile is currently drawn and showedPos where it finally rests.
	 * paintTiles draws a tile only when the two match, and paintDealingTiles draws it only while
	 * they differ.
	 */
	private int[] pomPosX;
	private int[] pomPosY;
	private int[] showedPosX;
	private int[] showedPosY;
	/**
	 * tiles holds the face frame, stones the stone frame and showed the visibility flag (-128
	 * hides the tile). No face is drawn when the stone frame is 0 or the face is -128.
	 */
	private byte[] tiles;
	private byte[] stones;
	private byte[] showed;
	private int tilesCount;
	private int frameSelector;
	/**
	 * A tap while the game is finished cuts this down to 1, so a longer countdown is skipped.
	 */
	private int finishCounter;
	boolean isDealing;

	private int gameMode;
	private int level;

	// 0-game, 1-result
	private int screen;

	boolean isLoading;
	boolean isFinished;
	boolean isNoSolution;

	/**
	 * Ordinary board taps outside the tutorial are accepted only while this is 0.
	 */
	private int loadingCounter;

	/**
	 * Line stuff
	 */
	private int lineX;
	private int lineY1;
	private int lineY2;

	/**
	 * FlyingScore
	 */
	int[] flyingScoreX;
	/**
	 * Parallel arrays, one slot per flying score; a slot is painted only while its step is above
	 * 0.
	 */
	int[] flyingScoreY;
	int[] flyingScoreStep;
	int[] flyingScoreValue;

	public int tutorialMessage;
	public int tutorialMode;

	/**
	 * Iterates tilesOrder front to back, so later ids overpaint earlier ones and the array order
	 * sets the stacking. The zoom sprites are used when autofocus is on outside gameMode 3, the
	 * tutorial.
	 */
	public void paintTiles(Graphics g) {
		for (int i = 0; i < tilesCount; i++) {
			if (tilesOrder[i] != -128) {
				int x = pomPosX[tilesOrder[i]];
				int y = pomPosY[tilesOrder[i]];

				// disapearing animation
				boolean bDisap = false;
				// Only the two disapTiles entries are checked, so at most two tiles animate away
				// at once.
				if (disapStep > 0) {
					// is the tile which is currently disapearing
					for (int j = 0; j < 2; j++) {
						if (disapTiles[j] == tilesOrder[i]) {
							bDisap = true;
						}
					}
				}

				// draws tiles
				if (Settings.autofocusOn && gameMode != 3) { // Autofocus
																// je
																// ZAPNUTY

					if (bDisap) {
						sprStonesZoom.setFrame(1);
						sprStonesZoom.setPosition(x, y);
						sprStonesZoom.paint(g);
					} else {

						// Drawn when visible, at rest, and either dealing, not a hint, or a hint
						// in its lit half-cycle. For example, updateCounter 23 gives 3 and the
						// hint is drawn, while 35 gives 15 and it is skipped.
						if (showed[tilesOrder[i]] != -128
								&& (isDealing
										|| !(tilesOrder[i] == hints[0] || tilesOrder[i] == hints[1]) || ((tilesOrder[i] == hints[0] || tilesOrder[i] == hints[1]) && (updateCounter % 20) < 10))
								&& (x == showedPosX[tilesOrder[i]]) && (y == showedPosY[tilesOrder[i]])) {

							sprStonesZoom.setFrame(stones[tilesOrder[i]]);
							sprStonesZoom.setPosition(x, y);
							sprStonesZoom.paint(g);
							if ((stones[tilesOrder[i]] != 0) && (tiles[tilesOrder[i]] != -128)) {
								sprTilesZoom.setFrame(tiles[tilesOrder[i]]);
								sprTilesZoom.setPosition(x, y);
								sprTilesZoom.paint(g);
							}
							// The selector is drawn only after dealing, on the tiles held in
							// markedTiles.
							if (!isDealing
									&& (((markedTiles[0] != -128) && (tilesOrder[i] == markedTiles[0])) || ((markedTiles[1] != -128) && (tilesOrder[i] == markedTiles[1])))) {
								sprStonesSelectorZoom.setFrame(frameSelector);
								sprStonesSelectorZoom.setPosition(x, y);
								sprStonesSelectorZoom.paint(g);
							}
						}
					}
				} else { // Autofocus je VYPNUTY

					// Same rules as the autofocus branch, with the normal-size sprites.
					if (bDisap) {
						sprStones.setFrame(1);
						sprStones.setPosition(x, y);
						sprStones.paint(g);
					} else {

						if (showed[tilesOrder[i]] != -128
								&& (isDealing
										|| !(tilesOrder[i] == hints[0] || tilesOrder[i] == hints[1]) || ((tilesOrder[i] == hints[0] || tilesOrder[i] == hints[1]) && (updateCounter % 20) < 10))
								&& (x == showedPosX[tilesOrder[i]]) && (y == showedPosY[tilesOrder[i]])) {

							sprStones.setFrame(stones[tilesOrder[i]]);
							sprStones.setPosition(x, y);
							sprStones.paint(g);
							if ((stones[tilesOrder[i]] != 0)
									&& (tiles[tilesOrder[i]] != -128)) {
								sprTiles.setFrame(tiles[tilesOrder[i]]);
								sprTiles.setPosition(x, y);
								sprTiles.paint(g);
							}
							if (!isDealing
									&& (((markedTiles[0] != -128) && (tilesOrder[i] == markedTiles[0])) || (((markedTiles[1] != -128) && (tilesOrder[i] == markedTiles[1]))))) {
								sprStonesSelector.setFrame(frameSelector);
								sprStonesSelector.setPosition(x, y);
								sprStonesSelector.paint(g);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Covers the tiles paintTiles skips during dealing: those whose drawn position has not yet
	 * reached its resting position. No hint, disappear or selector handling applies to these tiles
	 * in flight.
	 */
	public void paintDealingTiles(Graphics g) {
		if (!isDealing) { // Nekresli nic, ked neprebieha Dealing
			return;
		}

		for (int i = 0; i < tilesCount; i++) {
			if (tilesOrder[i] != -128) {
				if (showed[tilesOrder[i]] != -128) {
					int x = pomPosX[tilesOrder[i]];
					int y = pomPosY[tilesOrder[i]];

					if (!(x == showedPosX[tilesOrder[i]]) || !(y == showedPosY[tilesOrder[i]])) {
						if (Settings.autofocusOn && gameMode != 3) { // Autofocus

							sprStonesZoom.setFrame(stones[tilesOrder[i]]);
							sprStonesZoom.setPosition(x, y);
							sprStonesZoom.paint(g);
							if ((stones[tilesOrder[i]] != 0) && (tiles[tilesOrder[i]] != -128)) {
								sprTilesZoom.setFrame(tiles[tilesOrder[i]]);
								sprTilesZoom.setPosition(x, y);
								sprTilesZoom.paint(g);
							}
						} else { // bez Autofoucsu
							sprStones.setFrame(stones[tilesOrder[i]]);
							sprStones.setPosition(x, y);
							sprStones.paint(g);
							if ((stones[tilesOrder[i]] != 0) && (tiles[tilesOrder[i]] != -128)) {
								sprTiles.setFrame(tiles[tilesOrder[i]]);
								sprTiles.setPosition(x, y);
								sprTiles.paint(g);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Metoda na vykreslovanie dialogovych okien
	 * 
	 * @param g
	 */
	public void paintMessage(Graphics g) {
		// The dialog frame is painted first so the text lands on top of it.
		if (isMessage) {

			paintDialog(g);

			if (gameMode == 3) {
				/**** Tutorial Messages ****/
				if (preparedTextTutorial != null) {
					// Centres the text vertically: a 100-pixel rectangle with 60 pixels of text
					// gives an offset of -20.
					preparedTextTutorial.setTextOffsetY(-((rectTextTutorial.height - preparedTextTutorial.getTextHeight()) >> 1));
					preparedTextTutorial.drawText(g, rectTextTutorial, 80);
				}
			} else {
				/**** Info Messages ****/
				if (preparedTextInfo != null) {
					preparedTextInfo.drawText(g, rectTextInfo, 80);
				}
			}
		}
	}

	public void paintFlyingScore(Graphics g) {
		// Walks every slot, skipping idle ones; a new Integer and String are built per active slot
		// on each paint.
		for (int j = 0; j < flyingScoreStep.length; j++) {
			if (flyingScoreStep[j] > 0) {
				fontMain.drawString(g, new Integer(flyingScoreValue[j]).toString().toCharArray(),
						flyingScoreX[j], flyingScoreY[j],
						80);
			}
		}
	}

	/**
	 * Tiles the dialog rectangle with a 3x3 sprite set: frames 0-2 for the top row, 3-5 for the
	 * middle, 6-8 for the bottom, left to right. For a width of 100 with 16-pixel pieces, countX =
	 * (100-32)/16+1 = 5 middle columns. The overshoot past the edge is covered because the right
	 * and bottom pieces are drawn afterwards from getRight/getBottom.
	 */
	public void paintDialog(Graphics g) {
		int countX;
		int countY;
		int iX;
		int iY;
		countX = (rectDialog.width - (sprDialog.getWidth() << 1)) / sprDialog.getWidth() + 1;
		countY = (rectDialog.height - (sprDialog.getHeight() << 1)) / sprDialog.getHeight() + 1;

		iX = rectDialog.x;
		iY = rectDialog.y;
		sprDialog.setFrame(0);
		sprDialog.setPosition(iX, iY);
		sprDialog.paint(g);

		for (int i = 0; i < countY; i++) {
			iY += sprDialog.getHeight();
			sprDialog.setFrame(3);
			sprDialog.setPosition(iX, iY);
			sprDialog.paint(g);
		}

		iY = rectDialog.getBottom() - sprDialog.getHeight();
		sprDialog.setFrame(6);
		sprDialog.setPosition(iX, iY);
		sprDialog.paint(g);

		for (int i = 0; i < countX; i++) {
			iX += sprDialog.getWidth();
			iY = rectDialog.y;
			sprDialog.setFrame(1);
			sprDialog.setPosition(iX, iY);
			sprDialog.paint(g);

			for (int j = 0; j < countY; j++) {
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

		for (int i = 0; i < countY; i++) {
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
	 * Reveals lines in stages by resultStep: matches from step 1, undo count from step 3 (never in
	 * gameMode 2), time from step 5. Score, cup and record are always shown.
	 */
	public void paintResultTexts(Graphics g) {
		// total score
		fontMain.drawString(g, strTotalScore.toCharArray(), rectResultTotalScore.getCenterX(),
				rectResultTotalScore.getCenterY() - fontMain.getHeight(),
				80);
		fontMain.drawString(g, new Integer(showedTotalScore).toString().toCharArray(), rectResultTotalScore.getCenterX(), rectResultTotalScore.getCenterY(), 80);

		// cup
		sprCups.setFrame(GeneralDefs.CUPS[showedCup]);
		sprCups.setPosition(rectResultCup.getCenterX() - (sprCups.getWidth() >> 1), rectResultCup.getCenterY() - (sprCups.getHeight() >> 1));
		sprCups.paint(g);

		// record
		if (bNewRecord) {
			fontMain.drawString(g, strNewRecord.toCharArray(), rectResultRecord.getCenterX(), rectResultRecord.y, 80);
		} else {
			fontMain.drawString(g, (strRecord + " " + bestScore).toCharArray(), rectResultRecord.getCenterX(), rectResultRecord.y,
					80);
		}

		// others
		if (resultStep >= 1) {
			fontMain.drawString(g, (strMatches + " " + showedMatches).toCharArray(), rectResultMatches.getCenterX(), rectResultMatches.y,
					80);
		}
		if (((gameMode != 2) && (resultStep >= 3))) {
			fontMain.drawString(g, (strUsedUndo + " " + showedUsedUndo).toCharArray(), rectResultUsedUndo.getCenterX(), rectResultUsedUndo.y,
					80);
		}
		if (resultStep >= 5) {
			// showedTime is in milliseconds. For 3725000 ms: 3725 s gives 1 hour, leaving 125 s,
			// which gives 2 minutes and 5 seconds, shown as "1:02:05". Under an hour the hours
			// part is dropped, for example "02:05".
			int timeInSec = showedTime / 1000;

			int hrs = timeInSec / 3600;
			timeInSec -= hrs * 3600;
			int min = timeInSec / 60;
			timeInSec -= min * 60;
			int sec = timeInSec;

			String sHrs = hrs + "";
			String sMin = ((min < 10) ? "0" : "") + min;
			String sSec = ((sec < 10) ? "0" : "") + sec;

			String sTime = (((hrs > 0) ? (sHrs + ":") : "") + sMin + ":" + sSec);

			fontMain.drawString(g, (strTime + " " + sTime).toCharArray(), rectResultTime.getCenterX(), rectResultTime.y, 80);
		}

	}

	public void paintLines(Graphics g) {
		g.setColor(0x00E46F2B);
		// Both lines run from lineX to the mirrored point WIDTH - lineX, so they sit centred
		// horizontally.
		g.drawLine(lineX, lineY1, MainCanvas.WIDTH - lineX, lineY1);
		g.drawLine(lineX, lineY2, MainCanvas.WIDTH - lineX, lineY2);
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
		// -7 = right soft key
		if (keyCode == -7) {
			// The key is ignored entirely while loading, counting or updating, so it cannot
			// interrupt those phases.
			if (!isLoading && !isCounting && !isUpdating) {
				switch (screen) {
				case 0:
					if (!isFinished) {
						this.playSoundNo();
						// Outside the tutorial, when no move or solution remains, the key leaves
						// for menu 7 instead of pausing.
						if ((gameMode != 3) && (isOutOfMoves || isNoSolution)) {
							// change lastActiveScreen in mainCanvas to definetly go trough menu
							mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 7, this.gameMode, this.level));
							mainCanvas.repaint();
						} else {
							pause();
						}
					}
					break;
				case 1:
					if (!isCounting && !isUpdating) {
						next();
					}
					break;
				}
			}
		}
	}

	/**
	 * Checks run in order: busy flags, screen, the pause control, then pause, dealing, tutorial
	 * and normal play. The first matching branch handles the tap.
	 */
	public void pointerPressed(int x, int y) {
		if (!isLoading && !isCounting && !isUpdating) {
			switch (screen) {
			case 0:
				if (rectControls[2].contains(x, y)) {
					if (!isFinished) {
						this.playSoundNo();
						if ((gameMode != 3) && (isOutOfMoves || isNoSolution)) {
							// change lastActiveScreen in mainCanvas to definetly go trough menu
							mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 7, this.gameMode, this.level));
							mainCanvas.repaint();
						} else {
							pause();
						}
					}
				} else {
					if (isPause) {
						// do nothing
					} else if (isDealing) {
						// While dealing, any tap outside the pause control stops the deal instead
						// of selecting a tile.
						stopDealing();
					} else if (gameMode == 3) {

						switch (tutorialMode) {
						// /////////////////////
						case 0: // TILES
						{
							switch (tutorialMessage) {
							case 3:
							case 4:
								// Returning while a pair is still marked keeps a third tap from
								// marking another tile before the pair is resolved.
								if ((markedTiles[0] != -128) && (markedTiles[1] != -128)) {
									return;
								}
								markTile(x, y);
								break;
							default:
								nextTutorial();
								break;
							}

							break;
						}
						// /////////////////////
						case 1: // MOVING
						{
							switch (tutorialMessage) {
							case 2:
								// Taps keep marking tiles until removedCursor reaches 12, then the
								// next tap advances the tutorial.
								if (removedCursor < 12) {
									if ((markedTiles[0] != -128) && (markedTiles[1] != -128)) {
										return;
									}
									markTile(x, y);
								} else {
									nextTutorial();
								}
								break;
							case 1:
								if ((markedTiles[0] != -128) && (markedTiles[1] != -128)) {
									return;
								}
								markTile(x, y);
								break;
							case 0:
								nextTutorial();
								break;
							}

							break;
						}
						// /////////////////////
						case 2: // SPECIALS
						{
							if ((markedTiles[0] != -128) && (markedTiles[1] != -128)) {
								return;
							}
							markTile(x, y);
							break;
						}
						// /////////////////////
						case 3: // AUTOFOCUS
						{
							switch (tutorialMessage) {
							case 1:
								// At this step only a tap on control 1 advances, and it performs
								// an undo first.
								if (rectControls[1].contains(x, y)) {
									undo();
									nextTutorial();
								}
								break;
							default:
								if ((markedTiles[0] != -128) && (markedTiles[1] != -128)) {
									return;
								}
								markTile(x, y);
								break;
							}
							break;
						}
						// /////////////////////
						case 4: // USINGS
						{
							switch (tutorialMessage) {
							case 1:
								// If the game is finished a tap only shortens the finish
								// countdown; otherwise it advances the tutorial.
								if (isFinished) {
									if (finishCounter > 1) {
										finishCounter = 1;
									}
								} else {
									nextTutorial();
								}
								break;
							case 0:
								if ((markedTiles[0] != -128) && (markedTiles[1] != -128)) {
									return;
								}
								markTile(x, y);
								break;
							}

							break;
						}

						}
					} else { // not the tutorial
						// While a message is shown, other than out-of-moves, a tap dismisses it or
						// shortens the finish countdown instead of reaching the board.
						if (this.isMessage && !this.isOutOfMoves) {
							if (isFinished) {
								if (finishCounter > 1) {
									finishCounter = 1;
								}
							} else {
								closeDialog();
							}
						} else if (!isFinished && loadingCounter == 0) {
							if (!isOutOfMoves) {
								if (!isCounting && !isRemoving && !isPause) {
									// markTile runs for every accepted tap, including one on the
									// undo control. Undo then runs only outside gameMode 2 and
									// while removedCursor is below tilesCount.
									markTile(x, y);
									if (rectControls[1].contains(x, y)) {
										if (gameMode != 2) {
											if (removedCursor < tilesCount) {
												undo();
											}
										}
									}
								}
							} else {
								// With no moves left, control 0 restarts. Control 1 shuffles and
								// counts the reshuffle, but only when a solution exists and the
								// mode is not 2.
								if (rectControls[0].contains(x, y)) {
									restart();
								}
								if ((!isNoSolution) && (rectControls[1].contains(x, y))) {
									if (gameMode != 2) {
										reshuffleCounter++;
										shuffle();
									}
								}
							}
						}
					}

				}
				break;
			case 1:
				// At resultStep 8 only a tap on control 0 advances; at other steps any tap calls
				// next() unless counting or updating.
				if ((resultStep == 8) && !rectControls[0].contains(x, y)) {
					return;
				}
				if (!isCounting && !isUpdating) {
					next();
				}
				break;
			}
		}
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	/**
	 * Sets isPause, which blocks board taps, saves the game, and makes menu 8 the last active
	 * screen so that leaving returns through the menu.
	 */
	public void pause() {
		isPause = true;
		saveGame();
		// change lastActiveScreen in mainCanvas to definetly go trough menu
		mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 8, gameMode, level));
		mainCanvas.repaint();
	}

	public void afterHide() {
		// Stops any playing sound when this screen is hidden.
		MainCanvas.soundManager.Stop();
	}

}
