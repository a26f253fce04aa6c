/*
 * Checks CarPhysics.update by calling it directly with chosen keys and a fixed step, then reading
 * speed, distance, heading and the static camera; the last test also drives every shipped track
 * while TiledLandscape renders. Each test starts from load, which builds a fresh track, landscape
 * and car 200 units past the start line. The fresh car's constructor clears the static
 * physicsEnabled, so a test that wants motion sets it again. Keys are the game's codes: Game's
 * arrows, and 52, 54 and 56, the digit codes update treats as left, right and brake.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The car's rules, ticked by hand on the test track (a circle of radius 1500, road 300 to each
 * side, side edge at 640) with car 1 (top speed 60, acceleration 8, turning 4 degrees a tick).
 */
public class CarPhysicsTest {
    private static final long ONE = 65536L;
    /**
     * The tick time passed to update, in 16.16 seconds; with acceleration 8 one tick adds 8 * 4975
     * = 39800 to the speed, and braking takes four times that, 159200.
     */
    private static final long STEP = 4975L;
    private CarPhysics car;
    private TrackPath track;
    private TiledLandscape landscape;

    @Before
    public void onTheStartLine() throws Exception {
        // Game.start brings up the emulator and the game once per JVM; later calls return at once.
        Game.start();
        load("testring");
    }

    /**
     * Loads the track and car 1 in RacingCanvas's order.
     */
    private void load(String name) {
        landscape = new TiledLandscape();
        ConfigReader cfg = new ConfigReader(ResourceStore.readResource("/" + name + ".cfg"));
        track = new TrackPath(new ConfigReader(ResourceStore.readResource("/" + name + ".level")), cfg, false);
        car = new CarPhysics();
        landscape.setup(track, cfg, car);
        landscape.loadConfig(cfg);
        landscape.loadSky(cfg);
        car.init(track, "/c1.cfg", cfg);
        car.position = new Transform();
        // The start line is the track position of the track's origin; 13107200 is 200 in 16.16, so
        // the car stands 200 units on from it, facing along the road there.
        car.startLine = track.progressAt(track.origin.x, track.origin.z, 0);
        car.position.rotateY(track.headingAt(13107200L + car.startLine, 0));
        car.lastDistance = car.distance = 13107200L + car.startLine;
    }

    /**
     * The same two matrix entries update uses for its heading clamp; their ratio needs no scaling
     * out of 16.16.
     */
    private static double heading(Transform position) {
        return Math.atan2(position.m20, position.m00);
    }

    @Test
    public void standsUntilTheCountdownEndsThenSpeedsUpToItsTopSpeed() {
        // Physics is off, so five ticks with a key held change nothing: speed stays 0, the
        // distance stays, and update puts the camera on the road point there, 1500 from the ring's
        // centre.
        long start = car.distance;
        for (int i = 0; i < 5; ++i) {
            car.update(Game.RIGHT, STEP);
        }
        assertEquals(0L, car.speed);
        assertEquals(start, car.distance);
        assertEquals(1500.0, Math.sqrt(Math.pow(CarPhysics.camera.x / 65536.0, 2) + Math.pow(CarPhysics.camera.z / 65536.0, 2)), 2.0);

        CarPhysics.physicsEnabled = true;
        car.update(-99, STEP);
        // From rest, below the limit, one tick adds acceleration * step >> 16.
        assertEquals(8L * ONE * STEP >> 16, car.speed);
        // At 1000 below the top speed the next tick's 39800 is clamped to the limit; at the limit
        // the excess term (speed - limit) >> 2 is zero, so it stays.
        car.speed = 60L * ONE - 1000L;
        car.update(-99, STEP);
        assertEquals(60L * ONE, car.speed);
        car.update(-99, STEP);
        assertEquals(60L * ONE, car.speed);
        assertTrue(car.distance > start);
    }

