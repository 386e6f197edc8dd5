/*
 * Splits a string at each occurrence of a whole delimiter string and keeps empty pieces: "a  b"
 * with " " gives "a", "", "b". A null string yields no tokens.
 */
package sk.minotra.mahjongmania.text;

public class StringTokenizer
{

	private String string;
	private String delim;

	public StringTokenizer(String string, String delim)
	{
		this.string = string;
		this.delim = delim;
	}

	public boolean hasMoreTokens()
	{
		return string != null;
	}

	public String nextToken()
	{
		String result;
		int index = string.indexOf(delim);

		if (index != -1)
		{
			result = string.substring(0, index);
			string = string.substring(index + delim.length());
		}
		else
		{
			result = string;
			string = null;
		}

		return result;
	}
}
