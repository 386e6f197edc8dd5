/*
 * Runs the game's main loop and its drawing on a GameCanvas, over a stack of IScreen objects held
 * in activeScreens. A thread started by startGame polls the clock and calls update on every screen
 * once TICK_MS has passed. paint draws every screen from bottom to top, and key and pointer events
 * go only to the top screen. The first upright paint sets up graphics for the real clip size and
 * pushes ScreenIntro. While the clip's orientation differs from the configured size, a rotate
 * image is drawn and screen updates and input stop.
 */
package sk.minotra.mahjongmania;

import android.view.Gravity;
import android.view.View;

import com.software.shell.fab.InGameButton;

import inlogic.android.app.InlogicMidletActivity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.ads.BannerAd;
import sk.minotra.ads.FullScreenAd;
import sk.minotra.mahjongmania.fx.SoundManager;
import sk.minotra.mahjongmania.screen.IScreen;
import sk.minotra.mahjongmania.screen.ScreenIntro;
import sk.minotra.mahjongmania.util.Keys;

public class MainCanvas extends GameCanvas implements Runnable
{
	/**
	 * The loop in run goes on only while its own thread is the one stored here, so storing a new
	 * thread makes the earlier loop stop at its next check.
	 */
	private static Thread mainThread;
	
	/**
	 * Milliseconds between ticks; 40 gives about 25 ticks per second, and hideNotify lowers it to
	 * 10.
	 */
	public static int TICK_MS = 40;
	/**
	 * Screen position of the latest pointerPressed that was not dropped because the handset was
	 * tilted.
	 */
	public static int lastPointerPressedX = 0;
	public static int lastPointerPressedY = 0;
	
	/**
	 * Rewritten from the clip on every paint and swapped while tilted, so after a tilted paint the
	 * two sizes still describe the upright layout.
	 */
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	
	/**
	 * Parsed once in the static block, and its orientation is the one paint treats as upright; if
	 * both stay 0, no clip counts as tilted.
	 */
	public static int WIDTH_FROM_DC = 0;
	public static int HEIGHT_FROM_DC = 0;
	private boolean bScreenSizeAdjusted;
	
	private boolean interuptionIn;
	/**
	 * True while paint is walking the screens; the screen-change methods spin on it after setting
	 * paintPaused.
	 */
	private boolean paintIn;
	/**
	 * When true, paint returns at once; within this class only initCanvas and the two
	 * screen-change methods set it back to false.
	 */
	public boolean paintPaused;
	/**
	 * The last element is the top screen, which gets input and is the one hidden or replaced;
	 * every element is updated and painted, from first to last.
	 */
	private Vector<IScreen> activeScreens;
	
	/**
	 * Set by paint when the clip's orientation differs from the configured one; while set, run
	 * only repaints and every key and pointer event is dropped.
	 */
	private boolean handsetTilted;
	
	/**
	 * Time of the last tick, from which run measures elapsed time; changeLastActiveScreen resets
	 * it so the new screen's first update does not count the swap.
	 */
	public long lLastRun;
	
	public static SoundManager soundManager;
	/**implementation of class to draw banner add*/
	public static BannerAd badd;
	public static FullScreenAd fullad;
	public static InGameButton inGameButton;
	
	// =========================================================================
	static
	{
		try
		{
			String res = "%InlogicFullScreenSize%";
			// Expects text of the form WIDTHxHEIGHT, e.g. 480x800 gives 480 and 800; with no x,
			// indexOf returns -1 and substring throws, as parseInt does on non-digits, so the
			// catch leaves all four sizes at 0 and paint takes the size from the clip.
			WIDTH_FROM_DC = WIDTH = Integer.parseInt(res.substring(0, res.indexOf("x")));
			HEIGHT_FROM_DC = HEIGHT = Integer.parseInt(res.substring(res.indexOf("x") + 1));
		}
		catch (Exception e)
		{
			System.out.println(Thread.currentThread() + ": WARNING! InlogicFullScreenSize is not set! (screen autodetect)");
		}
	}
	
