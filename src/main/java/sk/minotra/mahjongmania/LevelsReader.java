/*
 * Loads one level layout from a text resource chosen by difficulty mode. Each level takes five
 * lines: its number, its tile count, then comma-separated layers, X positions and Y positions.
 * readLevel skips the lines of earlier levels, reads the five lines of the requested level with
 * readLine and fills the public fields, which callers read once it returns.
 */
package sk.minotra.mahjongmania;

import java.io.IOException;
import java.io.InputStreamReader;

public class LevelsReader 
{	
	/**
	 * 0 until readLevel succeeds; the three arrays below start empty to match.
	 */
	public int tilesCount = 0;
	public byte [] layers = new byte[tilesCount];
	public byte [] posX = new byte[tilesCount];
	public byte [] posY = new byte[tilesCount];
		
	/*
	readLine() reads a single line of text terminated by a line feed.
	It returns null at the end of the stream or when the line starts
	with a line break or a space.
	*/
	private String readLine(InputStreamReader reader)throws IOException
	{
		int t = reader.read();
		if ((t == -1) || (t == 10) || (t == 13) || (t == 32))
			return null;
		StringBuffer string = new StringBuffer("");
		// A carriage return inside the line is dropped, so CRLF files read the same as LF ones.
		while ((t != -1) && (t != 10))
		{
			if (t != 13)
				string.append((char)t);
			t = reader.read();
		}
		return string.toString();        
	}
	
	/**
	 * Mode values accepted by readLevel, each naming one levels file.
	 */
	static final byte ID_MODE_EASY = 0;
	static final byte ID_MODE_MEDIUM = 1;
	static final byte ID_MODE_HARD = 2;

	public void readLevel(int mode, int number)throws IOException
	{		
		String sPath = "";
		
		switch (mode) {
		case ID_MODE_EASY:
			sPath = "/assets/levelsEasy.txt";
			break;
		case ID_MODE_MEDIUM:
			sPath = "/assets/levelsMedium.txt";
			break;
		case ID_MODE_HARD:
			sPath = "/assets/levelsHard.txt";
			break;
		}

		// The leading slash makes the path absolute on the class path rather than relative to this
		// class's package.
		InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(sPath));                        
		
		String []lines = new String [3];
		for(int i = 0; i < lines.length; i++)
			lines[i] = "";
		
		//skip the 5 lines of every preceding level
		for(int i = 0; i < number; i++)
		{
			// Levels count from 0: level 0 skips nothing, and level 2 skips two five-line blocks.
			for(int j = 0; j < 5; j++)
			{
				while(readLine(reader) == null)
					readLine(reader);
			}
		}
		
		// The body runs once and ends at the break.
		while(true)
		{			
			while (readLine(reader) == null) //number of the level
				readLine(reader);
			
			String strTilesCount;
			while ((strTilesCount = readLine(reader)) == null) //number of tiles
				readLine(reader);             
			
			while ((lines[0] = readLine(reader)) == null) //layers
				lines[0] = readLine(reader);
			
			while ((lines[1] = readLine(reader)) == null) //positions X
				lines[1] = readLine(reader);
			
			while ((lines[2] = readLine(reader)) == null) //positions Y
				lines[2] = readLine(reader);
			
			// All three data lines are already in memory, so the stream is closed before parsing.
			reader.close();
			
				// The arrays are sized from the tile count, so a line with more values than this
				// throws, and one with fewer leaves trailing zeros.
				tilesCount = Integer.parseInt(strTilesCount.trim());
				layers = new byte[tilesCount];
				posX = new byte[tilesCount];
				posY = new byte[tilesCount];
				
			//read layers
			String tmpNumber="";
			int num = 0;
			// A comma ends a number, and the last number is stored when the end of the line is
			// reached; "0, 1,2" gives 0, 1, 2, with the inner loop skipping the space.
			for (int i = 0; i < lines[0].length(); i++)
			{
				// The skip stops at the last character, so a trailing space joins tmpNumber and
				// trim removes it.
				while ((lines[0].charAt(i) == ' ') && (i < lines[0].length() - 1))
					i++;
				if (lines[0].charAt(i) == ',')
				{
					tmpNumber = tmpNumber.trim();
					layers[num] = (byte)Integer.parseInt(tmpNumber);
					num++;
					tmpNumber = "";
				}
				else
				{
					tmpNumber += lines[0].charAt(i);
					if (i == lines[0].length() - 1)
					{
						tmpNumber = tmpNumber.trim();
						layers[num] = (byte)Integer.parseInt(tmpNumber);
					}
				}
			}
			
			//read Xs
			tmpNumber="";
			num = 0;
			// Same parsing as for layers, filling posX.
			for (int i = 0; i < lines[1].length(); i++)
			{
				while ((lines[1].charAt(i) == ' ') && (i < lines[1].length() - 1))
					i++;
				if (lines[1].charAt(i) == ',')
				{
					tmpNumber = tmpNumber.trim();
					posX[num] = (byte)Integer.parseInt(tmpNumber);
					num++;
					tmpNumber = "";
				}
				else
				{
					tmpNumber += lines[1].charAt(i);
					if (i == lines[1].length() - 1)
					{
						tmpNumber = tmpNumber.trim();
						posX[num] = (byte)Integer.parseInt(tmpNumber);
					}
				}
			}
			
			//read Ys
			tmpNumber="";
			num = 0;
			// Same parsing again, filling posY.
			for (int i = 0; i < lines[2].length(); i++)
			{
				while ((lines[2].charAt(i) == ' ') && (i < lines[2].length() - 1))
					i++;
				if (lines[2].charAt(i) == ',')
				{
					tmpNumber = tmpNumber.trim();
					posY[num] = (byte)Integer.parseInt(tmpNumber);
					num++;
					tmpNumber = "";
				}
				else
				{
					tmpNumber += lines[2].charAt(i);
					if (i == lines[2].length() - 1)
					{
						tmpNumber = tmpNumber.trim();
						posY[num] = (byte)Integer.parseInt(tmpNumber);
					}
				}
			}
			break;
		}
	}

}
