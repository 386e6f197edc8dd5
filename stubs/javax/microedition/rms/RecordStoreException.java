// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.rms;

public class RecordStoreException extends Exception
{
	public RecordStoreException()
	{
		super();
	}
	
	public RecordStoreException(String message)
	{
		super(message);
	}
}
