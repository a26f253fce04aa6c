/*
 * Reads jar resources into byte arrays, with an optional in-memory cache keyed by lower-cased
 * path. It also wraps the record store calls used for saving. Each store helper opens a named
 * store, does one operation and closes it again through closeStore. Apart from
 * recreateRecordStore, they open with create off, so the store must already exist. Errors are
 * printed or swallowed and come back as null, false or no effect.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class ResourceStore {
    /**
     * Maps each lower-cased path to the bytes last read; entries are never removed.
     */
    private static Hashtable cache = new Hashtable();

    public static byte[] loadResource(String path, boolean cacheIt) {
        // readResource checks the cache first, so a path already cached returns the same array
        // again and the put below stores it under itself.
        byte[] resourceData = readResource(path);
        // A failed read is not stored, so a missing resource is looked up again on every call.
        if (cacheIt && resourceData != null) {
            cache.put(path.toLowerCase(), resourceData);
        }

        return resourceData;
    }

    public static byte[] readResource(String path) {
        byte[] cachedData;
        if ((cachedData = (byte[])cache.get(path.toLowerCase())) != null) {
            return cachedData;
        } else {
            DataInputStream stream = null;

            try {
                // A missing resource makes the stream calls throw, which lands in the catch and
                // yields null.
                stream = new DataInputStream(cache.getClass().getResourceAsStream(path));

                {
                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

                    int b;
                    // Reads one byte at a time until the end of the stream, since the resource
                    // length is not known in advance.
                    while ((b = stream.read()) != -1) {
                        byteOut.write(b);
                    }

                    byte[] data = byteOut.toByteArray();
                    byteOut.close();
                    return data;
                }
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Leaves an empty store under the name: it deletes the store if listed, then creates it anew
     * and closes it.
     */
    public static void recreateRecordStore(String name) {
        try {
            String[] stores = RecordStore.listRecordStores();

            for(int i = 0; stores != null && i < stores.length; ++i) {
                if (stores[i].equals(name)) {
                    try {
                        // The list is fetched again just before deleting, and the delete is
                        // skipped if the name is gone by then.
                        String[] current = RecordStore.listRecordStores();

                        for(int j = 0; j < current.length; ++j) {
                            if (current[j].equals(name)) {
                                RecordStore.deleteRecordStore(name);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            RecordStore.openRecordStore(name, true).closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean recordStoreExists(String storeName) {
        boolean exists = false;

        try {
            RecordStore recordStore;
            // Opening with create off throws when the store is absent, so the catch leaves exists
            // false.
            if ((recordStore = RecordStore.openRecordStore(storeName, false)) != null) {
                exists = true;
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

        return exists;
    }

    /**
     * Closes a store that was opened, whatever happened while it was open; null is passed over.
     */
    static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static boolean appendRecord(String recordStoreName, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, false);
            store.addRecord(data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStore(store);
        }
    }

    public static byte[] readRecord(String name, int index) {
        RecordStore store = null;
        try {
            // Record ids in a record store start at 1, so index must be an id that addRecord
            // handed out.
            return (store = RecordStore.openRecordStore(name, false)).getRecord(index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeStore(store);
        }
    }

    public static void writeRecord(String name, int index, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            // setRecord replaces the whole record; a failure is only printed, so callers cannot
            // tell that it happened.
            store.setRecord(index, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(store);
        }

    }
}
