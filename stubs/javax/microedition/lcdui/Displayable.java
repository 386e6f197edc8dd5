// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;

/**
 * What Display shows: an Android view that becomes the activity's content.
 */
public abstract class Displayable extends View
{
	Displayable(Context context)
	{
		super(context);
	}
}
