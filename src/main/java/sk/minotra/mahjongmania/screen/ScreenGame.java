/*
 * Runs the mahjong game screen and the result screen that follows it. update advances one frame of
 * state: dealing, tutorial steps, timer, autofocus, completion check, the finish sequence, or
 * counting up the result screen. It then asks the canvas to repaint, and paint draws layers back
 * to front for whichever screen is active. The screen field selects the branch in update, paint
 * and paintControls. Tile geometry lives in the parallel per-tile arrays posX, posY and layers,
 * and prepareTiles turns them into tilesOrder, the order in which tiles are drawn.
 */
package sk.minotra.mahjongmania.screen;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.mahjongmania.Demo;
import sk.minotra.mahjongmania.GeneralDefs;
import sk.minotra.mahjongmania.LevelTutorial;
import sk.minotra.mahjongmania.LevelsReader;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.RMSObjects;
import sk.minotra.mahjongmania.Resources;
import sk.minotra.mahjongmania.Settings;
import sk.minotra.mahjongmania.Sounds;
import sk.minotra.mahjongmania.fx.SoundManager;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.saves.SavedItem;
import sk.minotra.mahjongmania.saves.SavedTutorialItem;
import sk.minotra.mahjongmania.text.PreparedText;
import sk.minotra.mahjongmania.util.Particles;
import sk.minotra.mahjongmania.util.RandomNum;
import sk.minotra.mahjongmania.util.Rectangle;

public class ScreenGame implements IScreen {
	
	/**
	 * Game mode ids compared with gameMode.
	 */
	static final byte ID_MODE_EASY = 0;
	static final byte ID_MODE_MEDIUM = 1;
	static final byte ID_MODE_HARD = 2;
	static final byte ID_MODE_TUTORIAL = 3;
	static final byte TOTAL_ID_GAME_MODE = 4;
				
	final byte TUTORIAL_LAYER1 = 0;
	final byte TUTORIAL_LAYER2 = 1;
	final byte TUTORIAL_LAYER3 = 2;
	final byte TUTORIAL_LAYER4 = 3;
	final byte TUTORIAL_LAYER5 = 4;
	
	private static PreparedText preparedTextTutorial;
	private static PreparedText preparedTextInfo;
	
	public int tutorialMode;
	public int tutorialMessage;
	public int tutorialCounter;
	/**
	 * Values of the screen field; an int field starts at 0, so a new instance begins on
	 * SCREEN_GAME.
	 */
	final byte SCREEN_GAME		= 0;
	final byte SCREEN_RESULT	= 1;
	// marks an empty slot in tilesOrder
	final byte NULL = -128;

	private int screen;

	private byte[] stones;
	private byte[] tiles;
	Sprite sprStones,sprStonesSelector,sprStonesZoom,sprStonesSelectorZoom,sprTiles,sprTilesZoom;
	Sprite sprButton,sprIcons,sprFirework,sprCups,sprDialog;
	private Rectangle rectGameArea;
		
	private int minPosY;
	private int maxPosY;
	private int maxLayer;

	/**
	 * Parallel arrays indexed by tile number 0..tilesCount-1, giving each tile's grid column, grid
	 * row and layer; prepareTiles reads all three.
	 */
	private byte[] posX;
	private byte[] posY;
	private byte[] layers;
	private byte[] showed;
	private byte[] active;

	private Rectangle rectTilesArea;
	private Rectangle[] rectControls = new Rectangle[3];
	private Rectangle rectDialog;
	private Rectangle rectResultMatches,rectResultUsedUndo,rectResultRecord,rectResultTime,rectResultCup,rectResultTotalScore;
	private Rectangle rectTextInfo,rectTextTutorial;
	private Rectangle rectTilesNew;

	private int basicShiftLayerX;
	private int basicShiftLayerY;
	private int basicShiftLayerSpaceY;
	private int minPosX;
	private int maxPosX;
	private int tilesCount;
	private int shiftLayerX;
	private int shiftLayerY;
	
	private int shiftLayerSpaceY;
	
	/**
	 * Tile indices in drawing order as built by prepareTiles; trailing slots that no tile filled
	 * hold NULL.
	 */
	private int[] tilesOrder;
	private int[] removed;
	private int[] markedTiles;
	private byte[] markedTilesType;
	private int removedCursor;
	private int showedCursor;
	private int frameSelector;

	private int[] hints;	
	
	private int[] dealingQueue;
	private int[] drawPosX;
	private int[] drawPosY;

	private long previousTime;
	private int[] showedPosX;
	private int[] showedPosY;

	private int lineX;
	private int lineY1;
	private int lineY2;
	
	//point system
	private int comboTime,combos,comboMultiplier;
	private int maxCombo;
	
	private int minPos;
	private int particlesSpeed;
	private int autohintingTime;
	
	//level data
	private int gameMode;
	private int level;
	
	//messages
	String strTime;
	String strCombo;
	
	boolean isPause;
	boolean isRemoving;
	boolean isFinished;
	boolean isHint;
	boolean isDealing;
	boolean isLoading;
	boolean isOutOfMoves;
	boolean isCounting;
	boolean isCombo;
	boolean isUpdating;
	boolean isMessage;
	boolean isNoSolution;//if this layout don't have solution
	private int iStatusBarHeight;
	private int dealingCursor;
	private int dealingCounter;
	private int dealingSpeed;
	private int finishCounter;
	private int nextResultStepCounter;
	private int updateCounter = 0;
	private int loadingCounter = 0;
	private int reshuffleCounter = 0;
	
	boolean isTotalCounting;
	//result data
	private int usedUndo = 0;
	private int maxUndo = 0;
	private int maxTime = 0;
	private int playedTime = 0;
	private int timeBronze = 0;
	private int timeSilver = 0;
	private int timeGold = 0;
	private int medal = 0;
	private int bestMedal = 0;
	private int matches = 0;
	private int points = 0;
	private int score = 0;
	private int bestScore = 0;
	
	private int showedMatches = 0;
	private int showedUsedUndo = 0;
	private int showedTime = 0;
	private int showedTotalScore = 0;
	private int showedCup = 0;
	
	//result texts
	String strMatches;
	String strUsedUndo;
	String strRecord;
	String strNewRecord;
	String strTotalScore;
	
	boolean bShadowTiles = true;

	//result Steps
	final byte RESULT_INIT = 0;
	final byte RESULT_MATCHES = 1;
	final byte RESULT_TOTAL_SCORE_1 = 2;
	final byte RESULT_USED_UNDO = 3;
	final byte RESULT_TOTAL_SCORE_2 = 4;	
	final byte RESULT_TIME = 5;
	final byte RESULT_CUP = 6;
	final byte RESULT_NEW_RECORD = 7;
	final byte RESULT_END = 8;
	/**
	 * update calls calculateNextResultStep every frame until this reaches RESULT_END, and
	 * paintControls only draws the slot 0 icon on the result screen at RESULT_END.
	 */
	private int resultStep = RESULT_INIT;
	private int resultCupCounter = 0;
	boolean bNewRecord = false;
	boolean bNewRecordFlag = false;

	boolean isAutofocus = false;
	boolean isUndo = false;

	int tilesCountX = 0;
	int tilesCountY = 0;
	int tileWidth = 0;
	int tileHeight = 0;
	int tilesNewX = 0;
	int tilesNewY = 0;
	int leftMaxLayer = 0;
	int topMaxLayer = 0;
	//End level data

	boolean fullAdWasShown = false;

	int disapStep = 0;
	int[] disapTiles = new int[2];

	/**
	 * Ten parallel slots for flying score labels, one index per label across step, value and
	 * position.
	 */
	int[] flyingScoreStep = new int[10];
	int[] flyingScoreValue = new int[10];
	int[] flyingScoreX = new int[10];
	int[] flyingScoreY = new int[10];
	
