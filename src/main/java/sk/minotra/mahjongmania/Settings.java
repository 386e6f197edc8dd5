/*
 * Holds the player's settings in static flags and stores them through the settings slot of
 * RMSObjects. The stored form is an int format number followed by four booleans. setDefault writes
 * only format 0, which load turns into the default values. The static load and save open the slot,
 * create the store when it is missing, run the transfer and then free the slot.
 */
package sk.minotra.mahjongmania;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.mahjongmania.rms.RMSHandler;

public class Settings implements RMSHandler
{
	/**
	 * Static, so the RMS callbacks on the single instance in RMSObjects change the values the rest
	 * of the game reads.
	 */
	public static boolean firstTime = true;
	public static boolean musicOn = true;
	public static boolean autofocusOn = true;
	public static boolean trackerSentMessages = false;

	public void load(DataInputStream dis, String rmsName) throws IOException
	{
		int nFormat = dis.readInt();		
		// Any format other than 1, including the 0 from setDefault, resets all four flags instead
		// of reading further.
		if (nFormat == 1)
		{
			firstTime = dis.readBoolean();
			musicOn = dis.readBoolean();
			autofocusOn = dis.readBoolean();
			trackerSentMessages = dis.readBoolean();
		}
		else
		{
			firstTime = true;
			musicOn = true;
			autofocusOn = true;
			trackerSentMessages = false;
		}
	}

	public void save(DataOutputStream dos, String rmsName) throws IOException
	{
		// Must match load: format 1, then the four flags in the same order.
		dos.writeInt(1);
		
		dos.writeBoolean(firstTime);
		
		dos.writeBoolean(musicOn);

		dos.writeBoolean(autofocusOn);
		
		dos.writeBoolean(trackerSentMessages);
	}

	public void setDefault(DataOutputStream dos, String rmsName) throws IOException
	{
		dos.writeInt(0);
	}

	public static void load()
	{
		RMSObjects.createRMSConnect(RMSObjects.RMS_SETTINGS);
		if (!RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].isExist())
		{
			// A missing store is created first so the load has one to read.
			RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].create();
		}
		RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].load();
		RMSObjects.freeRMSConnect(RMSObjects.RMS_SETTINGS);
	}

	public static void save()
	{
		RMSObjects.createRMSConnect(RMSObjects.RMS_SETTINGS);
		if (!RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].isExist())
		{
			RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].create();
		}
		RMSObjects.rmsConnects[RMSObjects.RMS_SETTINGS].save();
		RMSObjects.freeRMSConnect(RMSObjects.RMS_SETTINGS);
	}

}
