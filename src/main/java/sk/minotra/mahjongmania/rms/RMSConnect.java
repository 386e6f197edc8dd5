/*
 * Stores one object's state as the single record of a named MIDP record store, with an RMSHandler
 * writing the record's bytes and reading them back. create() deletes any existing store, reopens
 * it and adds one record made from the handler's defaults. save() and load() then find that
 * record's id by enumeration and overwrite it or parse it through the handler. rmsId is shared by
 * all three and holds the last id found or added. save() writes through setRecord, so a record
 * must already exist, which makes create() the first call for a new store name.
 */
package sk.minotra.mahjongmania.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RMSConnect {
			
	/**
	 * Id of the record last located or added; -1 until save(), load() or create() sets it.
	 */
	private int rmsId                = -1;
	private String rmsName           = null;
	private RMSHandler handler       = null;	
	
	public RMSConnect(String rmsName, RMSHandler handler) {
				
		this.rmsName = rmsName;
		this.handler = handler;
		
	}
	
	public void save() {
		
		RecordStore state = null;
		
		try {
			
		  state = RecordStore.openRecordStore(rmsName, true);
		  
		  // No filter or comparator, so the order is undefined; this only works because create()
		  // leaves exactly one record, so the first id is the only id.
		  RecordEnumeration en = state.enumerateRecords(null, null, false);
		  rmsId = en.nextRecordId();
		  
		  ByteArrayOutputStream array = new ByteArrayOutputStream();
		  DataOutputStream dos = new DataOutputStream(array);
		  
		  // The handler fills the buffer first, so a handler exception leaves the stored record
		  // unchanged.
		  handler.save(dos, rmsName);
		  
		  state.setRecord(rmsId, array.toByteArray(), 0, array.toByteArray().length);
		  
		} catch (Exception ex) {
			
			// Every failure is only printed, so callers of save() cannot tell whether the write
			// happened.
			ex.printStackTrace();
			
		} finally {

			try {
				
		     // If openRecordStore threw, state is still null; the resulting NullPointerException
		     // is swallowed here along with any close error.
		     state.closeRecordStore();
		     
			} catch (Throwable t) {
				
			}
			
		}
		
	}
	
	public boolean load() {
		
		RecordStore state = null;
		
		try {
			
			// createIfNecessary is false, so a missing store throws RecordStoreNotFoundException
			// and load() returns false without creating anything.
			state = RecordStore.openRecordStore(rmsName, false);
			
			RecordEnumeration en = state.enumerateRecords(null, null, false);
			rmsId = en.nextRecordId();
			byte[] record = state.getRecord(rmsId);
			
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
			
			handler.load(dis, rmsName);
			
			state.closeRecordStore();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			// A missing store, an empty store (nextRecordId throws) and a handler IOException on
			// truncated data all end up here as false.
			return false;
			
		} finally{
			
			try {
				
				// Runs on the success path as well, after the close above; whatever that second
				// close throws is swallowed.
				state.closeRecordStore();
				
			} catch (Throwable t) {
				
			}			
			
		}
		
		return true;
		
	}
	
	public final void create() {
		
		try {

			// Deleting first makes create() a full reset; a missing store throws, and that is
			// ignored.
			RecordStore.deleteRecordStore(rmsName);

		} catch (Exception e) {
		}
		
		RecordStore state = null;
		
		try {
			
			state = RecordStore.openRecordStore(rmsName, true);

			// The store was just recreated, so it normally has no records and the defaults are
			// written as its only record.
			if (state.getNumRecords() == 0) {
								
				ByteArrayOutputStream array = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(array);
								
				handler.setDefault(dos, rmsName);
				
				// addRecord returns the new id, which later save() and load() calls find again
				// through enumeration.
				rmsId = state.addRecord(array.toByteArray(), 0, array.toByteArray().length); 
				
			}
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			
		} finally {
			
			try {

				state.closeRecordStore();
				
			} catch (Throwable t) {
				
				t.printStackTrace();
				
			}
						
		}
		
	}
	
	/**
	 * Returns true when the store was removed or did not exist; false for any other
	 * RecordStoreException.
	 */
	public boolean delete() {
		
		try {   
			
	        RecordStore.deleteRecordStore(rmsName);
	        
	    } catch (RecordStoreNotFoundException e) {   
	    } catch (RecordStoreException ex){
	    	
	    	ex.printStackTrace();
	    	return false;	    	
	    }
		
		return true;
		
	}
	
	public boolean isExist() {
				
		RecordStore state = null;
		
		try {
			
			// Opening with createIfNecessary false is the existence check itself; the store is
			// closed again in finally.
			state = RecordStore.openRecordStore(rmsName, false);
			
		} catch (RecordStoreNotFoundException rse) {
						
			return false;
			
		} catch (Exception ex) {
						
			// Any error other than not found still counts as the store existing.
			return true;
						
		} finally {
			
			try {
				
				state.closeRecordStore();
				
			} catch (Throwable t) {
				
			}					
			
		}	
		
		return true;
		
	}
	
}
