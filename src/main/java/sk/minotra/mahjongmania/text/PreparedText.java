/*
 * Word-wraps text to a pixel width and draws the resulting lines. prepareText splits the text at
 * newlines, then wraps each piece at spaces, measuring with the GFont if one was given and
 * otherwise with the Font, and keeps the lines in textLines. drawText, getTextHeight and getText
 * read those lines, so prepareText must run first, because textLines is null until then.
 */
package sk.minotra.mahjongmania.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.mahjongmania.graphics.GFont;
import sk.minotra.mahjongmania.util.Rectangle;

public class PreparedText
{
	private Vector textLines = null;
	private Font font = null;
	private GFont gFont = null;
	private int fontColor = 0x00FF00;
	private int offsetY = 0;

	public PreparedText(Font font)
	{
		this.font = font;
	}

	public PreparedText(GFont font)
	{
		this.gFont = font;
	}

	private void separateTextToLines(Vector lines, String text, int maxLineWidth)
	{
		int tmpStrWidth;
		String acceptableStr, tmpStr;

		acceptableStr = "";
		tmpStr = "";
		tmpStrWidth = 0;

		StringTokenizer st = new StringTokenizer(text, " ");

		while (st.hasMoreTokens())
		{
			String tokenStr = st.nextToken();
			// Words are joined by one space, with none before the first word of a line.
			tmpStr = tmpStr + (tmpStr == "" ? "" : " ") + tokenStr;

			if (gFont != null)
			{
				tmpStrWidth = gFont.stringWidth(tmpStr.toCharArray());
			}
			else if (font != null)
			{
				tmpStrWidth = font.stringWidth(tmpStr);
			}

			// Example with each character 10 wide and maxLineWidth 50: "aa bb" (50) is accepted,
			// "aa bb cc" (80) is not, so "aa bb" becomes a line and "cc" starts the next.
			if (tmpStrWidth <= maxLineWidth)
			{
				acceptableStr = new String(tmpStr);
			}
			else
			{
				lines.addElement(new String(acceptableStr));

				tmpStr = tokenStr;
				acceptableStr = tokenStr;
			}
		}

		// The last accepted text, including a word that has just overflowed onto a new line, is
		// only flushed here.
		lines.addElement(new String(acceptableStr));
	}

	public void prepareText(String text, int maxLineWidth)
	{
		Vector hardLines = new Vector();

		StringTokenizer st = new StringTokenizer(text, "\n");

		while (st.hasMoreTokens())
		{
			hardLines.addElement(st.nextToken());
		}

		textLines = new Vector();

		int hardLinesCount = hardLines.size();

		for (int i = 0; i < hardLinesCount; i++)
		{
			separateTextToLines(textLines, (String) hardLines.elementAt(i), maxLineWidth);
		}
	}

	public void drawText(Graphics g, Rectangle bounds, int anchor)
	{
		int fontHeight = 0;
		Rectangle clip = new Rectangle(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

		if (gFont != null)
		{
			fontHeight = gFont.getHeight();
		}
		else if (font != null)
		{
			fontHeight = font.getHeight();
		}

		int linesCount = textLines.size();

		int x, y;

		x = bounds.x;
		y = bounds.y;

		// vertical anchor bits
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
		{
			y = bounds.getBottom();
		}
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
		{
			y = bounds.getCenterY();
		}

		// horizontal anchor bits
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
		{
			x = bounds.getRight();
		}
		else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
		{
			x = bounds.getCenterX();
		}

		for (int i = 0; i < linesCount; i++)
		{
			if (gFont != null)
			{
				// Lines step down by the font height, and the whole block is shifted up by offsetY
				// pixels.
				gFont.drawString(g, ((String) textLines.elementAt(i)).toCharArray(), x, y + i * fontHeight - offsetY, anchor);
			}
			else if (font != null)
			{
				g.setColor(fontColor);
				g.drawString((String) textLines.elementAt(i), x, y + i * fontHeight - offsetY, anchor);
			}
		}

		// The clip read on entry is put back after drawing.
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}

	public void setFontColor(int color)
	{
		fontColor = color;
	}

	public int getTextHeight()
	{
		int fontHeight = 0;
		if (gFont != null)
		{
			fontHeight = gFont.getHeight();
		}
		else if (font != null)
		{
			fontHeight = font.getHeight();
		}

		return textLines.size() * fontHeight;
	}

	public String getText()
	{
		return textLines.firstElement().toString();
	}

	public String getText(int line)
	{
		return textLines.elementAt(line).toString();
	}

	public void setTextOffsetY(int offset)
	{
		offsetY = offset;
	}

	public int getTextOffsetY()
	{
		return offsetY;
	}

}
