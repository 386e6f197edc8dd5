// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws on an Android canvas in game pixels. The anchor values are MIDP's. A zero anchor means
 * TOP | LEFT.
 */
public class Graphics
{
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	
	private Canvas canvas;
	private Paint paint;
	private Paint imagePaint;
	private Paint textPaint;
	
	private int clipX, clipY, clipWidth, clipHeight;
	private boolean clipSaved;
	
	/**
	 * The clip starts as the whole game area, width x height.
	 */
	Graphics(Canvas canvas, int width, int height)
	{
		this.canvas = canvas;
		paint = new Paint();
		paint.setStrokeWidth(1);
		imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		textPaint = new Paint(Font.getDefaultFont().paint);
		setColor(0x000000);
		clipSaved = false;
		setClip(0, 0, width, height);
	}
	
	/**
	 * Undoes the clip so the canvas is left as it was given.
	 */
	void dispose()
	{
		if (clipSaved)
		{
			canvas.restore();
			clipSaved = false;
		}
	}
	
	public void setColor(int rgb)
	{
		paint.setColor(0xFF000000 | rgb);
		textPaint.setColor(0xFF000000 | rgb);
	}
	
	/**
	 * Replaces the clip: the previous one is dropped by restoring the canvas before clipping again.
	 */
	public void setClip(int x, int y, int width, int height)
	{
		if (clipSaved)
		{
			canvas.restore();
		}
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipSaved = true;
		
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}
	
	public int getClipX()
	{
		return clipX;
	}
	
	public int getClipY()
	{
		return clipY;
	}
	
	public int getClipWidth()
	{
		return clipWidth;
	}
	
	public int getClipHeight()
	{
		return clipHeight;
	}
	
	public void fillRect(int x, int y, int width, int height)
	{
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}
	
	/**
	 * The outline covers width + 1 by height + 1 pixels; lines run through pixel centres.
	 */
	public void drawRect(int x, int y, int width, int height)
	{
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
	}
	
	public void drawImage(Image img, int x, int y, int anchor)
	{
		canvas.drawBitmap(img.bitmap, alignX(x, img.getWidth(), anchor), alignY(y, img.getHeight(), anchor), imagePaint);
	}
	
	/**
	 * Only transform 0 (Sprite.TRANS_NONE) is drawn; others are drawn as if it were 0.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		int x = alignX(x_dest, width, anchor);
		int y = alignY(y_dest, height, anchor);
		drawScaledRegion(src, x_src, y_src, width, height, x, y, width, height);
	}
	
	/**
	 * Not J2ME: lets Sprite, in another package, draw a frame scaled to its zoom.
	 */
	public void drawScaledRegion(Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int destWidth, int destHeight)
	{
		Rect from = new Rect(x_src, y_src, x_src + width, y_src + height);
		Rect to = new Rect(x_dest, y_dest, x_dest + destWidth, y_dest + destHeight);
		canvas.drawBitmap(src.bitmap, from, to, imagePaint);
	}
	
	public void drawString(String str, int x, int y, int anchor)
	{
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		int width = (int) Math.ceil(textPaint.measureText(str));
		
		// Android draws text from its baseline.
		int baseline;
		if ((anchor & BOTTOM) != 0)
		{
			baseline = y - metrics.descent;
		}
		else if ((anchor & VCENTER) != 0)
		{
			baseline = y - (metrics.ascent + metrics.descent) / 2;
		}
		else
		{
			baseline = y - metrics.ascent;
		}
		
		canvas.drawText(str, alignX(x, width, anchor), baseline, textPaint);
	}
	
	private static int alignX(int x, int width, int anchor)
	{
		if ((anchor & RIGHT) != 0)
		{
			return x - width;
		}
		if ((anchor & HCENTER) != 0)
		{
			return x - width / 2;
		}
		return x;
	}
	
	private static int alignY(int y, int height, int anchor)
	{
		if ((anchor & BOTTOM) != 0)
		{
			return y - height;
		}
		if ((anchor & VCENTER) != 0)
		{
			return y - height / 2;
		}
		return y;
	}
}
