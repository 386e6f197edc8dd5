// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.lcdui;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import inlogic.android.app.InlogicMidletActivity;

/**
 * A view drawing the game at a fixed game size (InlogicMidletActivity.getCanvasSize of the view
 * size) scaled to fill the view; touch points are mapped back to game pixels.
 */
public abstract class Canvas extends Displayable
{
	private int viewWidth, viewHeight;
	private int gameWidth, gameHeight;
	
	protected Canvas()
	{
		super(InlogicMidletActivity.DEFAULT_ACTIVITY);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	protected abstract void paint(Graphics g);
	
	public void keyPressed(int keyCode)
	{
	}
	
	public void keyReleased(int keyCode)
	{
	}
	
	public void pointerPressed(int x, int y)
	{
	}
	
	public void pointerDragged(int x, int y)
	{
	}
	
	public void pointerReleased(int x, int y)
	{
	}
	
	/**
	 * May be called from any thread.
	 */
	public final void repaint()
	{
		postInvalidate();
	}
	
	public void setFullScreenMode(final boolean mode)
	{
		InlogicMidletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mode)
				{
					InlogicMidletActivity.DEFAULT_ACTIVITY.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				else
				{
					InlogicMidletActivity.DEFAULT_ACTIVITY.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		});
	}
	
	/**
	 * Before the first layout the view has no size yet, so the display's size stands in.
	 */
	private void updateSizes()
	{
		viewWidth = getWidth();
		viewHeight = getHeight();
		if (viewWidth <= 0 || viewHeight <= 0)
		{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			viewWidth = metrics.widthPixels;
			viewHeight = metrics.heightPixels;
		}
		
		int[] size = InlogicMidletActivity.getCanvasSize(viewWidth, viewHeight);
		gameWidth = size[0];
		gameHeight = size[1];
	}
	
	protected void onDraw(android.graphics.Canvas canvas)
	{
		updateSizes();
		
		canvas.save();
		canvas.scale((float) viewWidth / gameWidth, (float) viewHeight / gameHeight);
		
		// As in MIDP, an exception thrown by paint is reported and does not end the MIDlet.
		Graphics g = new Graphics(canvas, gameWidth, gameHeight);
		try
		{
			paint(g);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		g.dispose();
		
		canvas.restore();
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		updateSizes();
		
		int x = (int) (event.getX() * gameWidth / viewWidth);
		int y = (int) (event.getY() * gameHeight / viewHeight);
		
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
				pointerReleased(x, y);
				break;
		}
		return true;
	}
}
