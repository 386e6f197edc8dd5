/*
 * Maps eight numbered slots to record store names and to the objects that read and write them.
 * createRMSConnect builds the RMSConnect for a slot only when the slot is empty, and
 * freeRMSConnect empties it again, so callers such as Settings create, use and free a slot in
 * turn. The handler objects are made once and kept, while the connections are rebuilt on each use.
 */
package sk.minotra.mahjongmania;

import sk.minotra.mahjongmania.rms.RMSConnect;
import sk.minotra.mahjongmania.saves.SavedGame;
import sk.minotra.mahjongmania.saves.SavedTutorial;
import sk.minotra.mahjongmania.saves.Scores;

public class RMSObjects
{
	
	/**
	 * Slot numbers 0 to 7 serve both as array indices and as switch cases, and TOTAL_RMSS sizes
	 * the array.
	 */
	public static final int RMS_SETTINGS = 0;
	public static final int RMS_SAVED_EASY = 1;
	public static final int RMS_SAVED_MEDIUM = 2;
	public static final int RMS_SAVED_HARD = 3;
	public static final int RMS_SAVED_TUTORIAL = 4;
	public static final int RMS_SCORES_EASY = 5;
	public static final int RMS_SCORES_MEDIUM = 6;
	public static final int RMS_SCORES_HARD = 7;
	public static final int TOTAL_RMSS = 8;
	
	/**
	 * A null entry means no connection is held for that slot.
	 */
	public static RMSConnect[] rmsConnects = new RMSConnect[TOTAL_RMSS];
	
	public static Settings settings = new Settings();
	public static SavedGame savedEasy = new SavedGame();
	public static SavedGame savedMedium = new SavedGame();
	public static SavedGame savedHard = new SavedGame();
	public static SavedTutorial savedTutorial = new SavedTutorial();
	public static Scores scoresEasy = new Scores();
	public static Scores scoresMedium = new Scores();
	public static Scores scoresHard = new Scores();
	
	/**
	 * An existing entry is reused, and an index outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException at the first check.
	 */
	public static void createRMSConnect(int nRms)
	{
		if (rmsConnects[nRms] == null)
		{
			switch (nRms)
			{
				case RMS_SETTINGS:
					// Each case pairs a store name with its handler, e.g. slot 5 uses
					// scoresEasy.conf with scoresEasy.
					rmsConnects[nRms] = new RMSConnect("settings.conf", settings);
					break;
				case RMS_SAVED_EASY:
					rmsConnects[nRms] = new RMSConnect("savedEasy.conf", savedEasy);
					break;
				case RMS_SAVED_MEDIUM:
					rmsConnects[nRms] = new RMSConnect("savedMedium.conf", savedMedium);
					break;
				case RMS_SAVED_HARD:
					rmsConnects[nRms] = new RMSConnect("savedHard.conf", savedHard);
					break;
				case RMS_SAVED_TUTORIAL:
					rmsConnects[nRms] = new RMSConnect("savedTutorial.conf", savedTutorial);
					break;
				case RMS_SCORES_EASY:
					rmsConnects[nRms] = new RMSConnect("scoresEasy.conf", scoresEasy);
					break;
				case RMS_SCORES_MEDIUM:
					rmsConnects[nRms] = new RMSConnect("scoresMedium.conf", scoresMedium);
					break;
				case RMS_SCORES_HARD:
					rmsConnects[nRms] = new RMSConnect("scoresHard.conf", scoresHard);
					break;
			}
		}
	}
	
	public static void freeRMSConnect(int nRms)
	{
		// Only the reference is dropped, so the next createRMSConnect builds a new connection with
		// the same name and handler.
		rmsConnects[nRms] = null;
		System.gc();
	}
	
}
