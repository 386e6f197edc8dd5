// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import inlogic.android.app.InlogicMidletActivity;

/**
 * The MIDlet runs inside InlogicMidletActivity; its application properties are that activity's
 * manifest meta-data.
 */
public abstract class MIDlet
{
	public static MIDlet DEFAULT_MIDLET = null;
	
	protected MIDlet()
	{
		DEFAULT_MIDLET = this;
	}
	
	protected abstract void startApp() throws MIDletStateChangeException;
	
	protected abstract void pauseApp();
	
	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;
	
	// The activity lives in another package and cannot call the protected life-cycle methods.
	public final void callStartApp() throws MIDletStateChangeException
	{
		startApp();
	}
	
	public final void callPauseApp()
	{
		pauseApp();
	}
	
	public final void callDestroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		destroyApp(unconditional);
	}
	
	/**
	 * Returns null when the key is not in the meta-data.
	 */
	public String getAppProperty(String key)
	{
		Activity activity = InlogicMidletActivity.DEFAULT_ACTIVITY;
		try
		{
			Bundle metaData = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
			if (metaData == null || metaData.get(key) == null)
			{
				return null;
			}
			// aapt stores a value such as "1.0" as a number, so it is turned back into text.
			return metaData.get(key).toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
	
	/**
	 * Opens the URL in another activity; false tells the caller that the MIDlet need not exit.
	 */
	public final boolean platformRequest(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		InlogicMidletActivity.DEFAULT_ACTIVITY.startActivity(intent);
		return false;
	}
	
	public final void notifyDestroyed()
	{
		final Activity activity = InlogicMidletActivity.DEFAULT_ACTIVITY;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.finish();
			}
		});
	}
}
