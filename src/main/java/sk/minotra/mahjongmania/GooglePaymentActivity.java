/*
 * Runs one in-app purchase of ITEM_SKU through IabHelper. onStart builds the helper, shows a
 * progress dialog and starts setup; a successful setup dismisses the dialog and launches the
 * purchase flow. The billing result comes back through onActivityResult, which hands it to the
 * helper so that mPurchaseFinishedListener fires. That listener unlocks Demo, puts a fresh
 * ScreenMenu on MainCanvas and finishes the activity. onDestroy then releases the helper and,
 * after a purchase, repeats the unlock and closes the ad.
 */
package sk.minotra.mahjongmania;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import sk.minotra.inapp.util.IabHelper;
import sk.minotra.inapp.util.IabResult;
import sk.minotra.inapp.util.Purchase;
import sk.minotra.mahjongmania.screen.ScreenMenu;

public class GooglePaymentActivity extends Activity {

	IabHelper mHelper;
	ProgressDialog pd = null;
	/**
	 * Set by the purchase listener and read in onDestroy.
	 */
	boolean purchased = false;

	static final String ITEM_SKU = "sk.minotra.mahjonghideads";
	static final String TAG = "INAPP";

	@Override
	protected void onStart() {
		super.onStart();

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		pd = ProgressDialog.show(this, "Please wait...",
				"Preparing purchase.");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.i(TAG, "In-app Billing setup failed: " + result);
				} else {
					Log.i(TAG, "In-app Billing is set up OK");
					pd.dismiss();
					buyThing();
				}
			}
		});
	}

	public void buyThing() {
		// Called only once setup has succeeded; mPurchaseFinishedListener receives the outcome.
		mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001,
				mPurchaseFinishedListener, "mypurchasetoken");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// A failure with any response other than 7 finishes the activity without unlocking.
			if (result.isFailure()) {
				// Response 7: the item is already owned, so unlock anyway
				if (result.getResponse() == 7) {
					purchased = true;
					Demo.getInstance().setIfIsUnlocked(true);
					ScreenMenu.mainCanvas.changeLastActiveScreen(new ScreenMenu(ScreenMenu.mainCanvas, 0, 0, 0));
					ScreenMenu.mainCanvas.repaint();
				}
				finish();
				return;
			} else if (purchase.getSku().equals(ITEM_SKU)) {
				purchased = true;
				Demo.getInstance().setIfIsUnlocked(true);
				ScreenMenu.mainCanvas.changeLastActiveScreen(new ScreenMenu(ScreenMenu.mainCanvas, 0, 0, 0));
				ScreenMenu.mainCanvas.repaint();		
				finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mHelper is still null if onStart never ran.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		
		// Only a completed or already-owned purchase reaches this point with purchased set.
		if(purchased){
			if(Demo.getInstance()!= null){
				Demo.getInstance().setIfIsUnlocked(true);
			}
			if(MainCanvas.badd!=null){
				MainCanvas.badd.closeAd();
			}
		}
	}

}
