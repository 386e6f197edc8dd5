/*
 * Holds per-level records (score, medal, locked flag) in a Vector and converts them to and from
 * record bytes. Every getter and setter finds an item by a linear scan that stops at the first
 * item whose level matches. A level with no item gives score 0, medal -1 and locked true, and
 * setting it changes nothing. setDefault writes an empty list, so levels exist only after
 * initScores or a load of a non-empty record. The stored form is an int count and then 13 bytes
 * per item, so 50 items take 4 + 650 = 654 bytes.
 */
package sk.minotra.mahjongmania.saves;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sk.minotra.mahjongmania.rms.RMSHandler;

public class Scores implements RMSHandler {

	private Vector scores = null;

	public Scores() {

		scores = new Vector();
	}

	public int getScore(int level) {

		int score = 0;
		int scoresCount = scores.size();
		for (int i = 0; i < scoresCount; i++) {
			if (((ScoresItem) scores.elementAt(i)).level == level) {

				score = ((ScoresItem) scores.elementAt(i)).score;
				break;
			}
		}
		return score;
	}

	public int getMedal(int level) {

		int medal = -1;
		int scoresCount = scores.size();
		for (int i = 0; i < scoresCount; i++) {
			if (((ScoresItem) scores.elementAt(i)).level == level) {

				medal = ((ScoresItem) scores.elementAt(i)).medal;
				break;
			}
		}
		return medal;
	}

	/**
	 * Defaults to locked when the level is absent, so a missing entry can never open a level.
	 */
	public boolean getLocked(int level) {

		boolean isLocked = true;
		int scoresCount = scores.size();
		for (int i = 0; i < scoresCount; i++) {
			if (((ScoresItem) scores.elementAt(i)).level == level) {

				isLocked = ((ScoresItem) scores.elementAt(i)).isLocked;
				break;
			}
		}
		return isLocked;
	}

	/**
	 * Does nothing when no item has this level; the list only grows through initScores or load.
	 */
	public void setScore(int level, int score) {

		int scoresCount = scores.size();
		for (int i = 0; i < scoresCount; i++) {
			if (((ScoresItem) scores.elementAt(i)).level == level) {

				ScoresItem scoreItem = (ScoresItem) scores.elementAt(i);
				scoreItem.score = score;

				scores.setElementAt(scoreItem, i);
				break;
			}
		}
	}

	public void setMedal(int level, int medal) {

		int scoresCount = scores.size();
		for (int i = 0; i < scoresCount; i++) {
			if (((ScoresItem) scores.elementAt(i)).level == level) {

				ScoresItem scoreItem = (ScoresItem) scores.elementAt(i);
				scoreItem.medal = medal;

				scores.setElementAt(scoreItem, i);
				break;
			}
		}
	}

	public void setUnlocked(int level) {

		int scoresCount = scores.size();
		for (int i = 0; i < scoresCount; i++) {
			if (((ScoresItem) scores.elementAt(i)).level == level) {

				ScoresItem scoreItem = (ScoresItem) scores.elementAt(i);
				scoreItem.isLocked = false;

				scores.setElementAt(scoreItem, i);
				break;
			}
		}
	}

	public void initScores() {

		scores.removeAllElements();
		// Creates levels 0 to 49, each locked, with score 0 and medal -1, replacing any loaded
		// items.
		int levelsCount = 50;
		for (int i = 0; i < levelsCount; i++) {

			ScoresItem scoreItem = new ScoresItem();

			scoreItem.level = i;
			scoreItem.score = 0;
			scoreItem.medal = -1;
			scoreItem.isLocked = true;

			scores.addElement(scoreItem);
		}
	}

	public void load(DataInputStream dis, String rmsName) throws IOException {

		scores.removeAllElements();
		// Items are read in the stored order, so lookups after load match on the first duplicate
		// level.
		int scoresCount = dis.readInt();
		if (scoresCount != 0) {
			for (int i = 0; i < scoresCount; i++) {

				ScoresItem scoreItem = new ScoresItem();

				scoreItem.level = dis.readInt();
				scoreItem.score = dis.readInt();
				scoreItem.medal = dis.readInt();
				scoreItem.isLocked = dis.readBoolean();

				scores.addElement(scoreItem);
			}
		}
	}

	public void save(DataOutputStream dos, String rmsName) throws IOException {

		int scoresCount = scores.size();

		dos.writeInt(scoresCount);

		if (scoresCount != 0) {
			for (int i = 0; i < scoresCount; i++) {

				ScoresItem scoreItem = (ScoresItem) scores.elementAt(i);
				dos.writeInt(scoreItem.level);
				dos.writeInt(scoreItem.score);
				dos.writeInt(scoreItem.medal);
				// Each item takes 4 + 4 + 4 + 1 = 13 bytes.
				dos.writeBoolean(scoreItem.isLocked);
			}
		}
	}

	public void setDefault(DataOutputStream dos, String rmsName) throws IOException {

		// A count of 0 loads as an empty list.
		dos.writeInt(0);

	}
	
}
