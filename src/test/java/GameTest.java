import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

// The tests run in name order: the new game starts from the menu the boot test reaches.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Phone {
    /**
     * Only the emulator is started here; bootsToTheMainMenu, first in name order, waits for the
     * menu.
     */
    @BeforeClass
    public static void startTheGame() throws Exception {
        start("src/main/jad/Program.jad");
    }

    @Test(timeout = 120000)
    public void bootsToTheMainMenu() throws Throwable {
        toTheMainMenu();
    }

    @Test(timeout = 120000)
    public void opensAboutAndGoesBack() throws Throwable {
        // The about page (kind 94) lays its text out in rows of its font's line height.
        openFromTheMenu(4, 94);
        backToTheMenu(4);
    }

    @Test(timeout = 120000)
    public void opensTheHelpAndGoesBack() throws Throwable {
        // The help (kind 144) has its topics laid out by its frame; down opens topics 1 to 5.
        openFromTheMenu(2, 144);
        press(-2, 5);
        // Right scrolls the topic's text box against its view (its state 2 is the offset) until
        // the text's end.
        short[] view = (short[]) slot(slot(slot(page(), 12), 9), 2);
        press(-4);
        // One step right scrolls the text, so the offset rises above 0.
        assertTrue(view[2] > 0);
        press(-4, 3);
        // The text must end within four steps: a fifth leaves the offset where it was.
        short end = view[2];
        press(-4);
        assertEquals(end, view[2]);
        press(-1, 5);
        backToTheMenu(2);
    }

    @Test(timeout = 120000)
    public void opensTheSettingsAndGoesBack() throws Throwable {
        openFromTheMenu(1, 161);
        backToTheMenu(1);
    }

    @Test(timeout = 120000)
    public void startsANewGameFromTheMainMenu() throws Throwable {
        toANewGame();
        // The map cursor stands on the map's start tile, and the calendar runs.
        Object stage = slot(session(), 6);
        Object cursor = slot(slot(stage, 4), 1);
        // Column 70, row 51 is the start tile that the other tests count from.
        assertEquals(70, game.getField("count").get(cursor));
        assertEquals(51, game.getField("count2").get(cursor));
        Field count2 = game.getField("count2");
        int start = (Integer) count2.get(slot(stage, 3));
        // The calendar runs once its count of 2 s steps moves.
        while ((Integer) count2.get(slot(stage, 3)) == start) {
            Thread.sleep(100);
        }
    }

    @Test
    public void storeLinksOpenTheJadUrl() throws Exception {
        Class<?> text = game.getClassLoader().loadClass("TextBuffer");
        Method toText = game.getDeclaredMethod("toText", String.class);
        toText.setAccessible(true);
        Object panel = game.getMethod("getInstance").invoke(null);
        Class<?>[] types = {text, boolean.class};
        // openLink reads the product's link from the JAD and keeps it in the MIDlet's browserUrl.
        assertEquals(true, call(panel, "openLink", types, toText.invoke(null, "MG_BUYURI_more"), true));
        Object midlet = MIDletBridge.getCurrentMIDlet();
        assertEquals("http://localhost/buy/more", midlet.getClass().getField("browserUrl").get(midlet));
        // A product with no link in the JAD opens nothing.
        assertEquals(false, call(panel, "openLink", types, toText.invoke(null, "MG_BUYURI_none"), true));
    }

    @Test
    public void savesAreCheckedOnLoad() throws Exception {
        Class<?> text = game.getClassLoader().loadClass("TextBuffer");
        // The record is named by the text "9".
        Object name = text.getConstructor(int.class).newInstance(9);
        Constructor<?> store = game.getDeclaredConstructor(text, byte.class, int.class);
        store.setAccessible(true);
        // Mode 1 writes the record and mode 0 reads it back.
        Object save = store.newInstance(name, (byte) 1, 8);
        call(save, "writeInt16", new Class<?>[] {int.class}, 1610911744);
        call(save, "writeInt16", new Class<?>[] {int.class}, 7);
        call(save, "finish", new Class<?>[0]);

        Object load = store.newInstance(name, (byte) 0, 8);
        // dirty 1 marks a load whose check passed.
        assertEquals((short) 1, game.getField("dirty").get(load));
        assertEquals(1610911744, call(load, "readInt", new Class<?>[0]));
        assertEquals(7, call(load, "readInt", new Class<?>[0]));

        // A changed byte after the header fails the CRC.
        Method record = game.getDeclaredMethod("accessRecordStore", text, byte[].class, int.class, boolean.class);
        record.setAccessible(true);
        // With no data and false, the record's raw bytes come back.
        byte[] data = (byte[]) record.invoke(null, name, null, 0, false);
        data[data.length - 1] ^= 1;
        record.invoke(null, name, data, -1, true);
        // A load that fails the check leaves dirty at 0.
        assertEquals((short) 0, game.getField("dirty").get(store.newInstance(name, (byte) 0, 8)));
    }

    @Test(timeout = 120000)
    public void theCityTakesKeysAgainWhenThePhoneResumesTheGame() throws Throwable {
        waitForPage(183);
        waitUntilTheMapTakesKeys(page());
        MIDletAccess phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        // pauseApp saves and moves the focus to the root panel; startApp gives the focus back.
        phone.pauseApp();
        phone.startApp();
        int column = column();
        press(-4);
        assertEquals(column + 1, column());
        // Back to the start column for the tests that follow.
        press(-3);
    }

    @Test(timeout = 120000)
    public void theMapCursorMovesAndFireOpensTheOptions() throws Throwable {
        waitForPage(183);
        int column = column();
        press(-4);
        assertEquals(column + 1, column());
        // Fire opens the options popup, which takes the focus from the page until the right soft
        // key closes it.
        Object panel = slot(MIDletBridge.getCurrentMIDlet().getClass().getField("root").get(null), 1);
        Object page = slot(panel, 6);
        press(-5);
        // The popup takes the focus (the root panel's slots[6]) away from the page.
        while (slot(panel, 6) == page) {
            Thread.sleep(100);
        }
        press(-7);
        while (slot(panel, 6) != page) {
            Thread.sleep(100);
        }
        // The options' save leaves the city its soft keys: the right one opens the game's menu,
        // goes back, and opens it again.
        for (int trip = 0; trip < 2; trip++) {
            // Two trips show the soft key still works after coming back.
            press(-7);
            waitForPage(19);
            press(-7);
            waitForPage(183);
        }
    }

    @Test(timeout = 120000)
    public void theMapCursorPlacesABuildingFromTheBuildList() throws Throwable {
        waitForPage(183);
        int money = money();
        // Back to the start tile. Fire opens the options, left the build list of the first group
        // (the kind-84 overlay), whose rows send 1: the cursor takes the type, and Fire places it
        // for its cost.
        waitUntilTheMapTakesKeys(page());
        // Left undoes the previous test's step, so the cursor is back on the start tile.
        press(-3);
        build(-3);
        assertEquals(money - 100, money());
    }

    @Test(timeout = 120000)
    public void theSavedCityContinuesFromTheMainMenu() throws Throwable {
        waitForPage(183);
        Field count2 = game.getField("count2");
        Object clock = clock();
        // A calendar step must have passed, so the value kept is not 0.
        while ((Integer) count2.get(clock) == 0) {
            Thread.sleep(100);
        }
        // The game's menu (right soft key) asks before it goes to the main menu, keeping the city.
        press(-7);
        waitForPage(19);
        // Four steps down reach the game menu's entry for the main menu. Fire asks (page 42), and
        // Fire again answers yes.
        press(-2, 4);
        press(-5);
        waitForPage(42);
        int saved = (Integer) count2.get(clock);
        press(-5);
        waitForPage(53);
        // Play, the menu's last entry, continues the city: the calendar goes on from where it was
        // left.
        press(-2, 8);
        press(-5);
        waitForPage(183);
        // The count kept its value instead of starting again from 0.
        assertEquals(true, (Integer) count2.get(clock()) >= saved);
    }

    @Test(timeout = 120000)
    public void typedCheatCodeAddsMoney() throws Throwable {
        waitForPage(183);
        Field count = game.getField("count");
        Object clock = clock();
        int money = (Integer) count.get(clock);
        // 0123 turns code mode on; 1212 is the money code.
        for (int key : new int[] {'0', '1', '2', '3', '1', '2', '1', '2'}) {
            press(key);
        }
        // The money code adds exactly 20000.
        assertEquals(money + 20000, count.get(clock));
    }
}
