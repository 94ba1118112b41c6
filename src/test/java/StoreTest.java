import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// The store with two products, from a JAD of its own (src/test/jad/Store.jad) that names them in
// the other order than the game library does; the first has no catalog link.
public class StoreTest extends Phone {
    @BeforeClass
    public static void startTheGame() throws Throwable {
        start("src/test/jad/Store.jad");
        toTheMainMenu();
    }

    @Test(timeout = 120000)
    public void listsTheJadsProductsAndOpensTheChosenOnesLink() throws Throwable {
        // The JAD names a product of the library's references, so the main menu keeps its store
        // link (entry 6). The store (kind 100) lists the products in the JAD's order; right and
        // left pick one on its tab row.
        openFromTheMenu(6, 100);
        Object store = page();
        Object[] products = (Object[]) slot(store, 11);
        assertEquals("extra", textOf(slot(products[0], 1)));
        assertEquals("more", textOf(slot(products[1], 1)));
        Object tabs = slot(store, 13);
        // Right then left comes first, so depth 0 shows that left moves back and not that the tab
        // never moved.
        press(-4);
        press(-3);
        assertEquals(0, game.getField("depth").get(tabs));
        press(-4);
        assertEquals(1, game.getField("depth").get(tabs));
        // The product's buttons are buy and catalog: down goes to the catalog, whose question's
        // yes opens the product's catalog link.
        press(-2);
        // Fire on catalog asks the question, and the second Fire answers yes.
        press(-5);
        waitForPage(42);
        press(-5);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // Depth 1 picks the second product, so its link is the one launched. The first product has
        // none.
        assertEquals("http://localhost/catalog/more", midlet.getClass().getField("browserUrl").get(midlet));
    }
}
