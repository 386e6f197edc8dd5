/*
 * Keeps at most one saved game, in slot 0 of a Vector, and converts it to and from the record
 * bytes RMSConnect stores. The record begins with an int flag: setDefault writes 0 for no game and
 * save writes 1. The flag is followed by 21 ints, then tilesCount bytes, tilesCount ints and
 * tilesCount bytes, then 2 ints, 2 bytes and 2 ints, and then 7 booleans. load reads these fields
 * in exactly the order save writes them, so adding or moving a field means changing both methods
 * together. For example, with tilesCount 144 a saved game takes 4 + 84 + 144 + 576 + 144 + 8 + 2 +
 * 8 + 7 = 977 bytes.
 */
package sk.minotra.mahjongmania.saves;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sk.minotra.mahjongmania.rms.RMSHandler;

public class SavedGame implements RMSHandler {
	
	/**
	 * Holds zero or one SavedItem; saveGame and load both keep it from growing past one.
	 */
	public Vector savedGames = new Vector();
	
	public boolean isSavedGame() {
		
		if (savedGames.size() > 0) {
			
			return true;
		} else {
			
			return false;
		}
		
	}
	
	public SavedItem getSavedGame() {
		
		if (savedGames.size() > 0) {
			
			return ((SavedItem)savedGames.firstElement());
		} else {
			
			return null;
		}
		
	}
	
	public void saveGame(SavedItem gameItem) {
		
		if (savedGames.size() > 0) {
			
			// Replacing slot 0 instead of appending keeps a single saved game.
			savedGames.setElementAt(gameItem, 0);			
		} else {

			savedGames.addElement(gameItem);
		}
		
	}
		
	public void load(DataInputStream dis, String rmsName) throws IOException {
		
		// Cleared first, so a record whose flag is 0 leaves no saved game behind.
		savedGames.removeAllElements();
		int savedSize = dis.readInt();
		// Any nonzero flag is taken to mean one game follows; save only ever writes 1.
		if (savedSize != 0) {
			
			SavedItem gameItem = new SavedItem();
			
			gameItem.level = dis.readInt();
			gameItem.matches = dis.readInt();
			gameItem.points = dis.readInt();
			gameItem.playedTime = dis.readInt();
			gameItem.maxTime = dis.readInt();
			gameItem.removedCursor = dis.readInt();
			// tilesCount must be read before the arrays below, because it sets their lengths.
			gameItem.tilesCount = dis.readInt();
			gameItem.screen = dis.readInt();
			gameItem.combos = dis.readInt();
			gameItem.comboTime = dis.readInt();
			gameItem.comboMultiplier = dis.readInt();
			gameItem.resultStep = dis.readInt();
			gameItem.score = dis.readInt();
			gameItem.usedUndo = dis.readInt();
			gameItem.maxCombo = dis.readInt();
			gameItem.medal = dis.readInt();
			gameItem.showedMatches = dis.readInt();
			gameItem.showedUsedUndo = dis.readInt();
			gameItem.showedTime = dis.readInt();
			gameItem.showedTotalScore = dis.readInt();
			gameItem.showedCup = dis.readInt();
			
			gameItem.tiles = new byte[gameItem.tilesCount];
			gameItem.removed = new int[gameItem.tilesCount];
			gameItem.showed = new byte[gameItem.tilesCount];
			// These three arrays always have length 2, both when read and when written.
			gameItem.markedTiles = new int[2];
			gameItem.markedTilesType = new byte[2];
			gameItem.hints = new int[2];
			
			int j;
			
			for (j = 0; j < gameItem.tilesCount; j++) {
				gameItem.tiles[j] = dis.readByte();
			}
			for (j = 0; j < gameItem.tilesCount; j++) {
				gameItem.removed[j] = dis.readInt();
			}
			for (j = 0; j < gameItem.tilesCount; j++) {
				gameItem.showed[j] = dis.readByte();
			}
			
			for (j = 0; j < 2; j++) {
				gameItem.markedTiles[j] = dis.readInt();
			}
			for (j = 0; j < 2; j++) {
				gameItem.markedTilesType[j] = dis.readByte();
			}
			for (j = 0; j < 2; j++) {
				gameItem.hints[j] = dis.readInt();
			}
			
			gameItem.isOutOfMoves = dis.readBoolean();
			gameItem.isNoSolution = dis.readBoolean();
			gameItem.isHint = dis.readBoolean();
			gameItem.isMessage = dis.readBoolean();
			gameItem.isFinished = dis.readBoolean();
			gameItem.bNewRecord = dis.readBoolean();
			gameItem.bNewRecordFlag = dis.readBoolean();
			
			savedGames.addElement(gameItem);
		}
		
	}

	public void save(DataOutputStream dos, String rmsName) throws IOException {
						
		// firstElement throws NoSuchElementException when no game is held; in RMSConnect.save that
		// is caught and printed, and the stored record stays as it was.
		SavedItem gameItem = (SavedItem)savedGames.firstElement();
		
 		dos.writeInt(1);
		dos.writeInt(gameItem.level);
		dos.writeInt(gameItem.matches);
 		dos.writeInt(gameItem.points);
 		dos.writeInt(gameItem.playedTime);
 		dos.writeInt(gameItem.maxTime);
 		dos.writeInt(gameItem.removedCursor);
 		dos.writeInt(gameItem.tilesCount);
 		dos.writeInt(gameItem.screen);
 		dos.writeInt(gameItem.combos);
 		dos.writeInt(gameItem.comboTime);
 		dos.writeInt(gameItem.comboMultiplier);
 		dos.writeInt(gameItem.resultStep);
 		dos.writeInt(gameItem.score);
 		dos.writeInt(gameItem.usedUndo);
 		dos.writeInt(gameItem.maxCombo);
 		dos.writeInt(gameItem.medal);
 		dos.writeInt(gameItem.showedMatches);
 		dos.writeInt(gameItem.showedUsedUndo);
 		dos.writeInt(gameItem.showedTime);
 		dos.writeInt(gameItem.showedTotalScore);
 		dos.writeInt(gameItem.showedCup);
 		
 		int j;
 		
		// Each of these arrays must hold at least tilesCount elements or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (j = 0; j < gameItem.tilesCount; j++) {
			dos.writeByte(gameItem.tiles[j]);
		}
		for (j = 0; j < gameItem.tilesCount; j++) {
			dos.writeInt(gameItem.removed[j]);
		}
		for (j = 0; j < gameItem.tilesCount; j++) {
			dos.writeByte(gameItem.showed[j]);
		}
 		
		for (j = 0; j < 2; j++) {
			dos.writeInt(gameItem.markedTiles[j]);
		}
		for (j = 0; j < 2; j++) {
			dos.writeByte(gameItem.markedTilesType[j]);
		}
		for (j = 0; j < 2; j++) {
			dos.writeInt(gameItem.hints[j]);
		}
 		
		// The booleans are written one byte each, in the same order load reads them.
		dos.writeBoolean(gameItem.isOutOfMoves);
		dos.writeBoolean(gameItem.isNoSolution);
		dos.writeBoolean(gameItem.isHint);
		dos.writeBoolean(gameItem.isMessage);
		dos.writeBoolean(gameItem.isFinished);
		dos.writeBoolean(gameItem.bNewRecord);
		dos.writeBoolean(gameItem.bNewRecordFlag);
		
	}
	
	public void setDefault(DataOutputStream dos, String rmsName) throws IOException {
		
		// A lone 0 flag is the empty record that load turns into an empty list.
		dos.writeInt(0);
		
	}

}
