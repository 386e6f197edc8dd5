// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package inlogic.android.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Launcher activity hosting one MIDlet: the class named by the manifest meta-data "midlet".
 * Android's life cycle is passed on as startApp, pauseApp and destroyApp.
 */
public class InlogicMidletActivity extends Activity
{
	public static InlogicMidletActivity DEFAULT_ACTIVITY = null;
	public static boolean bDisableWakeLock = false;
	
	public boolean bScreenLocked = false;
	
	// {w, h} and {w, h, w2, h2}
	private static Vector<int[]> supportedResolutions = new Vector<int[]>();
	private static Vector<int[]> replacementResolutions = new Vector<int[]>();
	
	private MIDlet midlet;
	private boolean firstResume = true;
	
	private BroadcastReceiver screenReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				bScreenLocked = true;
			}
			else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
			{
				bScreenLocked = false;
				startMidlet();
			}
		}
	};
	
	public static void addSupportedResolution(int width, int height)
	{
		supportedResolutions.addElement(new int[] { width, height });
	}
	
	public static void addReplacementResolution(int width, int height, int newWidth, int newHeight)
	{
		replacementResolutions.addElement(new int[] { width, height, newWidth, newHeight });
	}
	
	/**
	 * The game size for a screen: the screen's own size when supported, its listed replacement,
	 * else the largest supported size (by area) that fits inside it, else the smallest supported.
	 */
	public static int[] getCanvasSize(int screenWidth, int screenHeight)
	{
		int[] r;
		for (int i = 0; i < supportedResolutions.size(); i++)
		{
			r = supportedResolutions.elementAt(i);
			if (r[0] == screenWidth && r[1] == screenHeight)
			{
				return new int[] { r[0], r[1] };
			}
		}
		for (int i = 0; i < replacementResolutions.size(); i++)
		{
			r = replacementResolutions.elementAt(i);
			if (r[0] == screenWidth && r[1] == screenHeight)
			{
				return new int[] { r[2], r[3] };
			}
		}
		
		int[] largest = null;
		int[] smallest = null;
		for (int i = 0; i < supportedResolutions.size(); i++)
		{
			r = supportedResolutions.elementAt(i);
			if (r[0] <= screenWidth && r[1] <= screenHeight && (largest == null || r[0] * r[1] > largest[0] * largest[1]))
			{
				largest = r;
			}
			if (smallest == null || r[0] * r[1] < smallest[0] * smallest[1])
			{
				smallest = r;
			}
		}
		if (largest != null)
		{
			return new int[] { largest[0], largest[1] };
		}
		if (smallest != null)
		{
			return new int[] { smallest[0], smallest[1] };
		}
		// No list given: the screen itself.
		return new int[] { screenWidth, screenHeight };
	}
	
	/**
	 * The canvas Display shows, or null before the MIDlet shows one.
	 */
	public Canvas getCurrentCanvas()
	{
		Displayable current = Display.getDisplay(midlet).getCurrent();
		if (current instanceof Canvas)
		{
			return (Canvas) current;
		}
		return null;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		DEFAULT_ACTIVITY = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try
		{
			String name = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData.getString("midlet");
			midlet = (MIDlet) Class.forName(name).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new RuntimeException("cannot create the MIDlet named by meta-data \"midlet\"", e);
		}
		
		// Read after the MIDlet's constructor, which may turn the wake lock off.
		if (!bDisableWakeLock)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, filter);
		
		startMidlet();
	}
	
	private void startMidlet()
	{
		try
		{
			midlet.callStartApp();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void onPause()
	{
		super.onPause();
		midlet.callPauseApp();
	}
	
	/**
	 * The first resume follows onCreate, which has already started the MIDlet.
	 */
	protected void onResume()
	{
		super.onResume();
		if (firstResume)
		{
			firstResume = false;
		}
		else if (!bScreenLocked)
		{
			startMidlet();
		}
	}
	
	protected void onDestroy()
	{
		try
		{
			midlet.callDestroyApp(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}
	
	/**
	 * Back is the game's soft key -7 (back and pause).
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Canvas canvas = getCurrentCanvas();
			if (canvas != null)
			{
				canvas.keyPressed(-7);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Canvas canvas = getCurrentCanvas();
			if (canvas != null)
			{
				canvas.keyReleased(-7);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
