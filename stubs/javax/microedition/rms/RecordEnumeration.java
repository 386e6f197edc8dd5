// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.rms;

/**
 * The record ids of a store as they were when it was enumerated, in ascending order.
 */
public class RecordEnumeration
{
	private int[] ids;
	private int next;
	
	RecordEnumeration(int[] ids)
	{
		this.ids = ids;
		next = 0;
	}
	
	public int nextRecordId() throws InvalidRecordIDException
	{
		if (next >= ids.length)
		{
			throw new InvalidRecordIDException("no more records");
		}
		return ids[next++];
	}
}
