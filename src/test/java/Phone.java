import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The game running in MicroEmulator, started as the README's start command does, but headless.
// Each test class runs in a JVM of its own (surefire's reuseForks), so each starts the game once.
abstract class Phone {
    /**
     * This is the GameState of the emulator's loader, not the test class path's copy that
     * EconomyTest uses.
     */
    static Class<?> game;
    static Field slots;

    // Options are the emulator's, e.g. "--rms", "file" to keep the record stores on disk.
    static void start(String jad, String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("quarivik", "--propertiesjad", jad));
        args.addAll(Arrays.asList(options));
        Headless.main(args.toArray(new String[0]));
        // The emulator loads the game's classes itself, so they are reached through its loader.
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameState");
        // Looked up once; every slot read goes through it.
        slots = game.getField("slots");
    }

    // The phone closes the game, as when the player leaves it.
    static void close() throws Exception {
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
    }

    /**
     * A null node throws NullPointerException from Field.get.
     */
    static Object slot(Object node, int i) throws Exception {
        return ((Object[]) slots.get(node))[i];
    }

    static Object call(Object node, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod finds only the methods GameState itself declares, private ones
        // included; setAccessible lets them run.
        Method method = game.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(node, args);
    }

    // Read through fields: a method called this often by reflection would be compiled into a
    // class that the emulator's loader cannot load.
    static Object session() throws Exception {
        // root.slots[1] is the root panel, and its slots[11] is the session.
        return slot(slot(MIDletBridge.getCurrentMIDlet().getClass().getField("root").get(null), 1), 11);
    }

    // Called through method handles: a method called this often by reflection would be compiled
    // into a class that the emulator's loader cannot load. The key goes on the emulator's event
    // thread, as on a phone: that thread also paints, and the game's lock tells only its own
    // thread from one other.
    static void press(int code) throws Throwable {
        Object engine = MIDletBridge.getCurrentMIDlet().getClass().getField("engine").get(null);
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        // callSerially runs the key on the emulator's event thread.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                // Press then release: each call is a full tap, and keyRepeated is never sent.
                for (String key : new String[] {"keyPressed", "keyReleased"}) {
                    Method method = engine.getClass().getDeclaredMethod(key, int.class);
                    method.setAccessible(true);
                    MethodHandles.lookup().unreflect(method).invoke(engine, code);
                }
            } catch (Throwable e) {
                failure[0] = e;
            }
            done.countDown();
        });
        // The test waits until both handlers return; changes made by later frames still need
        // polling.
        done.await();
        if (failure[0] != null) {
            // A handler's failure is thrown on the test thread, so the test fails with it.
            throw failure[0];
        }
    }

    static void press(int code, int times) throws Throwable {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    // A TextBuffer's bytes up to its 0.
    static String textOf(Object text) throws Exception {
        byte[] data = (byte[]) text.getClass().getField("data").get(text);
        // data must hold a 0, or the loop runs past its end.
        int n = 0;
        while (data[n] != 0) {
            n++;
        }
        return new String(data, 0, n);
    }

    // Waits until the page manager has the page of this kind on screen.
    static void waitForPage(int kind) throws Exception {
        Object pages = slot(session(), 13);
        // Slot 0 may be null between pages. The waits here have no limit of their own; each test's
        // timeout ends them.
        while (slot(pages, 0) == null || (Short) game.getField("kind").get(slot(pages, 0)) != kind) {
            Thread.sleep(100);
        }
    }

    // Opens the main menu's entry (counted from 0) and waits for its page.
    static void openFromTheMenu(int entry, int kind) throws Throwable {
        waitForPage(53);
        press(-2, entry);
        press(-5);
        waitForPage(kind);
    }

    // The right soft key goes back; the menu keeps its selection, so up leaves it on the new
    // game again.
    static void backToTheMenu(int entry) throws Throwable {
        press(-7);
        waitForPage(53);
        // Going up as many times as down returns the selection to entry 0.
        press(-1, entry);
    }

    // The page takes keys again once its popups have gone (mode: blocked).
    static void waitUntilTheMapTakesKeys(Object page) throws Exception {
        // The map takes keys only with no popup in slot 11 and mode 0.
        while (slot(page, 11) != null || (Short) game.getField("mode").get(page) != 0) {
            Thread.sleep(100);
        }
    }

    // The boot drops its step list once the menu pages are asked for; the page manager then
    // brings the first of them, a question, on screen.
    static void waitForTheFirstQuestion() throws Exception {
        while (slot(session(), 0) != null || slot(slot(session(), 13), 0) == null) {
            Thread.sleep(100);
        }
    }

    static void toTheMainMenu() throws Throwable {
        waitForTheFirstQuestion();
        // Fire answers it; two timed pages follow, then the main menu (kind 53).
        press(-5);
        waitForPage(53);
    }

    // The main menu's first entry starts a new game: the city page (kind 183).
    static void toANewGame() throws Throwable {
        waitForPage(53);
        press(-5);
        waitForPage(183);
    }

    // The city's clock (the stage's slots[3]): its count is the money, count2 the 2 s steps and
    // depth the month.
    static Object clock() throws Exception {
        return slot(slot(session(), 6), 3);
    }

    static int money() throws Exception {
        return (Integer) game.getField("count").get(clock());
    }

    // The map cursor: its count is the column, count2 the row, slots[1] the building under it.
    static Object cursor() throws Exception {
        return slot(slot(slot(session(), 6), 4), 1);
    }

    static int column() throws Exception {
        return (Integer) game.getField("count").get(cursor());
    }

    // The page on screen.
    static Object page() throws Exception {
        return slot(slot(session(), 13), 0);
    }

    // Waits until the city page's popup or overlay in this slot (9 the options, 11 the build
    // list, 17 a question) has come in (phase 3) and takes keys.
    static void waitUntilShown(int at) throws Exception {
        Object page = page();
        // count2 reaches 3 once the popup has finished coming in.
        while (slot(page, at) == null || (Integer) game.getField("count2").get(slot(page, at)) != 3) {
            Thread.sleep(100);
        }
    }

    // Fire opens the city page's options, where left, Fire or right opens the build list of
    // group 0, 1 or 2 on its selected row.
    static void openTheBuildList(int key) throws Throwable {
        waitUntilTheMapTakesKeys(page());
        press(-5);
        waitUntilShown(9);
        press(key);
        waitUntilShown(11);
    }

    // Fire on the build list's row puts its type on the map cursor.
    static void pick() throws Throwable {
        press(-5);
        waitUntilTheMapTakesKeys(page());
    }

    // The first type of a build list, built where the cursor stands.
    static void build(int key) throws Throwable {
        openTheBuildList(key);
        pick();
        // The third Fire places the type on the cursor's tile.
        press(-5);
    }
}
