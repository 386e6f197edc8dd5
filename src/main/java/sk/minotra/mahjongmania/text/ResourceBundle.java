/*
 * Looks up strings by numeric id in a binary resource of key/value pairs. getString opens the
 * resource on each call and scans it. getHashedString turns the id into its decimal string and
 * caches values that were found, so a found id is read from the resource only once.
 */
package sk.minotra.mahjongmania.text;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class ResourceBundle {
    private Hashtable hashedStrings = null;
    private String filename;
    private MIDlet midlet;

    public ResourceBundle(MIDlet midlet, String filename) {
        this.filename = filename;
        this.midlet = midlet;
        hashedStrings = new Hashtable();
    }

    /**
     * Results are cached by id; a lookup that fails gives null and is not cached, as a Hashtable
     * holds no null.
     */
    public String getHashedString(int id) {
        String value;
        String strId = String.valueOf(id);

        if (hashedStrings.containsKey(strId)) {
            value = (String) hashedStrings.get(strId);
        } else {
            value = getString(strId);
            if (value != null) {
                hashedStrings.put(strId, value);
            }
        }

        return value;
    }

    public String getString(String id) {
        InputStream input = null;

        try {
            // filename is appended directly to "/assets", so it needs its own leading slash, e.g.
            // "/en.txt" gives "/assets/en.txt".
            input = midlet.getClass().getResourceAsStream("/assets" + filename);
            DataInputStream dis = new DataInputStream(input);

            // Layout: an int count, then that many UTF key and value pairs; the scan stops at the
            // first matching key and trims its value.
            int stringsCount = dis.readInt();

            for (int i = stringsCount; i > 0; --i) {
                String key, value;

                key = dis.readUTF();
                value = dis.readUTF();

                if (key.equals(id)) {
                    return value.trim();
                }
            }
        } catch (Throwable e) {
            System.out.println(Thread.currentThread() + ": ResourceBundle.getString() - EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }
        }

        // Reached when no key matches or reading throws, in which case the error is printed.
        return null;
    }
}
