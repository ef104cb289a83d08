import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class PixelList extends Vector
{
    /**
     * Each save writes the list to a store named prefix plus a version number, and the highest
     * number is current.
     */
    private static String prefix = "pixes";

    /**
     * Constructor, reads the list of pixes from record store.
     */
    public PixelList()
    {
        // Look for the most recent version.
        int version = latestVersion();
        if (version >= 0)
        {
            DataInputStream dis = null;
            try
            {
                // Read errors are swallowed, leaving the list with whatever entries were read
                // before the failure.
                dis = new DataInputStream(new RecordStoreInputStream(prefix + version));
                while (dis.available() > 0)
                {
                    addElement(new TimedText(dis));
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (dis != null)
                {
                    try
                    {
                        dis.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }

    /**
     * Adds a new entry and saves the list. 
     * @param msg the entry text to add.
     * @return the index at which the entry was added, or -1 if it couldn't be added.
     */
    public int addEntry(String msg)
    {
        try
        {
            /*
             * The insert position is determined by the timestamp; entries
             * with equal timestamps keep the order in which they were added.
             */
            TimedText content = new TimedText(msg);

            // Found insertion point.
            int i = 0;
            // The linear scan steps past entries with an equal or earlier timestamp, keeping the
            // list sorted by timestamp.
            for (int j = size(); i < j && ((TimedText)elementAt(i)).timestamp <= content.timestamp; i++);

            // Insert the entry.
            insertElementAt(content, i);
            // save swallows its errors, so returning i does not mean the list was stored.
            save();
            return i;
        }
        catch (Exception e)
        {
            // The TimedText constructor must have had a problem with the message.
            return -1;
        }
    }

    /**
     * Removes an entry and saves the list.
     * @param msg the entry to be removed.
     */
    public void removeEntry(TimedText msg)
    {
        // The list is saved even if msg was not in it.
        removeElement(msg);
        save();
    }

    /**
     * Commits the current list back to persistent storage.
     */
    public void save()
    {
        int version = latestVersion();
        try
        {
            // Writing the new version before deleting the old one keeps the earlier list intact if
            // this write fails.
            DataOutputStream dos = new DataOutputStream(new RecordStoreOutputStream(prefix + (version+1)));
            int i = 0;
            for (int j = size(); i < j; i++)
            {
                ((TimedText)elementAt(i)).write(dos);
            }
            dos.close();

            // Delete our earlier version, as it has been superseded.
            if (version >= 0)
            {
                try
                {
                    // A failed delete leaves an older store behind, but latestVersion still picks
                    // the newer one.
                    RecordStore.deleteRecordStore(prefix + version);
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
            try
            {
                // Removing the partly written new version keeps the older one current.
                RecordStore.deleteRecordStore(prefix + (version+1));
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * Helper method to find the latest version.
     */
    private int latestVersion()
    {
        String[] stores = RecordStore.listRecordStores();
        int version = -1;
        if (stores != null)
        {
            for (int i = 0; i < stores.length; i++)
            {
                // Names with the prefix but a non-numeric suffix are skipped. -1 means no saved
                // version.
                if (stores[i].startsWith(prefix))
                {
                    try
                    {
                        int v = Integer.parseInt(stores[i].substring(prefix.length()));
                        if (v > version) version = v;
                    }
                    catch (Exception e)
                    {
                        // Not a valid record store.
                    }
                }
            }
        }
        return version;
    }
}
