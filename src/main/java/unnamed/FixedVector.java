/*
 * Two-dimensional vector in 16.16 fixed point, where 65536 stands for 1.0, with in-place
 * arithmetic that keeps every product back in that format by shifting right 16 bits. Square roots
 * and trigonometry are delegated to FixedMath.
 */
package unnamed;

public final class FixedVector
{
    public long x = 0;
    public long y = 0;

    /**
     * Shared result holder for perpendicular, so that method allocates nothing.
     */
    private static FixedVector scratch = new FixedVector();

    public final void setCoords(long px, long py)
    {
        this.x = px;
        this.y = py;
    }

    public final void copyFrom(FixedVector pv)
    {
        this.x = pv.x;
        this.y = pv.y;
    }

    public final long length()
    {
        long res = 0;
        // From 2^31 (32768.0) up the squares would pass 64 bits, so whole units are squared.
        if (Math.abs(x) >= 2147483648L || Math.abs(y) >= 2147483648L)
        {
            return FixedMath.sqrt((x >> 16) * (x >> 16) + (y >> 16) * (y >> 16)) << 16;
        }
        // The squares carry 32 fractional bits, so their square root comes back with 16.
        res = (x * x + y * y);
        res = FixedMath.sqrt(res);
        return res;
    }

    public final long dot(FixedVector pv)
    {
        // Each product has 32 fractional bits; the shift restores 16.16, e.g. (65536,0)·(65536,0)
        // gives 65536, that is 1.0.
        return (x * pv.x + y * pv.y) >> 16;
    }

    public final long cross(FixedVector pv)
    {
        // The sign follows pv.x*y minus pv.y*x, so swapping the operands flips it.
        long res = pv.x * y - pv.y * x;
        return (res >> 16);
    }

    public final void normalize()
    {
        long len = length();
        if (len != 0)
        {
            long largest = 0;
            if (Math.abs(x) > Math.abs(y))
            {
                largest = Math.abs(x);
            }
            else
            {
                largest = Math.abs(y);
            }
            // Shifting such large components left by 16 would overflow
            if (largest > 2147483648L * 65536)
            {
                long dx = x,
                     dy = y;
                x = dx / (len >> 16);
                y = dy / (len >> 16);
            }
            else
            {
                long dx = (x << 16),
                     dy = (y << 16);
                // E.g. (3.0,4.0) = (196608,262144) with len 327680 gives 39321, about 0.6; a zero
                // vector is left unchanged.
                x = dx / len;
                y = dy / len;
            }
        }
    }

    public final void scale(long val)
    {
        // val is a 16.16 factor, so 131072 doubles the vector.
        x = (x * val) >> 16;
        y = (y * val) >> 16;
    }

    public final void rotate(long val)
    {
        if (val == 0)
        {
            return;
        }

        // Negating the angle makes a positive val turn opposite to the standard counter-clockwise
        // rotation matrix below.
        val = -val;
        long tax = 0, tay = 0, tsin = 0, tcos = 0;

        // degrees to fixed-point radians
        tax = ((val * FixedMath.PI) >> 16) / 180;
        tcos = FixedMath.cos(tax);
        tsin = FixedMath.sin(tax);

        tax = (x * tcos - y * tsin) >> 16;
        tay = (x * tsin + y * tcos) >> 16;

        x = tax;
        y = tay;
    }

    public final FixedVector perpendicular()
    {
      // Every call overwrites and returns the same shared instance, so a caller must copy it, for
      // example with copyFrom, before calling again.
      scratch.setCoords(y, -x);
      return scratch;
    }
};
