/*
 * Keeps at most one saved tutorial in slot 0 of a Vector and converts it to and from the record
 * bytes RMSConnect stores. As in SavedGame, the record begins with an int flag: setDefault writes
 * 0 for none and save writes 1. The flag is followed by 11 ints, then tilesCount bytes, tilesCount
 * ints and tilesCount bytes, then 2 ints, 2 bytes and 2 ints, and then 3 booleans. load and save
 * must keep this order the same. For example, with tilesCount 144 the record takes 4 + 44 + 144 +
 * 576 + 144 + 8 + 2 + 8 + 3 = 933 bytes.
 */
package sk.minotra.mahjongmania.saves;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sk.minotra.mahjongmania.rms.RMSHandler;

public class SavedTutorial implements RMSHandler {
	
	public Vector savedTutorial = new Vector();
	
	public boolean isSavedTutorial() {
		
		if (savedTutorial.size() > 0) {
			
			return true;
		} else {
			
			return false;
		}
		
	}
	
	public SavedTutorialItem getSavedTutorial() {
		
		if (savedTutorial.size() > 0) {
			
			return ((SavedTutorialItem)savedTutorial.firstElement());
		} else {
			
			return null;
		}
		
	}
	
	public void saveTutorial(SavedTutorialItem tutorialItem) {
		
		if (savedTutorial.size() > 0) {
			
			// Overwriting slot 0 keeps only the latest tutorial.
			savedTutorial.setElementAt(tutorialItem, 0);			
		} else {

			savedTutorial.addElement(tutorialItem);
		}
		
	}
		
	public void load(DataInputStream dis, String rmsName) throws IOException {
		
		// Cleared before reading, so a 0 flag leaves no saved tutorial.
		savedTutorial.removeAllElements();
		int savedSize = dis.readInt();
		if (savedSize != 0) {
			
			SavedTutorialItem gameItem = new SavedTutorialItem();
			
			gameItem.tutorialMode = dis.readInt();
			gameItem.tutorialMessage = dis.readInt();
			gameItem.tutorialCounter = dis.readInt();
			gameItem.matches = dis.readInt();
			gameItem.playedTime = dis.readInt();
			gameItem.removedCursor = dis.readInt();
			// Read before the arrays are allocated, because it sets their length.
			gameItem.tilesCount = dis.readInt();
			gameItem.screen = dis.readInt();
			gameItem.combos = dis.readInt();
			gameItem.comboTime = dis.readInt();
			gameItem.comboMultiplier = dis.readInt();
			
			gameItem.tiles = new byte[gameItem.tilesCount];
			gameItem.removed = new int[gameItem.tilesCount];
			gameItem.showed = new byte[gameItem.tilesCount];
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
			
			gameItem.isHint = dis.readBoolean();
			gameItem.isMessage = dis.readBoolean();
			gameItem.isFinished = dis.readBoolean();
			
			savedTutorial.addElement(gameItem);
		}
		
	}

	public void save(DataOutputStream dos, String rmsName) throws IOException {
						
		// With nothing saved, firstElement throws NoSuchElementException, which aborts the write
		// in RMSConnect.save.
		SavedTutorialItem gameItem = (SavedTutorialItem)savedTutorial.firstElement();
		
		dos.writeInt(1);
		dos.writeInt(gameItem.tutorialMode);
		dos.writeInt(gameItem.tutorialMessage);
		dos.writeInt(gameItem.tutorialCounter);
		dos.writeInt(gameItem.matches);
 		dos.writeInt(gameItem.playedTime);
 		dos.writeInt(gameItem.removedCursor);
 		dos.writeInt(gameItem.tilesCount);
 		dos.writeInt(gameItem.screen);
 		dos.writeInt(gameItem.combos);
 		dos.writeInt(gameItem.comboTime);
 		dos.writeInt(gameItem.comboMultiplier);
 		
 		int j;
 		
		// tiles, removed and showed must each have at least tilesCount entries.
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
 		
		dos.writeBoolean(gameItem.isHint);
		dos.writeBoolean(gameItem.isMessage);
		dos.writeBoolean(gameItem.isFinished);
		
	}
	
	public void setDefault(DataOutputStream dos, String rmsName) throws IOException {
		
		// Writes only the 0 flag, which load reads back as no tutorial.
		dos.writeInt(0);
		
	}

}
