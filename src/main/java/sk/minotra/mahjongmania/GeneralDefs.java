/*
 * Shared byte ids for stone images, tile faces, menu icons, tile groups and level tile states,
 * plus lookup tables and two helpers. getStatusBarHeight picks a pixel height from the MainCanvas
 * screen size. getIDCountsForTileTypes reads a level through LevelsReader and splits its tile
 * count into even per-group counts, indexed by the group ids.
 */
package sk.minotra.mahjongmania;

public class GeneralDefs {

	/**
	 * Counts the three stone ids below, 0 to 2.
	 */
	public static final byte TOTAL_STONES = 3;
	public static final byte STONES_ID_BACK = 0;
	public static final byte STONES_ID_FRONT_ACTIVE = 1;
	public static final byte STONES_ID_FRONT_INACTIVE = 2;

	/**
	 * Face ids run 0 to 41 with no gaps: circles 0 to 8, winds 9 to 12, dragons 13 to 15, bamboo
	 * 16 to 24, characters 25 to 33, seasons 34 to 37 and flowers 38 to 41.
	 */
	public static final byte TILES_ID_CIRCLE1 = 0;
	public static final byte TILES_ID_CIRCLE2 = 1;
	public static final byte TILES_ID_CIRCLE3 = 2;
	public static final byte TILES_ID_CIRCLE4 = 3;
	public static final byte TILES_ID_CIRCLE5 = 4;
	public static final byte TILES_ID_CIRCLE6 = 5;
	public static final byte TILES_ID_CIRCLE7 = 6;
	public static final byte TILES_ID_CIRCLE8 = 7;
	public static final byte TILES_ID_CIRCLE9 = 8;
	public static final byte TILES_ID_WIND1 = 9;
	public static final byte TILES_ID_WIND2 = 10;
	public static final byte TILES_ID_WIND3 = 11;
	public static final byte TILES_ID_WIND4 = 12;
	public static final byte TILES_ID_DRAGON1 = 13;
	public static final byte TILES_ID_DRAGON2 = 14;
	public static final byte TILES_ID_DRAGON3 = 15;
	public static final byte TILES_ID_BAMBOO1 = 16;
	public static final byte TILES_ID_BAMBOO2 = 17;
	public static final byte TILES_ID_BAMBOO3 = 18;
	public static final byte TILES_ID_BAMBOO4 = 19;
	public static final byte TILES_ID_BAMBOO5 = 20;
	public static final byte TILES_ID_BAMBOO6 = 21;
	public static final byte TILES_ID_BAMBOO7 = 22;
	public static final byte TILES_ID_BAMBOO8 = 23;
	public static final byte TILES_ID_BAMBOO9 = 24;
	public static final byte TILES_ID_CHARACTER1 = 25;
	public static final byte TILES_ID_CHARACTER2 = 26;
	public static final byte TILES_ID_CHARACTER3 = 27;
	public static final byte TILES_ID_CHARACTER4 = 28;
	public static final byte TILES_ID_CHARACTER5 = 29;
	public static final byte TILES_ID_CHARACTER6 = 30;
	public static final byte TILES_ID_CHARACTER7 = 31;
	public static final byte TILES_ID_CHARACTER8 = 32;
	public static final byte TILES_ID_CHARACTER9 = 33;
	public static final byte TILES_ID_SEASON1 = 34;
	public static final byte TILES_ID_SEASON2 = 35;
	public static final byte TILES_ID_SEASON3 = 36;
	public static final byte TILES_ID_SEASON4 = 37;
	public static final byte TILES_ID_FLOWER1 = 38;
	public static final byte TILES_ID_FLOWER2 = 39;
	public static final byte TILES_ID_FLOWER3 = 40;
	public static final byte TILES_ID_FLOWER4 = 41;

	/**
	 * Eleven icon ids, 0 to 10.
	 */
	public static final byte ICON_SOUNDS_ON = 0;
	public static final byte ICON_SOUNDS_OFF = 1;
	public static final byte ICON_BACK = 2;
	public static final byte ICON_NO = 3;
	public static final byte ICON_MENU = 4;
	public static final byte ICON_OPTIONS = 5;
	public static final byte ICON_YES = 6;
	public static final byte ICON_QUIT = 7;
	public static final byte ICON_RESTART = 8;
	public static final byte ICON_PAUSE = 9;
	public static final byte ICON_SHUFFLE = 10;

	/**
	 * These ids index the array getIDCountsForTileTypes returns. Their order puts bamboo and
	 * character before wind, unlike the face id ranges above, so a group id cannot be turned into
	 * a face range by position.
	 */
	public static final byte CIRCLE_TILES = 0;
	public static final byte BAMBOO_TILES = 1;
	public static final byte CHARACTER_TILES = 2;
	public static final byte WIND_TILES = 3;
	public static final byte DRAGON_TILES = 4;
	public static final byte FLOWER_TILES = 5;
	public static final byte SEASON_TILES = 6;

	/**
	 * Four level tile states: locked or unlocked, each with a selected form.
	 */
	public static final byte LEVEL_TILES_UNLOCKED_SELECTED = 0;
	public static final byte LEVEL_TILES_UNLOCKED = 1;
	public static final byte LEVEL_TILES_LOCKED_SELECTED = 2;
	public static final byte LEVEL_TILES_LOCKED = 3;
	
