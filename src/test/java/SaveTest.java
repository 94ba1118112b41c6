import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The game closed and started again: the emulator keeps the record stores in files under a home
// of this run's own, and each start is a new MIDlet with classes of its own.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends Phone {
    static final String JAD = "src/main/jad/Program.jad";
    // The money each test leaves the city with, saved when the game closes.
    static int saved;

    @BeforeClass
    public static void startTheGame() throws Throwable {
        // Set before the first start, so record stores kept as files from earlier runs are never
        // loaded.
        System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "home").toString());
        start(JAD, "--rms", "file");
        toTheMainMenu();
    }

    // Starts the game again and continues with play, the main menu's last entry.
    static void startAndPlay() throws Throwable {
        start(JAD, "--rms", "file");
        toTheMainMenu();
        // Down eight times reaches play from the top entry. Page 183 is what play opens.
        press(-2, 8);
        press(-5);
        waitForPage(183);
    }

    /**
     * The tests share one city in name order, and each starts where the previous one left it.
     */
    @Test(timeout = 180000)
    public void aClosedCityComesBackByPlay() throws Throwable {
        toANewGame();
        int start = money();
        build(-3);
        int built = money();
        assertTrue(built < start);
        Field date = game.getField("count2");
        // This waits for day 2, so a restored city can be told apart from a new one on day 0.
        while ((Integer) date.get(clock()) < 2) {
            Thread.sleep(100);
        }
        int day = (Integer) date.get(clock());
        close();
        startAndPlay();
        // A new game would start on day 0 with the starting money.
        assertEquals(built, money());
        // The bound is >= because the date can move on between reading it and closing.
        assertTrue((Integer) game.getField("count2").get(clock()) >= day);
        // The building stands on the start tile: the city's list (kind 101) holds a map object
        // (kind 24) whose cell is (dirty, height).
        Object[] buildings = (Object[]) slot(slot(slot(slot(slot(session(), 6), 1), 2), 1), 0);
        Object building = buildings[0];
        assertEquals((short) 24, game.getField("kind").get(building));
        assertEquals((short) 70, game.getField("dirty").get(building));
        assertEquals((short) 51, game.getField("height").get(building));
        // The cursor stands on the map's special area (next to the start tile), moves, and
        // builds there.
        Field column = game.getField("count");
        assertEquals(71, column.get(cursor()));
        assertEquals(51, game.getField("count2").get(cursor()));
        press(-3);
        assertEquals(70, column.get(cursor()));
        press(-4);
        build(-3);
        saved = money();
        assertTrue(saved < built);
    }

    @Test(timeout = 180000)
    public void bTheNextSaveGoesToTheOtherStoreAndTheNewerLoads() throws Throwable {
        // The first close saved to a2; this one saves to a1, and its city (with two buildings)
        // is the one played.
        close();
        startAndPlay();
        String[] stores = RecordStore.listRecordStores();
        Arrays.sort(stores);
        // listRecordStores gives no order, hence the sort. Exactly two names shows that saves
        // alternate between a1 and a2 and are never added as new stores.
        assertArrayEquals(new String[] {"a1", "a2"}, stores);
        assertEquals(saved, money());
    }

    @Test(timeout = 180000)
    public void cAStoreThatFailsItsCheckIsRefusedAndTheOtherLoads() throws Throwable {
        // The money cheat (0123, then 1212), saved to a2 on close; a changed byte in a2 fails its
        // CRC, so a1 is played.
        for (int key : new int[] {'0', '1', '2', '3', '1', '2', '1', '2'}) {
            press(key);
        }
        assertEquals(saved + 20000, money());
        close();
        RecordStore store = RecordStore.openRecordStore("a2", false);
        // The last record ID is the newest record. Flipping the low bit of its last byte changes
        // the data but keeps its length.
        int id = store.getNextRecordID() - 1;
        byte[] data = store.getRecord(id);
        data[data.length - 1] ^= 1;
        store.setRecord(id, data, 0, data.length);
        store.closeRecordStore();
        startAndPlay();
        assertEquals(saved, money());
    }
}
