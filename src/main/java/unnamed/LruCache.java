package unnamed;

import java.util.Hashtable;

/**
 * Least-recently-used map: a Hashtable finds entries and a doubly linked list orders them from
 * oldest to newest. get(key) returns the value put under that key.
 */
public final class LruCache
{
    private int capacity;
    private int entryLifetime;
    private Hashtable map;
    private int totalSize;
    private LruEntry oldest;
    private LruEntry newest;

    public LruCache(final int capacity, final int entryLifetime) {
        this.capacity = capacity;
        this.entryLifetime = -1;
        map = new Hashtable();
    }

    public final void put(final Object key, final Object value) {
        LruEntry entry;
        // find without removal also moves an existing entry to the newest end.
        if ((entry = this.find(key, false)) == null) {
            entry = new LruEntry();
            this.map.put(key, entry);
            if (this.newest == null) {
                this.oldest = entry;
                this.newest = entry;
            }
            else {
                entry.prev = this.newest;
                this.newest.next = entry;
                this.newest = entry;
            }
        }
        else {
            // Replacing an entry drops its old size before adding the new one, so totalSize counts
            // entries.
            this.totalSize -= entry.size;
        }
        entry.key = key;
        entry.value = value;
        entry.size = 1;
        // entryLifetime is always -1 here, so every expiry is Long.MAX_VALUE and nothing
        // expires.
        entry.expiry = ((this.entryLifetime > 0) ? (System.currentTimeMillis() + this.entryLifetime) : Long.MAX_VALUE);
        ++this.totalSize;
        // Evicts oldest first; with capacity 0 the new entry is evicted too.
        while (this.totalSize > this.capacity && this.oldest != null) {
            this.totalSize -= this.oldest.size;
            this.find(this.oldest.key, true);
        }
    }

    public final Object get(Object key) {
        LruEntry entry;
        if ((entry = this.find(key, false)) != null && entry.expiry < System.currentTimeMillis()) {
            entry = null;
            this.find(key, true);
        }
        if (entry == null) {
            return null;
        }
        return entry.value;
    }

    /**
     * Unlinks the entry for key. With remove set it leaves the map; otherwise it is relinked as
     * newest. Returns null when key is absent.
     */
    private LruEntry find(final Object key, final boolean remove) {
        final LruEntry lruEntry;
        if ((lruEntry = (LruEntry)this.map.get(key)) != null) {
            if (lruEntry == this.oldest) {
                this.oldest = lruEntry.next;
            }
            else {
                lruEntry.prev.next = lruEntry.next;
            }
            if (lruEntry == this.newest) {
                this.newest = lruEntry.prev;
            }
            else {
                lruEntry.next.prev = lruEntry.prev;
            }
            if (remove) {
                this.map.remove(key);
            }
            else {
                if (this.newest != null) {
                    this.newest.next = lruEntry;
                }
                lruEntry.next = null;
                lruEntry.prev = this.newest;
                this.newest = lruEntry;
                if (this.oldest == null) {
                    this.oldest = lruEntry;
                }
            }
        }
        return lruEntry;
    }
}
