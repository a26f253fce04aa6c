/*
 * Walks the running game's menu pages by key presses through Game, which lets the game thread
 * paint between presses, and reads RacingCanvas's and RaceMenu's private state by reflection. Each
 * test begins on the main menu with a fresh RaceMenu. The sub-states seen are 10 for the main
 * menu, 5 for help, 12 for about, 13 for the confirm dialog, 2 for the select pages and 99 for the
 * purchase screen. The main menu's items, by index, open track select, more games, help, about and
 * exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The menu pages, by key presses through RacingCanvas's sub-states into RaceMenu.
 */
public class MenuTest {
    @Before
    public void atTheMainMenu() throws Exception {
        Game.start();
        Game.toMainMenu();
    }

    /**
     * Counts right from item 0, where a fresh main menu's selection starts.
     */
    private static void openMainMenuItem(int index) throws Exception {
        for (int i = 0; i < index; ++i) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.SELECT);
    }

    private static int scrollOffset() throws Exception {
        return ((Integer) Game.get(RaceMenu.class, Game.menu(), "scrollOffset")).intValue();
    }

    @Test
    public void helpScrollsWithinItsTextAndAboutReturnsToTheMainMenu() throws Exception {
        openMainMenuItem(2);
        assertEquals(5, Game.subState());
        assertSame(RaceMenu.helpLines, Game.menu().listItems);
        // Up at the top leaves the offset at 0.
        Game.press(Game.UP);
        assertEquals(0, scrollOffset());
        // handleScrollKey is called directly, with no paint between; more downs than lines stop
        // the offset at the length minus 6.
        for (int i = 0; i < RaceMenu.helpLines.length; ++i) {
            Game.menu().handleScrollKey(Game.DOWN);
        }
        assertEquals(RaceMenu.helpLines.length - 6, scrollOffset());
        // The right soft key goes back to the main menu from help and, below, from about.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(10, Game.subState());

        Game.toMainMenu();
        openMainMenuItem(3);
        assertEquals(12, Game.subState());
        assertSame(RaceMenu.aboutLines, Game.menu().listItems);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(10, Game.subState());
    }

    @Test
    public void moreGamesDialogGoesBackOrOpensThePortalAndExits() throws Exception {
        openMainMenuItem(1);
        assertEquals(13, Game.subState());
        // pendingAction 0 marks the dialog opened from more games, 1 the one from exit; here the
        // right soft key leaves without exiting.
        assertEquals(0, Game.menu().pendingAction);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(10, Game.subState());
        assertFalse(RacingCanvas.exitRequested);

        // Back on the main menu the selection starts again at its first item.
        openMainMenuItem(1);
        assertEquals(13, Game.subState());
        // On the more-games dialog it is the left soft key that ends the game.
        assertEndsTheGame(Game.SOFT_LEFT);
    }

    private static void assertEndsTheGame(int key) throws Exception {
        // Paused, the game thread cannot act on exitRequested before the test reads and clears it.
        Game.pause(true);
        Game.press(key);
        assertTrue(RacingCanvas.exitRequested);
        RacingCanvas.exitRequested = false;
        Game.pause(false);
    }

    @Test
    public void exitAsksWithTickAndCrossThenEndsTheGame() throws Exception {
        openMainMenuItem(4);
        // Exit first shows an overlay that the right soft key removes; selecting again and taking
        // the left soft key opens the confirm dialog, where the right soft key ends the game.
        assertTrue(((Boolean) Game.get(RaceMenu.class, Game.menu(), "showingOverlay")).booleanValue());
        Game.press(Game.SOFT_RIGHT);
        assertFalse(((Boolean) Game.get(RaceMenu.class, Game.menu(), "showingOverlay")).booleanValue());
        assertEquals(10, Game.subState());

        Game.press(Game.SELECT);
        Game.press(Game.SOFT_LEFT);
        assertEquals(13, Game.subState());
        assertEquals(1, Game.menu().pendingAction);
        assertEndsTheGame(Game.SOFT_RIGHT);
    }

    @Test
    public void trackSelectWrapsAndALockedTrackOffersThePurchaseWhichFails() throws Exception {
        openMainMenuItem(0);
        Game.waitForPage(20111);
        // Left from the first track wraps to the last, index 5, and right wraps back to 0.
        Game.press(Game.LEFT);
        assertEquals(5, Game.get(RaceMenu.class, Game.menu(), "selectedIndex"));
        Game.press(Game.RIGHT);
        assertEquals(0, Game.get(RaceMenu.class, Game.menu(), "selectedIndex"));

        // The last track is locked until the one before it is won.
        Game.press(Game.LEFT);
        // Selecting the locked track shows a dialog over the same page; selecting again opens a
        // new purchase screen in state 0.
        Game.press(Game.SELECT);
        assertTrue(((Boolean) Game.get(RaceMenu.class, Game.menu(), "dialogVisible")).booleanValue());
        assertEquals(20111, RacingCanvas.pageStep);
        SmsConfirmScreen before = RacingCanvas.infoScreen;
        Game.press(Game.SELECT);
        assertEquals(99, Game.subState());
        assertNotSame(before, RacingCanvas.infoScreen);
        assertEquals(0, Game.get(SmsConfirmScreen.class, RacingCanvas.infoScreen, "state"));

        // Confirming leaves it in state 2 with purchased false and track 5 still locked; the right
        // soft key then returns to the main menu.
        Game.press(Game.SELECT);
        assertEquals(2, Game.get(SmsConfirmScreen.class, RacingCanvas.infoScreen, "state"));
        assertEquals(Boolean.FALSE, Game.get(SmsConfirmScreen.class, RacingCanvas.infoScreen, "purchased"));
        assertEquals(0, ((byte[]) Game.get(RaceMenu.class, null, "levelUnlocked"))[5]);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(10, Game.subState());

        // F2 on the offer leaves it too.
        openMainMenuItem(0);
        Game.waitForPage(20111);
        Game.press(Game.LEFT);
        Game.press(Game.SELECT);
        // The second SELECT opens the offer, and the right soft key in state 0 leaves it.
        Game.press(Game.SELECT);
        assertEquals(99, Game.subState());
        Game.press(Game.SOFT_RIGHT);
        assertEquals(10, Game.subState());
    }

    @Test
    public void carSelectShowsALockedCarsDialogAndGoesBackToTheTracks() throws Exception {
        openMainMenuItem(0);
        Game.waitForPage(20111);
        Game.press(Game.SELECT);
        Game.waitForPage(20121);
        // Unlike tracks, car selection stops at index 2 rather than wrapping.
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        assertEquals(2, Game.get(RaceMenu.class, Game.menu(), "selectedIndex"));
        Game.press(Game.RIGHT);
        assertEquals(2, Game.get(RaceMenu.class, Game.menu(), "selectedIndex"));
        // The dialog for the car at index 2 closes on a second SELECT, staying on the select page;
        // the right soft key then goes back to track select.
        Game.press(Game.SELECT);
        assertTrue(((Boolean) Game.get(RaceMenu.class, Game.menu(), "dialogVisible")).booleanValue());
        Game.press(Game.SELECT);
        assertFalse(((Boolean) Game.get(RaceMenu.class, Game.menu(), "dialogVisible")).booleanValue());
        assertEquals(2, Game.subState());
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPage(20111);
    }
}
