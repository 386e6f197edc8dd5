// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Android's default typeface at a medium size; Graphics.drawString draws with it.
 */
public class Font
{
	private static Font defaultFont = new Font();
	
	Paint paint;
	
	private Font()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(16);
	}
	
	public static Font getDefaultFont()
	{
		return defaultFont;
	}
	
	public int getHeight()
	{
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}
	
	public int stringWidth(String str)
	{
		return (int) Math.ceil(paint.measureText(str));
	}
}
