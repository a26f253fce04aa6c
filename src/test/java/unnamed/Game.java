package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, as its start command does
 * in a window, and presses keys into its canvas. Its own 100 ms game thread runs throughout.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static RacingCanvas canvas;

    static synchronized RacingCanvas start() throws Exception {
        // A non-null canvas means the game has already started. Synchronisation keeps concurrent
        // callers from starting it twice.
        if (canvas == null) {
            Headless.main(new String[] {"--usesystemclassloader", "screen.MainMidlet"});
            waitFor("the canvas", new Condition() {
                public boolean holds() {
                    return RacingCanvas.midlet != null && Display.getDisplay(RacingCanvas.midlet).getCurrent() != null;
                }
            });
            canvas = (RacingCanvas) Display.getDisplay(RacingCanvas.midlet).getCurrent();
            waitFor("the main menu", new Condition() {
                public boolean holds() throws Exception {
                    // 10 is the main menu sub-state, and its items must already be the main menu
                    // labels.
                    return subState() == 10 && RaceMenu.currentMenuItems == RaceMenu.mainMenuLabels;
                }
            });
        }
        return canvas;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 20 ms and gives up after 20 s.
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20L);
        }
    }

    /**
     * Presses and releases a key, then lets the game thread paint twice.
     */
    static void press(int key) throws Exception {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        Thread.sleep(250L);
    }

    static void hold(int key) {
        canvas.keyPressed(key);
    }

    static void release() {
        // -99 is the same no-key code the tests pass to update.
        canvas.keyReleased(-99);
    }

    /**
     * While paused the game thread skips its ticks, so a test can press a key whose next tick would
     * end the game, look at what it set, and undo it.
     */
    static void pause(boolean paused) throws Exception {
        canvas.paused = paused;
        // 150 ms is longer than one 100 ms tick, so a tick that is already running finishes first.
        Thread.sleep(150L);
    }

    /**
     * Back to the main menu with a new menu, as the game itself comes back from a race.
     */
    static void toMainMenu() throws Exception {
        // The game thread is paused so that it never ticks with half-replaced menu state.
        pause(true);
        set(RacingCanvas.class, canvas, "raceMenu", new RaceMenu(canvas, 176, 208));
        RacingCanvas.setSubState(10);
        // Cleared so that the wait below passes only once the game has set up the main menu again.
        RaceMenu.currentMenuItems = null;
        RaceMenu.highlightTimers = null;
        pause(false);
        waitFor("the main menu", new Condition() {
            public boolean holds() throws Exception {
                return RaceMenu.currentMenuItems == RaceMenu.mainMenuLabels;
            }
        });
    }

    /**
     * Waits for the track select (20111) or the car select (20121) to have painted.
     */
    static void waitForPage(final int step) throws Exception {
        waitFor("menu page " + step, new Condition() {
            public boolean holds() throws Exception {
                return screenState() == 2 && subState() == 2 && RacingCanvas.pageStep == step;
            }
        });
    }

    static int subState() throws Exception {
        return ((Integer) get(RacingCanvas.class, null, "subState")).intValue();
    }

    static int screenState() throws Exception {
        // The field is a byte, so it comes back boxed as a Byte.
        return ((Byte) get(RacingCanvas.class, null, "screenState")).intValue();
    }

    static RaceMenu menu() throws Exception {
        return (RaceMenu) get(RacingCanvas.class, canvas, "raceMenu");
    }

    static CarPhysics car() throws Exception {
        return (CarPhysics) get(RacingCanvas.class, canvas, "car");
    }

    /**
     * Reads a field the game keeps private; target is null for a static one.
     */
    static Object get(Class type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed to read and write the game's private fields.
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Class type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
