// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException
{
	public InvalidRecordIDException(String message)
	{
		super(message);
	}
}
