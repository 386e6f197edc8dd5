/*
 * Fixed 26-tile tutorial layout held as four parallel arrays. Tile i has face tiles[i], layer
 * layers[i] and grid position posX[i], posY[i].
 */
package sk.minotra.mahjongmania;

import static sk.minotra.mahjongmania.GeneralDefs.*;

public class LevelTutorial 
{
	/**
	 * Each of the four arrays holds exactly this many entries, so changing one tile means editing
	 * the same index in all four.
	 */
	public static final int TILES_COUNT = 26;

	/*
	 * Layer 0 -> 0..5		(three pairs)
	 * Layer 1 -> 6,7,8,9 		(season)
	 * Layer 2 -> 10,11,12,13 	(flower)
	 * Layer 3 -> 14..19
	 * Layer 4 -> 20..25
	 */

	public static final byte [] tiles =
		{
		TILES_ID_BAMBOO2, TILES_ID_BAMBOO2,
		TILES_ID_CIRCLE3, TILES_ID_CIRCLE3,
		TILES_ID_CHARACTER4, TILES_ID_CHARACTER4,
		TILES_ID_SEASON1,TILES_ID_SEASON2,TILES_ID_SEASON3,TILES_ID_SEASON4,
		TILES_ID_FLOWER1,TILES_ID_FLOWER2,TILES_ID_FLOWER3,TILES_ID_FLOWER4,
		TILES_ID_CIRCLE1, TILES_ID_CIRCLE1,
		TILES_ID_CIRCLE7,TILES_ID_CIRCLE7,TILES_ID_CIRCLE8,TILES_ID_CIRCLE8,
		TILES_ID_BAMBOO3, TILES_ID_BAMBOO3,
		TILES_ID_BAMBOO1, TILES_ID_BAMBOO1,
		TILES_ID_BAMBOO4, TILES_ID_BAMBOO4
	};

	/**
	 * Unlike tiles, these three array fields are not final, so their references can be replaced.
	 */
	public static  byte[] layers =  
	{
		0, 0,
		0, 0,
		0, 0,
		1, 1, 1, 1, 
		2, 2, 2, 2,
		3, 3, 3, 3, 3, 3,
		4, 4, 4, 4, 4, 4
	};

	public static  byte[] posX =
	{
		9, 11, 9, 7, 11, 7,
		9,10,8,9,
		8,10,8,10,
		9,9,11,11,7,7,
		8,10,6,6,12,12
	};

	public static  byte[] posY = 
	{
		9, 9, 11, 11, 11, 9,
		8,10,10,12,
		9,9,11,11,
		9,11,9,11,9,11,
		10,10,9,11,9,11
	};

}
