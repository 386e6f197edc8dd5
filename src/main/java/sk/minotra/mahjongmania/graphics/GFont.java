package sk.minotra.mahjongmania.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font: the glyphs stand in one strip left to right in the order of chars, with no gaps,
 * and the strip's height is the font's height.
 */
public class GFont
{
	private Image img;
	private char[] chars;
	private short[] widths;
	/**
	 * Left edge of each glyph in the strip.
	 */
	private int[] offsets;
	private short spacing;
	private short spaceWidth;

	public GFont(Image img, char[] chars, short[] widths, short spacing, short spaceWidth)
	{
		this.img = img;
		this.chars = chars;
		this.widths = widths;
		this.spacing = spacing;
		this.spaceWidth = spaceWidth;

		offsets = new int[chars.length];
		int x = 0;
		for (int i = 0; i < chars.length; i++)
		{
			offsets[i] = x;
			x += widths[i];
		}
	}

	public int getHeight()
	{
		return img.getHeight();
	}

	public int getSpaceWidth()
	{
		return spaceWidth;
	}

	/**
	 * Index of the glyph of c, or -1 for a space or a character the font lacks; the first of a
	 * repeated character wins.
	 */
	private int indexOf(char c)
	{
		if (c == ' ')
		{
			return -1;
		}
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] == c)
			{
				return i;
			}
		}
		return -1;
	}

	private int charWidth(int index)
	{
		return index < 0 ? spaceWidth : widths[index];
	}

	/**
	 * Every character advances by its width plus the spacing.
	 */
	public int stringWidth(char[] str)
	{
		int width = 0;
		for (int i = 0; i < str.length; i++)
		{
			width += charWidth(indexOf(str[i])) + spacing;
		}
		return width;
	}

	/**
	 * The glyph tops stand at y; only the horizontal part of the anchor (LEFT, RIGHT or HCENTER)
	 * moves the text.
	 */
	public void drawString(Graphics g, char[] str, int x, int y, int anchor)
	{
		if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= stringWidth(str);
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= stringWidth(str) >> 1;
		}

		int h = img.getHeight();
		for (int i = 0; i < str.length; i++)
		{
			int index = indexOf(str[i]);
			if (index >= 0)
			{
				g.drawRegion(img, offsets[index], 0, widths[index], h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += charWidth(index) + spacing;
		}
	}
}