	/**
	 * Matches MainCanvas.WIDTH and HEIGHT exactly; for example 360 by 640 gives 46. Any other
	 * size, including a listed size turned on its side such as 640 by 360, keeps the starting
	 * value 90.
	 */
	public static int getStatusBarHeight() {
		/*
		 * 480x800 heigth is 60
		 * screen size 540x960 status bar heigth 68
		 * screen size 600x1024 status bar heigth 76
		 * 768x1024 status bar heigth 76
		 */		
		
		int sbh = 90;
		
		if (MainCanvas.WIDTH == 240 && MainCanvas.HEIGHT == 320) {
			sbh = 30;
		}
		else if (MainCanvas.WIDTH == 240 && MainCanvas.HEIGHT == 400) {
			sbh = 32;
		}
		else if (MainCanvas.WIDTH == 320 && MainCanvas.HEIGHT == 480) {
			sbh = 40;
		}
		else if (MainCanvas.WIDTH == 360 && MainCanvas.HEIGHT == 640) {
			sbh = 46;
		}
		else if ((MainCanvas.WIDTH == 480 && MainCanvas.HEIGHT == 640)
				|| (MainCanvas.WIDTH == 480 && MainCanvas.HEIGHT == 800)
				|| (MainCanvas.WIDTH == 480 && MainCanvas.HEIGHT == 854)) {
			sbh = 60;
		}
		else if (MainCanvas.WIDTH == 540 && MainCanvas.HEIGHT == 960) {
			sbh = 68;
		}
		else if ((MainCanvas.WIDTH == 600 && MainCanvas.HEIGHT == 1024)
				|| (MainCanvas.WIDTH == 640 && MainCanvas.HEIGHT == 1024)
				|| (MainCanvas.WIDTH == 768 && MainCanvas.HEIGHT == 1024)) {
			sbh = 76;
		}
		
		return sbh;
	}

	/**
	 * Tiles that setTiles deals per group, CIRCLE_TILES ... SEASON_TILES, for a level of modes 0
	 * to 2. The level's tile count is read from its level file and shared out in pairs in
	 * proportion to a full set (18, 18, 18, 8, 6, 2, 2 of 72 pairs): each group gets its rounded
	 * down share, and the pairs left over go one each to the largest remainders, the earlier group
	 * first on a tie. So every count is even, they add up to the tile count, and 144 tiles give
	 * 36, 36, 36, 16, 12, 4, 4.
	 */
	public static byte[] getIDCountsForTileTypes(int gameMode, int level) {
		final int[] FULL_SET_PAIRS = { 18, 18, 18, 8, 6, 2, 2 };
		final int FULL_SET_TOTAL_PAIRS = 72;

		// Stays 0 if reading the level throws, so every count then comes out 0.
		int tilesCount = 0;
		LevelsReader reader = new LevelsReader();
		try {
			reader.readLevel(gameMode, level);
			tilesCount = reader.tilesCount;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The shift drops an odd last tile, so 145 tiles are shared out as 144.
		int pairs = tilesCount >> 1;
		int[] groupPairs = new int[FULL_SET_PAIRS.length];
		int[] remainders = new int[FULL_SET_PAIRS.length];
		int pairsLeft = pairs;
		for (int i = 0; i < FULL_SET_PAIRS.length; i++) {
			// With 100 tiles (50 pairs) the rounded-down shares are 12, 12, 12, 5, 4, 1, 1 with
			// remainders 36, 36, 36, 40, 12, 28, 28, leaving 3 pairs.
			groupPairs[i] = pairs * FULL_SET_PAIRS[i] / FULL_SET_TOTAL_PAIRS;
			remainders[i] = pairs * FULL_SET_PAIRS[i] % FULL_SET_TOTAL_PAIRS;
			pairsLeft -= groupPairs[i];
		}
		// Fewer pairs are left than there are groups, so no group gets more than one of them.
		while (pairsLeft > 0) {
			int best = 0;
			for (int i = 1; i < FULL_SET_PAIRS.length; i++) {
				if (remainders[i] > remainders[best]) {
					best = i;
				}
			}
			// Continuing 100 tiles, the three spare pairs go to wind (remainder 40), then circle
			// and bamboo by the tie rule, giving counts 26, 26, 24, 12, 8, 2, 2.
			groupPairs[best]++;
			// Remainders are otherwise 0 or more, so -1 keeps this group from being picked again.
			remainders[best] = -1;
			pairsLeft--;
		}

		byte[] counts = new byte[FULL_SET_PAIRS.length];
		for (int i = 0; i < FULL_SET_PAIRS.length; i++) {
			counts[i] = (byte) (groupPairs[i] << 1);
		}
		return counts;
	}
	
	/**
	 * Maps an index 0 to 6 to a mode value; indexes 5 and 6 repeat the values of 0 and 1.
	 */
	public static final byte GAME_MODES[] = 
	{
		0, // 0
		1, // 1
		2, // 2
		3, // 3
		4, // 4
		0, // 5
		1  // 6
	};
	
	/**
	 * Index 0 gives 0, and indexes 1 to 3 give 3, 2, 1 in reverse.
	 */
	public static final byte CUPS[] = 
	{
		0,
		3,
		2,
		1
	};

}
