/*
 * Holds the state of one game as SavedGame writes and reads it, with each field serialized in the
 * order declared. All values default to zero, false or empty arrays, so a new item is valid to
 * save with tilesCount 0.
 */
package sk.minotra.mahjongmania.saves;

public class SavedItem {
	
	public int level                                     = 0;
	public int matches                                   = 0;
	public int points                                    = 0;
	public int playedTime                                = 0;
	public int maxTime                                   = 0;
	public int removedCursor                             = 0;
	/**
	 * Sets the length of tiles, removed and showed when a game is saved and read back;
	 * SavedGame.load allocates all three at this size.
	 */
	public int tilesCount                                = 0;
	public int screen                                    = 0;
	public int combos                                    = 0;
	public int comboTime                                 = 0;
	public int comboMultiplier                           = 0;
	public int resultStep                                = 0;
	public int score                                     = 0;
	public int usedUndo                                  = 0;
	public int maxCombo                                  = 0;
	public int medal                                     = 0;
	public int showedMatches                             = 0;
	public int showedUsedUndo                            = 0;
	public int showedTime                                = 0;
	public int showedTotalScore                          = 0;
	public int showedCup                                 = 0;
	
	/**
	 * These three arrays start empty to match the default tilesCount of 0.
	 */
	public byte[] tiles                                  = new byte[0];
	public int[] removed                                 = new int[0];
	public byte[] showed                                 = new byte[0];
	/**
	 * Fixed at two entries; serialization always reads and writes exactly two.
	 */
	public int[] markedTiles                             = new int[2];
	public byte[] markedTilesType                        = new byte[2];
	public int[] hints                                   = new int[2];
	/**
	 * The seven flags are stored last, one byte each.
	 */
	public boolean isOutOfMoves                          = false;
	public boolean isNoSolution                          = false;
	public boolean isHint                                = false;
	public boolean isMessage                             = false;
	public boolean isFinished                            = false; 
	public boolean bNewRecord                            = false;
	public boolean bNewRecordFlag                        = false;
		
}
