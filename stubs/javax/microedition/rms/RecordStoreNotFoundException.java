// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException
{
	public RecordStoreNotFoundException(String message)
	{
		super(message);
	}
}