    @Test
    public void brakesToZeroAndNotBelow() {
        CarPhysics.physicsEnabled = true;
        car.speed = 5L * ONE;
        car.update(Game.DOWN, STEP);
        // 5 * 65536 - 159200 = 168480; key 56 brakes the same, leaving 9280, and the next brake,
        // which would go negative, is held at 0.
        assertEquals(5L * ONE - (8L * ONE * STEP >> 14), car.speed);
        car.update(56, STEP);
        car.update(Game.DOWN, STEP);
        assertEquals(0L, car.speed);
        car.speed = ONE;
        // brakeRequested brakes with no key: 65536 - 159200 clamps to 0 on the first tick and
        // stays there.
        car.brakeRequested = true;
        for (int i = 0; i < 3; ++i) {
            car.update(-99, STEP);
        }
        assertEquals(0L, car.speed);
    }

    @Test
    public void leftAndRightTurnTheHeading() {
        CarPhysics.physicsEnabled = true;
        double before = heading(car.position);
        // LEFT rotates by minus the 4-degree turn rate; 54 then turns right, so a further RIGHT
        // leaves the heading 4 degrees right of where it started.
        car.update(Game.LEFT, STEP);
        assertEquals(before - Math.toRadians(4), heading(car.position), 0.001);
        car.update(54, STEP);
        car.update(Game.RIGHT, STEP);
        assertEquals(before + Math.toRadians(4), heading(car.position), 0.001);
        assertEquals(heading(car.position), Math.atan2(CarPhysics.cameraTarget.z, CarPhysics.cameraTarget.x), 0.001);
        // Held, each key turns it no further than 45 degrees from the road, on it and at the side
        // edge, and where the road bends the heading follows.
        int[] keys = {Game.LEFT, 52, Game.RIGHT};
        // At 4 degrees a tick the clamp is reached in about a dozen ticks, and held right from -45
        // the car reaches +45 in about 23, so each key is at its limit by tick 31.
        for (int k = 0; k < keys.length; ++k) {
            for (int i = 0; i < 100; ++i) {
                car.update(keys[k], STEP);
                // atan2 of sin and cos wraps the difference into -pi..pi.
                double off = heading(car.position) - track.headingAt(car.distance, car.segment) / 65536.0;
                off = Math.atan2(Math.sin(off), Math.cos(off));
                assertTrue(i + ": " + Math.toDegrees(off), Math.abs(off) < Math.toRadians(45.5));
                if (i > 30) {
                    assertEquals(k < 2 ? -45 : 45, Math.toDegrees(off), 1.0);
                }
            }
        }
    }

    @Test
    public void offTheRoadItSlowsAndAtTheSideEdgeItIsHeld() {
        CarPhysics.physicsEnabled = true;
        car.speed = 60L * ONE;
        // Turned to face out of the circle, it leaves the road and reaches the edge.
        Transform outwards = new Transform();
        // Facing straight out is 90 degrees off the road, so update's clamp turns it back to 45
        // degrees outwards, which still carries the car across the road.
        outwards.rotateY(FixedMath.atan2(CarPhysics.camera.z, CarPhysics.camera.x));
        car.position = outwards;
        double farthest = 0;
        for (int i = 0; i < 60; ++i) {
            car.update(-99, STEP);
            double x = CarPhysics.camera.x / 65536.0;
            double z = CarPhysics.camera.z / 65536.0;
            farthest = Math.max(farthest, Math.sqrt(x * x + z * z));
        }
        // The side edge is 640 from the centre line, so the farthest radius must land between 2100
        // and 2145: at the edge and held there.
        assertTrue("reached " + farthest, farthest > 1500 + 600 && farthest < 1500 + 645);
        // Past 300 from the centre line the limit halves to 30, and each tick takes a quarter of
        // the excess: 30 * 0.75^n is under 1 after 12 ticks, and it never drops below the limit.
        assertTrue(car.speed < 31L * ONE);
        assertTrue(car.speed >= 30L * ONE);
    }

