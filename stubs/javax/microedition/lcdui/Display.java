// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.lcdui;

import android.app.Activity;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.midlet.MIDlet;

/**
 * One display for the one MIDlet, drawn in InlogicMidletActivity.
 */
public class Display
{
	private static Display display = new Display();
	
	private Displayable current;
	
	private Display()
	{
	}
	
	public static Display getDisplay(MIDlet midlet)
	{
		return display;
	}
	
	public Displayable getCurrent()
	{
		return current;
	}
	
	/**
	 * The view becomes the activity's content on the UI thread (at once when called on it).
	 */
	public void setCurrent(final Displayable displayable)
	{
		current = displayable;
		
		final Activity activity = InlogicMidletActivity.DEFAULT_ACTIVITY;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.setContentView(displayable);
				displayable.requestFocus();
			}
		});
	}
}
