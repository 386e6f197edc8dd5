/*
 * Progress for one level; the defaults match the values Scores returns for a missing level.
 */
package sk.minotra.mahjongmania.saves;

public class ScoresItem {
	
	public int level       = 0;
	public int score       = 0;
	public int medal       = -1;
	public boolean isLocked = true; 
	
}
