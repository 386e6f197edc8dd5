/*
 * Keeps a static cache of images, sprites, bitmap fonts and text bundles, each stored in an array
 * slot named by an int id. initGraphicsDirs picks asset folders from the screen size, and
 * initLangDirs picks the language folder. The load methods build file paths from those folders, so
 * the folders must be set first; until then every path starts at "/". Image, sprite and font
 * loaders skip slots that are already filled, so repeated calls reuse the cached object. A failed
 * load leaves the slot null, so a later call tries again.
 */
package sk.minotra.mahjongmania;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.text.ResourceBundle;

public class Resources {
	/**
	 * Image ids index resImgs directly; they run from 0 to 4 and must stay below TOTAL_IMGS.
	 */
	public static final int IMG_RES_ROTATION = 0;
	public static final int IMG_LOGO_INLOGIC = 1;
	public static final int IMG_LOGO = 2;
	public static final int IMG_BG = 3;
	public static final int IMG_ICON_BG = 4;

	/**
	 * Sprite ids index resSprs and are not contiguous (1, 3 to 6, 9, 11 to 18), so slots without
	 * an id here stay null.
	 */
	public static final int SPR_ICONS = 1;
	public static final int SPR_LEVEL_TILES = 3;
	public static final int SPR_ARROWS_LR = 4;
	public static final int SPR_DIALOG = 5;
	public static final int SPR_FIREWORK = 6;
	public static final int SPR_BUTTON = 9;
	public static final int SPR_MEDALS = 11;
	public static final int SPR_CUPS = 12;

	public static final int SPR_STONES_SELECTOR = 13;
	public static final int SPR_STONES = 14;
	public static final int SPR_TILES = 15;
	public static final int SPR_STONES_SELECTOR_ZOOM = 16;
	public static final int SPR_STONES_ZOOM = 17;
	public static final int SPR_TILES_ZOOM = 18;

	/**
	 * Font ids index resGFonts; only 0 and 1 are handled by loadGFont.
	 */
	public static final int GFONT_MAIN = 0;
	public static final int GFONT_NUMBERS = 1;

	/**
	 * TEXT_MAIN is the only value used here as an index into resTexts. The other TEXT_MAIN_ values
	 * are larger than TOTAL_TEXTS, so none of them can index that array.
	 */
	public static final int TEXT_MAIN = 0;

	public static final int TEXT_MAIN_QUIT_QUESTION = 2;

	public static final int TEXT_MAIN_ENABLE_MUSIC_QUESTION = 3;
	public static final int TEXT_MAIN_NO = 5;
	public static final int TEXT_MAIN_YES = 4;
	public static final int TEXT_MAIN_MORE_GAMES = 10;

	public static final int TEXT_MAIN_ABOUT = 9;
	public static final int TEXT_MAIN_RESET = 14;
	public static final int TEXT_MAIN_QUIT_TO_MENU = 15;
	public static final int TEXT_MAIN_QUIT_TO_MENU_QUESTION = 16;
	public static final int TEXT_MAIN_LEVEL = 17;
	public static final int TEXT_MAIN_ON = 18;
	public static final int TEXT_MAIN_OFF = 19;
	public static final int TEXT_MAIN_VERSION = 20;
	public static final int TEXT_MAIN_EXIT_APP_QUESTION = 21;
	public static final int TEXT_MAIN_MATCHES = 39;
	public static final int TEXT_MAIN_USED_UNDO = 40;
	public static final int TEXT_MAIN_TIME = 41;
	public static final int TEXT_MAIN_TOTAL = 42;
	public static final int TEXT_MAIN_NEW_RECORD = 43;
	public static final int TEXT_MAIN_RECORD = 44;
	public static final int TEXT_MAIN_INSTRUCTIONS = 8;
	public static final int TEXT_MAIN_SOUND = 11;
	public static final int TEXT_MAIN_MODE_EASY = 30;
	public static final int TEXT_MAIN_MODE_MEDIUM = 31;
	public static final int TEXT_MAIN_MODE_HARD = 32;
	public static final int TEXT_MAIN_MODE_TUTORIAL = 33;

	public static final int TEXT_MAIN_AUTOFOCUS = 12;

	public static final int TEXT_MAIN_SHADOW_TILES = 13;

