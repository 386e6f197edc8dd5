// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception
{
	public MIDletStateChangeException()
	{
		super();
	}
	
	public MIDletStateChangeException(String message)
	{
		super(message);
	}
}
