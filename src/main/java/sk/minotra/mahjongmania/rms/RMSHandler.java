/*
 * Callbacks RMSConnect uses to write an object's state into a record, read it back, and write the
 * initial record.
 */
package sk.minotra.mahjongmania.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface RMSHandler {
	
	public void load(DataInputStream dis, String rmsName) throws IOException;
	
	public void save(DataOutputStream dos, String rmsName) throws IOException;
	
	public void setDefault(DataOutputStream dos, String rmsName) throws IOException;
	
}