	public static final int TEXT_MAIN_PLAY = 6;
	public static final int TEXT_MAIN_SETTINGS = 7;

	public static final int TEXT_MAIN_HELP_1 = 105;
	public static final int TEXT_MAIN_HELP_2 = 106;
	public static final int TEXT_MAIN_HELP_3_KEYBOARD = 107;
	public static final int TEXT_MAIN_HELP_3_TOUCH = 108;
	public static final int TEXT_MAIN_END_LEVEL1 = 117;
	public static final int TEXT_MAIN_END_LEVEL2 = 118;
	public static final int TEXT_MAIN_END_LEVEL3 = 119;
	public static final int TEXT_MAIN_END_LEVEL4 = 120;
	public static final int TEXT_MAIN_END_LEVEL5 = 121;
	public static final int TEXT_MAIN_END_LEVEL6 = 122;
	public static final int TEXT_MAIN_END_LEVEL7 = 123;
	public static final int TEXT_MAIN_END_LEVEL8 = 124;
	public static final int TEXT_MAIN_END_LEVEL9 = 125;
	public static final int TEXT_MAIN_END_LEVEL10 = 126;
	public static final int TEXT_MAIN_COMBO = 127;
	public static final int TEXT_MAIN_RESET_QUESTION = 133;
	public static final int TEXT_MAIN_CONTINUE_QUESTION = 132;
	public static final int TEXT_MAIN_RESTART = 134;
	public static final int TEXT_MAIN_RESTART_QUESTION = 135;

	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L1_M1 = 86;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L1_M2_1 = 87;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L1_M2_2 = 88;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L1_M3_KEYBOARD = 89;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L1_M3_TOUCH = 90;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L1_M4 = 91;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L2_M1_1 = 92;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L2_M1_2 = 93;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L2_M2 = 94;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L2_M3_COMBO1 = 95;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L2_M3_COMBO2 = 96;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L3_M1 = 97;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L4_M1 = 98;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L4_M2_KEYBOARD = 99;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L4_M2_TOUCH = 100;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L4_M3 = 101;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L5_M1 = 102;
	public static final int TEXT_MAIN_TUTORIAL_CLASSIC_L5_M2 = 103;

	public static final int TEXT_MAIN_OUT_OF_MOVES_KEYBOARD = 111;
	public static final int TEXT_MAIN_OUT_OF_MOVES_TOUCH = 112;
	public static final int TEXT_MAIN_OUT_OF_MOVES_RESTART_KEYBOARD = 113;
	public static final int TEXT_MAIN_OUT_OF_MOVES_RESTART_TOUCH = 114;
	public static final int TEXT_MAIN_OUT_OF_TIME_RESTART_KEYBOARD = 115;
	public static final int TEXT_MAIN_OUT_OF_TIME_RESTART_TOUCH = 116;

	/**
	 * Array sizes. Every id used as an index must be below its total; the highest sprite id is 18,
	 * under 20.
	 */
	public static final int TOTAL_IMGS = 10;
	public static final int TOTAL_SPRS = 20;
	public static final int TOTAL_GFONTS = 2;
	public static final int TOTAL_TEXTS = 1;

	// graphics
	public static boolean sysFont = false;
	/**
	 * Folder for most assets; it stays "/" until initGraphicsDirs runs.
	 */
	private static String graphicsBaseDir = "/";
	/**
	 * Folder that can be finer-grained than the base folder; here only the game background image
	 * is read from it.
	 */
	private static String graphicsDisplayDir = "/";
	public static Image[] resImgs = new Image[TOTAL_IMGS];
	public static Sprite[] resSprs = new Sprite[TOTAL_SPRS];
	public static GFont[] resGFonts = new GFont[TOTAL_GFONTS];

	// language
	private static String langDir = "/";
	public static String langCode = "";
	public static ResourceBundle[] resTexts = new ResourceBundle[TOTAL_TEXTS];

