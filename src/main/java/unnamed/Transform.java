/*
 * A 3-by-4 affine transform in 16.16 fixed point, where 65536 stands for 1.0. It has three rows of
 * a rotation part, each followed by a translation entry. It starts as identity and is changed in
 * place by translating, rotating about Y or multiplying by another transform. transformVector then
 * applies only the X-Z rotation and the translation to a Vec3.
 */
package unnamed;

public final class Transform {
    public long m00;
    public long m01;
    public long m02;
    public long tx;
    public long ty;
    public long m20;
    public long tz;
    /**
     * m10, m11, m12 and m21 are private, so outside code reads only the other entries.
     */
    private long m10;
    private long m11;
    private long m12;
    private long m21;
    public long m22;

    public Transform() {
      this.m00 = this.m11 = this.m22 = 65536;
      this.m21 = this.m12 = this.ty = this.m10 = this.tx = this.m20 = this.tz = this.m02 = this.m01 = 0;
    }

    public final void copyFrom(Transform other) {
        this.m00 = other.m00;
        this.m01 = other.m01;
        this.m02 = other.m02;
        this.tx = other.tx;
        this.m10 = other.m10;
        this.m11 = other.m11;
        this.m12 = other.m12;
        this.ty = other.ty;
        this.m20 = other.m20;
        this.m21 = other.m21;
        this.m22 = other.m22;
        this.tz = other.tz;
    }

    public final void translate(long dx, long dy, long dz) {
        this.tx += dx;
        this.ty += dy;
        this.tz += dz;
    }

    public final void rotateY(long angle) {
        // Every new entry is computed from the old ones before any is stored, since each output
        // row mixes old rows 0 and 2. The translation is rotated too, so the turn happens about
        // the origin after what this transform already does. The angle is negated before cos and
        // sin are taken.
        long cos = FixedMath.cos(-angle);
        long sin = FixedMath.sin(-angle);
        // Each product of two 16.16 values is 32.32, and the shift by 16 brings it back. With cos
        // 65536 and sin 0 the rows come out unchanged.
        long newM00 = this.m00 * cos + this.m20 * sin >> 16;
        long newM01 = this.m01 * cos + this.m21 * sin >> 16;
        long newM02 = this.m02 * cos + this.m22 * sin >> 16;
        long newTx = this.tx * cos + this.tz * sin >> 16;
        long newM20 = this.m20 * cos - this.m00 * sin >> 16;
        long newM21 = this.m21 * cos - this.m01 * sin >> 16;
        long newM22 = this.m22 * cos - this.m02 * sin >> 16;
        long newTz = this.tz * cos - this.tx * sin >> 16;
        this.m00 = newM00;
        this.m01 = newM01;
        this.m02 = newM02;
        this.tx = newTx;
        this.m20 = newM20;
        this.m21 = newM21;
        this.m22 = newM22;
        this.tz = newTz;
    }

    public final void multiply(Transform other) {
        // Computes other times this, so other is applied after this. With this as identity and
        // other.tx equal to 5, the result's tx is 5.
        long newM00 = (other.m00 * this.m00 + other.m01 * this.m10 + other.m02 * this.m20) >> 16;
        long newM01 = (other.m00 * this.m01 + other.m01 * this.m11 + other.m02 * this.m21) >> 16;
        long newM02 = (other.m00 * this.m02 + other.m01 * this.m12 + other.m02 * this.m22) >> 16;
        long newTx = ((other.m00 * this.tx + other.m01 * this.ty + other.m02 * this.tz) >> 16) + other.tx;
        long newM10 = (other.m10 * this.m00 + other.m11 * this.m10 + other.m12 * this.m20) >> 16;
        long newM11 = (other.m10 * this.m01 + other.m11 * this.m11 + other.m12 * this.m21) >> 16;
        long newM12 = (other.m10 * this.m02 + other.m11 * this.m12 + other.m12 * this.m22) >> 16;
        long newTy = ((other.m10 * this.tx + other.m11 * this.ty + other.m12 * this.tz) >> 16) + other.ty;
        long newM20 = (other.m20 * this.m00 + other.m21 * this.m10 + other.m22 * this.m20) >> 16;
        long newM21 = (other.m20 * this.m01 + other.m21 * this.m11 + other.m22 * this.m21) >> 16;
        long newM22 = (other.m20 * this.m02 + other.m21 * this.m12 + other.m22 * this.m22) >> 16;
        long newTz = ((other.m20 * this.tx + other.m21 * this.ty + other.m22 * this.tz) >> 16) + other.tz;
        this.m00 = newM00;
        this.m01 = newM01;
        this.m02 = newM02;
        this.tx = newTx;
        this.m10 = newM10;
        this.m11 = newM11;
        this.m12 = newM12;
        this.ty = newTy;
        this.m20 = newM20;
        this.m21 = newM21;
        this.m22 = newM22;
        this.tz = newTz;
    }

    public final void setIdentity() {
        this.m00 = this.m11 = this.m22 = 65536;
        this.m20 = this.ty = this.m12 = this.m02 = this.m01 = this.m10 = this.m21 = this.tx = this.tz = 0;
    }

    public final void transformVector(Vec3 v) {
        long origX = v.x;
        long origY = v.y;
        long origZ = v.z;
        // Only m00, m02, m20 and m22 are used, so Y passes through with just ty added. For
        // identity with tx of 10.0, a vector at x 1.0 ends at x 11.0.
        v.x = (origX * this.m00 + origZ * this.m02 >> 16) + this.tx;
        v.y = origY + this.ty;
        v.z = (origX * this.m20 + origZ * this.m22 >> 16) + this.tz;
    }

    public final String toString() {
        // Rows are separated by semicolons, each listing three rotation entries and then the
        // translation.
        return new StringBuffer().append("[").append(this.m00).append(",").append(this.m01).append(",").append(this.m02).append(",").append(this.tx).append(";").append(this.m10).append(",").append(this.m11).append(",").append(this.m12).append(",").append(this.ty).append(";").append(this.m20).append(",").append(this.m21).append(",").append(this.m22).append(",").append(this.tz).append("]").toString();
    }
}
