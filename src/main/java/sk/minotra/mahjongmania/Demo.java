/*
 * Tracks whether the full game is unlocked and holds the French payment and demo messages. One
 * instance is created eagerly and reached through getInstance. setIfIsUnlocked saves a flag and
 * copies it into isFullUnlocked, and getIfFullUnlocked reloads the saved flag into that field.
 * Both methods go through InlogicMidletActivity.DEFAULT_ACTIVITY, so that activity must be set
 * before either is called.
 */
package sk.minotra.mahjongmania;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import inlogic.android.app.InlogicMidletActivity;

/**
 * Holds the demo/full-version state. Unlock status is kept both in the static isFullUnlocked field
 * and in the "sk.minotra" shared preferences file under firstKey.
 */
public class Demo {

	public static final String DEMO_DEBUG = "DEMO";

	public static final String pleaseWait = "Paiement en cours, veuillez patienter";

	public static final String codeInvalid = "Le code saisi est invalide.";

	public static final String paymentSuccessful = "Paiement accepté!";

	public static final String youHaveBoughtFullVersion = "Merci, votre paiement a été accepté. Vous pouvez maintenant jouer au jeu complet.";

	public static final String youHaveFinishedDemo = "Vous avez terminé la démo!";

	public static final String buyFullVersion = "Acheter la version complète?";

	public static final String doYouWantToUnlockFullForXY = "Voulez-vous déverrouiller le jeu complet pour ";
	public static final String smsCodeDialogTitle = "Veuillez entrer le code d'activation reçu par SMS";
	public static final int PRODUCT_ID_1 = 1;

	public static final int maxAllowedLevel = 0;

	public static boolean isFullUnlocked = false;

	public static boolean isLockReached = false;

	public static Dialog currentDialog = null;

	private static Demo singleton = new Demo();

	private static String preferenceFileName = "sk.minotra.mahjongmania";
	private static String fullKey = preferenceFileName + "fullKey";
	private static String lockReachedKey = preferenceFileName + "lockKey";

	/**
	 * Read once, when the singleton is built during class initialisation; the preference methods
	 * ignore it and look up DEFAULT_ACTIVITY on each call.
	 */
	Context context = InlogicMidletActivity.DEFAULT_ACTIVITY;

	private String firstKey = "sk.minotra.mahjongmaniaads";

	public static Demo getInstance() {
		return Demo.singleton;
	}

	public boolean checkIfLevelLocked(final int numOfMoves, final boolean showDialog) {
		return false;
	}
	
	public void logDemo(String msg) {
		Log.i(DEMO_DEBUG, msg);
	}

	public void setIfIsUnlocked(boolean isUnlocked) {
		// Writes to the "sk.minotra" file, not preferenceFileName, so fullKey and lockReachedKey
		// are not the keys used here.
		SharedPreferences prefs = InlogicMidletActivity.DEFAULT_ACTIVITY.getSharedPreferences("sk.minotra", Context.MODE_PRIVATE);
		
		// commit saves synchronously, so a later getIfFullUnlocked call reads back the value just
		// stored.
		prefs.edit().putBoolean(firstKey, isUnlocked).commit();
		isFullUnlocked = isUnlocked;
	}

	public boolean getIfFullUnlocked() {
		SharedPreferences prefs = InlogicMidletActivity.DEFAULT_ACTIVITY.getSharedPreferences("sk.minotra", Context.MODE_PRIVATE);
		
        // A missing key gives false, so a fresh install reports the game as locked and replaces
        // any earlier true in the static field.
        isFullUnlocked = prefs.getBoolean(firstKey, false);
		
		logDemo("Full game unlocked:" + isFullUnlocked);
		return isFullUnlocked;
	}

}
