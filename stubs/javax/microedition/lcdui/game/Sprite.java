// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of equal size cut from the image row by row. The zoom ratio scales the drawn frame and
 * the reported size (whole pixels).
 */
public class Sprite
{
	public static final int TRANS_NONE = 0;
	
	private Image image;
	private int frameWidth, frameHeight;
	private int columns;
	private int frame;
	private int x, y;
	private double zoomRatio;
	
	public Sprite(Image image, int frameWidth, int frameHeight)
	{
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		columns = image.getWidth() / frameWidth;
		frame = 0;
		zoomRatio = 1.0;
	}
	
	public void setFrame(int frame)
	{
		this.frame = frame;
	}
	
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public void setZoomRatio(double ratio)
	{
		zoomRatio = ratio;
	}
	
	public double getZoomRatioY()
	{
		return zoomRatio;
	}
	
	public int getWidth()
	{
		return (int) (frameWidth * zoomRatio + 0.5);
	}
	
	public int getHeight()
	{
		return (int) (frameHeight * zoomRatio + 0.5);
	}
	
	/**
	 * The current frame with its top-left corner at the position.
	 */
	public void paint(Graphics g)
	{
		int srcX = (frame % columns) * frameWidth;
		int srcY = (frame / columns) * frameHeight;
		g.drawScaledRegion(image, srcX, srcY, frameWidth, frameHeight, x, y, getWidth(), getHeight());
	}
}
