/*
 * Serves as the MIDlet entry point. The constructor registers the screen resolutions with
 * InlogicMidletActivity and stores itself in singleton, and the lifecycle calls drive MainCanvas.
 * startApp creates, shows and starts the canvas on the first call and resumes it on later ones.
 * pauseApp passes the pause on to hideNotify, and quitApp stops the music and ends the MIDlet
 * through singleton.
 */
package sk.minotra.mahjongmania;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class X extends MIDlet
{
	public static X singleton = null;
	public static MainCanvas mainCanvas = null;
	
	public X()
	{
		// A package name containing .nook turns off the wake lock.
		if( InlogicMidletActivity.DEFAULT_ACTIVITY.getPackageName().contains(".nook") )
		{
			InlogicMidletActivity.bDisableWakeLock = true;
		}
		
		singleton = this;
		
		// Thirteen sizes are registered as supported, and the lines below pair seven larger sizes
		// each with 720x1280 or 800x1280 from this list.
		InlogicMidletActivity.addSupportedResolution(240, 320);
		InlogicMidletActivity.addSupportedResolution(240, 400);
		InlogicMidletActivity.addSupportedResolution(320, 480);
		InlogicMidletActivity.addSupportedResolution(360, 640);
		InlogicMidletActivity.addSupportedResolution(480, 640);
		InlogicMidletActivity.addSupportedResolution(480, 800);
		InlogicMidletActivity.addSupportedResolution(480, 854);
		InlogicMidletActivity.addSupportedResolution(540, 960);
		InlogicMidletActivity.addSupportedResolution(600, 1024);
		InlogicMidletActivity.addSupportedResolution(640, 1024);
		InlogicMidletActivity.addSupportedResolution(768, 1024);
		InlogicMidletActivity.addSupportedResolution(720, 1280);
		InlogicMidletActivity.addSupportedResolution(800, 1280);
		
		InlogicMidletActivity.addReplacementResolution(768, 1366, 720, 1280);
		InlogicMidletActivity.addReplacementResolution(900, 1440, 800, 1280);
		InlogicMidletActivity.addReplacementResolution(1080, 1920, 720, 1280);
		InlogicMidletActivity.addReplacementResolution(1200, 1920, 800, 1280);
		InlogicMidletActivity.addReplacementResolution(1280, 1920, 800, 1280);
		InlogicMidletActivity.addReplacementResolution(900, 1356, 800, 1280);
		InlogicMidletActivity.addReplacementResolution(1280, 1836, 800, 1280);
	}
	
	protected void initSfr() throws MIDletStateChangeException
	{
	}
	
	protected void startApp() throws MIDletStateChangeException
	{
		// mainCanvas is static, so a later startApp does not rebuild the canvas but calls
		// showNotify to resume it.
		if (mainCanvas == null)
		{			
			mainCanvas = new MainCanvas();
			
			Display.getDisplay(this).setCurrent(mainCanvas);
			
			mainCanvas.startGame();
		}
		else
		{
			mainCanvas.showNotify();
		}
	}
	
	protected void pauseApp()
	{
		if (mainCanvas != null)
		{
			mainCanvas.hideNotify();
		}
	}
	
	public void destroyApp(boolean unconditional)
	{
	}
	
	public void requestLink(String link)
	{
		try
		{
			// Any exception from opening the link is swallowed, so the caller gets no sign of
			// failure.
			this.platformRequest(link);
		}
		catch (Exception e)
		{
		}
	}
	
	public static void quitApp()
	{								
		// Needs startApp to have run first, since it uses the sound manager built with the canvas
		// and the singleton set by the constructor.
		MainCanvas.soundManager.Stop();
		singleton.destroyApp(true);
		singleton.notifyDestroyed();
	}
	
}
