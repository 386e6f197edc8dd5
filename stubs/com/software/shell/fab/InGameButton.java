package com.software.shell.fab;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Stand-in for the floating in-game button: a plain image button with the given drawable at the
 * top right over the activity's content. The game gives it no click action, so it has none. Its
 * content description is "InGameButton", so a test can find it among the window's views.
 */
public class InGameButton
{
	private Activity activity;
	private int drawableId;
	private ImageButton button;

	public InGameButton(Activity activity, int drawableId)
	{
		this.activity = activity;
		this.drawableId = drawableId;
	}

	/**
	 * The game calls this from its loop thread, so the view is touched on the UI thread. The button
	 * is added again whenever it has no parent, as setting the activity's content view drops it.
	 */
	public void showButton()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (button == null)
				{
					button = new ImageButton(activity);
					button.setImageResource(drawableId);
					button.setContentDescription("InGameButton");
				}
				if (button.getParent() == null)
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
					int margin = (int) (8 * activity.getResources().getDisplayMetrics().density);
					params.setMargins(margin, margin, margin, margin);
					activity.addContentView(button, params);
				}
				button.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideButton()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (button != null)
				{
					button.setVisibility(View.GONE);
				}
			}
		});
	}
}
