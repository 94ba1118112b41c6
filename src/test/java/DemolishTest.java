import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Fire on a built tile opens the options popup (page slot 9): left asks to demolish, right to
// replace, down to move the calendar on to the next month (page slot 17, the question: Fire
// answers yes, right then Fire no), and Fire shows its info. The tests run in name order on the
// start tile.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemolishTest extends Phone {
    @BeforeClass
    public static void startANewGame() throws Throwable {
        start("src/main/jad/Program.jad");
        toTheMainMenu();
        toANewGame();
    }

    static void openTheOptions() throws Throwable {
        waitUntilTheMapTakesKeys(page());
        press(-5);
        waitUntilShown(9);
    }

    // Left on an empty tile's options opens the first build list; its first row puts its type on
    // the cursor, and Fire places it.
    static Object build() throws Throwable {
        int money = money();
        build(-3);
        // The first row of list 0 costs 100.
        assertEquals(money - 100, money());
        return slot(cursor(), 1);
    }

    @Test(timeout = 120000)
    public void aDemolishedBuildingGoesAndItsTileTakesANewOne() throws Throwable {
        Object building = build();
        openTheOptions();
        press(-3);
        waitUntilShown(17);
        // No goes back to the options.
        press(-4);
        press(-5);
        waitUntilShown(9);
        press(-3);
        waitUntilShown(17);
        press(-5);
        // Mode 2: the building is gone from the city.
        while ((Short) game.getField("mode").get(building) != 2) {
            Thread.sleep(100);
        }
        // The new building is a new object on the same tile, bought again for 100.
        assertNotSame(building, build());
    }

    @Test(timeout = 120000)
    public void aReplacedBuildingTakesTheNewTypeForItsCost() throws Throwable {
        // The building that the first test left on the start tile.
        Object building = slot(cursor(), 1);
        int money = money();
        openTheOptions();
        press(-4);
        waitUntilShown(17);
        // Yes opens the list of the types of its size that can take its place; Fire on the first,
        // type 2, builds it for its own cost.
        press(-5);
        waitUntilShown(11);
        press(-5);
        waitUntilTheMapTakesKeys(page());
        // The field named width holds the building's type here.
        Field type = game.getField("width");
        assertEquals((short) 2, type.get(slot(cursor(), 1)));
        // The old building keeps type 0; a different object now stands under the cursor.
        assertEquals((short) 0, type.get(building));
        // Type 2's own cost is 50.
        assertEquals(money - 50, money());
    }

    @Test(timeout = 120000)
    public void anInfoOfAScoringBuildingOpensAndGoesBackToTheOptions() throws Throwable {
        // Fire opens the info overlay (kind 84, mode 1 in height) on the building, which shows its
        // scores; the right soft key goes back to the options, and again to the map.
        openTheOptions();
        press(-5);
        waitUntilShown(11);
        // Height 1 tells the info mode apart from the build list.
        assertEquals((short) 1, game.getField("height").get(slot(page(), 11)));
        press(-7);
        waitUntilShown(9);
        press(-7);
        waitUntilTheMapTakesKeys(page());
    }

    @Test(timeout = 120000)
    public void theCalendarQuestionGivesTheMapItsKeysBack() throws Throwable {
        openTheOptions();
        press(-2);
        waitUntilShown(17);
        // The calendar stands while the question is up. Yes shows the loader and leaves the
        // command pending (index2) for the next frames, which run it: the month moves on.
        Field month = game.getField("depth");
        int before = (Integer) month.get(clock());
        press(-5);
        // index2 goes back to 0 once the pending command has run.
        while ((Integer) game.getField("index2").get(page()) != 0) {
            Thread.sleep(100);
        }
        assertTrue((Integer) month.get(clock()) > before);
        waitUntilTheMapTakesKeys(page());
        int column = column();
        // The cursor moving shows the map has its keys back.
        press(-4);
        assertEquals(column + 1, column());
    }
}
