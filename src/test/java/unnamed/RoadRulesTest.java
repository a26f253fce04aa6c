/*
 * Checks the rules that TrackPath, ConfigReader and FixedMath keep, each against a value worked
 * out by hand. table writes ConfigReader's binary layout in memory, with record boxing each entry,
 * so the reader test controls every key, type and string. testTrack loads the test ring's level
 * and cfg resources for the two path tests, and assertNear compares 16.16 values within a
 * tolerance. The FixedMath test sets integer and 16.16 results against java.lang.Math.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The rules the road rests on: ConfigReader's table, TrackPath's path lookups on the test track (a
 * circle of radius 1500 through 80 points, anticlockwise in x-z) and the FixedMath values they use.
 */
public class RoadRulesTest {
    /**
     * One unit in 16.16 fixed point; widths, positions and tolerances below are multiples of it.
     */
    private static final long ONE = 65536L;

    /**
     * A table in ConfigReader's layout; each record is its key's string indexes, a type and a
     * value.
     */
    private static byte[] table(String[] strings, Object[][] records) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Eleven zero bytes come before the string count; the byte after the count is written as
        // 1.
        out.write(new byte[11]);
        out.writeInt(strings.length);
        out.writeByte(1);
        for (int i = 0; i < strings.length; ++i) {
            // Each string's length goes in a single byte, so the string table holds strings of up
            // to 255 bytes.
            out.writeByte(strings[i].length());
            out.writeBytes(strings[i]);
        }
        for (int i = 0; i < records.length; ++i) {
            int[] key = (int[]) records[i][0];
            out.writeByte(key.length);
            for (int j = 0; j < key.length; ++j) {
                out.writeByte(key[j]);
            }
            // Each type decides the value's encoding: 1 and 11 take one byte, 3 an int, 12 a long,
            // 6 a short length and bytes, and 8 and 13 a short count of shorts or longs. Any other
            // type writes no value.
            int type = ((Integer) records[i][1]).intValue();
            out.writeByte(type);
            Object value = records[i][2];
            if (type == 1) {
                out.writeByte(((Integer) value).intValue());
            } else if (type == 3) {
                out.writeInt(((Integer) value).intValue());
            } else if (type == 6) {
                out.writeShort(((String) value).length());
                out.writeBytes((String) value);
            } else if (type == 8) {
                short[] values = (short[]) value;
                out.writeShort(values.length);
                for (int j = 0; j < values.length; ++j) {
                    out.writeShort(values[j]);
                }
            } else if (type == 11) {
                out.writeByte(((Integer) value).intValue());
            } else if (type == 12) {
                out.writeLong(((Long) value).longValue());
            } else if (type == 13) {
                long[] values = (long[]) value;
                out.writeShort(values.length);
                for (int j = 0; j < values.length; ++j) {
                    out.writeLong(values[j]);
                }
            }
        }
        return bytes.toByteArray();
    }

    private static Object[] record(int[] key, int type, Object value) {
        // Boxes the type so that a whole record fits in one Object row.
        return new Object[] {key, new Integer(type), value};
    }

    @Test
    public void configReaderFindsLowerCaseAndDottedKeysWithTheirTypes() throws Exception {
        StringBuffer longText = new StringBuffer();
        // Twenty-six "road " pieces make exactly 130 characters, more than a signed byte could
        // hold.
        while (longText.length() < 130) {
            longText.append("road ");
        }
        // Keys are string indexes joined by dots, so {1, 2} is "obj.0", and the type 11 record
        // under {8, 2} names index 9, the long text.
        String[] strings = {"roadwidth", "obj", "0", "Fog", "names", "title", "sky", "far", "path", longText.toString()};
        ConfigReader cfg = new ConfigReader(table(strings, new Object[][] {
                record(new int[] {0}, 3, new Integer(400)),
                record(new int[] {1, 2}, 8, new short[] {46, -1, 150, 2}),
                record(new int[] {3}, 3, new Integer(7)),
                record(new int[] {4}, 6, "d2obj1, d2obj2,g1"),
                record(new int[] {5}, 6, "\"quoted\" rest"),
                record(new int[] {6}, 1, new Integer(2)),
                record(new int[] {6}, 11, new Integer(5)),
                record(new int[] {7}, 12, new Long(70000L << 16 | 0x8000L)),
                record(new int[] {8}, 13, new long[] {-2L << 16, 3L << 40}),
                record(new int[] {8, 2}, 11, new Integer(9)),
        }));
        assertEquals(400, cfg.getInt("RoadWidth"));
        // getLong turns the stored int 400 into 16.16, so it is 400 shifted left by 16.
        assertEquals(400L << 16, cfg.getLong("roadwidth"));
        // Type 8 shorts come back as ints unchanged, and getLongArray shifts each of them into
        // 16.16.
        assertArrayEquals(new int[] {46, -1, 150, 2}, cfg.getIntArray("obj.0"));
        assertArrayEquals(new long[] {46L << 16, -1L << 16, 150L << 16, 2L << 16}, cfg.getLongArray("OBJ.0"));
        // Repeated getShortArray calls return the same array object.
        assertSame(cfg.getShortArray("obj.0"), cfg.getShortArray("obj.0"));
        // A key stored with capitals is never found: lookups lower-case their argument.
        assertEquals(-911, cfg.getInt("Fog"));
        // -911 is what getInt returns when no record matches, while the array getters return null.
        assertEquals(-911, cfg.getInt("missing"));
        assertNull(cfg.getIntArray("missing"));
        // Commas split the value and the spaces around each part are dropped.
        assertArrayEquals(new String[] {"d2obj1", "d2obj2", "g1"}, cfg.getStringArray("names"));
        // A quoted value gives only the text inside its quotes.
        assertEquals("quoted", cfg.getString("title"));
        // The later record under a key wins; type 11 reads the string table.
        assertEquals("title", cfg.getString("sky"));
        // Eight-byte values are 16.16 as stored: 70000.5 reads back whole, and as 70000 by getInt.
        assertEquals(70000L << 16 | 0x8000L, cfg.getLong("far"));
        // getInt drops the fraction of the stored 16.16 value.
        assertEquals(70000, cfg.getInt("far"));
        // Type 13 longs come back as stored, with no shift, so 3 << 40 stays as it is.
        assertArrayEquals(new long[] {-2L << 16, 3L << 40}, cfg.getLongArray("path"));
        // A table string may be up to 255 bytes long.
        assertEquals(longText.toString(), cfg.getString("path.0"));
    }

    private static TrackPath testTrack() {
        new TiledLandscape();
        // Both readers read classpath resources of the test ring: its level and its cfg.
        return new TrackPath(new ConfigReader(ResourceStore.readResource("/testring.level")),
                new ConfigReader(ResourceStore.readResource("/testring.cfg")), false);
    }

    private static void assertNear(long expected, long actual, long tolerance) {
        // The tolerance is absolute, in the same units as the values.
        assertTrue("expected " + expected + " but was " + actual, Math.abs(expected - actual) <= tolerance);
    }

    @Test
    public void trackPathLooksUpPointsAndProgressRoundTheLoop() {
        TrackPath track = testTrack();
        // 80 chords of a circle of radius 1500
        long chords = (long) (80 * 2 * 1500 * Math.sin(Math.PI / 80) * ONE);
        // 80 chords total about 9422.4 units, just under the 9424.8 of the circumference, so a
        // tolerance of 3 units holds.
        assertNear(chords, track.totalLength, 3L * ONE);
        // halfLength is exactly half, after integer division.
        assertEquals(track.totalLength / 2, track.halfLength);
        assertEquals(30L * ONE, track.roadWidth);
        assertEquals(32L * ONE, track.sideWidth);

        // interpolatePoint's second argument is a segment hint; the lap starts exactly at (1500,
        // 0).
        Vec3 start = new Vec3(track.interpolatePoint(0L, 0));
        assertEquals(1500L * ONE, start.x);
        assertEquals(0L, start.z);
        Vec3 half = new Vec3(track.interpolatePoint(track.halfLength, 0));
        // Point 40 of 80 lies opposite the start, so half the lap is near (-1500, 0).
        assertNear(-1500L * ONE, half.x, ONE);
        assertNear(0L, half.z, ONE);
        // A position past the lap, or before it, wraps onto the loop.
        assertEquals(half.x, track.interpolatePoint(track.halfLength + track.totalLength, 5).x);
        assertEquals(track.segmentIndex(track.halfLength, 30), track.segmentIndex(track.halfLength - track.totalLength, 30));
        // Just past halfLength lies segment 40, even when the hint names segment 10.
        assertEquals(40, track.segmentIndex(track.halfLength + ONE, 10));

        long[] positions = {100L * ONE, track.halfLength + 37L * ONE, track.totalLength - 50L * ONE};
        // progressAt must reverse interpolatePoint within one unit, near the start, past halfway
        // and near the lap's end.
        for (int i = 0; i < positions.length; ++i) {
            Vec3 p = new Vec3(track.interpolatePoint(positions[i], 0));
            assertNear(positions[i], track.progressAt(p.x, p.z, 0), ONE);
        }
    }

    @Test
    public void trackPathMeasuresSidewaysDistanceAndHeading() {
        TrackPath track = testTrack();
        // Outside the circle is the right of the anticlockwise road, inside its left.
        long outside = track.distanceToRoad(1700L * ONE, 100L * ONE, 0);
        long inside = track.distanceToRoad(1300L * ONE, 100L * ONE, 0);
        // The outside point lies at radius about 1702.9 and the inside one about 1303.8, each
        // about 200 from the chords, with opposite signs.
        assertNear(-204L * ONE, outside, ONE);
        assertNear(196L * ONE, inside, ONE);
        // segmentDistance agrees with distanceToRoad for a point beside the first segment.
        assertEquals(outside, track.segmentDistance(1700L * ONE, 100L * ONE, 0));
        // Far out beyond the first point, where no segment's perpendicular foot falls, the hinted
        // first segment measures it.
        assertNear(-3497L * ONE, track.distanceToRoad(5000L * ONE, 0L, 0), 2L * ONE);
        // offsetPoint moves 20 times its offset, to the negative side.
        Vec3 moved = track.offsetPoint(200L * ONE, 10L * ONE, 0);
        // An offset of 10 lands about 200 units to the side.
        assertNear(-200L * ONE, track.distanceToRoad(moved.x, moved.z, 0), 2L * ONE);
        // From (1500, 0) the first chord runs towards +z: a quarter turn from the x axis and half
        // a chord's 4.5 degrees more.
        assertNear(102944L + 2574L, track.headingAt(0L, 0), 300L);
        Transform heading = new Transform();
        heading.rotateY(track.headingAt(track.halfLength, 0));
        // At halfway the road runs towards -z, so the rotated transform's m20 reads about -1.0.
        assertNear(-ONE, heading.m20, 300L);
    }

    @Test
    public void fixedMathGivesSquareRootsAnglesAndReciprocals() {
        assertEquals(0L, FixedMath.sqrt(0L));
        // Integer input gives the floor of the root: 15 gives 3 and 26 gives 5.
        assertEquals(3L, FixedMath.sqrt(15L));
        assertEquals(4L, FixedMath.sqrt(16L));
        assertEquals(5, FixedMath.sqrt(26));
        // A root of 3e9 is past the int range, so the long overload must keep the full width.
        assertEquals(3000000000L, FixedMath.sqrt(9000000000000000000L));
        // 16.16 in, 16.16 out: the square root of 2.0 is about 1.4142.
        assertNear(92682L, FixedMath.sqrt(2L * ONE * ONE), 1L);

        // Angles are 16.16 radians: 34315 is π/6, 102944 is π/2, 205887 is π and 411775 is 2π. The
        // last two entries, 7π/4 and 6π + π/6, test the reduction of angles beyond a turn.
        long[] angles = {0L, 34315L, 102944L, 205887L, -102944L, 7L * 205887L / 4L, 3L * 411775L + 34315L};
        for (int i = 0; i < angles.length; ++i) {
            double radians = angles[i] / (double) ONE;
            assertNear((long) (Math.sin(radians) * ONE), FixedMath.sin(angles[i]), 8L);
            assertNear((long) (Math.cos(radians) * ONE), FixedMath.cos(angles[i]), 8L);
        }

        assertEquals(0L, FixedMath.atan2(0L, 0L));
        // Pairs are (y, x): all four quadrants, both axes, and steep and shallow slopes.
        long[][] points = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}, {0, 5}, {-5, 0}, {3, 40}, {-40, 3}};
        for (int i = 0; i < points.length; ++i) {
            long y = points[i][0] * ONE;
            long x = points[i][1] * ONE;
            assertNear((long) (Math.atan2(y, x) * ONE), FixedMath.atan2(y, x), 8L);
        }

        // The reciprocal of 2.0 is 0.5, which is 32768.
        assertEquals(ONE / 2L, FixedMath.reciprocal(2L * ONE));
        for (int i = 0; i < 200; ++i) {
            // Over 200 draws each value must stay in [0, 20).
            int value = FixedMath.random(20);
            assertTrue(value >= 0 && value < 20);
        }
    }
}
