package unnamed;

/**
 * Doubly linked node carrying a key, value, cached hash and timestamp.
 */
final class LruEntry {
    Object key;
    Object value;
    long timestamp;
    int hash;
    LruEntry next;
    LruEntry prev;
}
