package sk.minotra.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad service's banner: no network, no ad content; it only keeps the visibility
 * state that the game asks back.
 */
public class BannerAd
{
	/**
	 * Set from the UI thread's paint and the game's loop thread.
	 */
	private volatile boolean visible = false;

	public BannerAd(Activity activity, String unitId, int gravity, View.OnClickListener listener)
	{
	}

	public void forceShowAd()
	{
		visible = true;
	}

	public void hideAd()
	{
		visible = false;
	}

	/**
	 * Hides the banner like hideAd; the game calls it once ads are removed and then asks for no
	 * banner again.
	 */
	public void closeAd()
	{
		visible = false;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