	MainCanvas mainCanvas;
	Image imgBg,imgIconBg;
	Image imgLogo;
	GFont fontMain,fontNumbers;

		
	/**
	 * Only stores and logs the arguments; sprites, fonts, images and tile arrays are not created
	 * here.
	 */
	public ScreenGame(MainCanvas mainCanvas,int gameMode,int level){
		System.out.println("\n \nSCREEN GAME");
		this.mainCanvas = mainCanvas;
		this.gameMode = gameMode;
		this.level = level;
		System.out.println("gameMode: "+gameMode+", level: "+level);
	}

	
	/**
	 * Skips the whole frame while the canvas reports an interruption, and pausing also stops
	 * updateCounter, so blinking and frame cycling freeze too.
	 */
	public void update(long timeBetweenFrames){
		if(!mainCanvas.isInterrupted()){
			switch (screen) {			
			case SCREEN_GAME:
				if(!isPause){					
					updateCounter ++;
					// Dealing takes priority over all game logic, and frameSelector is not
					// advanced while it runs.
					if(isDealing){
						setDealing();
					}else{
						// Tutorial steps are driven by the tutorialMode and tutorialMessage pair;
						// the labeled switch lets inner cases leave the outer switch directly. In
						// mode 0, messages 3 and 4 wait for input while every other message
						// advances. In mode 1, message 0 advances at once; message 1 runs the
						// timer and falls through to message 2, which then waits for the removal
						// count.
						if(gameMode == ID_MODE_TUTORIAL){
							tutorial:
							switch (tutorialMode) {
							case 0:
								switch (tutorialMessage) {
								case 3:
								case 4:
									break;
								default:
									calculateTutorial();
								}
								break;
							case 1:
								switch (tutorialMessage) {
								case 0:									
									calculateTutorial();
									break tutorial;
								case 1:
									calculateTime();	
								case 2:
									break;
								default:
									break tutorial;
								}			
								// Advances the tutorial once removedCursor reaches exactly 12.
								if(removedCursor == 12){
									calculateTutorial();
								}
								break;
							case 4:
								switch (tutorialMessage) {
								case 0:
									break;
								default:
									// In mode 4 the finish sequence runs only after isFinished is
									// set and while the message is not 0.
									if(isFinished){										
										calculateFinishTutorial();
									}
									break;
								}
							default:
								break;
							}
						}else if(!isFinished){
							// Autofocus runs only while the setting and isAutofocus are both on
							// and no disappearing-tile step is active (disapStep <= 0).
							if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL && isAutofocus && disapStep<=0) updateAutofocus();
							// The clock runs only with no pause, no out-of-moves state, no
							// message, and tiles still left (removedCursor < tilesCount).
							if(!isPause && !isOutOfMoves && !isMessage){
								if(removedCursor < tilesCount)
									calculateTime();
							}
							checkGameCompleted();
						}else{
							calculateFinish();
						}
						// Cycles frameSelector through 0..3 on every second frame; updateCounter
						// values 2, 4, 6 and 8 give 1, 2, 3 and 0.
						if(updateCounter%2==0) frameSelector = (frameSelector + 1)%4;
					}
					// Particles, disappearing tiles and flying scores keep animating in every
					// branch, dealing included.
					Particles.update();
					updateDisappearingTiles();
					updateFlyingScore();
					mainCanvas.repaint();
				}
				break;
			case SCREEN_RESULT:
				if(!isPause){
					updateCounter ++;
					// Total counting waits until neither isCounting nor isUpdating is set;
					// otherwise the result steps advance.
					if(isTotalCounting && !isCounting && !isUpdating){
						calculateTotal();
					}else{
						if(resultStep != RESULT_END) calculateNextResultStep();
					}
	
					Particles.update();
					mainCanvas.repaint();
				}
				break;
			}
		}
	}
	
	/**
	 * Calls run back to front, so later calls draw over earlier ones.
	 */
	public void paint(Graphics g){
		switch (screen) {			
		case SCREEN_GAME:
			// Leaving the result screen hides the banner and resets fullAdWasShown, so the full ad
			// can show again on the next result screen.
			if (MainCanvas.badd != null) MainCanvas.badd.hideAd();
			fullAdWasShown = false;
			paintBg(g);
			paintStatusBar(g);
			paintControls(g);
			paintTiles(g);
			paintDealingTiles(g);
			Particles.paint(g);
			paintFlyingScore(g);
			paintMessage(g);
			break;
		case SCREEN_RESULT:
			// The full ad is shown at most once per visit to the result screen, and never when
			// Demo.isFullUnlocked is set.
			if(!Demo.isFullUnlocked && !fullAdWasShown){
				if(MainCanvas.fullad!=null) MainCanvas.fullad.show();
				fullAdWasShown = true;
			}
			paintBg(g);
			paintLines(g);
			paintControls(g);
			Particles.paint(g);
			paintResultTexts(g);

			break;
		}
	}
	
	public void paintBg(Graphics g){
		//paint bg
		g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		g.drawImage(imgBg, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * playedTime is in milliseconds; 3725000 ms gives 3725 s, then 1 h with 125 s left, 2 min and
	 * 5 s, shown as "1:02:05". Under an hour the hours part is dropped, giving "02:05".
	 */
	public void paintStatusBar(Graphics g){
		int timeInSec = playedTime/1000;
		int hrs=timeInSec/3600;
		timeInSec -= hrs*3600;
		int min=timeInSec/60;
		timeInSec -= min*60;
		int sec=timeInSec;
		String sHrs = hrs+"";
		String sMin = (min<10 ? "0" : "") + min;
		String sSec = (sec<10 ? "0" : "") + sec;
		String sTime = (hrs>0 ? sHrs + ":" : "") +sMin+":"+sSec;
		
		// The side margin is one space width, doubled when the screen is landscape or square.
		int iX = fontMain.getSpaceWidth();
		if(MainCanvas.WIDTH>=MainCanvas.HEIGHT) iX *= 2;
		
		// Text is vertically centred in the status bar by subtracting half the font height from
		// the bar's middle.
		int iCenterY = (iStatusBarHeight >> 1) - 1;		
		
		fontNumbers.drawString(g, ("$ "+sTime).toCharArray(), iX, iCenterY - (fontNumbers.getHeight()>>1), Graphics.LEFT | Graphics.TOP);
		if (comboMultiplier > 1) {
			String s = strCombo + " X " + comboMultiplier;
			// The combo label is right-aligned using the same margin as the time on the left.
			iX = MainCanvas.WIDTH-iX-fontMain.stringWidth(s.toCharArray());
			fontMain.drawString(g, s.toCharArray(), iX, iCenterY - (fontMain.getHeight()>>1), Graphics.LEFT | Graphics.TOP);
		}
	}
	
	/**
	 * Draws nothing when sprIcons is null. Three control slots, rectControls[0..2], each get the
	 * icon background and a sprite frame centred on the slot.
	 */
	public void paintControls(Graphics g){
		if(sprIcons!=null)
		switch (screen) {			
		case SCREEN_GAME:
			if(!isFinished){
				if(gameMode == ID_MODE_TUTORIAL){
					switch (tutorialMode) {
					case 3:
						switch (tutorialMessage) {
						case 1:
							// Blinks with a 20-frame period: drawn for 10 updates, hidden for 10.
							if(updateCounter%20<10){
								g.drawImage(imgIconBg, rectControls[1].x, rectControls[1].y, Graphics.LEFT | Graphics.TOP);
								sprIcons.setFrame(2);
								sprIcons.setPosition(rectControls[1].getCenterX()-(sprIcons.getWidth() >> 1), rectControls[1].getCenterY()-(sprIcons.getHeight() >> 1));
								sprIcons.paint(g);
							}
							break;
						case 2:
							g.drawImage(imgIconBg, rectControls[1].x, rectControls[1].y, Graphics.LEFT | Graphics.TOP);
							sprIcons.setFrame(2);
							sprIcons.setPosition(rectControls[1].getCenterX()-(sprIcons.getWidth() >> 1), rectControls[1].getCenterY()-(sprIcons.getHeight() >> 1));
							sprIcons.paint(g);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}else{
					if(!isOutOfMoves){
						// Outside hard mode, slot 1 also shows "X" and then maxUndo - usedUndo;
						// with maxUndo 3 and usedUndo 1 it reads "X 2".
						if(gameMode != ID_MODE_HARD){
							g.drawImage(imgIconBg, rectControls[1].x, rectControls[1].y, Graphics.LEFT | Graphics.TOP);
							sprIcons.setFrame(2);
							sprIcons.setPosition(rectControls[1].getCenterX()-(sprIcons.getWidth() >> 1), rectControls[1].getCenterY()-(sprIcons.getHeight() >> 1));
							sprIcons.paint(g);
							int shiftX = fontMain.getSpaceWidth();
							fontMain.drawString(g, "X".toCharArray(), rectControls[1].getRight() + shiftX, rectControls[1].getCenterY()-(fontMain.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
							// Moves past a space, the "X" glyph and another space before drawing
							// the number.
							shiftX += fontMain.stringWidth("X".toCharArray()) + shiftX;
							fontMain.drawString(g, ((maxUndo - usedUndo)+"").toCharArray(), rectControls[1].getRight() + shiftX, rectControls[1].getCenterY()-(fontMain.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
						}
					}else{
						// When out of moves, slot 0 uses frame 8, and slot 1 uses frame 10 only
						// outside hard mode and while isNoSolution is false.
						g.drawImage(imgIconBg, rectControls[0].x, rectControls[0].y, Graphics.LEFT | Graphics.TOP);
						sprIcons.setFrame(GeneralDefs.ICON_RESTART);
						sprIcons.setPosition(rectControls[0].getCenterX()-(sprIcons.getWidth() >> 1), rectControls[0].getCenterY()-(sprIcons.getHeight() >> 1));
						sprIcons.paint(g);
						if(gameMode != ID_MODE_HARD && !isNoSolution){
							g.drawImage(imgIconBg, rectControls[1].x, rectControls[1].y, Graphics.LEFT | Graphics.TOP);
							sprIcons.setFrame(GeneralDefs.ICON_SHUFFLE);
							sprIcons.setPosition(rectControls[1].getCenterX()-(sprIcons.getWidth() >> 1), rectControls[1].getCenterY()-(sprIcons.getHeight() >> 1));
							sprIcons.paint(g);
						}
					}
				}
				// Slot 2 is drawn in every mode while the game is not finished; it uses frame 4
				// when out of moves or with no solution (not in the tutorial), otherwise frame 9.
				g.drawImage(imgIconBg, rectControls[2].x, rectControls[2].y, Graphics.LEFT | Graphics.TOP);
				if( gameMode != ID_MODE_TUTORIAL && (isOutOfMoves || isNoSolution) ){
					sprIcons.setFrame(GeneralDefs.ICON_MENU);
				}else{
					sprIcons.setFrame(GeneralDefs.ICON_PAUSE);
				}
				sprIcons.setPosition(rectControls[2].getCenterX()-(sprIcons.getWidth() >> 1), rectControls[2].getCenterY()-(sprIcons.getHeight() >> 1));
				sprIcons.paint(g);
			}
			break;
		case SCREEN_RESULT:
			if(resultStep == RESULT_END){
				g.drawImage(imgIconBg, rectControls[0].x, rectControls[0].y, Graphics.LEFT | Graphics.TOP);
				sprIcons.setFrame(6);
				sprIcons.setPosition(rectControls[0].getCenterX()-(sprIcons.getWidth() >> 1), rectControls[0].getCenterY()-(sprIcons.getHeight() >> 1));
				sprIcons.paint(g);
			}
			break;
		}
	}

	/**
	 * Requires tilesCount, layers, posX, posY, minPos, maxPosX and maxPosY to be set first. Lower
	 * layers come first so upper tiles are drawn over them. Within a layer, each diagonal x + y =
	 * d is walked from row 0 upward, so d = 2 visits (2,0), (1,1), (0,2). Only the first tile
	 * found at a cell is taken, and the search rescans all tiles for each cell.
	 */
	public void prepareTiles() {

		tilesOrder = new int[tilesCount];
		int iPos = 0;
		int highestLayer = 0;
		int i;
		for (i = 0; i < tilesCount; i++){
			// The highest layer is computed here from the layers array rather than taken from the
			// maxLayer field.
			if (layers[i] > highestLayer) highestLayer = layers[i];
		}
		
		// walk each layer diagonal by diagonal to get the drawing order
		for (i = 0; i <= highestLayer; i++){			
			// x is the diagonal sum, from minPos up to the largest reachable column plus row.
			for(int x = minPos; x <= maxPosX+maxPosY; x++){
				int tmpPosX=x;
				int tmpPosY=0;
				while (tmpPosX >= 0) {					
					for (int j = 0; j < tilesCount; j++) {
						if (layers[j] == i && posX[j] == tmpPosX && posY[j] == tmpPosY) {
							tilesOrder[iPos] = j;
							iPos++;
							break;
						}
					}
					tmpPosX--;
					tmpPosY++;
				}
			}			
		}
		// Slots past the last tile found are set to NULL (-128), which is never a tile index.
		// Tiles on a diagonal outside the walked range, or sharing a cell with an earlier tile,
		// are left out.
		for (i = iPos; i < tilesCount; i++) tilesOrder[i] = NULL;
	}

	/**
	 * Iterates tilesOrder front to back, so later ids overpaint earlier ones and the array order
	 * sets the stacking. The zoom sprites are used when autofocus is on outside the
	 * tutorial.
	 */
	public void paintTiles(Graphics g) {
		for (int i = 0; i < tilesCount; i++) {
			if (tilesOrder[i] != NULL) {
				int x = drawPosX[tilesOrder[i]];
				int y = drawPosY[tilesOrder[i]];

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
				if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL) { // Autofocus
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
							if ((stones[tilesOrder[i]] != GeneralDefs.STONES_ID_BACK) && (tiles[tilesOrder[i]] != -128)) {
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
							if ((stones[tilesOrder[i]] != GeneralDefs.STONES_ID_BACK)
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
			if (tilesOrder[i] != NULL) {
				if (showed[tilesOrder[i]] != -128) {
					int x = drawPosX[tilesOrder[i]];
					int y = drawPosY[tilesOrder[i]];

					if (!(x == showedPosX[tilesOrder[i]]) || !(y == showedPosY[tilesOrder[i]])) {
						if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL) { // Autofocus

							sprStonesZoom.setFrame(stones[tilesOrder[i]]);
							sprStonesZoom.setPosition(x, y);
							sprStonesZoom.paint(g);
							if ((stones[tilesOrder[i]] != GeneralDefs.STONES_ID_BACK) && (tiles[tilesOrder[i]] != -128)) {
								sprTilesZoom.setFrame(tiles[tilesOrder[i]]);
								sprTilesZoom.setPosition(x, y);
								sprTilesZoom.paint(g);
							}
						} else { // bez Autofoucsu
							sprStones.setFrame(stones[tilesOrder[i]]);
							sprStones.setPosition(x, y);
							sprStones.paint(g);
							if ((stones[tilesOrder[i]] != GeneralDefs.STONES_ID_BACK) && (tiles[tilesOrder[i]] != -128)) {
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

			if (gameMode == ID_MODE_TUTORIAL) {
				/**** Tutorial Messages ****/
				if (preparedTextTutorial != null) {
					// Centres the text vertically: a 100-pixel rectangle with 60 pixels of text
					// gives an offset of -20.
					preparedTextTutorial.setTextOffsetY(-((rectTextTutorial.height - preparedTextTutorial.getTextHeight()) >> 1));
					preparedTextTutorial.drawText(g, rectTextTutorial, Graphics.HCENTER | Graphics.TOP);
				}
			} else {
				/**** Info Messages ****/
				if (preparedTextInfo != null) {
					preparedTextInfo.drawText(g, rectTextInfo, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
	}

	public void paintFlyingScore(Graphics g) {
		// Walks every slot, skipping idle ones; a new String is built per active slot
		// on each paint.
		for (int j = 0; j < flyingScoreStep.length; j++) {
			if (flyingScoreStep[j] > 0) {
				fontMain.drawString(g, Integer.toString(flyingScoreValue[j]).toCharArray(),
						flyingScoreX[j], flyingScoreY[j],
						Graphics.HCENTER | Graphics.TOP);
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
				Graphics.HCENTER | Graphics.TOP);
		fontMain.drawString(g, Integer.toString(showedTotalScore).toCharArray(), rectResultTotalScore.getCenterX(), rectResultTotalScore.getCenterY(), Graphics.HCENTER | Graphics.TOP);

		// cup
		sprCups.setFrame(GeneralDefs.CUPS[showedCup]);
		sprCups.setPosition(rectResultCup.getCenterX() - (sprCups.getWidth() >> 1), rectResultCup.getCenterY() - (sprCups.getHeight() >> 1));
		sprCups.paint(g);

		// record
		if (bNewRecord) {
			fontMain.drawString(g, strNewRecord.toCharArray(), rectResultRecord.getCenterX(), rectResultRecord.y, Graphics.HCENTER | Graphics.TOP);
		} else {
			fontMain.drawString(g, (strRecord + " " + bestScore).toCharArray(), rectResultRecord.getCenterX(), rectResultRecord.y,
					Graphics.HCENTER | Graphics.TOP);
		}

		// others
		if (resultStep >= RESULT_MATCHES) {
			fontMain.drawString(g, (strMatches + " " + showedMatches).toCharArray(), rectResultMatches.getCenterX(), rectResultMatches.y,
					Graphics.HCENTER | Graphics.TOP);
		}
		if ((gameMode != ID_MODE_HARD) && (resultStep >= RESULT_USED_UNDO)) {
			fontMain.drawString(g, (strUsedUndo + " " + showedUsedUndo).toCharArray(), rectResultUsedUndo.getCenterX(), rectResultUsedUndo.y,
					Graphics.HCENTER | Graphics.TOP);
		}
		if (resultStep >= RESULT_TIME) {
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

			fontMain.drawString(g, (strTime + " " + sTime).toCharArray(), rectResultTime.getCenterX(), rectResultTime.y, Graphics.HCENTER | Graphics.TOP);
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
				case SCREEN_GAME:
					if (!isFinished) {
						this.playSoundNo();
						// Outside the tutorial, when no move or solution remains, the key leaves
						// for menu 7 instead of pausing.
						if ((gameMode != ID_MODE_TUTORIAL) && (isOutOfMoves || isNoSolution)) {
							// change lastActiveScreen in mainCanvas to definetly go trough menu
							mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.SCREEN_SELECT_LEVEL, this.gameMode, this.level));
							mainCanvas.repaint();
						} else {
							pause();
						}
					}
					break;
				case SCREEN_RESULT:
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
			case SCREEN_GAME:
				if (rectControls[2].contains(x, y)) {
					if (!isFinished) {
						this.playSoundNo();
						if ((gameMode != ID_MODE_TUTORIAL) && (isOutOfMoves || isNoSolution)) {
							// change lastActiveScreen in mainCanvas to definetly go trough menu
							mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.SCREEN_SELECT_LEVEL, this.gameMode, this.level));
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
					} else if (gameMode == ID_MODE_TUTORIAL) {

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
										if (gameMode != ID_MODE_HARD) {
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
									if (gameMode != ID_MODE_HARD) {
										reshuffleCounter++;
										shuffle();
									}
								}
							}
						}
					}

				}
				break;
			case SCREEN_RESULT:
				// At resultStep 8 only a tap on control 0 advances; at other steps any tap calls
				// next() unless counting or updating.
				if ((resultStep == RESULT_END) && !rectControls[0].contains(x, y)) {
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
		mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.SCREEN_PAUSE, gameMode, level));
		mainCanvas.repaint();
	}

	public void afterHide() {
		// Stops any playing sound when this screen is hidden.
		MainCanvas.soundManager.Stop();
	}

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

        Resources.loadText(Resources.TEXT_MAIN);

        Resources.loadGFonts(new int[]{Resources.GFONT_MAIN, Resources.GFONT_NUMBERS});
        fontMain = Resources.resGFonts[Resources.GFONT_MAIN];
        fontNumbers = Resources.resGFonts[Resources.GFONT_NUMBERS];

        Resources.loadImages(new int[]{Resources.IMG_BG, Resources.IMG_LOGO, Resources.IMG_ICON_BG});
        imgBg = Resources.resImgs[Resources.IMG_BG];
        imgLogo = Resources.resImgs[Resources.IMG_LOGO];
        imgIconBg = Resources.resImgs[Resources.IMG_ICON_BG];

        Resources.loadSprites(new int[]{Resources.SPR_ICONS, Resources.SPR_BUTTON, Resources.SPR_DIALOG, Resources.SPR_CUPS, Resources.SPR_TILES, Resources.SPR_STONES, Resources.SPR_STONES_SELECTOR, Resources.SPR_FIREWORK});
        sprIcons = Resources.resSprs[Resources.SPR_ICONS];
        sprButton = Resources.resSprs[Resources.SPR_BUTTON];
        sprDialog = Resources.resSprs[Resources.SPR_DIALOG];
        sprCups = Resources.resSprs[Resources.SPR_CUPS];
        sprTiles = Resources.resSprs[Resources.SPR_TILES];
        sprStones = Resources.resSprs[Resources.SPR_STONES];
        sprStonesSelector = Resources.resSprs[Resources.SPR_STONES_SELECTOR];
        sprFirework = Resources.resSprs[Resources.SPR_FIREWORK];

        // Zoom sprites are fetched only under this condition, and initAutofocus uses the same
        // guard, because the layout methods dereference them; resetting the ratio to 1.0 makes
        // setTileSize scale from the unzoomed size.
        if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL) {
            sprTilesZoom = Resources.resSprs[Resources.SPR_TILES_ZOOM];
            sprStonesZoom = Resources.resSprs[Resources.SPR_STONES_ZOOM];
            sprStonesSelectorZoom = Resources.resSprs[Resources.SPR_STONES_SELECTOR_ZOOM];

            sprTilesZoom.setZoomRatio(1.0);
            sprStonesZoom.setZoomRatio(1.0);
            sprStonesSelectorZoom.setZoomRatio(1.0);
        }

        resultStep = RESULT_INIT;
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

        if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL) {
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
            width = (int) (tileWidth * (tilesCountX / 2.0) + (leftMaxLayer + 1) * shiftLayerX);
        }

        if (tilesNewY < 10) {
            height = (int) (tileHeight * (tilesCountY / 2.0) + (topMaxLayer + 1) * shiftLayerY + shiftLayerSpaceY);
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

            double newZoomRatio = sprStonesZoom.getZoomRatioY() * zoom;

            sprTilesZoom.setZoomRatio(newZoomRatio);
            sprStonesZoom.setZoomRatio(newZoomRatio);
            sprStonesSelectorZoom.setZoomRatio(newZoomRatio);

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
            int oldWidth = rectTilesNew.width;
            int oldHeight = rectTilesNew.height;

            newWidth = (int) (tileWidth * (tilesNewX / 2.0) + (leftMaxLayer + 1) * shiftLayerX);
            newHeight = (int) (tileHeight * (tilesNewY / 2.0) + (topMaxLayer + 1) * shiftLayerY + shiftLayerSpaceY);

            rectTilesNew.width = newWidth;
            rectTilesNew.height = newHeight;

            rectTilesNew.x -= (newWidth - oldWidth) >> 1;
            rectTilesNew.y -= (newHeight - oldHeight) >> 1;
        } else {
            rectTilesNew.width = (int) (tileWidth * (tilesNewX / 2.0) + (leftMaxLayer + 1) * shiftLayerX);
            rectTilesNew.height = (int) (tileHeight * (tilesNewY / 2.0) + (topMaxLayer + 1) * shiftLayerY + shiftLayerSpaceY);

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
                    drawPosX[i] = showedPosX[i];
                    drawPosY[i] = showedPosY[i];
                }
            }
        }
    }

    /**
     * Same placement, but only for the pair id1/id2. The extremes are measured without them, while
     * the layer minima still include them, and their positions are copied into drawPosX/Y.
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

                drawPosX[removedIds[i]] = showedPosX[removedIds[i]];
                drawPosY[removedIds[i]] = showedPosY[removedIds[i]];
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
            isUndo = false;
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
            case ID_MODE_EASY:
                maxTime += 6000;
                break;
            case ID_MODE_MEDIUM:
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
            case ID_MODE_EASY:
                maxUndo += 2;
                break;
            case ID_MODE_HARD:
                maxUndo = 0;
                bShadowTiles = false;
                break;
            default:
                break;
        }
    }

    /**
     * Reads the TEXT_MAIN set, so it must run after Resources.loadText(TEXT_MAIN) in beforeShow.
     */
    public void initTexts() {
        strCombo = Resources.resTexts[Resources.TEXT_MAIN]
                .getHashedString(Resources.TEXT_MAIN_COMBO);

        strMatches = Resources.resTexts[Resources.TEXT_MAIN]
                .getHashedString(Resources.TEXT_MAIN_MATCHES);
        strUsedUndo = Resources.resTexts[Resources.TEXT_MAIN]
                .getHashedString(Resources.TEXT_MAIN_USED_UNDO);
        strTime = Resources.resTexts[Resources.TEXT_MAIN]
                .getHashedString(Resources.TEXT_MAIN_TIME);
        strTotalScore = Resources.resTexts[Resources.TEXT_MAIN]
                .getHashedString(Resources.TEXT_MAIN_TOTAL);

        strRecord = Resources.resTexts[Resources.TEXT_MAIN]
                .getHashedString(Resources.TEXT_MAIN_RECORD);
        strNewRecord = Resources.resTexts[Resources.TEXT_MAIN]
                .getHashedString(Resources.TEXT_MAIN_NEW_RECORD);
    }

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
		drawPosX = new int[tilesCount];
		drawPosY = new int[tilesCount];
		dealingQueue = new int[tilesCount];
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
			drawPosX[i] = -128;
			drawPosY[i] = -128;
			dealingQueue[i] = -128;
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
		drawPosX = new int[tilesCount];
		drawPosY = new int[tilesCount];
		dealingQueue = new int[tilesCount];
		tilesOrder = new int[tilesCount];
		for (int i = 0; i < tilesCount; i++) {
			stones[i] = -128;
			active[i] = -128;
			showedPosX[i] = -128;
			showedPosY[i] = -128;
			drawPosX[i] = -128;
			drawPosY[i] = -128;
			dealingQueue[i] = -128;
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
		if (gameMode == ID_MODE_TUTORIAL) {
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
		screen = SCREEN_GAME;
		initArrays();
		loadBestScore();
		calculateShiftLayer();
		calculateControls();
		calculateMinMaxPos();
		calculateMaxLayer();
		calculateShowedPos();
		initGame();
		if (gameMode == ID_MODE_TUTORIAL) {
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
		if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL) {
			// scale the shifts by the zoomed sprite size (per mille)
			int zoomPermilleX = sprStonesZoom.getWidth() * 1000 / sprStones.getWidth();
			int zoomPermilleY = sprStonesZoom.getHeight() * 1000 / sprStones.getHeight();
			shiftLayerX = basicShiftLayerX * zoomPermilleX / 1000;
			shiftLayerY = basicShiftLayerY * zoomPermilleY / 1000;
			shiftLayerSpaceY = basicShiftLayerSpaceY * zoomPermilleY / 1000;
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
		int zoomPermilleX = sprStonesZoom.getWidth() * 1000 / sprStones.getWidth();
		int zoomPermilleY = sprStonesZoom.getHeight() * 1000 / sprStones.getHeight();
		shiftLayerX = basicShiftLayerX * zoomPermilleX / 1000;
		shiftLayerY = basicShiftLayerY * zoomPermilleY / 1000;
		shiftLayerSpaceY = basicShiftLayerSpaceY * zoomPermilleY / 1000;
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
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L1_M1);
						break;
					case 1:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L1_M2_1);
						break;
					case 2:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L1_M2_2);
						break;
					case 3:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L1_M3_TOUCH);
						break;
					default:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L1_M4);
						break;
				}
				break;
			case 1:
				switch (tutorialMessage) {
					case 0:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L2_M1_1);
						break;
					case 1:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L2_M2);
						break;
					default:
						if (RandomNum.getRandomUInt(2) == 0) {
							text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L2_M3_COMBO1);
							break;
						}
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L2_M3_COMBO2);
						break;
				}
				break;
			case 2:
				text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L3_M1);
				break;
			case 3:
				switch (tutorialMessage) {
					case 0:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L4_M1);
						break;
					case 1:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L4_M2_TOUCH);
						break;
					default:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L4_M3);
						break;
				}
				break;
			case 4:
				switch (tutorialMessage) {
					case 0:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L5_M1);
						break;
					default:
						text = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_CLASSIC_L5_M2);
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
		mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.SCREEN_GAME_MODE, 0, 0));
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
		for (int i = tilesCount - 1; i >= 0; i--) {
			if (active[i] != -128 && showed[i] != -128) {
				for (int j = tilesCount - 1; j >= 0; j--) {
					if (active[j] != -128 && showed[j] != -128 && i != j && (getTilesType(i) == GeneralDefs.CIRCLE_TILES
					        && getTilesType(j) == GeneralDefs.CIRCLE_TILES && tiles[i] == tiles[j]
					        || getTilesType(i) == GeneralDefs.BAMBOO_TILES && getTilesType(j) == GeneralDefs.BAMBOO_TILES && tiles[i] == tiles[j]
					        || getTilesType(i) == GeneralDefs.CHARACTER_TILES && getTilesType(j) == GeneralDefs.CHARACTER_TILES && tiles[i] == tiles[j]
					        || getTilesType(i) == GeneralDefs.WIND_TILES && getTilesType(j) == GeneralDefs.WIND_TILES && tiles[i] == tiles[j]
					        || getTilesType(i) == GeneralDefs.DRAGON_TILES && getTilesType(j) == GeneralDefs.DRAGON_TILES && tiles[i] == tiles[j]
					        || getTilesType(i) == GeneralDefs.SEASON_TILES && getTilesType(j) == GeneralDefs.SEASON_TILES
					        || getTilesType(i) == GeneralDefs.FLOWER_TILES && getTilesType(j) == GeneralDefs.FLOWER_TILES)) {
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
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Queues every shown tile in index order in dealingQueue, and showedCursor ends as the queue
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
		drawPosX = new int[tilesCount];
		drawPosY = new int[tilesCount];
		dealingQueue = new int[tilesCount];
		int i;
		for (i = 0; i < tilesCount; i++) {
			drawPosX[i] = -128;
			drawPosY[i] = -128;
			dealingQueue[i] = -128;
		}
		showedCursor = 0;
		for (i = 0; i < tilesCount; i++) {
			if (showed[i] != -128) {
				// shown tiles start below the screen and are dealt in order
				drawPosX[i] = initPosX;
				drawPosY[i] = initPosY;
				dealingQueue[showedCursor] = i;
				showedCursor++;
			} else {
				drawPosX[i] = showedPosX[i];
				drawPosY[i] = showedPosY[i];
			}
		}
		// Rewinding the cursor and counter before raising isDealing makes the animation start from
		// the first queued tile.
		dealingCursor = 0;
		dealingCounter = 0;
		isDealing = true;
	}

    /**
     * Called repeatedly while dealing: each call passes every released tile that has not yet
     * reached its target to dda. Once every tile is released and all have landed, it runs the same
     * finishing steps as stopDealing.
     */
    public void setDealing() {
        playSoundDealing();
        if (showedCursor > 0) {
            for (int i = 0; i < dealingCursor; i++) {
                if (drawPosX[dealingQueue[i]] != showedPosX[dealingQueue[i]] || drawPosY
                        [dealingQueue[i]] != showedPosY[dealingQueue[i]]) {
                    dda(dealingQueue[i]);
                }
            }
        }
        // The landing check runs only after every tile is released; a single tile still off target
        // keeps isDealing true for another call.
        if (dealingCursor >= showedCursor) {
            boolean isOK = true;

            for (int i = 0; i < showedCursor; i++) {
                if (drawPosX[dealingQueue[i]] != showedPosX[dealingQueue[i]] || drawPosY
                        [dealingQueue[i]] != showedPosY[dealingQueue[i]]) {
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
                if (gameMode != ID_MODE_TUTORIAL && gameMode != ID_MODE_HARD) {
                    initAutohinting();
                }
                if (gameMode != ID_MODE_TUTORIAL) {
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
            drawPosX[dealingQueue[i]] = showedPosX[dealingQueue[i]];
            drawPosY[dealingQueue[i]] = showedPosY[dealingQueue[i]];
        }
        setStones();
        if (tutorialMode == 1 && tutorialMessage == 0) {
            setInactiveStones();
        }
        initPreviousTime();
        if (gameMode != ID_MODE_TUTORIAL && gameMode != ID_MODE_HARD) {
            initAutohinting();
        }
        if (gameMode != ID_MODE_TUTORIAL) {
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
            case SCREEN_GAME:
                pause();
                break;
            case SCREEN_RESULT:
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
        if (gameMode != ID_MODE_TUTORIAL && gameMode != ID_MODE_HARD &&
                !isHint) {
            calculateAutohinting();
        }
        playedTime = (int) (playedTime + (System.currentTimeMillis() -
                previousTime));
        previousTime = System.currentTimeMillis();
    }

    /**
     * Linear search over only the first cursor entries of items; later entries are ignored.
     */
    public boolean containsItem(int id, int[] items, int cursor) {
        for (int i = 0; i < cursor; i++) {
            if (items[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills a scratch deck with pairs and passes it to organizeTiles; tiles must already be
     * allocated, since it is only reset to -128 here. The per-group counts for the mode and level
     * are halved into pair counts, so an odd count loses its last tile, and the counts must sum to
     * at most tilesCount or cursor + 1 runs past the array.
     */
    public void setTiles() {
        byte deck[] = new byte[tilesCount];
        int i;
        for (i = 0; i < tilesCount; i++) {
            tiles[i] = -128;
            deck[i] = -128;
        }
        byte tileTypeCounts[] = GeneralDefs
                .getIDCountsForTileTypes(gameMode, level);
        int cursor = 0;
        // Each of the seven groups starts at a random face and steps cyclically through its range,
        // so faces repeat only after the group is used up; group 3 starting at 2 with a count of 6
        // yields 11,11 then 12,12 then 9,9.
        for (i = 0; i < 7; i++) {
            if (tileTypeCounts[i] > 0) {
                int face = 0;
                switch (i) {
                    case GeneralDefs.CIRCLE_TILES:
                    case GeneralDefs.BAMBOO_TILES:
                    case GeneralDefs.CHARACTER_TILES:
                        face = RandomNum.getRandomUInt(9);
                        break;
                    case GeneralDefs.WIND_TILES:
                        face = RandomNum.getRandomUInt(4);
                        break;
                    case GeneralDefs.DRAGON_TILES:
                        face = RandomNum.getRandomUInt(3);
                        break;
                    case GeneralDefs.FLOWER_TILES:
                    case GeneralDefs.SEASON_TILES:
                        face = RandomNum.getRandomUInt(2);
                        break;
                }
                int count = tileTypeCounts[i] >> 1;
                for (int j = 0; j < count; j++) {
                    switch (i) {
                        case GeneralDefs.CIRCLE_TILES:
                            deck[cursor] = (byte) (face + GeneralDefs.TILES_ID_CIRCLE1);
                            deck[cursor + 1] = deck[cursor];
                            face = (face + 1) % 9;
                            break;
                        case GeneralDefs.BAMBOO_TILES:
                            deck[cursor] = (byte) (face + GeneralDefs.TILES_ID_BAMBOO1);
                            deck[cursor + 1] = deck[cursor];
                            face = (face + 1) % 9;
                            break;
                        case GeneralDefs.CHARACTER_TILES:
                            deck[cursor] = (byte) (face + GeneralDefs.TILES_ID_CHARACTER1);
                            deck[cursor + 1] = deck[cursor];
                            face = (face + 1) % 9;
                            break;
                        case GeneralDefs.WIND_TILES:
                            deck[cursor] = (byte) (face + GeneralDefs.TILES_ID_WIND1);
                            deck[cursor + 1] = deck[cursor];
                            face = (face + 1) % 4;
                            break;
                        case GeneralDefs.DRAGON_TILES:
                            deck[cursor] = (byte) (face + GeneralDefs.TILES_ID_DRAGON1);
                            deck[cursor + 1] = deck[cursor];
                            face = (face + 1) % 3;
                            break;
                        case GeneralDefs.FLOWER_TILES:
                            // Groups 5 and 6 write two different but adjacent faces per pair,
                            // 38/39 or 40/41 and 34/35 or 36/37, which markTile treats as a match
                            // by group rather than by face.
                            deck[cursor] = (byte) ((face << 1) + GeneralDefs.TILES_ID_FLOWER1);
                            deck[cursor + 1] =
                                    (byte) (deck[cursor] + 1);
                            face = (face + 1) % 2;
                            break;
                        case GeneralDefs.SEASON_TILES:
                            deck[cursor] =
                                    (byte) ((face << 1) + GeneralDefs.TILES_ID_SEASON1);
                            deck[cursor + 1] =
                                    (byte) (deck[cursor] + 1);
                            face = (face + 1) % 2;
                            break;
                    }
                    cursor += 2;
                }
            }
        }
        organizeTiles(deck);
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
            byte tileType = getTilesType(id);
            //no stone marked yet
            if (markedTiles[0] == -128) {
                playSoundSelectStone();
                markedTiles[0] = id;
                markedTilesType[0] = tileType;
            }
            //tile is the same as before
            else if (id == markedTiles[0]) {
                playSoundDeselectStone();
                markedTiles[0] = -128;
                markedTilesType[0] = -128;
            } else {
                //basic tile types
                if (tileType == GeneralDefs.CIRCLE_TILES || tileType == GeneralDefs.BAMBOO_TILES ||
                        tileType == GeneralDefs.CHARACTER_TILES || tileType ==
                        GeneralDefs.WIND_TILES || tileType == GeneralDefs.DRAGON_TILES) {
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
                    if (tileType == GeneralDefs.FLOWER_TILES || tileType ==
                            GeneralDefs.SEASON_TILES) {
                        // A bonus tile matches any earlier selection of the same group, so faces
                        // 38 and 41 pair up.
                        if (markedTilesType[0] == tileType) {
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
            if (gameMode != ID_MODE_TUTORIAL && gameMode != ID_MODE_HARD) {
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
                GeneralDefs.CIRCLE_TILES : tiles[id] >= 16 && tiles[id] <= 24 ?
                GeneralDefs.BAMBOO_TILES : tiles[id] >= 25 && tiles[id] <= 33 ?
                GeneralDefs.CHARACTER_TILES : tiles[id] >= 9 && tiles[id] <= 12 ? GeneralDefs.WIND_TILES
                : tiles[id] >= 13 && tiles[id] <= 15 ? GeneralDefs.DRAGON_TILES
                : tiles[id] >= 38 && tiles[id] <= 41 ? GeneralDefs.FLOWER_TILES : GeneralDefs.SEASON_TILES;
    }

    /**
     * Same range mapping over a given array, for use on a deck that is not yet stored in tiles.
     */
    public byte getTilesType(int id, byte values[]) {
        return values[id] >= 0 && values[id] <= 8 ? GeneralDefs.CIRCLE_TILES :
                values[id] >= 16 && values[id] <= 24 ? GeneralDefs.BAMBOO_TILES : values
                        [id] >= 25 && values[id] <= 33 ?
                        GeneralDefs.CHARACTER_TILES : values[id] >= 9 && values[id] <= 12
                        ? GeneralDefs.WIND_TILES : values[id] >= 13 && values[id] <=
                        15 ? GeneralDefs.DRAGON_TILES : values[id] >=
                        38 && values[id] <= 41 ? GeneralDefs.FLOWER_TILES : GeneralDefs.SEASON_TILES;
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
        if (gameMode == ID_MODE_TUTORIAL) {
            if (MainCanvas.HEIGHT <= 160) {
                marginYGrid += MainCanvas.HEIGHT >> 6;
            } else {
                marginYGrid += MainCanvas.HEIGHT >> 5;
            }
        }


        showedPosX = new int[tilesCount];
        showedPosY = new int[tilesCount];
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
        if (gameMode != ID_MODE_TUTORIAL) {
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
        if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL) {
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
        if (gameMode != ID_MODE_TUTORIAL) {
            initFlyingScore(flyingScore);
        }
        showed[markedTiles[0]] = -128;
        showed[markedTiles[1]] = -128;
        initMarkedTiles();
        setStones();
        // In mode 3, layer blocking and then the tutorial blocking are applied after setStones, so
        // they override it.
        if (gameMode == ID_MODE_TUTORIAL) {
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
        int minActiveLayer = 0;
        switch (tutorialMode) {
            case 0: {
                minActiveLayer = 4;
                break;
            }
            case 1: {
                minActiveLayer = 3;
                break;
            }
            case 2: {
                minActiveLayer = 2;
                break;
            }
            case 3: {
                minActiveLayer = 1;
                break;
            }
        }
        if (minActiveLayer > 0) {
            for (int i = 0; i < tilesCount; i++) {
                if (layers[i] < minActiveLayer) {
                    active[i] = -128;
                    stones[i] = GeneralDefs.STONES_ID_FRONT_INACTIVE;
                }
            }
        }
    }

    public void outOfMoves() {
        isOutOfMoves = true;
        // Mode 2 always counts as having no solution; other modes ask existsSolution.
        if (gameMode == ID_MODE_HARD || !existsSolution()) {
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
            if (gameMode != ID_MODE_TUTORIAL) {
                combos++;
            }
            if (combos == 2) {
                playSoundCombo();
                combos = 0;
                comboMultiplier++;
                // maxCombo keeps the highest multiplier reached, and the tutorial never updates
                // it.
                if (gameMode != ID_MODE_TUTORIAL && comboMultiplier > maxCombo) {
                    maxCombo = comboMultiplier;
                }
            }

        }


        // Tutorial steps key on removedCursor, which counts removed tiles at two per pair: 2 means
        // the first pair has gone and 6 the third.
        if (gameMode == ID_MODE_TUTORIAL) {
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
        if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL && removedCursor < tilesCount) {
            updateAutofocus(true);
        }

        if (gameMode != ID_MODE_TUTORIAL) {
            checkOutOfMoves();
        }

        isRemoving = false;
    }

    /////////////////////////////////////////////////////////////////////
//////////// PARTICLES
    public void createParticles(int x, int y, int baseLife, int lifeSpread, int count) {
        // Spawns count particles at (x, y). Each has a life of baseLife plus a random amount
        // bounded by lifeSpread, and a random frame bounded by 12.
        int life = 0;
        int randFrame = 0;
        int velX = 0, velY = 0;


        for (int i = 0; i < count; i++) {
            life = baseLife + RandomNum.getRandomUInt(lifeSpread);
            randFrame = RandomNum.getRandomUInt(12);

            // Splits the particles into four runs, one per diagonal direction. With count 40 the
            // bounds are 10, 20 and 30, so indices 0-9 move +x+y, 10-19 -x+y, 20-29 -x-y and 30-39
            // +x-y. With count 30 the bounds are 7, 15 and 22, so the runs hold 7, 8, 7 and 8
            // particles.
            if (i < count >> 2) {
                velX = RandomNum.getRandomUInt(particlesSpeed);
                velY = RandomNum.getRandomUInt(particlesSpeed);
            } else if (i < count >> 1) {
                velX = -RandomNum.getRandomUInt(particlesSpeed);
                velY = RandomNum.getRandomUInt(particlesSpeed);
            } else if (i < (count >> 1) + (count >> 2)) {
                velX = -RandomNum.getRandomUInt(particlesSpeed);
                velY = -RandomNum.getRandomUInt(particlesSpeed);
            } else {
                velX = RandomNum.getRandomUInt(particlesSpeed);
                velY = -RandomNum.getRandomUInt(particlesSpeed);
            }

            Particles.createParticle(x, y, velX, velY, 0, 0, sprFirework, randFrame, life);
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
        if (gameMode == ID_MODE_TUTORIAL && tutorialMode == 4 && tutorialMessage > 0) {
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
        // calculateNextResultStep counts this down and, on reaching 0, re-arms it before calling
        // nextResultStep, so a result step happens once every 21 calls.
        nextResultStepCounter = 20;
    }

    public void calculateNextResultStep() {
        if (nextResultStepCounter > 0) {
            nextResultStepCounter--;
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

            nextScreen(SCREEN_RESULT);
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
            case SCREEN_RESULT:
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
            stones[i] = GeneralDefs.STONES_ID_FRONT_INACTIVE;
        }
    }


    public void setStones() {

        // Rechecks every slot, removed ones included. A slot starts free (active 1, stones 1) and
        // becomes blocked (active -128) if a showed tile in the same layer sits on both its left
        // and right, or if any showed tile in the layer directly above overlaps it.
        for (int i = 0; i < tilesCount; i++) {
            active[i] = 1;
            stones[i] = GeneralDefs.STONES_ID_FRONT_ACTIVE;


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
                if (gameMode == ID_MODE_TUTORIAL || bShadowTiles && gameMode != ID_MODE_HARD) {
                    stones[i] = GeneralDefs.STONES_ID_FRONT_INACTIVE;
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
                                    if (gameMode == ID_MODE_TUTORIAL
                                            || bShadowTiles && gameMode != ID_MODE_HARD) {
                                        stones[i] = GeneralDefs.STONES_ID_FRONT_INACTIVE;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        if (gameMode == ID_MODE_TUTORIAL) {
            inactiveLowerLayers();
        }
    }


    /**
     * Organize tiles on the game board function
     */
    public void organizeTiles(byte[] deck) {

        // Deals values from deck pair by pair in random order, and consumes the source by
        // overwriting each taken pair with -128. The probe below always finds a free pair, because
        // on iteration i only i of the tilesCount/2 pairs are taken.
        int cursor = 0;
        for (int i = 0; i < tilesCount >> 1; i++) {
            int rand = RandomNum.getRandomUInt(tilesCount >> 1) << 1;

            // probe forward to the next pair that is still free
            while (deck[rand] == -128) {
                // The probe steps by two so it stays on pair starts, wrapping modulo tilesCount:
                // with tilesCount 8, a taken pair at 6 moves the probe on to 0.
                rand = (rand + 2) % tilesCount;
            }

            int rand2 = rand + 1;
            if (rand2 == tilesCount) {
                rand2 = 0;
            }

            // Source pairs stay together, so dealt slots 2k and 2k+1 always hold a pair that
            // deck held side by side.
            tiles[cursor] = deck[rand];
            tiles[cursor + 1] = deck[rand2];
            cursor += 2;

            deck[rand] = -128;
            deck[rand2] = -128;
        }
    }

    public boolean existsMoves() {
        // Returns true on the first two distinct slots that are both free and showed and that
        // match. Types 0 to 4 match only when the values are equal, while any two type 5 tiles, or
        // any two type 6 tiles, match whatever their values. With fewer than two free tiles there
        // is no move.
        boolean bExistsMoves = false;


        int freeCount = 0;
        for (int i = 0; i < tilesCount; i++) {
            if (active[i] != -128 && showed[i] != -128) {
                freeCount++;
            }
        }
        if (freeCount > 1) {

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

                    if (getTilesType(i) == GeneralDefs.CIRCLE_TILES && getTilesType(j) == GeneralDefs.CIRCLE_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.BAMBOO_TILES && getTilesType(j) == GeneralDefs.BAMBOO_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.CHARACTER_TILES && getTilesType(j) == GeneralDefs.CHARACTER_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.WIND_TILES && getTilesType(j) == GeneralDefs.WIND_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.DRAGON_TILES && getTilesType(j) == GeneralDefs.DRAGON_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.SEASON_TILES && getTilesType(j) == GeneralDefs.SEASON_TILES
                            || getTilesType(i) == GeneralDefs.FLOWER_TILES && getTilesType(j) == GeneralDefs.FLOWER_TILES) {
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


        int freeCount = 0;
        for (int i = 0; i < tilesCount; i++) {
            if (active[i] != -128 && showed[i] != -128) {
                freeCount++;
            }
        }
        if (freeCount > 1) {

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

                    if (getTilesType(i) == GeneralDefs.CIRCLE_TILES && getTilesType(j) == GeneralDefs.CIRCLE_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.BAMBOO_TILES && getTilesType(j) == GeneralDefs.BAMBOO_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.CHARACTER_TILES && getTilesType(j) == GeneralDefs.CHARACTER_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.WIND_TILES && getTilesType(j) == GeneralDefs.WIND_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.DRAGON_TILES && getTilesType(j) == GeneralDefs.DRAGON_TILES && tiles[i] == tiles[j]
                            || getTilesType(i) == GeneralDefs.SEASON_TILES && getTilesType(j) == GeneralDefs.SEASON_TILES
                            || getTilesType(i) == GeneralDefs.FLOWER_TILES && getTilesType(j) == GeneralDefs.FLOWER_TILES) {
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
            int undoPenalty = -200;

            points += undoPenalty;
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

            if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL) {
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

            if (gameMode != ID_MODE_TUTORIAL) {
                // Shows -200 as a flying score, then re-evaluates the out-of-moves state for the
                // restored board.
                initFlyingScore(undoPenalty);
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
        int showedCount = 0;
        int pairedCursor = 0;
        byte[] showedValues = new byte[tilesCount];
        byte[] pairedValues = new byte[tilesCount];

        for (int i = 0; i < tilesCount; i++) {
            showedValues[i] = -128;
            pairedValues[i] = -128;
        }

        for (int i = 0; i < tilesCount; i++) {
            if (showed[i] != -128) {
                showedValues[showedCount] = tiles[i];
                showedCount++;
                tiles[i] = -128;
            }
        }


        // Greedy pairing: each unpaired value is matched with the first other unpaired value that
        // fits under the existsMoves rule. Values left without a partner are appended after all
        // pairs.
        for (int i = 0; i < showedCount; i++) {
            if (showedValues[i] == -128) {
                continue;
            } else {
                for (int j = 0; j < showedCount; j++) {
                    if (showedValues[j] == -128) {
                        continue;
                    } else if (i == j) {
                        continue;
                    } else {

                        if (getTilesType(i, showedValues) == GeneralDefs.CIRCLE_TILES && getTilesType(j, showedValues) == GeneralDefs.CIRCLE_TILES && showedValues[i] == showedValues[j]
                                || getTilesType(i, showedValues) == GeneralDefs.BAMBOO_TILES && getTilesType(j, showedValues) == GeneralDefs.BAMBOO_TILES && showedValues[i] == showedValues[j]
                                || getTilesType(i, showedValues) == GeneralDefs.CHARACTER_TILES && getTilesType(j, showedValues) == GeneralDefs.CHARACTER_TILES && showedValues[i] == showedValues[j]
                                || getTilesType(i, showedValues) == GeneralDefs.WIND_TILES && getTilesType(j, showedValues) == GeneralDefs.WIND_TILES && showedValues[i] == showedValues[j]
                                || getTilesType(i, showedValues) == GeneralDefs.DRAGON_TILES && getTilesType(j, showedValues) == GeneralDefs.DRAGON_TILES && showedValues[i] == showedValues[j]
                                || getTilesType(i, showedValues) == GeneralDefs.SEASON_TILES && getTilesType(j, showedValues) == GeneralDefs.SEASON_TILES
                                || getTilesType(i, showedValues) == GeneralDefs.FLOWER_TILES && getTilesType(j, showedValues) == GeneralDefs.FLOWER_TILES) {
                            pairedValues[pairedCursor] = showedValues[i];
                            pairedValues[pairedCursor + 1] = showedValues[j];
                            pairedCursor += 2;

                            showedValues[i] = -128;
                            showedValues[j] = -128;
                            break;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < showedCount; i++) {
            if (showedValues[i] != -128) {
                pairedValues[pairedCursor] = showedValues[i];
                pairedCursor++;
                showedValues[i] = -128;
            }
        }

        int dealCursor = 0;
        // The first pass fills free slots from the highest index down, so the earliest pairs,
        // which match, land on tiles the player can pick. The second pass fills the blocked slots
        // with the rest. Both passes use active from before the shuffle.
        for (int i = tilesCount - 1; i >= 0; i--) {
            if (showed[i] == -128) {
                continue;
            } else if (tiles[i] != -128 || active[i] == -128) {
                continue;
            } else {
                tiles[i] = pairedValues[dealCursor];
                pairedValues[dealCursor] = -128;
                dealCursor++;
            }
        }

        for (int i = tilesCount - 1; i >= 0; i--) {
            if (showed[i] == -128) {
                continue;
            } else if (tiles[i] != -128 || active[i] != -128) {
                continue;
            } else {
                tiles[i] = pairedValues[dealCursor];
                pairedValues[dealCursor] = -128;
                dealCursor++;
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
        if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL) {
            sprTilesZoom.setZoomRatio(1.0);
            sprStonesZoom.setZoomRatio(1.0);
            sprStonesSelectorZoom.setZoomRatio(1.0);
            calculateShiftLayer();
            calculateShowedPos();
        }

        initGame();

        // The tutorial restarts at step 0: all tiles start blocked and the dialog opens.
        // inactiveLowerLayers runs after initTutorial.
        if (gameMode == ID_MODE_TUTORIAL) {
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

        if (Settings.autofocusOn && gameMode != ID_MODE_TUTORIAL) {
            initAutofocus();
        }


        loadingCounter--;
    }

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
        if (gameMode == ID_MODE_TUTORIAL) {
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
        if (gameMode == ID_MODE_TUTORIAL) {
            updateTextTutorial();
        } else {
            // The provisional text box has a sixteenth of the width as margin on each side, is
            // eight font lines tall and is centred vertically. With WIDTH 240, HEIGHT 320 and a 16
            // px font this gives left 15, width 210, height 128 and top 96.
            int left = MainCanvas.WIDTH >> 4;
            int width = MainCanvas.WIDTH - (left << 1);
            int height = fontMain.getHeight() << 3;
            int top = (MainCanvas.HEIGHT - height) >> 1;
            rectTextInfo = new Rectangle(left, top, width, height);

            if (isFinished) {
                // A finished board shows one of ten text ids, 117 to 126, chosen at random. Any
                // value other than 0 to 8 falls to the default and uses 126.
                int rand = RandomNum.getRandomUInt(10);
                switch (rand) {
                    case 0:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL1), rectTextInfo.width);
                        break;
                    case 1:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL2), rectTextInfo.width);
                        break;
                    case 2:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL3), rectTextInfo.width);
                        break;
                    case 3:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL4), rectTextInfo.width);
                        break;
                    case 4:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL5), rectTextInfo.width);
                        break;
                    case 5:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL6), rectTextInfo.width);
                        break;
                    case 6:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL7), rectTextInfo.width);
                        break;
                    case 7:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL8), rectTextInfo.width);
                        break;
                    case 8:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL9), rectTextInfo.width);
                        break;
                    default:
                        preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                                .getHashedString(Resources.TEXT_MAIN_END_LEVEL10), rectTextInfo.width);
                        break;
                }
            } else if (!isNoSolution) {
                preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                        .getHashedString(Resources.TEXT_MAIN_OUT_OF_MOVES_TOUCH), rectTextInfo.width);
            } else {
                preparedTextInfo.prepareText(Resources.resTexts[Resources.TEXT_MAIN]
                        .getHashedString(Resources.TEXT_MAIN_OUT_OF_MOVES_RESTART_TOUCH), rectTextInfo.width);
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
                top = (MainCanvas.HEIGHT - height) >> 1;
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
        if (gameMode == ID_MODE_TUTORIAL) {
            // The tutorial board always has 26 tiles, copied from the LevelTutorial tables, which
            // must hold at least that many entries.
            tilesCount = LevelTutorial.TILES_COUNT;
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
        loadingCounter++;
        boolean isOK = false;
        switch (gameMode) {
            case ID_MODE_EASY: {
                SavedItem savedEasyItem = null;
                // Each branch follows the same order: open the connection, create the store if it
                // does not exist, load it, take the saved item, then free the connection before
                // copying any field. The connection is therefore released whether or not a save
                // was found.
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_EASY);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].isExist()){
                	RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].create();
                }
                if (RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].load()) {
                    savedEasyItem = RMSObjects.savedEasy.getSavedGame();
                }
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_EASY);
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
            case ID_MODE_MEDIUM: {
                SavedItem savedMediumItem = null;
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].isExist()){
                	RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].create();
                }
                if (RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].load()) {
                    savedMediumItem = RMSObjects.savedMedium.getSavedGame();
                }
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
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
            case ID_MODE_HARD: {
                SavedItem savedHardItem = null;
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_HARD);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].isExist()){
                	RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].create();
                }
                if (RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].load()) {
                    savedHardItem = RMSObjects.savedHard.getSavedGame();
                }
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_HARD);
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
            case ID_MODE_TUTORIAL: {
                SavedTutorialItem savedTutorialItem = null;
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].isExist()){
                	RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].create();
                }
                if (RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].load()) {
                    savedTutorialItem = RMSObjects.savedTutorial.getSavedTutorial();
                }
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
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
        }
        return isOK;
    }

    /**
     * The three non-tutorial cases are the same except for the target: mode 0 uses connection 1
     * and savedEasy, mode 1 uses 2 and savedMedium, and mode 2 uses 3 and savedHard. Any other
     * mode saves nothing but still prints the message and balances loadingCounter.
     */
    public void saveGame() {
        loadingCounter++;
        switch (gameMode) {
            case ID_MODE_EASY:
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
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_EASY);
                if (!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].isExist()) {
                    RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].create();
                }
                RMSObjects.savedEasy.saveGame(savedEasyItem);
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_EASY);
                break;
            case ID_MODE_MEDIUM:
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

                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
                if (!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].isExist()) {
                    RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].create();
                }
                RMSObjects.savedMedium.saveGame(savedMediumItem);
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
                break;
            case ID_MODE_HARD:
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

                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_HARD);
                if (!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].isExist()) {
                    RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].create();
                }
                RMSObjects.savedHard.saveGame(savedHardItem);
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_HARD);
                break;
            case ID_MODE_TUTORIAL:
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
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
                if (!RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].isExist()) {
                    RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].create();
                }
                RMSObjects.savedTutorial.saveTutorial(savedTutorialItem);
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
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
            case ID_MODE_EASY:
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_EASY);
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_EASY].delete();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_EASY);
                break;
            case ID_MODE_MEDIUM:
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_MEDIUM].delete();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_MEDIUM);
                break;
            case ID_MODE_HARD:
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_HARD);
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_HARD].delete();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_HARD);
                break;
            case ID_MODE_TUTORIAL:
                RMSObjects.createRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
                RMSObjects.rmsConnects[RMSObjects.RMS_SAVED_TUTORIAL].delete();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SAVED_TUTORIAL);
                break;
        }

        System.out.println("SAVED GAME DELETED");
        loadingCounter--;
    }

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
        // total 136, availableHeight 280 and spaceY (280 - 136) / 12 = 12. Integer division drops
        // the remainder, and the gap goes negative if the content is taller than the space.
        int iTotalResultHeight = height * 6 + height1;
        int availableHeight = MainCanvas.HEIGHT - (iStatusBarHeight << 1);
        int spaceY = (availableHeight - iTotalResultHeight) / (6 * 2);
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
        if (gameMode == ID_MODE_HARD) {
            rectResultMatches.y += height >> 1;
            rectResultTime.y -= height >> 1;
        }
    }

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
        mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, ScreenMenu.SCREEN_SELECT_LEVEL, gameMode, level + 1));
        mainCanvas.repaint();
    }

    /**
     * Each call moves the result sequence one step. Steps that start a count-up set
     * isTotalCounting, so the next call to next() shows the final value before this method runs
     * again.
     */
    public void nextResultStep() {
        switch (resultStep) {
            case RESULT_INIT:
                score = points;
                showedMatches = showedUsedUndo = showedTime = showedTotalScore = 0;
                // Starts the cup display at the best medal so far, or at 0 when bestMedal is not
                // positive, so that a newly won medal appears as an improvement.
                showedCup = (bestMedal > 0) ? bestMedal : 0;
                bNewRecord = bNewRecordFlag = false;
                resultStep = RESULT_MATCHES;
                isTotalCounting = true;
                break;
            case RESULT_MATCHES:     //matches
                // Mode 2 has no undo penalty: it jumps straight to the total step, so score stays
                // equal to points.
                if (gameMode == ID_MODE_HARD) {
                    playSoundResultTotal2();
                    resultStep = RESULT_TOTAL_SCORE_2;
                    showedTotalScore = score;
                    initParticlesTotalScore();
                } else {
                    playSoundResultTotal1();
                    resultStep = RESULT_TOTAL_SCORE_1;
                    showedTotalScore = score;
                }
                break;
            case RESULT_TOTAL_SCORE_1:
                resultStep = RESULT_USED_UNDO;
                isTotalCounting = true;
                break;
            case RESULT_USED_UNDO:     // undo - Easy + Medium
                playSoundResultTotal2();
                resultStep = RESULT_TOTAL_SCORE_2;
                // Each undo costs 200 points, and the result stops at zero. Example: points 1500
                // with 3 undos gives 900, while 10 undos gives -500, which is then set to 0.
                score -= usedUndo * 200;
                if (score < 0) {
                    score = 0;
                }
                showedTotalScore = score;
                initParticlesTotalScore();
                break;
            case RESULT_TOTAL_SCORE_2:     // total
                resultStep = RESULT_TIME;
                isTotalCounting = true;
                break;
            case RESULT_TIME:     // time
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
                    resultStep = RESULT_CUP;
                    resultCupCounter = 1;
                    isTotalCounting = true;
                } else if (score > bestScore) {
                    playSoundFinish();
                    resultStep = RESULT_NEW_RECORD;
                    bNewRecord = true;
                    initParticlesNewRecord();
                } else {
                    playSoundFinish();
                    resultStep = RESULT_END;
                    initParticlesResultEnd();
                }
                break;
            case RESULT_CUP:     // cup
                // bNewRecordFlag stays set from step 5, so reaching the cup step through a new
                // medal also shows the new-record step.
                if (bNewRecordFlag || score > bestScore) {
                    playSoundFinish();
                    resultStep = RESULT_NEW_RECORD;
                    bNewRecord = true;
                    initParticlesNewRecord();
                } else {
                    playSoundFinish();
                    resultStep = RESULT_END;
                    initParticlesResultEnd();
                }
                break;
            case RESULT_NEW_RECORD:     // record
                resultStep = RESULT_END;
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
                case RESULT_MATCHES:
                    showedMatches = matches;
                    break;
                case RESULT_USED_UNDO:
                    showedUsedUndo = usedUndo;
                    break;
                case RESULT_TIME:
                    showedTime = playedTime;
                    break;
                case RESULT_CUP:
                    // The cup value is set and its particle effect starts on the call that ends
                    // the cup count-up, not when step 6 begins.
                    showedCup = medal;
                    initParticlesCup();
                    break;
            }
        } else {
            if (resultStep != RESULT_END) {
                nextResultStep();
            } else {
                resultEnd();
            }
        }
    }

    /**
     * Each call advances only the current resultStep by one increment, so the caller must keep
     * calling until isTotalCounting is cleared.
     */
    public void calculateTotal()
    {
        int count;
        switch(resultStep)
        {
            case RESULT_MATCHES:
            {
                // The sound plays on every call in this step, including the one that finishes it.
                playSoundResultCounting1();
                if(showedMatches < matches)
                {
                    // The step is a tenth of the target, at least 1, so counting takes about ten
                    // calls. For matches = 35 the step is 3, and after 12 calls the value would be
                    // 36, so it is clamped to 35.
                    count = matches/10;
                    if(count < 1)
                        count = 1;
                    showedMatches+=count;
                }
                // This is checked after the increment, so a target of 0 finishes on the first
                // call.
                if(showedMatches >= matches)
                {
                    showedMatches = matches;
                    initNextResultStep();
                    isTotalCounting = false;
                }
            }
            break;
            
            case RESULT_USED_UNDO:
            {
                playSoundResultCounting2();
                if(showedUsedUndo < usedUndo)
                {
                    count = usedUndo/10;
                    if(count < 1)
                        count = 1;
                    showedUsedUndo+=count;
                }
                if(showedUsedUndo >= usedUndo)
                {
                    showedUsedUndo = usedUndo;
                    initNextResultStep();
                    isTotalCounting = false;
                }
            }
            break;
            
            case RESULT_TIME:
            {
                playSoundResultCounting3();
                if(showedTime < playedTime)
                {
                    // Time uses a minimum step of 1000 instead of 1. For playedTime = 125000 the
                    // step is 12500; for playedTime = 4500 it is 1000, which takes 5 calls.
                    count = playedTime/10;
                    if(count < 1000)
                        count = 1000;
                    showedTime +=count;
                }
                if(showedTime >= playedTime)
                {
                    showedTime = playedTime;
                    initNextResultStep();
                    isTotalCounting = false;
                }
            }
            break;
            
            case RESULT_CUP:
            {
                // reveal the earned cups one by one
                if(showedCup < medal)
                {
                    // A cup is revealed only when this counter drops from positive to zero, so the
                    // step relies on it being set above zero on entry.
                    if(resultCupCounter > 0)
                    {
                        resultCupCounter--;
                        if(resultCupCounter <= 0)
                        {
                            showedCup++;
                            // Only cups 1 to 3 have a sound; a higher count shows the cup
                            // silently.
                            switch (showedCup)
                            {
                                case 1:
                                    playSoundResultCup1();
                                    break;
                                case 2:
                                    playSoundResultCup2();
                                    break;
                                case 3:
                                    playSoundResultCup3();
                                    break;
                            }
                            initParticlesCup();
                            // More cups remain, so the next one waits 15 calls.
                            if(showedCup < medal)
                                resultCupCounter = 15;
                            else
                            {
                                showedCup = medal;
                                initNextResultStep();
                                isTotalCounting = false;
                            }
                        }
                    }
                }
                else
                {
                    // Reached when medal is 0 or every cup is already shown, which ends the step
                    // at once.
                    showedCup = medal;
                    initNextResultStep();
                    isTotalCounting = false;
                }
            }
            break;
            
        }
    }
    
    public void saveScore()
    {
        // Any gameMode other than 0, 1 or 2 writes nothing, but the message below is still
        // printed.
        switch(gameMode)
        {
            case ID_MODE_EASY:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_EASY);
                // The slot is created before use, so writing to a store that does not exist yet
                // still succeeds.
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].create();
                // The score goes into the in-memory table first; the save call after it is what
                // stores it, so the two calls must stay in this order.
                RMSObjects.scoresEasy.setScore(level, score);
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].save();
                // The slot is freed after every save, so each call opens a fresh connection.
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_EASY);
            }
            break;
            
            case ID_MODE_MEDIUM:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].create();
                RMSObjects.scoresMedium.setScore(level, score);
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
            }
            break;
            
            case ID_MODE_HARD:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_HARD);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].create();
                RMSObjects.scoresHard.setScore(level, score);
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_HARD);
            }
            break;
        }
        System.out.println("SAVED NEW BEST SCORE");
    }
    
    public void saveMedal()
    {
        switch(gameMode)
        {
            case ID_MODE_EASY:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_EASY);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].create();
                // Writes the medal for this level into the table, which the following save stores.
                // It uses the same slot mapping and order as saveScore.
                RMSObjects.scoresEasy.setMedal(level, medal);
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_EASY);
            }
            break;
            
            case ID_MODE_MEDIUM:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].create();
                RMSObjects.scoresMedium.setMedal(level, medal);
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
            }
            break;
            
            case ID_MODE_HARD:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_HARD);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].create();
                RMSObjects.scoresHard.setMedal(level, medal);
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_HARD);
            }
            break;
        }
        System.out.println("SAVED NEW BEST SCORE");
    }
    
    public void unlockNextLevel()
    {
        loadingCounter++;
        switch(gameMode)
        {
            case ID_MODE_EASY:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_EASY);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].create();
                // Stops at level 49 so that level+1 never goes past 49; on the last level nothing
                // is unlocked but the store is still saved.
                if(level<49)
                    if(RMSObjects.scoresEasy.getLocked(level+1))
                    {
                        RMSObjects.scoresEasy.setUnlocked(level + 1);
                        System.out.println("UNLOCKED NEW LEVEL");
                    }
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_EASY);
            }
            break;
            
            case ID_MODE_MEDIUM:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].create();
                if(level<49)
                    if(RMSObjects.scoresMedium.getLocked(level+1))
                    {
                        RMSObjects.scoresMedium.setUnlocked(level + 1);
                        System.out.println("UNLOCKED NEW LEVEL");
                    }                
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);                
            }
            break;
            
            case ID_MODE_HARD:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_HARD);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].create();
                if(level<49)
                    if(RMSObjects.scoresHard.getLocked(level+ 1))
                    {
                        RMSObjects.scoresHard.setUnlocked(level + 1);
                        System.out.println("UNLOCKED NEW LEVEL");
                    }                
                RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].save();
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_HARD);                
            }
            break;
        }
        loadingCounter--;
    }
    
    public void loadBestScore()
    {
        loadingCounter++;
        // Both values are reset first, so a failed load or an unknown gameMode leaves them at 0.
        bestScore = 0;
        bestMedal = 0;
        switch(gameMode)
        {
            case ID_MODE_EASY:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_EASY);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].create();
                // The table values are read only when load returns true.
                if(RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_EASY].load())
                {
                    bestScore = RMSObjects.scoresEasy.getScore(level);
                    bestMedal = RMSObjects.scoresEasy.getMedal(level);
                }
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_EASY);
            }
            break;
            
            case ID_MODE_MEDIUM:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].create();
                if(RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_MEDIUM].load())
                {
                    bestScore = RMSObjects.scoresMedium.getScore(level);
                    bestMedal = RMSObjects.scoresMedium.getMedal(level);
                }
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_MEDIUM);                
            }
            break;
            
            case ID_MODE_HARD:
            {
                RMSObjects.createRMSConnect(RMSObjects.RMS_SCORES_HARD);
                if(!RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].isExist())
                    RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].create();
                if(RMSObjects.rmsConnects[RMSObjects.RMS_SCORES_HARD].load())
                {
                    bestScore = RMSObjects.scoresHard.getScore(level);
                    bestMedal = RMSObjects.scoresHard.getMedal(level);
                }
                RMSObjects.freeRMSConnect(RMSObjects.RMS_SCORES_HARD);                
            }
            break;
            
        }
        loadingCounter--;
    }
    
    /**
     * Moves rectTilesNew so its center steps toward the center of rectGameArea; each call makes
     * one step.
     */
    public void ddaAutofocus()
    {
        int xAdd = 0;
        int yAdd = 0;
        
        int sx = rectTilesNew.getCenterX();
        int sy = rectTilesNew.getCenterY();
        int ex = rectGameArea.getCenterX();
        int ey = rectGameArea.getCenterY();
        
        int dX = ex - sx;
        int dY = ey - sy;
        int shift;
        // The step shift is the approximate distance divided by 16, clamped to between
        // dealingSpeed/2 and dealingSpeed - dealingSpeed/4. With dealingSpeed = 8 the range is 4
        // to 6.
        shift = hyp(sx, sy, ex, ey);
        shift = shift >> 4;
        if (shift > (dealingSpeed-(dealingSpeed>>2)))
            shift = (dealingSpeed-(dealingSpeed>>2));
        else if (shift < (dealingSpeed>>1))
            shift = (dealingSpeed>>1);

        // Guards the division: hyp is zero only when both centers match, and then no step is
        // taken.
        if ((sx != ex)||(sy != ey))
        {
            // Step length along the path is about 2^shift pixels. For dX = 160, dY = 0: hyp = 160,
            // shift = 10 is clamped to 6, and xAdd = 160*64/160 = 64.
            xAdd = (dX<<shift)/hyp(sx, sy, ex, ey);
            yAdd = (dY<<shift)/hyp(sx, sy, ex, ey);
        }
        rectTilesNew.x += xAdd;
        rectTilesNew.y += yAdd;
        // dX and dY are the distances before the move. Once the step covers both axes, the center
        // is snapped exactly onto the target, so the tiles never overshoot or jitter. A zero axis
        // passes because 0 <= 0.
        if ( (Math.abs(dX) <= Math.abs(xAdd)) && (Math.abs(dY) <= Math.abs(yAdd)))
        {
            rectTilesNew.x = ex-(rectTilesNew.width>>1);
            rectTilesNew.y = ey-(rectTilesNew.height>>1);
        }    
    }
    
    /**
     * Same stepping as ddaAutofocus, but for point i and with a fixed shift of dealingSpeed.
     */
    public void dda(int i)
    {
        int xAdd = 0;
        int yAdd = 0;
        int dX = showedPosX[i] - drawPosX[i];
        int dY = showedPosY[i] - drawPosY[i];
        int shift = dealingSpeed;
        int distance = hyp(drawPosX[i], drawPosY[i], showedPosX[i], showedPosY[i]);

        if ((drawPosX[i] != showedPosX[i])||(drawPosY[i] != showedPosY[i]))
        {
            // For dX = 100, dY = 50 and dealingSpeed = 4: distance = 125, xAdd = 1600/125 = 12
            // and yAdd = 800/125 = 6.
            xAdd = (dX<<shift)/distance;
            yAdd = (dY<<shift)/distance;
        }
        drawPosX[i] += xAdd;
        drawPosY[i] += yAdd;
        // When the step reaches or passes the target on both axes, the point is snapped onto it,
        // so the loop ends exactly at showedPos.
        if ( (Math.abs(dX) <= Math.abs(xAdd)) && (Math.abs(dY) <= Math.abs(yAdd)))
        {
            drawPosX[i] = showedPosX[i];
            drawPosY[i] = showedPosY[i];
        }
    }
    
    // approximate distance: dx + dy - min(dx, dy) / 2
    public int hyp(int x1, int y1, int x2, int y2)
    {

        int d1 = x2 - x1;
        if (d1 < 0) d1 = -d1;
        int d2 = y2 - y1;
        if (d2 < 0) d2 = -d2;

        // For d1 = 30, d2 = 40 this returns 70 - 15 = 55, against a true distance of 50. It is
        // never below the true distance and is zero only when both points are equal.
        return d1 + d2 - ((d1 <= d2 ? d1 : d2) >> 1);
    }
    
    public void playMusicGame()
    {
        // Nothing changes while the canvas is interrupted, so music already playing keeps going.
        if(!mainCanvas.isInterrupted())
        {
                // The current track is stopped first. Screen 0 loops the game music and screen 1
                // loops the result music, with -1 as the loop count. Any other screen is left
                // silent.
                MainCanvas.soundManager.Stop();
                switch(screen)
                {
                    case SCREEN_GAME:
                        MainCanvas.soundManager.Play(Sounds.MUSIC_GAME2, -1);
                    break;

                    case SCREEN_RESULT:
                        MainCanvas.soundManager.Play(Sounds.MUSIC_RESULT, -1);
                    break;

                }
        }
    }
	
    /**
     * Each helper below plays one effect, chosen by indexing GAME_SOUND_FILES with a Sounds
     * constant.
     */
    public void playSoundCombo()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_COMBO]);
    }
    public void playSoundDealing()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_DEALING]);
    }
    public void playSoundDealingEnd()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_DEALING_END]);
    }
    public void playSoundSelectStone()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_SELECT_STONE]);
    }
    public void playSoundDeselectStone()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_DESELECT_STONE]);
    }
    public void playSoundBlockedStone()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_BLOCKED_STONE]);
    }
    public void playSoundHint()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_HINT]);
    }
    public void playSoundRestart()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_RESTART]);
    }
    public void playSoundShuffle()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_SHUFFLE]);
    }
    public void playSoundUndo()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_UNDO]);
    }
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
    public void playSoundResultTotal1()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_TOTAL1]);
    }
    public void playSoundResultTotal2()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_TOTAL2]);
    }
    /**
     * The three cup sounds are chosen in calculateTotal by how many cups are shown.
     */
    public void playSoundResultCup1()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_CUP1]);
    }
    public void playSoundResultCup2()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_CUP2]);
    }
    public void playSoundResultCup3()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_CUP3]);
    }
    /**
     * The counting sounds are played on every calculateTotal call in steps 1, 3 and 5.
     */
    public void playSoundResultCounting1()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_COUNTING1]);
    }
    public void playSoundResultCounting2()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_COUNTING2]);
    }
    public void playSoundResultCounting3()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_COUNTING3]);
    }
    public void playSoundFinish()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_FINISH]);
    }
}
