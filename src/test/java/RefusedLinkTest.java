import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// A link the phone refuses, from a JAD of its own (src/test/jad/Refused.jad:
// Browser-Launch-Enabled 0).
public class RefusedLinkTest extends Phone {
    @BeforeClass
    public static void startTheGame() throws Throwable {
        // Its own JAD turns the browser launch off, so this class starts the phone apart from the
        // game's JAD.
        start("src/test/jad/Refused.jad");
        toTheMainMenu();
    }

    @Test(timeout = 120000)
    public void aRefusedLinkGoesBackToTheMainMenu() throws Throwable {
        // Fire on the store's buy button asks; yes opens no link and brings the main menu.
        openFromTheMenu(5, 100);
        press(-5);
        waitForPage(42);
        press(-5);
        waitForPage(53);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // browserUrl holds a launched link; null means the yes answer opened nothing.
        assertNull(midlet.getClass().getField("browserUrl").get(midlet));
        // The game goes on: the menu opens its pages again.
        openFromTheMenu(4, 94);
        backToTheMenu(4);
    }
}