	public MainCanvas()
	{
		// false keeps key events flowing to keyPressed and keyReleased instead of suppressing
		// them.
		super(false);
		
		// Created before initCanvas starts the loop thread, because run and paint both read it.
		activeScreens = new Vector<IScreen>();
		
		initCanvas();
		
		Keys.canvas = this;
		
		handsetTilted = false;
		
		soundManager=new SoundManager();
		soundManager.LoadPlayList(Sounds.GAME_MUSIC_FILES);
		SoundManager.LoadSfxList(Sounds.GAME_SOUND_FILES);
		
		// Ads are built only when the game is not fully unlocked; otherwise badd and fullad are
		// left unset here, so users of them must allow for null.
		boolean isUnlocked = Demo.getInstance().getIfFullUnlocked();		
        if(!isUnlocked)
        {
        	badd = new BannerAd( InlogicMidletActivity.DEFAULT_ACTIVITY, "YOUR_BANNER_AD_UNIT_ID", Gravity.TOP | Gravity.CENTER_HORIZONTAL, new View.OnClickListener()
        	{					
				@Override
				public void onClick(View arg0) {
					// A click on the banner closes it.
					badd.closeAd();						
				}
			});
	        fullad = new FullScreenAd( InlogicMidletActivity.DEFAULT_ACTIVITY, "YOUR_FULLSCREEN_AD_UNIT_ID" );	 
        }
		
		inGameButton = new InGameButton(InlogicMidletActivity.DEFAULT_ACTIVITY,R.drawable.fbicon);
	}
	
	public void startGame()
	{
		// Replacing mainThread makes the thread started in initCanvas leave its loop, so a single
		// loop keeps running.
		mainThread = new Thread(this);
		mainThread.start();
	}
	
	public void pausePaint()
	{
		paintPaused = true;
	}
	
	// =========================================================================
	// TODO Canvas related start
	// =========================================================================
	private void initCanvas()
	{		
		this.setFullScreenMode(true);
		
		// A loop thread already starts here, before the flags below are reset.
		mainThread = new Thread(this);
		mainThread.start();
		
		interuptionIn = false;
		paintIn = false;
		
		paintPaused = false;
		
		bScreenSizeAdjusted =false;
		
		lLastRun = 0;
	}
	// =========================================================================
	// TODO Screens managment start
	// =========================================================================
	public void changeLastActiveScreen(IScreen newScreen)
	{
		// A null screen or an empty stack does nothing, so this cannot place a first screen;
		// addActiveScreen does that.
		if (newScreen == null || activeScreens.size() == 0)
		{
			return;
		}
		
		Keys.resetAllPressedKeysAndActions();
		
		// Pausing first makes any new paint return early, and the wait below lets a paint already
		// walking the stack finish before the top screen is removed.
		paintPaused = true;
		
		while (paintIn)
		{
			System.out.println("wait");
		}
		
		// The old top gets afterHide before removal, and the new one gets beforeShow before it is
		// pushed.
		activeScreens.lastElement().afterHide();
		activeScreens.removeElement(activeScreens.lastElement());
		
		System.gc();

		newScreen.beforeShow();
		activeScreens.addElement(newScreen);
		
		// Restarting the tick clock here means the next update gets only the time since the swap,
		// not the time spent in beforeShow.
		lLastRun = System.currentTimeMillis();
			
		paintPaused = false;
	}
	
	public void addActiveScreen(IScreen screen)
	{
		if (screen == null)
		{
			return;
		}
		
		Keys.resetAllPressedKeysAndActions();
		
		// Painting is not paused for a push, and the screen gets beforeShow before it joins the
		// stack.
		screen.beforeShow();
		activeScreens.addElement(screen);
	}
	
