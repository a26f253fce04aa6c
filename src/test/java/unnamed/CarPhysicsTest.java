package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The car's rules, ticked by hand on the test track (a circle of radius 1500, road 300 to each
 * side, side edge at 640) with car 1 (top speed 60, acceleration 8, turning 4 degrees a tick).
 */
public class CarPhysicsTest {
    private static final long ONE = 65536L;
    private static final long STEP = 4975L;
    private CarPhysics car;

    @Before
    public void onTheStartLine() throws Exception {
        Game.start();
        new TiledLandscape();
        ConfigReader cfg = new ConfigReader(ResourceStore.readResource("/testring.cfg"));
        Camera track = new Camera(new ConfigReader(ResourceStore.readResource("/testring.level")), cfg, false);
        car = new CarPhysics();
        car.init(track, "/c1.cfg", cfg);
        // As RacingCanvas starts a race
        car.position = new Transform();
        car.spinTime = track.progressAt(track.origin.x, track.origin.z, 0);
        car.position.rotateY(track.computeTargetZ(13107200L + car.spinTime, 0));
        car.lastDistance = car.distance = 13107200L + car.spinTime;
    }

    private static double heading(Transform position) {
        return Math.atan2(position.m20, position.m00);
    }

    @Test
    public void standsUntilTheCountdownEndsThenSpeedsUpToItsTopSpeed() {
        long start = car.distance;
        for (int i = 0; i < 5; ++i) {
            car.update(Game.RIGHT, STEP);
        }
        assertEquals(0L, car.speed);
        assertEquals(start, car.distance);
        assertEquals(1500.0, Math.sqrt(Math.pow(CarPhysics.camera.x / 65536.0, 2) + Math.pow(CarPhysics.camera.z / 65536.0, 2)), 2.0);

        CarPhysics.physicsEnabled = true;
        car.update(-99, STEP);
        assertEquals(8L * ONE * STEP >> 16, car.speed);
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
        assertEquals(5L * ONE - (8L * ONE * STEP >> 14), car.speed);
        car.update(56, STEP);
        car.update(Game.DOWN, STEP);
        assertEquals(0L, car.speed);
        car.speed = ONE;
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
        car.update(Game.LEFT, STEP);
        assertEquals(before - Math.toRadians(4), heading(car.position), 0.001);
        car.update(54, STEP);
        car.update(Game.RIGHT, STEP);
        assertEquals(before + Math.toRadians(4), heading(car.position), 0.001);
        assertEquals(heading(car.position), Math.atan2(CarPhysics.cameraTarget.z, CarPhysics.cameraTarget.x), 0.001);
    }

    @Test
    public void offTheRoadItSlowsAndAtTheSideEdgeItIsHeld() {
        CarPhysics.physicsEnabled = true;
        car.speed = 60L * ONE;
        // Turned to face out of the circle, it leaves the road and reaches the edge.
        Transform outwards = new Transform();
        outwards.rotateY(FixedMath.atan2(CarPhysics.camera.z, CarPhysics.camera.x));
        car.position = outwards;
        double farthest = 0;
        for (int i = 0; i < 60; ++i) {
            car.update(-99, STEP);
            double x = CarPhysics.camera.x / 65536.0;
            double z = CarPhysics.camera.z / 65536.0;
            farthest = Math.max(farthest, Math.sqrt(x * x + z * z));
        }
        assertTrue("reached " + farthest, farthest > 1500 + 600 && farthest < 1500 + 645);
        assertTrue(car.speed < 31L * ONE);
        assertTrue(car.speed >= 30L * ONE);
    }
}
