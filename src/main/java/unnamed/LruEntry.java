package unnamed;

/**
 * Doubly linked node carrying a key, value, size and expiry time.
 */
final class LruEntry {
    Object key;
    Object value;
    long expiry;
    int size;
    LruEntry next;
    LruEntry prev;
}