	public void removeLastActiveScreen()
	{
		// An empty stack is left as it is.
		if( activeScreens.size() == 0 )
		{
			return;
		}
		
		Keys.resetAllPressedKeysAndActions();
		
		paintPaused = true;
		
		while (paintIn)
		{
			System.out.println("wait");
		}
		
		activeScreens.lastElement().afterHide();
		activeScreens.removeElement(activeScreens.lastElement());
		
		System.gc();
		
		paintPaused = false;
	}
	// =========================================================================
	// TODO Canvas handling start
	// =========================================================================
	public void hideNotify()
	{		
		// The flag makes repeated hide calls do nothing until showNotify clears it.
		if (!interuptionIn)
		{
			interuptionIn = true;
			
			// In this class only pointerPressed sets 40 again; showNotify leaves the faster rate
			// in place.
			TICK_MS = 10;
			
			if (soundManager != null)
			{
				soundManager.Stop();
			}
			
			if (activeScreens != null && activeScreens.size() > 0)
			{
				activeScreens.lastElement().beforeInteruption();
			}
		}
	}
	
	public void showNotify()
	{
		// While the activity reports a locked screen, resuming is put off and interuptionIn stays
		// true so a later call can resume.
		if(InlogicMidletActivity.DEFAULT_ACTIVITY.bScreenLocked)
		{
			return;
		}
		
		if (interuptionIn)
		{
			interuptionIn = false;
			
			if (activeScreens != null && activeScreens.size() > 0)
			{
				// The top screen resumes and a repaint is requested.
				activeScreens.lastElement().afterInteruption();
			}
			
			repaint();
		}
	}
	
	public boolean isInterrupted()
	{
		return interuptionIn;
	}
	
	/**
	 * Polling loop: below TICK_MS milliseconds since the last tick it only yields. Until the first
	 * paint sets up resources it only asks for repaints.
	 */
	public void run()
	{
		lLastRun = System.currentTimeMillis();
		long currentTime;
		int activeScreensCount;
		
		for (; Thread.currentThread() == mainThread;)
		{
			Thread.yield();
			
			currentTime = System.currentTimeMillis();
			// Example: with lLastRun 1000 and TICK_MS 40, a currentTime of 1039 skips, and at 1040
			// a tick runs.
			if( currentTime - lLastRun >= TICK_MS )
			{
				if (!bScreenSizeAdjusted)
				{
					repaint();
					// Moving lLastRun with each of these repaints keeps them TICK_MS apart.
					lLastRun = currentTime;
				}
				else
				{
					// While tilted, lLastRun is not advanced, so once the delay has passed every
					// pass repaints, and the first update after turning back gets all the time
					// spent tilted.
					if (handsetTilted)
					{						
						repaint();
					}
					else
					{							
						try
						{
							Thread.sleep(5);
						}
						catch (Exception e)
						{
						}
						
						// The stack is held while it is walked, so a screen change from the UI
						// thread waits for the walk to end.
						synchronized (activeScreens)
						{
							activeScreensCount = activeScreens.size();
							for (int i = 0; i < activeScreensCount; i++)
							{
								// Each screen gets the same elapsed time, e.g. 45 if the last tick
								// was 45 ms before currentTime, which was read before the 5 ms
								// sleep.
								activeScreens.elementAt(i).update(currentTime - lLastRun);
							}
						}
						
						// changeLastActiveScreen on another thread can set lLastRun later than
						// currentTime; this check keeps it from moving backwards.
						if( currentTime > lLastRun )
						{
							lLastRun = currentTime;
						}
					}
				}
			}
		}
	}
	
