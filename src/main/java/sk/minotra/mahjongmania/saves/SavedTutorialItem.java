/*
 * Holds the state of one tutorial as SavedTutorial writes and reads it, field by field in the
 * order declared. Defaults are zero, false and empty arrays, so tilesCount 0 serializes without
 * extra data.
 */
package sk.minotra.mahjongmania.saves;

public class SavedTutorialItem {
	
	public int tutorialMode                              = 0;
	public int tutorialMessage                           = 0;
	public int tutorialCounter                           = 0;
	public int matches                                   = 0;
	public int playedTime                                = 0;
	public int removedCursor                             = 0;
	/**
	 * Length of tiles, removed and showed in the serialized form; load allocates them from this
	 * value.
	 */
	public int tilesCount                                = 0;
	public int screen                                    = 0;
	public int combos                                    = 0;
	public int comboTime                                 = 0;
	public int comboMultiplier                           = 0;
	
	public byte[] tiles                                  = new byte[0];
	public int[] removed                                 = new int[0];
	public byte[] showed                                 = new byte[0];
	/**
	 * Always two entries in the stored form.
	 */
	public int[] markedTiles                             = new int[2];
	public byte[] markedTilesType                        = new byte[2];
	public int[] hints                                   = new int[2];
	public boolean isHint                                = false;
	public boolean isMessage                             = false;
	public boolean isFinished                            = false; 
		
}
