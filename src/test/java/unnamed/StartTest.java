/*
 * Checks that the game gets from its start to a main menu whose first item is "进入". Five RIGHT
 * presses leave the selection at index 4 and five LEFT presses bring it back to 0, so the
 * selection stops at both ends and does not wrap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLeadsToTheMainMenuWhoseFiveItemsSlideBetweenTheirEnds() throws Exception {
        Game.start();
        Game.toMainMenu();
        assertEquals("进入", RaceMenu.currentMenuItems[0]);
        for (int i = 0; i < 5; ++i) {
            Game.press(Game.RIGHT);
        }
        assertEquals(4, Game.get(RaceMenu.class, Game.menu(), "selectedIndex"));
        for (int i = 0; i < 5; ++i) {
            Game.press(Game.LEFT);
        }
        assertEquals(0, Game.get(RaceMenu.class, Game.menu(), "selectedIndex"));
    }
}
