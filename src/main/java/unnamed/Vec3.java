/*
 * Three-component vector in 16.16 fixed point, with arithmetic done in place. rotateY and
 * distanceTo work through static scratch objects shared by all instances.
 */
package unnamed;

public final class Vec3 {
    public long x;
    public long y;
    public long z;
    private static FixedVector rotator2d = new FixedVector();
    private static Vec3 tmp = new Vec3();

    public Vec3() {
    }

    public Vec3(long x, long y, long z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(Vec3 src) {
        this.x = src.x;
        this.y = src.y;
        this.z = src.z;
    }

    public final void copyFrom(Vec3 src) {
        this.x = src.x;
        this.y = src.y;
        this.z = src.z;
    }

    public final void set(long x, long y, long z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void rotateY(long angle) {
        // The X-Z pair is rotated as a 2D point, with z carried in the scratch vector's y.
        rotator2d.setCoords(this.x, this.z);
        rotator2d.rotate(angle);
        this.x = rotator2d.x;
        this.z = rotator2d.y;
    }

    public final void normalize() {
        long len;
        if ((len = this.length()) != 0L) {
            // Shifting before dividing keeps the quotient in 16.16, so a component equal to the
            // length becomes 65536. A zero vector is left as it is.
            long sx = this.x << 16;
            long sz = this.z << 16;
            long sy = this.y << 16;
            this.x = sx / len;
            this.z = sz / len;
            this.y = sy / len;
        }

    }

    private long length() {
        return FixedMath.sqrt(this.x * this.x + this.z * this.z + this.y * this.y);
    }

    public final long distanceTo(Vec3 other) {
        tmp.set(other.x - this.x, other.y - this.y, other.z - this.z);
        return tmp.length();
    }

    public final void setLength(long targetLength) {
        long currentLen;
        if ((currentLen = this.length()) != 0L) {
            // factor is the target over the current length in 16.16. A target twice the current
            // length gives 131072 and doubles each component.
            long factor = (targetLength << 16) / currentLen;
            this.x = this.x * factor >> 16;
            this.y = this.y * factor >> 16;
            this.z = this.z * factor >> 16;
        }

    }

    public final void scale(long factor) {
        // factor is 16.16: each component is multiplied first and shifted afterwards, so 32768
        // halves the vector.
        this.x *= factor;
        this.y *= factor;
        this.z *= factor;
        this.x >>= 16;
        this.y >>= 16;
        this.z >>= 16;
    }

    public final long dot(Vec3 other) {
        // The sum of 32.32 products is shifted once, giving a 16.16 result.
        return this.x * other.x + this.y * other.y + this.z * other.z >> 16;
    }

    public final void add(Vec3 other) {
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;
    }

    public final void subtract(Vec3 other) {
        this.x -= other.x;
        this.y -= other.y;
        this.z -= other.z;
    }
}