	/**
	 * Width is tested first and picks the base folder; height then refines the display folder in
	 * some bands. Example: 480x854 passes sw <= 480, so base is /480x800/, and since 854 > 800 the
	 * display folder is /480x854/. For 800x1280, width is above 540 and height above 1024, so base
	 * is /720x1280/ and display is /800x1280/.
	 */
	public static void initGraphicsDirs(int sw, int sh) {
		// Bands are tested in ascending order with <=, so the first matching width band wins.
		if (sw <= 240) {
			graphicsBaseDir = "/240x320/";
			if (sh <= 320) {
				graphicsDisplayDir = "/240x320/";

			} else {
				graphicsDisplayDir = "/240x400/";
			}

		} else if (sw <= 320) {
			graphicsBaseDir = "/320x480/";
			graphicsDisplayDir = "/320x480/";

		} else if (sw <= 360) {
			graphicsBaseDir = "/360x640/";
			graphicsDisplayDir = "/360x640/";

		} else if (sw <= 480) {
			graphicsBaseDir = "/480x800/";
			if (sh <= 640) {
				graphicsDisplayDir = "/480x640/";

			} else if (sh <= 800) {
				graphicsDisplayDir = "/480x800/";

			} else {

				graphicsDisplayDir = "/480x854/";
			}

		}
		else if (sw <= 540) {
			graphicsBaseDir = "/540x960/";
			graphicsDisplayDir = "/540x960/";

		}  else if ( sh <= 1024) {
			graphicsBaseDir = "/600x1024/";
			if ( sw <= 600) {
				graphicsDisplayDir = "/600x1024/";
			} else if ( sw <= 640) {
				graphicsDisplayDir = "/640x1024/";
			} else {
				graphicsDisplayDir = "/768x1024/";
			}
		} else {
			graphicsBaseDir = "/720x1280/";
			if (sw <= 720 ) {
				graphicsDisplayDir = "/720x1280/";
			}
			else {
				graphicsDisplayDir = "/800x1280/";
			}
		}
	}

	/**
	 * Prints the path and catches any Throwable from loading, so a missing file or lack of memory
	 * yields null instead of an exception; every caller must handle null.
	 */
	public static Image createImage(String name) {
		Image img = null;
		try {
			System.out.println(name);
			img = Image.createImage(name);
		} catch (Throwable e) {
		}

		if (img == null)
			System.out.println("null");
		return img;
	}

	/**
	 * columns and rows are frame counts across and down, not pixels; frame size is image size
	 * divided by them. Example: a 270x40 image with 9x5 frames gives 30x8 frames. A null image or
	 * bad frame size is caught and yields a null sprite.
	 */
	public static Sprite createSprite(Image image, int columns, int rows) {
		Sprite sprite = null;
		try {
			int frameWidth = image.getWidth() / columns;
			int frameHeight = image.getHeight() / rows;
			sprite = new Sprite(image, frameWidth, frameHeight);
		} catch (Exception e) {
			System.out.println("Error loading sprites");
		}
		return sprite;
	}

	/**
	 * An id without a case returns before any array access, so unknown ids are ignored. Only
	 * IMG_BG reads from the display folder; the rest use the base folder.
	 */
	public static void loadImage(int id) {
		String path = null;
		switch (id) {

		case IMG_RES_ROTATION:
			path = graphicsBaseDir + "rot.png";
			break;

		case IMG_LOGO_INLOGIC:
			path = graphicsBaseDir + "inlogic.png";
			break;

		case IMG_LOGO:
			path = graphicsBaseDir + "logo.png";
			break;
		case IMG_BG:
			path = graphicsDisplayDir + "game_bg.png";
			break;
		case IMG_ICON_BG:
			path = graphicsBaseDir + "buton.png";
			break;
		default:
			return;
		}

		// Loads only into an empty slot; a failed load stores null, which lets the next call
		// retry.
		if (path != null && resImgs[id] == null) {
			resImgs[id] = createImage(path);
		}
	}

	public static void freeImage(int id) {
	}

