/*
 * Keeps a cursor made of a record index, a position in the current record, and consumedBase, the
 * total length of the records already passed; available is the total length minus that offset.
 * read and skip share one loop that fetches the next record by id when the current one is used up.
 * nextRecord signals the end with InvalidRecordIDException, which both catch. mark saves the
 * cursor and reset fetches the marked record again. The constructor opens the store, creating it
 * if absent, and close releases the enumeration and the store.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * Reads every record of one record store as a single byte stream, in the order they were added.
 * It is also its own filter, using matches to add up the total length.
 */
public class RecordStoreInputStream extends InputStream implements RecordFilter {
    private RecordStore store;
    private RecordEnumeration enumerator;
    /**
     * Record ids in ascending order; recordIndex points into this array and is -1 before the first
     * record.
     */
    private int[] recordIds;
    private byte[] currentRecord;
    /**
     * A one-byte buffer that lets read() reuse the bulk read when it crosses a record boundary.
     */
    private byte[] singleByte;
    /**
     * Sum of the lengths of the records fully passed; adding positionInRecord gives the stream
     * offset.
     */
    private int consumedBase;
    private int totalLength;
    private int positionInRecord;
    private int recordIndex;
    private int markRecord;
    private int markPosition;
    private int markBase;

    public RecordStoreInputStream(String storeName) throws IOException {
        try {
            this.store = RecordStore.openRecordStore(storeName, true);
            this.singleByte = new byte[1];
            this.enumerator = this.store.enumerateRecords(this, null, false);
            // The enumeration's order is the platform's (MicroEmulator's runs backwards), so the
            // records are read by id, in the order they were added.
            this.recordIds = new int[this.enumerator.numRecords()];
            for (int i = 0; i < this.recordIds.length; i++) {
                int id = this.enumerator.nextRecordId();
                int j = i;
                // Insertion sort: each id is shifted into place so the array stays ascending.
                // Example: ids 5, 3, 4 end as 3, 4, 5.
                for (; j > 0 && this.recordIds[j - 1] > id; j--) {
                    this.recordIds[j] = this.recordIds[j - 1];
                }
                this.recordIds[j] = id;
            }
            // No record is loaded yet; the first read fetches index 0.
            this.recordIndex = -1;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    public void close() throws IOException {
        try {
            this.enumerator.destroy();
            this.store.closeRecordStore();
            this.currentRecord = null;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    public final boolean matches(byte[] candidate) {
        this.totalLength += candidate.length;
        return true;
    }

    public int read() throws IOException {
        // At a record boundary, or before the first record, the bulk read fetches the next record;
        // otherwise one byte is served directly.
        if (this.currentRecord == null || this.positionInRecord >= this.currentRecord.length) {
            if (-1 == this.read(this.singleByte, 0, 1)) {
                return -1;
            }

            // Masks to 0..255 so a byte value of -1 is not mistaken for end of stream.
            return this.singleByte[0] & 255;
        } else {
            return this.currentRecord[this.positionInRecord++] & 255;
        }
    }

    public int read(byte[] destination, int offset, int length) throws IOException {
        int bytesRemaining = length;
        if (bytesRemaining == 0) {
            return 0;
        } else {
            try {
                while (true) {
                    if (this.currentRecord != null) {
                        int avail = this.currentRecord.length - this.positionInRecord;
                        // Copies at most what is left in the current record.
                        if (avail > bytesRemaining) {
                            avail = bytesRemaining;
                        }

                        System.arraycopy(this.currentRecord, this.positionInRecord, destination, offset, avail);
                        bytesRemaining -= avail;
                        // The request is met inside this record, so only the position moves and
                        // the record stays current.
                        if (bytesRemaining == 0) {
                            this.positionInRecord += avail;
                            return length;
                        }

                        offset += avail;
                        // The record is used up: its length joins consumedBase and the loop
                        // fetches the next record.
                        this.consumedBase += this.currentRecord.length;
                        this.positionInRecord = 0;
                    }

                    this.currentRecord = this.nextRecord();
                    // Advanced only after a successful fetch, because nextRecord reads index + 1
                    // and throws past the end.
                    ++this.recordIndex;
                }
            } catch (InvalidRecordIDException endOfRecords) {
                this.currentRecord = null;
                // At the end of the records this returns -1 only if the call copied nothing;
                // otherwise it returns the partial count.
                return bytesRemaining == length ? -1 : length - bytesRemaining;
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
        }
    }

    public long skip(long numBytes) throws IOException {
        // Caps the request at the bytes left in the stream.
        int loff = this.available();
        if (numBytes > loff) {
            numBytes = loff;
        }

        loff = (int) numBytes;
        if (loff == 0) {
            return 0L;
        } else {
            try {
                while (true) {
                    if (this.currentRecord != null) {
                        int avail = this.currentRecord.length - this.positionInRecord;
                        // Unlike read, a skip that ends exactly at a record's end moves on and
                        // fetches the next record.
                        if (avail > loff) {
                            this.positionInRecord += loff;
                            return numBytes;
                        }

                        loff -= avail;
                        this.consumedBase += this.currentRecord.length;
                        this.positionInRecord = 0;
                    }

                    this.currentRecord = this.nextRecord();
                    ++this.recordIndex;
                }
            } catch (InvalidRecordIDException endOfRecords) {
                this.currentRecord = null;
                // Returns what was skipped before the records ran out.
                return numBytes - loff;
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
        }
    }

    public int available() {
        return this.totalLength - (this.positionInRecord + this.consumedBase);
    }

    public synchronized void mark(int readLimit) {
        // Saves the cursor; readLimit is not used, since any record can be fetched again.
        this.markRecord = this.recordIndex;
        this.markPosition = this.positionInRecord;
        this.markBase = this.consumedBase;
    }

    /**
     * Steps back to the marked record and fetches it again, unless the mark stood before the first
     * record or past the end, then restores the offsets.
     */
    public synchronized void reset() throws IOException {
        // Before any record has been fetched, the cursor still sits at the start, so nothing is
        // restored.
        if (this.recordIndex >= 0) {
            try {
                this.recordIndex = this.markRecord;
                this.currentRecord = this.recordIndex < 0 || this.markBase == this.totalLength ? null : this.store.getRecord(this.recordIds[this.recordIndex]);

                this.positionInRecord = this.markPosition;
                this.consumedBase = this.markBase;
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
        }

    }

    private byte[] nextRecord() throws Exception {
        // Running past the last id is reported the same way as a missing record, which read and
        // skip treat as end of stream.
        if (this.recordIndex + 1 >= this.recordIds.length) {
            throw new InvalidRecordIDException();
        }
        return this.store.getRecord(this.recordIds[this.recordIndex + 1]);
    }

    public boolean markSupported() {
        return true;
    }
}
