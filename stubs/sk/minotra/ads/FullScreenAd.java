package sk.minotra.ads;

import android.app.Activity;

/**
 * Stand-in for the ad service's full-screen ad: no network, no ad content; it only counts the
 * times the game asks it to show, which tests may read with getShowCount.
 */
public class FullScreenAd
{
	private volatile int showCount = 0;

	public FullScreenAd(Activity activity, String unitId)
	{
	}

	public void show()
	{
		showCount++;
	}

	public int getShowCount()
	{
		return showCount;
	}
}
