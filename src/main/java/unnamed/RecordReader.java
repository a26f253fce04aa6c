/*
 * Returns the first byte of one record in an existing RMS record store, or 0 if opening or reading
 * throws; the store goes to ResourceStore.closeStore either way.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordReader
{
    public static byte readRecordByte(final String recordName, final int recordID) {
        RecordStore open = null;
        try {
            return (open = RecordStore.openRecordStore(recordName, false)).getRecord(recordID)[0];
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        finally {
            ResourceStore.closeStore(open);
        }
    }
}
