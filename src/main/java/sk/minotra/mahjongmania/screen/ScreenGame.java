/*
 * Runs the mahjong game screen and the result screen that follows it. update advances one frame of
 * state: dealing, tutorial steps, timer, autofocus, completion check, the finish sequence, or
 * counting up the result screen. It then asks the canvas to repaint, and paint draws layers back
 * to front for whichever screen is active. The screen field selects the branch in update, paint
 * and paintControls. Tile geometry lives in the parallel per-tile arrays posX, posY and layers,
 * and prepareTiles turns them into tilesOrder, the order in which tiles are drawn.
 */
package sk.minotra.mahjongmania.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.mahjongmania.Demo;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.Settings;
import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.text.PreparedText;
import sk.minotra.mahjongmania.util.Particles;
import sk.minotra.mahjongmania.util.Rectangle;

public class ScreenGame implements IScreen {
	
	/**
	 * Game mode ids compared with gameMode; update tests the literal 3, which equals
	 * ID_MODE_TUTORIAL.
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
	
	private int[] pomShowed;
	private int[] pomPosX;
	private int[] pomPosY;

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
	private int nextModeCounter;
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
	 * update calls calculateNextMode every frame until this reaches RESULT_END, and paintControls
	 * only draws the slot 0 icon on the result screen at RESULT_END.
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
						if(gameMode == 3){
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
						if(resultStep != RESULT_END) calculateNextMode();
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
						sprIcons.setFrame(8);
						sprIcons.setPosition(rectControls[0].getCenterX()-(sprIcons.getWidth() >> 1), rectControls[0].getCenterY()-(sprIcons.getHeight() >> 1));
						sprIcons.paint(g);
						if(gameMode != ID_MODE_HARD && !isNoSolution){
							g.drawImage(imgIconBg, rectControls[1].x, rectControls[1].y, Graphics.LEFT | Graphics.TOP);
							sprIcons.setFrame(10);
							sprIcons.setPosition(rectControls[1].getCenterX()-(sprIcons.getWidth() >> 1), rectControls[1].getCenterY()-(sprIcons.getHeight() >> 1));
							sprIcons.paint(g);
						}
					}
				}
				// Slot 2 is drawn in every mode while the game is not finished; it uses frame 4
				// when out of moves or with no solution (not in the tutorial), otherwise frame 9.
				g.drawImage(imgIconBg, rectControls[2].x, rectControls[2].y, Graphics.LEFT | Graphics.TOP);
				if( gameMode != ID_MODE_TUTORIAL && (isOutOfMoves || isNoSolution) ){
					sprIcons.setFrame(4);
				}else{
					sprIcons.setFrame(9);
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
		int maxLayerPom = 0;
		int i;
		for (i = 0; i < tilesCount; i++){
			// The highest layer is computed here from the layers array rather than taken from the
			// maxLayer field.
			if (layers[i] > maxLayerPom) maxLayerPom = layers[i];
		}
		
		// walk each layer diagonal by diagonal to get the drawing order
		for (i = 0; i <= maxLayerPom; i++){			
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
}
