import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Building on the placeholder map's buildable block from a new game's city page. The tests run in
// name order on one game: the second goes on from where the first leaves the cursor.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildingTest extends Phone {
    /**
     * One game for the whole class: the tests rely on the cursor and the buildings that earlier
     * tests leave.
     */
    @BeforeClass
    public static void startANewGame() throws Throwable {
        start("src/main/jad/Program.jad");
        toTheMainMenu();
        toANewGame();
    }

    @Test(timeout = 120000)
    public void buildsTwoTypesOnTwoTilesAndRefusesAnOccupiedOne() throws Throwable {
        int money = money();
        // Right moves list 0 to row 1: type 1, 2 x 2, built on the start tile for 250.
        openTheBuildList(-3);
        press(-4);
        pick();
        press(-5);
        assertEquals(money - 250, money());
        // Row 0 of list 1: type 4, built six tiles to the right for 200.
        press(-4, 6);
        openTheBuildList(-5);
        pick();
        press(-5);
        assertEquals(money - 450, money());
        // Type 0 (list 0, left to row 0), taken onto that building: refused with the page's
        // sound, for nothing.
        press(-4);
        openTheBuildList(-3);
        press(-3);
        pick();
        press(-3);
        // 70 + 6: the cursor stands on the type-4 building's tile. It still carries type 0 into
        // the next test.
        assertEquals(76, column());
        press(-5);
        assertEquals(money - 450, money());
        // The player's clip (slots[1]) must be the first in the page's sound list, the one the
        // refusal played.
        Object player = slot(slot(slot(session(), 9), 0), 0);
        assertSame(((Object[]) slot(slot(slot(page(), 15), 1), 4))[0], slot(player, 1));
    }

    @Test(timeout = 120000)
    public void theCursorCarryingARangedTypeKeepsOutOfItsRange() throws Throwable {
        // Type 0 goes down next to the type-4 building; the cursor steps over it to three tiles
        // from that building and takes type 4 again, whose range is 2.
        press(-4);
        press(-5);
        press(-4, 2);
        openTheBuildList(-5);
        pick();
        // 76 + 3: three tiles from the type-4 building, which is outside its range of 2.
        assertEquals(79, column());
        // Two tiles from the building are in its range; away from it the cursor moves.
        press(-3);
        // 78 would be two tiles from that building, so the step is refused.
        assertEquals(79, column());
        press(-4);
        assertEquals(80, column());
    }

    @Test(timeout = 120000)
    public void theTypeAboveTheMoneyIsRefusedUntilCode5555() throws Throwable {
        // The carried type 4 goes down. Row 1 of list 1, type 5, needs $30,000: Fire on it keeps
        // the list up and takes nothing.
        press(-5);
        // Three rows down is a free tile for the type-5 build below.
        press(-2, 3);
        int money = money();
        openTheBuildList(-5);
        press(-4);
        press(-5);
        assertNotEquals((short) 3, game.getField("mode").get(slot(page(), 11)));
        // The right soft key closes the list back to the options (slot 9), then closes the
        // options.
        press(-7);
        waitUntilShown(9);
        press(-7);
        // 0123 turns code mode on; 5555 lets every type be afforded. Type 5 is built for 120.
        for (int key : new int[] {'0', '1', '2', '3', '5', '5', '5', '5'}) {
            press(key);
        }
        // Code mode takes every key until three seconds pass without one.
        while ((Short) game.getField("dirty").get(slot(session(), 1)) != 0) {
            Thread.sleep(100);
        }
        // The list opens on the row it was left on.
        openTheBuildList(-5);
        pick();
        press(-5);
        // Only 120 is taken: code 5555 changes what can be afforded, not the cost.
        assertEquals(money - 120, money());
    }
}
