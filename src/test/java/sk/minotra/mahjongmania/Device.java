package sk.minotra.mahjongmania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import inlogic.android.app.InlogicMidletActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import sk.minotra.mahjongmania.screen.IScreen;
import sk.minotra.mahjongmania.screen.ScreenGame;
import sk.minotra.mahjongmania.screen.ScreenMenu;

/**
 * Plays the device's part for the game under Robolectric: launches the launcher activity, draws
 * the window every MainCanvas.TICK_MS ms, delivers touches, keys, lifecycle and lock broadcasts, and
 * starts the activities that the game asks for. The start and the tests drive the game through it.
 */
public class Device
{
	public ActivityController<InlogicMidletActivity> controller;
	public InlogicMidletActivity activity;

	/**
	 * A new launch is a new process: the statics that the game keeps from its first start are set
	 * back, as a fresh process would have them.
	 */
	public void launch()
	{
		X.mainCanvas = null;
		MainCanvas.TICK_MS = 40;
		MainCanvas.badd = null;
		MainCanvas.fullad = null;
		// the device plays any media it is given, as a 5 s clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("sk.minotra.mahjongmania", InlogicMidletActivity.class.getName());
		controller = Robolectric.buildActivity(InlogicMidletActivity.class, intent).setup();
		activity = controller.get();
		frame();
	}

	/** The activity goes away and the game's loop thread ends, as when its process is killed. */
	public void close()
	{
		if (!activity.isDestroyed())
		{
			controller.pause().stop().destroy();
		}
		try
		{
			Field loop = MainCanvas.class.getDeclaredField("mainThread");
			loop.setAccessible(true);
			loop.set(null, null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Runs what was posted to the UI thread and draws the window once, as a display would. */
	public Bitmap frame()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		startAskedActivity();
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0)
		{
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Frames for at least ms milliseconds of real time; the game's loop runs on its own thread. */
	public void waitMs(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			sleep(MainCanvas.TICK_MS);
			frame();
		}
		while (System.currentTimeMillis() < end && !ended());
	}

	/** Waits until the screen on top is named so, at most timeoutMs. */
	public boolean waitFor(String top, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!top().equals(top) && System.currentTimeMillis() < end)
		{
			waitMs(MainCanvas.TICK_MS);
		}
		return top().equals(top);
	}

	public void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(MainCanvas.TICK_MS * 2);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(MainCanvas.TICK_MS * 2);
	}

	public void drag(int x1, int y1, int x2, int y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitMs(MainCanvas.TICK_MS);
		for (int i = 1; i <= 10; i++)
		{
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			waitMs(MainCanvas.TICK_MS);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(MainCanvas.TICK_MS * 2);
	}

	private void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A key code of the game's own (e.g. -7), pressed and released on the canvas. */
	public void key(int code)
	{
		X.mainCanvas.keyPressed(code);
		waitMs(MainCanvas.TICK_MS);
		X.mainCanvas.keyReleased(code);
		waitMs(MainCanvas.TICK_MS * 2);
	}

	/** Android's back key. */
	public void back()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitMs(MainCanvas.TICK_MS);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitMs(MainCanvas.TICK_MS * 2);
	}

	public void pause()
	{
		controller.pause();
		waitMs(MainCanvas.TICK_MS * 2);
	}

	public void resume()
	{
		controller.resume();
		waitMs(MainCanvas.TICK_MS * 2);
	}

	public void lock()
	{
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitMs(MainCanvas.TICK_MS * 2);
	}

	public void unlock()
	{
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		waitMs(MainCanvas.TICK_MS * 2);
	}

	public void shot(String file) throws Exception
	{
		Bitmap bitmap = frame();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The MIDlet has destroyed itself: its activity is finishing. */
	public boolean ended()
	{
		return activity.isFinishing();
	}

	/**
	 * An activity that the game asked Android to start runs over the game until it finishes; the
	 * game's activity is paused meanwhile, as on a device.
	 */
	private void startAskedActivity()
	{
		Intent asked = shadowOf(activity).getNextStartedActivity();
		if (asked == null || asked.getComponent() == null)
		{
			return;
		}
		controller.pause();
		try
		{
			Class<? extends Activity> cls = Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> other = Robolectric.buildActivity(cls, asked).setup();
			for (int i = 0; i < 250 && !other.get().isFinishing(); i++)
			{
				sleep(MainCanvas.TICK_MS);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainCanvas.TICK_MS));
			}
			other.pause().stop().destroy();
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		controller.resume();
	}

	/** The screen on top: its class and, for ScreenMenu and ScreenGame, their screen number. */
	public String top()
	{
		IScreen screen = topScreen();
		if (screen == null)
		{
			return "none";
		}
		String name = screen.getClass().getSimpleName();
		if (screen instanceof ScreenMenu || screen instanceof ScreenGame)
		{
			name += " screen " + get(screen, "screen");
		}
		return name;
	}

	@SuppressWarnings("unchecked")
	public IScreen topScreen()
	{
		if (X.mainCanvas == null)
		{
			return null;
		}
		Vector<IScreen> screens = (Vector<IScreen>) get(X.mainCanvas, "activeScreens");
		return screens.isEmpty() ? null : screens.lastElement();
	}

	/** A field of the game's, private or not; a class as owner gives its static field. */
	public static Object get(Object owner, String name)
	{
		try
		{
			Class<?> cls = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
