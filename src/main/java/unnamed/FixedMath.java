package unnamed;

import java.util.Random;

/**
 * Integer math in 16.16 fixed point (65536 is 1.0); angles are 16.16 radians.
 */
public final class FixedMath {
    /**
     * pi * 65536 rounded, with half pi beside it. Every angle in these methods is measured against
     * these two values.
     */
    static final long PI = 205887L;
    static final long HALF_PI = 102944L;
    private static Random random = new Random();

    public static long sqrt(long value) {
        if (value <= 0L) {
            return 0L;
        }
        // Newton's method from an estimate at or above the root, so the steps only fall.
        long root = value;
        // This is the integer root of the raw long, not a 16.16 root. sqrt(65536) is 256, and
        // values from 1 to 3 give 1.
        long next = (root + 1L) >> 1;
        while (next < root) {
            root = next;
            next = (root + value / root) >> 1;
        }
        return root;
    }

    public static int sqrt(int value) {
        return (int) sqrt((long) value);
    }

    public static long sin(long angle) {
        // Reduce to -pi..pi, then fold onto -pi/2..pi/2, where sin(pi - a) = sin(a).
        angle %= 2L * PI;
        // % keeps the sign of the dividend, so the angle can still be anywhere in -2pi..2pi, and
        // both branches are needed.
        if (angle > PI) {
            angle -= 2L * PI;
        } else if (angle < -PI) {
            angle += 2L * PI;
        }
        if (angle > HALF_PI) {
            angle = PI - angle;
        } else if (angle < -HALF_PI) {
            angle = -PI - angle;
        }
        // Taylor series to the x^9 term: x - x^3/6 + x^5/120 - x^7/5040 + x^9/362880.
        long square = angle * angle >> 16;
        long term = angle;
        long sum = angle;
        for (int n = 2; n <= 8; n += 2) {
            // The divisors run 2*3, 4*5, 6*7, 8*9, and their running product gives the factorials
            // 6, 120, 5040 and 362880.
            term = -(term * square >> 16) / (n * (n + 1));
            sum += term;
        }
        return sum;
    }

    public static long cos(long angle) {
        // cos(a) is sin(a + pi/2), and sin reduces the larger angle itself.
        return sin(angle + HALF_PI);
    }

    /**
     * The angle of the point (x, y), from -pi to pi; 0 for (0, 0).
     */
    public static long atan2(long y, long x) {
        if (x == 0L && y == 0L) {
            return 0L;
        }
        long ax = Math.abs(x);
        long ay = Math.abs(y);
        long angle;
        if (ax >= ay) {
            // Dividing the smaller part by the larger keeps the ratio within 0..1.0, the range
            // atan is fitted for. Steeper points use pi/2 minus the other ratio.
            angle = atan(ay * 65536L / ax);
        } else {
            angle = HALF_PI - atan(ax * 65536L / ay);
        }
        if (x < 0L) {
            // The angle is mirrored for a negative x, and for a negative y its sign is flipped.
            angle = PI - angle;
        }
        return y < 0L ? -angle : angle;
    }

    /**
     * atan of a ratio from 0 to 1.0, by a polynomial in odd powers good to about 1e-5.
     */
    private static long atan(long ratio) {
        final long[] coefficients = {65527L, -21647L, 11806L, -5579L, 1365L};
        long square = ratio * ratio >> 16;
        long sum = 0L;
        for (int i = coefficients.length - 1; i >= 0; --i) {
            // This is Horner's rule in the square of the ratio, and the ratio itself is multiplied
            // in at the end.
            sum = (sum * square >> 16) + coefficients[i];
        }
        return sum * ratio >> 16;
    }

    /**
     * 2^32 / value: the 16.16 reciprocal of a 16.16 value.
     */
    public static long reciprocal(long value) {
        // 2.0 (131072) gives 32768, which is 0.5. A zero value throws ArithmeticException, as long
        // division by zero does.
        return 4294967296L / value;
    }

    /**
     * A whole number from 0 to bound - 1.
     */
    public static int random(int bound) {
        // The unsigned shift clears the sign bit, so the remainder is never negative. bound must
        // be above zero.
        return (random.nextInt() >>> 1) % bound;
    }
}
