package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The results table's unlock rule: only a first place unlocks the next track, and the next car
 * for the first three tracks; what it holds is written to RDO_Data.
 */
public class RankingTest {
    private byte[] tracks;
    private byte[] cars;

    @Before
    public void keepTheUnlocks() throws Exception {
        Game.start();
        // Clones so the restore gets the values from before the test, not arrays the test goes on
        // to change.
        tracks = (byte[]) ((byte[]) Game.get(RaceMenu.class, null, "levelUnlocked")).clone();
        cars = (byte[]) ((byte[]) Game.get(RaceMenu.class, null, "carUnlocked")).clone();
        // Starts with only the first track and car unlocked.
        unlocks(new byte[] {1, 0, 0, 0, 0, 0}, new byte[] {1, 0, 0});
    }

    @After
    public void restoreTheUnlocks() throws Exception {
        unlocks(tracks, cars);
    }

    private static void unlocks(byte[] tracks, byte[] cars) throws Exception {
        Game.set(RaceMenu.class, null, "levelUnlocked", tracks.clone());
        Game.set(RaceMenu.class, null, "carUnlocked", cars.clone());
        // Recreating the store makes the two appends records 1 and 2, where assertStored reads
        // them.
        ResourceStore.recreateRecordStore("RDO_Data");
        ResourceStore.appendRecord("RDO_Data", tracks);
        ResourceStore.appendRecord("RDO_Data", cars);
    }

    private static void results(int track, int time) throws Exception {
        Game.set(RaceMenu.class, null, "selectedLevel", new Integer(track));
        new RaceMenu(null, 176, 208).drawRankingTable(Image.createImage(176, 208).getGraphics(), time);
    }

    private static void assertStored(byte[] tracks, byte[] cars) {
        assertArrayEquals(tracks, ResourceStore.readRecord("RDO_Data", 1));
        assertArrayEquals(cars, ResourceStore.readRecord("RDO_Data", 2));
    }

    @Test
    public void onlyAFirstPlaceUnlocksTheNextTrackAndCar() throws Exception {
        // Track 2's first place is 110 s; a tie does not beat it.
        results(2, 110000);
        assertStored(new byte[] {1, 0, 0, 0, 0, 0}, new byte[] {1, 0, 0});
        // 10 ms under the first place wins: track 2 sets byte 2 of both records.
        results(2, 109990);
        assertStored(new byte[] {1, 0, 1, 0, 0, 0}, new byte[] {1, 0, 1});
        // From the fourth track on only the track unlocks; after the last, nothing does.
        results(4, 60000);
        assertStored(new byte[] {1, 0, 1, 0, 1, 0}, new byte[] {1, 0, 1});
        results(6, 60000);
        assertStored(new byte[] {1, 0, 1, 0, 1, 0}, new byte[] {1, 0, 1});
    }
}