    /**
     * A scenery row allowed all round the loop goes on being set out once the view's window wraps
     * round past the loop's end.
     */
    @Test
    public void sceneryGoesOnPastTheEndOfTheLoop() throws Exception {
        TiledLandscape.models[1] = new MeshModel("d2obj1");
        // Private tables replaced by reflection: one scenery row spawning 1500 before the loop's
        // end and allowed over the whole loop.
        Game.set(TiledLandscape.class, landscape, "spawnTable", new int[][] {{1, 200, 400, 1}});
        Game.set(TiledLandscape.class, landscape, "spawnPositions", new long[] {track.totalLength - 1500L * ONE});
        Game.set(TiledLandscape.class, landscape, "allowedRanges", new long[][] {{-ONE, track.totalLength}});
        car.lap = 1;
        Image screen = Image.createImage(176, 208);
        // Physics is off after load, so update just places the car; stepping 50 at a time from
        // 2000 before the end to 800 past it, modulo the length, wraps the distance to the loop's
        // start partway.
        for (long d = track.totalLength - 2000L * ONE; d < track.totalLength + 800L * ONE; d += 50L * ONE) {
            car.distance = d % track.totalLength;
            car.update(-99, STEP);
            landscape.render(screen.getGraphics());
        }
        Vector objects = (Vector) Game.get(TiledLandscape.class, landscape, "objects");
        // first stays at totalLength unless some object's time is smaller, and it must come under
        // 1600.
        long first = track.totalLength;
        for (int i = 0; i < objects.size(); ++i) {
            first = Math.min(first, ((Sprite) objects.elementAt(i)).time);
        }
        assertTrue("first scenery at " + (first >> 16), first < 1600L * ONE);
    }

    /**
     * Each shipped track drawn tick by tick while the car, steered for the road 500 ahead, stays on
     * it for a whole lap, well inside that track's first-place time.
     */
    @Test
    public void everyTrackCanBeDrivenRoundOnTheRoad() {
        Image screen = Image.createImage(176, 208);
        long[] firstPlaces = {115000L, 110000L, 96000L, 128000L, 120000L, 140000L};
        // At most 1500 ticks a track, 150 seconds at 100 ms a tick.
        for (int t = 0; t < RaceMenu.stageNames.length; ++t) {
            load(RaceMenu.stageNames[t]);
            // One update with physics still off sets the place, segment and side from the start
            // distance.
            car.update(-99, STEP);
            CarPhysics.physicsEnabled = true;
            int ticks = 0;
            boolean lapped = false;
            while (!lapped && ticks < 1500) {
                // A lap ends on the tick the distance comes near the start line from not being
                // near it, judged on the previous update's move.
                lapped = landscape.isNear(car.distance, car.startLine) && !landscape.isNear(car.lastDistance, car.startLine);
                Vec3 ahead = track.interpolatePoint(car.distance + 500L * ONE, car.segment);
                // Steers for the road point 500 ahead, with a 0.03-radian dead band where no key
                // is pressed.
                double turn = Math.atan2(ahead.z - CarPhysics.camera.z, ahead.x - CarPhysics.camera.x) - heading(car.position);
                turn = Math.atan2(Math.sin(turn), Math.cos(turn));
                car.update(turn > 0.03 ? Game.RIGHT : turn < -0.03 ? Game.LEFT : -99, STEP);
                assertTrue(Math.abs(track.distanceToRoad(CarPhysics.camera.x, CarPhysics.camera.z, car.segment)) < 300L * ONE);
                landscape.render(screen.getGraphics());
                ++ticks;
            }
            // For the first track, 115000 * 2 / 3 = 76666 ms, so the lap must take at most 766
            // ticks.
            assertTrue(RaceMenu.stageNames[t], lapped && ticks * 100L < firstPlaces[t] * 2L / 3L);
        }
    }
}