	/**
	 * Each id is passed on as is, so unknown ids are skipped quietly; a null array throws
	 * NullPointerException.
	 */
	public static void loadImages(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			loadImage(ids[i]);
		}
	}

	public static void freeImages(int[] ids) {
	}

	/**
	 * columns and rows default to 1 and are overwritten per case with the frame grid of that
	 * sheet. All sprite sheets come from the base folder.
	 */
	public static void loadSprite(int id) {
		String path = null;
		int columns = 1;
		int rows = 1;
		switch (id) {

		case SPR_STONES:
			path = graphicsBaseDir + "stones_tiles.png";
			columns = 3;
			rows = 1;
			break;
		
		case SPR_STONES_ZOOM:
			path = graphicsBaseDir + "stones_tiles_big.png";
			columns = 3;
			rows = 1;
			break;				

		case SPR_CUPS:
			path = graphicsBaseDir + "cups.png";
			columns = 4;
			rows = 1;
			break;

		case SPR_MEDALS:
			path = graphicsBaseDir + "medal.png";
			columns = 4;
			rows = 1;
			break;

		// A 3x3 grid gives nine frames.
		case SPR_DIALOG:
			path = graphicsBaseDir + "dialog_bg.png";
			columns = 3;
			rows = 3;
			break;

		case SPR_FIREWORK:
			path = graphicsBaseDir + "firework.png";
			columns = 12;
			rows = 1;
			break;

		case SPR_BUTTON:
			path = graphicsBaseDir + "buton_bg.png";
			columns = 1;
			rows = 2;
			break;

		case SPR_ICONS:
			path = graphicsBaseDir + "icons.png";
			columns = 11;
			rows = 1;
			break;

		case SPR_ARROWS_LR:
			path = graphicsBaseDir + "arows.png";
			columns = 2;
			rows = 1;
			break;

		case SPR_LEVEL_TILES:
			path = graphicsBaseDir + "level_tile.png";
			columns = 4;
			rows = 1;
			break;
			
		// A 9x5 grid gives 45 frames, read from the image's own size by createSprite.
		case SPR_TILES:
			path = graphicsBaseDir + "tiles.png";
			columns = 9;
			rows = 5;
			break;
		
		case SPR_TILES_ZOOM:
			path = graphicsBaseDir + "tiles_big.png";
			columns = 9;
			rows = 5;
			break;
		
		case SPR_STONES_SELECTOR:
			path = graphicsBaseDir + "selector.png";
			columns = 4;
			rows = 1;
			break;
			
		case SPR_STONES_SELECTOR_ZOOM:
			path = graphicsBaseDir + "selector_big.png";
			columns = 4;
			rows = 1;
			break;
			
		default:
			return;
		}
		// If the image fails to load, createSprite gets null, catches the resulting exception and
		// returns null. The slot stays empty, so the next call retries both steps.
		if (path != null && resSprs[id] == null) {
			resSprs[id] = createSprite(createImage(path), columns, rows);
		}
	}

	public static void freeSprite(int id) {
	}

	public static void loadSprites(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			loadSprite(ids[i]);
		}
	}

	public static void freeSprites(int[] ids) {
	}

	/**
	 * Builds the main bitmap font. The width table picked below must list one width per entry of
	 * charList, in the same order. The image height selects the table, so each screen-size folder
	 * ships a font image of its own height.
	 */
	private static GFont createGFontMain(Image img) {
		char[] charList = { 'A', (char) 198, 'B', 'C', 'D', (char) 208, 'E',
				'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', (char) 216,
				'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',

				// accented letters
				(char) 193, (char) 192, (char) 196, (char) 197, (char) 194,
				(char) 195, (char) 199, (char) 268, (char) 270, (char) 201,
				(char) 200, (char) 203, (char) 202, (char) 282, (char) 205,
				(char) 204, (char) 207, (char) 206, (char) 304, (char) 317,
				(char) 327, (char) 209, (char) 211, (char) 210, (char) 214,
				(char) 212, (char) 213, (char) 218, (char) 217, (char) 220,
				(char) 219, (char) 366, (char) 340, (char) 344, (char) 346,
				(char) 352, (char) 356, (char) 381, (char) 268, (char) 286,
				(char) 350, (char) 221, (char) 223,

				'$', (char) 163, (char) 165, '#', '&', '*', '@', '\\', '\\',
				(char) 8364, (char) 169, (char) 174, (char) 8482, '[', '(',
				'{', '}', ')', ']', '|', '%', (char) 176, '<', '>', '+', '=',
				(char) 247, '~', '^', (char) 8217, '.', ',', ':', ';', '/',
				'/', '\'', '"', '!', '?', (char) 161, (char) 191, '_', '-',
				'1', '2', '3', '4', '5', '6', '7', '8',	'9', '0' };

		int charSpacing = 0;
		short[] charWidths = null;
		// The height must be 16, 21, 24, 32, 36, 40 or 48. For any other height charWidths stays
		// null, and charWidths[0] in the constructor call throws NullPointerException.
		int imgHeight = img.getHeight();
		switch (imgHeight) {
		case 16:
			// Spacing grows with height: 1 up to height 24, 2 at 32 and 36, 3 at 40 and 4 at 48.
			charSpacing = 1;
			charWidths = new short[] { 9, 11, 7, 8, 8, 10, 6, 6, 9, 8, 3, 5,
					8, 6, 10, 9, 10, 10, 7, 9, 7, 6, 7, 7, 8, 13, 7, 8, 8, 8,
					8, 9, 8, 9, 9, 8, 7, 9, 6, 6, 6, 6, 6, 3, 3, 5, 4, 3, 6, 8,
					9, 9, 10, 9, 10, 9, 8, 8, 8, 8, 7, 7, 7, 7, 6, 7, 8, 8, 9,
					6, 8, 7, 6, 6, 8, 7, 9, 6, 10, 4, 4, 8, 9, 5, 8, 3, 3, 3,
					3, 3, 3, 2, 11, 5, 8, 7, 7, 7, 7, 7, 8, 3, 3, 3, 2, 3, 4,
					5, 3, 5, 3, 5, 2, 5, 7, 4, 4, 7, 6, 7, 7, 7, 7, 7, 7, 7 };
			break;
			
		case 21:
			charSpacing = 1;
			charWidths = new short[] { 11, 15, 9, 10, 11, 13, 8, 8, 11, 10, 3, 7,
					10, 8, 13, 10, 12, 13, 9, 11, 8, 9, 9, 10, 10, 16, 10, 10, 10, 11,
					11, 11, 10, 11, 11, 10, 10, 11, 8, 8, 8, 8, 8, 4, 4, 6, 5, 3, 8, 11,
					10, 12, 12, 12, 12, 12, 10, 10, 10, 10, 10, 9, 9, 8, 8, 10, 9, 10, 
					11, 8, 10, 9, 8, 9, 8, 8, 11, 6, 12, 5, 5, 9, 11, 7, 11, 4, 4, 5, 4, 
					4, 4, 2, 15, 5, 9, 9, 10, 9, 9, 10, 9, 3, 3, 3, 3, 3, 5, 5, 3, 6, 3, 6,
					3, 7, 9, 5, 5, 8, 8, 9, 8, 9, 8, 9, 8, 9 };
			break;	
			
		case 24:
			charSpacing = 1;
			charWidths = new short[] { 12, 17, 10, 12, 12, 14, 9, 9, 12, 11, 4,
					7, 11, 9, 16, 12, 14, 14, 10, 14, 10, 10, 12, 12, 12, 18, 11, 11,
					11, 13, 13, 13, 13, 13, 13, 12, 11, 12, 9, 9, 9, 9, 9, 5, 5, 8,
					6, 4, 9, 11, 12, 14, 14, 14, 14, 14, 11, 12, 11, 11, 12, 10, 10,
					11, 10, 11, 11, 11, 12, 10, 12, 11, 9, 10, 11, 10, 13, 9, 15, 6, 
					7, 11, 14, 8, 13, 5, 5, 6, 6, 5, 5, 3, 17, 6, 11, 10, 11, 11, 11, 
					11, 11, 4, 3, 4, 4, 4, 7, 7, 4, 8, 3, 8, 4, 7, 10, 6, 6, 10, 9, 11, 
					10, 11, 9, 10, 11, 10 };
			break;	
				
		case 32:
			charSpacing = 2;
			charWidths = new short[] { 17, 23, 13, 14, 16, 19, 12, 11, 17, 16, 4,
					10, 15, 12, 21, 16, 18, 18, 13, 18, 14, 13, 15, 16, 17, 24, 16, 16,
					15, 17, 16, 17, 17, 16, 17, 15, 15, 17, 12, 13, 12, 12, 12, 7, 7, 9,
					9, 5, 11, 15, 17, 18, 18, 19, 18, 19, 15, 15, 16, 15, 16, 14, 14, 13,
					13, 15, 15, 15, 17, 13, 16, 14, 12, 13, 15, 14, 17, 12, 19, 9, 9, 15,
					18, 10, 17, 6, 6, 8, 7, 6, 6, 4, 22, 8, 14, 14, 15, 15, 15, 15, 14, 6,
					5, 5, 5, 6, 9, 11, 5, 10, 5, 10, 4, 10, 15, 7, 8, 13, 13, 15, 13, 14, 13,
					14, 13, 14 };
			break;	
			
		case 36:
			charSpacing = 2;
			charWidths = new short[] { 19, 26, 15, 16, 18, 21, 13, 13, 19, 16, 5,
					10, 16, 12, 23, 17, 20, 20, 15, 21, 15, 14, 17, 17, 19, 26, 17, 18,
					16, 19, 19, 19, 18, 18, 18, 16, 16, 18, 13, 14, 14, 13, 13, 7, 7, 11,
					9, 4, 13, 17, 18, 20, 21, 20, 21, 20, 17, 17, 17, 17, 17, 15, 15, 14,
					14, 16, 17, 16, 19, 14, 18, 16, 13, 14, 15, 14, 19, 12, 21, 9, 9, 16,
					20, 11, 18, 7, 7, 8, 8, 7, 7, 3, 25, 9, 15, 15, 15, 15, 16, 16, 14, 5,
					4, 5, 4, 6, 9, 10, 6, 11, 4, 11, 4, 11, 14, 8, 8, 14, 13, 16, 13, 15, 13,
					15, 15, 15 };
			break;			
			
		case 40:
			charSpacing = 3;
		charWidths = new short[] { 21, 28, 16, 18, 20, 23, 14, 14, 20, 17, 5,
				11, 18, 14, 25, 19, 22, 22, 16, 22, 16, 15, 17, 19, 20, 29, 19, 19,
				18, 20, 20, 21, 20, 21, 21, 19, 19, 20, 15, 14, 14, 15, 15, 7, 8, 11,
				9, 4, 14, 19, 19, 22, 23, 22, 23, 21, 19, 19, 18, 19, 18, 17, 17, 16,
				15, 18, 18, 18, 20, 15, 19, 17, 15, 15, 17, 16, 21, 12, 23, 11, 11, 17,
				21, 12, 20, 7, 7, 9, 9, 7, 7, 4, 27, 9, 16, 16, 17, 18, 18, 17, 16, 6,
				6, 6, 5, 6, 12, 11, 6, 12, 5, 11, 6, 12, 17, 9, 9, 15, 15, 17, 15, 17, 
				16, 16, 16, 16 };
			break;			
			
		case 48:
			charSpacing = 4;
			charWidths = new short[] { 25, 33, 19, 22, 24, 28, 17, 17, 24, 22, 5,
					14, 21, 17, 31, 23, 27, 27, 19, 26, 19, 18, 22, 23, 24, 37, 22, 23,
					22, 24, 24, 24, 24, 24, 24, 22, 22, 25, 17, 18, 18, 17, 17, 9, 9, 13,
					10, 5, 17, 22, 24, 27, 27, 27, 27, 27, 23, 22, 22, 23, 22, 19, 20, 18,
					19, 21, 22, 22, 24, 19, 23, 20, 18, 19, 21, 19, 25, 15, 28, 13, 13, 21,
					25, 15, 25, 8, 8, 10, 10, 8, 8, 4, 33, 12, 19, 20, 23, 21, 21, 21, 19, 7,
					7, 7, 6, 8, 13, 13, 7, 14, 7, 13, 6, 13, 21, 10, 11, 19, 18, 20, 18, 20, 18,
					20, 20, 20 };
			break;			
		}
		// The last argument is the width of the first listed character.
		return new GFont(img, charList, charWidths, (short) charSpacing,
				charWidths[0]);
	}

	/**
	 * Builds the digit font: ten digits plus three symbols. Each width table below has exactly 13
	 * entries, matching that order. Example: at height 18 the spacing is 1 and '1' is 6 wide.
	 */
	private static GFont createGFontNumbers(Image img) {
		char[] charList = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				':', '*', '$' };

		int charSpacing = 0;
		short[] charWidths = null;
		// Only heights 12, 15, 18, 21, 29, 32 and 36 have tables; any other height leaves
		// charWidths null and the constructor call throws.
		int imgHeight = img.getHeight();
		switch (imgHeight) {

		case 12:
			charSpacing = 1;
			charWidths = new short[] { 8, 4, 7, 7, 8, 7, 8, 7, 8, 8, 3, 11, 7 };
			break;

		case 15:
			charSpacing = 1;
			charWidths = new short[] { 10, 6, 9, 9, 10, 9, 10, 9, 10, 10, 4, 14,
					9 };
			break;

		case 18:
			charSpacing = 1;
			charWidths = new short[] { 11, 6, 11, 10, 12, 10, 12, 10, 11, 11, 4,
					17, 10 };
			break;

		case 21:
			charSpacing = 1;
			charWidths = new short[] { 15, 8, 14, 13, 15, 14, 15, 14, 15, 15, 5,
					22, 15 };
			break;
			
		case 29:
			charSpacing = 1;
			charWidths = new short[] { 17, 9, 15, 15, 17, 14, 17, 15, 16, 17, 6,
					24, 15 };
			break;					
			
		case 32:
			charSpacing = 1;
			charWidths = new short[] { 19, 10, 17, 17, 20, 17, 18, 17, 18, 18, 5,
					26, 17 };
			break;
			
		case 36:
			charSpacing = 2;
			charWidths = new short[] { 22, 12, 21, 20, 23, 20, 22, 20, 21, 21, 7,
					32, 20 };
			break;				
		}
		return new GFont(img, charList, charWidths, (short) charSpacing,
				charWidths[0]);
	}

	/**
	 * A filled slot returns at once, so fonts load once until freed. The id must be 0 or 1; a
	 * larger id throws ArrayIndexOutOfBoundsException at the cache check.
	 */
	public static void loadGFont(int id) {
		if (resGFonts[id] != null)
			return;

		Image img;

		switch (id) {
		case GFONT_MAIN:
			img = createImage(graphicsBaseDir + "font.png");
			// A missing font image leaves the slot null, so createGFont is never called with null
			// and a later call retries.
			if (img != null) {
				resGFonts[id] = createGFontMain(img);
			}
			break;
		case GFONT_NUMBERS:
			img = createImage(graphicsBaseDir + "numbers.png");
			if (img != null) {
				resGFonts[id] = createGFontNumbers(img);
			}
			break;
		}
	}

	/**
	 * Clearing the slot makes the next loadGFont read the image again.
	 */
	public static void freeGFont(int id) {
		resGFonts[id] = null;
	}

	public static void loadGFonts(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			loadGFont(ids[i]);
		}

	}

	/**
	 * Clears each listed slot directly; an id outside 0 to 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void freeGFonts(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			resGFonts[ids[i]] = null;
		}
	}

	/**
	 * Example: "sk" gives langDir "/lang/sk/". resTexts is not touched here, so loaded bundles
	 * keep the old language until loadText runs again.
	 */
	public static void initLangDirs(String language) {
		langCode = language;
		sysFont = false;
		langDir = "/lang/" + language + "/";
	}

	/**
	 * Unlike the other loaders this has no cache check: it always builds a new bundle and
	 * overwrites the slot. Only TEXT_MAIN maps to a file, and resTexts has a single slot, so the
	 * id must be 0.
	 */
	public static void loadText(int id) {
		String path = null;
		switch (id) {

		case TEXT_MAIN:
			System.out.println("langDir = " + langDir);
			path = langDir + "m.csr";
			break;
		default:
			break;
		}
		// For an id without a case the path is still null when the bundle is built, and any id
		// above 0 then fails on the array store.
		resTexts[id] = new ResourceBundle(X.singleton, path);
	}

	public static void freeText(int id) {
		resTexts[id] = null;
	}

	/**
	 * Clears images, sprites and fonts so the next loads rebuild them. Text bundles and the chosen
	 * folders are kept, so later loads use the same screen and language folders.
	 */
	public static void freeAllResources() {
		for (int i = 0; i < resImgs.length; i++) {
			resImgs[i] = null;
		}
		for (int i = 0; i < resSprs.length; i++) {
			resSprs[i] = null;
		}
		for (int i = 0; i < resGFonts.length; i++) {
			resGFonts[i] = null;
		}

	}

}
