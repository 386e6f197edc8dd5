// Replacement of the J2ME-on-Android layer: a small working stand-in written for this project.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import inlogic.android.app.InlogicMidletActivity;

/**
 * One file a store under the app's private files dir (rms/<name>). The records are kept in memory
 * and the whole file is written again on every change, so nothing is lost when the app is killed.
 * File: int next id, int record count, then per record int id, int length, bytes.
 */
public class RecordStore
{
	private File file;
	private int nextId;
	private Vector<Integer> ids;
	private Hashtable<Integer, byte[]> records;
	
	private RecordStore(File file)
	{
		this.file = file;
		nextId = 1;
		ids = new Vector<Integer>();
		records = new Hashtable<Integer, byte[]>();
	}
	
	private static File storeFile(String name)
	{
		File dir = new File(InlogicMidletActivity.DEFAULT_ACTIVITY.getFilesDir(), "rms");
		dir.mkdirs();
		return new File(dir, name);
	}
	
	public static synchronized RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException, RecordStoreNotFoundException
	{
		File file = storeFile(name);
		RecordStore store = new RecordStore(file);
		
		try
		{
			if (file.exists())
			{
				store.read();
			}
			else if (createIfNecessary)
			{
				store.write();
			}
			else
			{
				throw new RecordStoreNotFoundException(name);
			}
		}
		catch (IOException e)
		{
			throw new RecordStoreException(e.toString());
		}
		return store;
	}
	
	public static synchronized void deleteRecordStore(String name) throws RecordStoreException, RecordStoreNotFoundException
	{
		File file = storeFile(name);
		if (!file.exists())
		{
			throw new RecordStoreNotFoundException(name);
		}
		if (!file.delete())
		{
			throw new RecordStoreException("cannot delete " + name);
		}
	}
	
	/**
	 * Every change is already on disk, so there is nothing left to do.
	 */
	public void closeRecordStore()
	{
	}
	
	public synchronized int getNumRecords()
	{
		return ids.size();
	}
	
	/**
	 * The filter and comparator are not supported; the game passes null for both.
	 */
	public synchronized RecordEnumeration enumerateRecords(Object filter, Object comparator, boolean keepUpdated)
	{
		int[] list = new int[ids.size()];
		for (int i = 0; i < list.length; i++)
		{
			list[i] = ids.elementAt(i).intValue();
		}
		return new RecordEnumeration(list);
	}
	
	public synchronized byte[] getRecord(int recordId) throws RecordStoreException
	{
		byte[] data = records.get(Integer.valueOf(recordId));
		if (data == null)
		{
			throw new InvalidRecordIDException("record " + recordId);
		}
		return copy(data, 0, data.length);
	}
	
	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException
	{
		int id = nextId;
		nextId++;
		ids.addElement(Integer.valueOf(id));
		records.put(Integer.valueOf(id), copy(data, offset, numBytes));
		save();
		return id;
	}
	
	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException
	{
		if (!records.containsKey(Integer.valueOf(recordId)))
		{
			throw new InvalidRecordIDException("record " + recordId);
		}
		records.put(Integer.valueOf(recordId), copy(newData, offset, numBytes));
		save();
	}
	
	private static byte[] copy(byte[] data, int offset, int numBytes)
	{
		byte[] result = new byte[numBytes];
		if (numBytes > 0)
		{
			System.arraycopy(data, offset, result, 0, numBytes);
		}
		return result;
	}
	
	private void save() throws RecordStoreException
	{
		try
		{
			write();
		}
		catch (IOException e)
		{
			throw new RecordStoreException(e.toString());
		}
	}
	
	private void read() throws IOException
	{
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try
		{
			nextId = in.readInt();
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				ids.addElement(Integer.valueOf(id));
				records.put(Integer.valueOf(id), data);
			}
		}
		finally
		{
			in.close();
		}
	}
	
	private void write() throws IOException
	{
		// Two open handles of the same store may write from different threads.
		synchronized (RecordStore.class)
		{
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try
			{
				out.writeInt(nextId);
				out.writeInt(ids.size());
				for (int i = 0; i < ids.size(); i++)
				{
					byte[] data = records.get(ids.elementAt(i));
					out.writeInt(ids.elementAt(i).intValue());
					out.writeInt(data.length);
					out.write(data);
				}
			}
			finally
			{
				out.close();
			}
		}
	}
}
