import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator, as the README's start command does, but headless.
public class StartTest {
    @Test(timeout = 120000)
    public void bootsToTheMainMenu() throws Exception {
        Headless.main(new String[] {"quarivik", "--propertiesjad", "src/main/jad/Program.jad"});
        // The emulator loads the game's classes itself, so they are reached through its loader.
        Class<?> game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameState");
        Field slots = game.getField("slots");
        Object panel = game.getMethod("getInstance").invoke(null);
        Object session = ((Object[]) slots.get(panel))[11];
        Object pages = ((Object[]) slots.get(session))[13];
        Object stack = ((Object[]) slots.get(((Object[]) slots.get(session))[4]))[0];
        // The boot drops its step list once the main menu is asked for; the page manager then
        // brings the menu page, the top of the page stack, on screen.
        while (((Object[]) slots.get(session))[0] != null || ((Object[]) slots.get(pages))[0] == null) {
            Thread.sleep(100);
        }
        assertSame(((Object[]) slots.get(stack))[2], ((Object[]) slots.get(pages))[0]);
    }
}
