package unnamed;

import java.util.Hashtable;

/**
 * Least-recently-used map: a Hashtable finds entries and a doubly linked list orders them from
 * oldest to newest. get(o) returns the key passed alongside o to put.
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

    public final void put(final Object o, final Object key) {
        LruEntry entry;
        // find without removal also moves an existing entry to the newest end.
        if ((entry = this.find(o, false)) == null) {
            entry = new LruEntry();
            this.map.put(o, entry);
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
            this.totalSize -= entry.hash;
        }
        entry.value = o;
        entry.key = key;
        entry.hash = 1;
        // entryLifetime is always -1 here, so every timestamp is Long.MAX_VALUE and nothing
        // expires.
        entry.timestamp = ((this.entryLifetime > 0) ? (System.currentTimeMillis() + this.entryLifetime) : Long.MAX_VALUE);
        ++this.totalSize;
        // Evicts oldest first; with capacity 0 the new entry is evicted too.
        while (this.totalSize > this.capacity && this.oldest != null) {
            this.totalSize -= this.oldest.hash;
            this.find(this.oldest.value, true);
        }
    }

    public final Object get(Object o) {
        LruEntry entry;
        if ((entry = this.find(o, false)) != null && entry.timestamp < System.currentTimeMillis()) {
            entry = null;
            this.find(o, true);
        }
        if (entry == null) {
            return null;
        }
        return entry.key;
    }

    /**
     * Unlinks the entry for o. With b set it leaves the map; otherwise it is relinked as newest.
     * Returns null when o is absent.
     */
    private LruEntry find(final Object o, final boolean b) {
        final LruEntry lruEntry;
        if ((lruEntry = (LruEntry)this.map.get(o)) != null) {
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
            if (b) {
                this.map.remove(o);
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