	public void paint(Graphics g)
	{
		if (paintPaused)
		{
			return;
		}
		
		int activeScreensCount;
		
		HEIGHT = g.getClipHeight();
		WIDTH = g.getClipWidth();

		// Example: configured 480x800 with an 800x480 clip counts as tilted, and the swap below
		// turns the sizes back into 480 and 800.
		if ((WIDTH_FROM_DC < HEIGHT_FROM_DC && WIDTH > HEIGHT) || (WIDTH_FROM_DC > HEIGHT_FROM_DC && WIDTH < HEIGHT))
		{
			handsetTilted = true;
			
			paintResRotation(g);
			
			int temp = HEIGHT;
			HEIGHT = WIDTH;
			WIDTH = temp;
		}
		else
		{
			handsetTilted = false;
			
			// Only the first upright paint sets up graphics for this size and pushes ScreenIntro,
			// after which run starts calling update.
			if (!bScreenSizeAdjusted)
			{
				Resources.initGraphicsDirs(WIDTH, HEIGHT);
				bScreenSizeAdjusted = true;			
				addActiveScreen(new ScreenIntro(this));
			}
			
			// Held as in run, so a screen change from the loop thread cannot remove a screen
			// while this pass walks the stack.
			synchronized (activeScreens)
			{
				if( activeScreens.size() > 0 )
				{
					// Marks the walk for the screen-change methods that spin on paintIn.
					paintIn = true;
					
					// The whole area is cleared to black and the clip reset before the screens
					// draw, bottom to top, so the top screen ends up over the others.
					g.setColor(0x000000);
					g.fillRect(0, 0, WIDTH, HEIGHT);
					
					g.setColor(0xffffff);
					g.setClip(0, 0, WIDTH, HEIGHT);
					
					activeScreensCount = activeScreens.size();
			
					for (int i = 0; i < activeScreensCount; i++)
					{
						activeScreens.elementAt(i).paint(g);
					}
					
					paintIn = false;
				}
			}
		}
	}
	
	private void paintResRotation(Graphics g)
	{
		g.setClip(0, 0, WIDTH, HEIGHT);
		
		g.setColor(0x000000);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		
		// The first call only starts loading and leaves the screen black; a later paint draws the
		// image.
		if (Resources.resImgs[Resources.IMG_RES_ROTATION] == null)
		{
			Resources.loadImage(Resources.IMG_RES_ROTATION);
		}
		else
		{
			// Centres the image on the screen.
			g.drawImage(Resources.resImgs[Resources.IMG_RES_ROTATION], WIDTH / 2, HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	// =========================================================================
	// TODO Key events start
	// =========================================================================
	public void keyPressed(int keyCode)
	{
		// While tilted, every key and pointer handler in this class returns without passing the
		// event on.
		if (handsetTilted)
		{
			return;
		}
		
		// Keys is told first, then the top screen.
		Keys.keyPressed(keyCode);
		
		if (activeScreens.size() > 0)
		{
			activeScreens.lastElement().keyPressed(keyCode);
		}
	}
	
	private void onKeyReleased(int keyCode)
	{
		// The top screen is told before Keys, the reverse of the order in keyPressed.
		if (activeScreens.size() > 0)
		{
			activeScreens.lastElement().keyReleased(keyCode);
		}
		
		Keys.keyReleased(keyCode);
	}
	
	public void keyReleased(int keyCode)
	{
		if (handsetTilted)
		{
			return;
		}
		
		onKeyReleased(keyCode);
	}

	// =========================================================================
	// TODO Pointer events
	// =========================================================================
	public void pointerPressed(int x, int y)
	{
		if (handsetTilted)
		{
			return;
		}
		
		// A touch restores the 40 ms tick after hideNotify has lowered it.
		TICK_MS = 40;
		
		lastPointerPressedX = x;
		lastPointerPressedY = y;
		
		if (activeScreens.size() > 0)
		{
			activeScreens.lastElement().pointerPressed(x, y);
		}
	}
	
	public void pointerDragged(int x, int y)
	{
		if( handsetTilted )
		{
			return;
		}
		
		if( activeScreens.size() > 0 )
		{
			activeScreens.lastElement().pointerDragged(x, y);
		}
	}
	
	public void pointerReleased(int x, int y)
	{
		if( handsetTilted )
		{
			return;
		}
		
		if( activeScreens.size() > 0 )
		{
			activeScreens.lastElement().pointerReleased(x, y);
		}
	}
	
}
