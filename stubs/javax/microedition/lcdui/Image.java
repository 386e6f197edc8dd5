// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import inlogic.android.app.InlogicMidletActivity;

/**
 * An Android Bitmap decoded from the app's assets.
 */
public class Image
{
	private static Bitmap.Config imageConfig = Bitmap.Config.ARGB_8888;
	
	Bitmap bitmap;
	
	private Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
	
	/**
	 * Config used by the images created after this call.
	 */
	public static void setImageConfig(Bitmap.Config config)
	{
		imageConfig = config;
	}
	
	/**
	 * The path is taken from the assets root, a leading "/" included, e.g. "/480x800/logo.png".
	 */
	public static Image createImage(String path) throws IOException
	{
		String name = path.startsWith("/") ? path.substring(1) : path;
		
		InputStream in = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open(name);
		Bitmap bitmap;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = imageConfig;
			options.inScaled = false;
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		finally
		{
			in.close();
		}
		
		if (bitmap == null)
		{
			throw new IOException("cannot decode " + path);
		}
		return new Image(bitmap);
	}
	
	public int getWidth()
	{
		return bitmap.getWidth();
	}
	
	public int getHeight()
	{
		return bitmap.getHeight();
	}
}
