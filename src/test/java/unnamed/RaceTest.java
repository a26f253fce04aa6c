/*
 * Plays real races through key presses, waits and polls on Game, starting each test from the main
 * menu that the @Before method reaches. startRace is the shared entry: it selects two menu pages,
 * pauses across the last SELECT to swap trackName for the test ring, then polls until screenState
 * reads 3. The lap test calls steer repeatedly until the lap counter leaves 1, then checks the
 * results screen and the unlock records in RDO_Data. The pause test walks the pause list's resume,
 * restart, help and leave entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Races through RacingCanvas's own load and loop, on the test track "testring": a circle of radius
 * 1500 round the origin, driven anticlockwise in x-z.
 */
public class RaceTest {
    @Before
    public void atTheMainMenu() throws Exception {
        // start must come before toMainMenu, so every test begins at the same menu.
        Game.start();
        Game.toMainMenu();
    }

    /**
     * Picks the first track and car as a player does, then has the load read the test track.
     */
    private static void startRace() throws Exception {
        Game.press(Game.SELECT);
        Game.waitForPage(20111);
        Game.press(Game.SELECT);
        Game.waitForPage(20121);
        // With the game paused across the third SELECT, the chosen name can be checked and
        // replaced before resuming lets the load go on.
        Game.pause(true);
        Game.press(Game.SELECT);
        assertEquals("tokyo1", RacingCanvas.trackName);
        RacingCanvas.trackName = "testring";
        Game.pause(false);
        Game.waitFor("the race", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screenState() == 3;
            }
        });
    }

    /**
     * Steers for a point on the circle ahead of the car, holding left or right as a player would.
     */
    private static void steer() throws Exception {
        // Camera coordinates are 16.16 fixed point, so dividing by 65536 gives world units.
        double x = CarPhysics.camera.x / 65536.0;
        double z = CarPhysics.camera.z / 65536.0;
        // Aims 0.4 rad further round the circle; from (1500, 0) the target is about (1381.6,
        // 584.1), so wanted is atan2(584.1, -118.4), about 1.77 rad.
        double ahead = Math.atan2(z, x) + 0.4;
        double wanted = Math.atan2(1500 * Math.sin(ahead) - z, 1500 * Math.cos(ahead) - x);
        Transform heading = Game.car().position;
        double turn = wanted - Math.atan2(heading.m20, heading.m00);
        // Wraps the difference into (-π, π], so 3.5 rad becomes about -2.78 and the car never
        // turns the long way round.
        turn = Math.atan2(Math.sin(turn), Math.cos(turn));
        // The 0.03 rad dead band releases the keys when nearly on course, so the car does not
        // swing from side to side.
        if (turn > 0.03) {
            Game.hold(Game.RIGHT);
        } else if (turn < -0.03) {
            Game.hold(Game.LEFT);
        } else {
            Game.release();
        }
        Thread.sleep(50L);
    }

    @Test
    public void aLapAfterTheCountdownEndsInTheResultsAndAWinUnlocksTheNextTrackAndCar() throws Exception {
        startRace();
        // During the countdown physics stay off, so after a second neither race time nor speed may
        // have grown.
        assertFalse(CarPhysics.physicsEnabled);
        Thread.sleep(1000L);
        assertEquals(0, Game.car().raceTime);
        assertEquals(0L, Game.car().speed);
        Game.waitFor("the countdown's end", new Game.Condition() {
            public boolean holds() {
                return CarPhysics.physicsEnabled;
            }
        });
        // The 40 s cap ends a stuck run; the lap assertion below then fails instead of the test
        // hanging.
        long end = System.currentTimeMillis() + 40000L;
        while (Game.car().lap == 1 && System.currentTimeMillis() < end) {
            steer();
        }
        Game.release();
        assertEquals(2, Game.car().lap);
        int time = Game.car().raceTime;
        assertTrue(time > 5000);
        Game.waitFor("the results", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screenState() == 2 && Game.subState() == 11;
            }
        });
        assertEquals(0L, Game.car().speed);
        // The time read when the lap ended must reach the results unchanged.
        assertEquals(time, Game.car().raceTime);
        Thread.sleep(300L);
        byte[] tracks = ResourceStore.readRecord("RDO_Data", 1);
        byte[] cars = ResourceStore.readRecord("RDO_Data", 2);
        // Byte 1 of each record is the second track's and the second car's flag.
        assertEquals(1, tracks[1]);
        assertEquals(1, cars[1]);

        Game.press(Game.SOFT_RIGHT);
        Game.waitForPage(20111);
    }

    @Test
    public void pauseMenuResumesRestartsShowsHelpAndLeavesTheRace() throws Exception {
        startRace();
        Game.press(Game.SOFT_LEFT);
        assertEquals(4, Game.screenState());
        Game.press(Game.SELECT);
        assertEquals(3, Game.screenState());

        // A restart builds a new car, so comparing against this reference shows the restart
        // happened.
        final CarPhysics first = Game.car();
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        assertEquals(4, Game.screenState());
        Game.press(Game.SELECT);
        Game.waitFor("the race again", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.screenState() == 3 && Game.car() != first;
            }
        });

        Game.press(Game.SOFT_LEFT);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        // The help entry sets menuSelection to -2, and DOWN then scrolls the help by one.
        assertEquals(-2, Game.get(RacingCanvas.class, Game.start(), "menuSelection"));
        Game.press(Game.DOWN);
        assertEquals(1, Game.get(RaceMenu.class, Game.menu(), "scrollOffset"));
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the pause list", new Game.Condition() {
            public boolean holds() throws Exception {
                // Leaving help puts menuSelection back to 0, the top of the pause list.
                return Integer.valueOf(0).equals(Game.get(RacingCanvas.class, Game.start(), "menuSelection"));
            }
        });

        Game.press(Game.UP);
        Game.press(Game.SELECT);
        Game.press(Game.SELECT);
        Game.waitForPage(20111);
    }
}
