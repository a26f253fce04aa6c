/*
 * Wraps a byte array as a hash key, hashed once from its length and its first and last bytes;
 * equals checks the hash, then the length, then each byte.
 */
package unnamed;

final class ByteKey
{
    private byte[] bytes;
    private int hash;

    public ByteKey(final ConfigReader cfg, final byte[] bytes) {
        this.bytes = bytes;
        // Needs at least one byte; e.g. {2, 5} hashes to 37 * (2*2*71 + 5*31) = 37 * 439 = 16243.
        this.hash = 37 * (this.bytes.length * this.bytes[0] * 71 + this.bytes[this.bytes.length - 1] * 31);
    }

    public final boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (o.hashCode() != this.hashCode()) {
            return false;
        }
        final ByteKey byteKey = (ByteKey)o;
        if (this.bytes.length != byteKey.bytes.length) {
            return false;
        }
        for (int i = this.bytes.length - 1; i >= 0; --i) {
            if (byteKey.bytes[i] != this.bytes[i]) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        return this.hash;
    }
}
