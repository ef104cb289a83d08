import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * An <tt>OutputStream</tt> implementation for storing data.  In contrast
 * to {@link RecordStoreInputStream}, you cannot read back the data.
 */
public class RecordStoreOutputStream extends OutputStream
{
    private RecordStore store;
    private byte[] buffer;
    private byte[] singleByte;
    private int bufferLength;

    /**
     * The maximum size of a record.
     */
    public static final int MAX_RECORD_SIZE = 32*1024;

    /**
     * Constructs an output stream that stores all data written to it in a
     * record store.
     * @param name the name of the record store.
     * @throws IOException if the record store cannot be opened. 
     */
    public RecordStoreOutputStream(String name) throws IOException
    {
        this(name, false);
    }

    /**
     * Constructs an output stream that stores all data written to it in a
     * record store.
     * @param name the name of the record store.
     * @param append true if the output should be appended to the end of
     * the record store, false if the record store should be cleared.
     * @throws IOException if the record store cannot be opened or read. 
     */
    public RecordStoreOutputStream(String name, boolean append) throws IOException
    {
        // Every record is written with exactly MAX_RECORD_SIZE bytes except the last, which
        // close() writes with whatever remains.
        buffer = new byte[MAX_RECORD_SIZE];

        // Clear existing content unless we  were asked not to.
        if (!append)
        {
            try
            {
                // A missing store makes this throw, and the failure is ignored because there is
                // nothing to clear.
                RecordStore.deleteRecordStore(name);
            }
            catch (Exception e)
            {
                // Ignore, no existing record store.
            }
        }

        // Now we can obtain our actual RecordStore object.
        try
        {
            store = RecordStore.openRecordStore(name, true);
            singleByte = new byte[1];

            // Retrieve last record if we were asked to.
            if (append)
            {
                // Walk to the final id the enumeration yields; that record is the one continued.
                RecordEnumeration re = store.enumerateRecords(null, null, false);
                if (re.hasNextElement())
                {
                    int last = 0;
                    do
                    {
                        last = re.nextRecordId();
                    }
                    while (re.hasNextElement());

                    /*
                     * If the last record is less than the maximum size, we'll
                     * switch to append mode and continue from where we left off.
                     */
                    if (store.getRecordSize(last) < MAX_RECORD_SIZE)
                    {
                        // A partly filled last record is loaded into the buffer and deleted, so
                        // close() writes it back as one record extended with the new data. A full
                        // record is left alone and new data starts a fresh record.
                        bufferLength = store.getRecord(last, buffer, 0);
                        store.deleteRecord(last);
                    }
                }
                re.destroy();
            }
        }
        catch (Exception e)
        {
            // RMS exceptions are not IOExceptions, so they are wrapped to fit the stream contract.
            throw new IOException(e.toString());
        }
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException
    {
        // Bytes fill the buffer directly. Once it is full, the array path stores a full record
        // first and then buffers the byte.
        if (bufferLength < MAX_RECORD_SIZE)
        {
            buffer[bufferLength++] = (byte)b;
        }
        else
        {
            singleByte[0] = (byte)b;
            write(singleByte, 0, 1);
        }
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        try
        {
            int remaining;
            // The strict > leaves an exactly full buffer unstored until the next write or close.
            // With 30000 bytes buffered and len 5000, 2768 bytes complete one record and 2232 stay
            // buffered.
            while (len > (remaining = MAX_RECORD_SIZE - bufferLength))
            {
                System.arraycopy(b, off, buffer, bufferLength, remaining);
                store.addRecord(buffer, 0, MAX_RECORD_SIZE);
                off += remaining;
                len -= remaining;
                bufferLength = 0;
            }

            System.arraycopy(b, off, buffer, bufferLength, len);
            bufferLength += len;
        }
        catch (Exception e)
        {
            throw new IOException(e.toString());
        }
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException
    {
        try
        {
            // Save (possibly) partial record before shutting down; the store closes either way.
            try
            {
                if (bufferLength > 0)
                {
                    // Only a non-empty buffer becomes a record, so closing an empty stream adds
                    // nothing.
                    store.addRecord(buffer, 0, bufferLength);
                }
            }
            finally
            {
                store.closeRecordStore();
            }
            // With the buffer dropped, any later write fails.
            buffer = null;
        }
        catch (Exception e)
        {
            throw new IOException(e.toString());
        }
    }

}
