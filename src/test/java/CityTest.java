import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Locale;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Time and money in a new city: the tests run in name order and share it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityTest extends Phone {
    @BeforeClass
    public static void startTheGame() throws Throwable {
        start("src/main/jad/Program.jad");
        toTheMainMenu();
    }

    // Stats are read as the game holds them: 0..200, but the population (5) has no top.
    static int half(int stat) {
        // E.g. 150 gives 75, 260 gives 100, and a negative value gives 0.
        return 100 * Math.max(0, Math.min(stat, 200)) / 200;
    }

    // Money added is cut to 60 percent above $999 and to 30 percent above $9,999.
    static int scaled(int money, int amount) {
        // The cuts are integer: an amount of 55 becomes 33 with $5,000 held and 16 with $12,000.
        return money > 9999 ? amount * 30 / 100 : money > 999 ? amount * 60 / 100 : amount;
    }

    @Test(timeout = 180000)
    public void aCityEarnsItsIncomeEveryTwoSecondsAndTheHudShowsIt() throws Throwable {
        toANewGame();
        // A house (list 0), a building of list 1 and one of list 2 (2 x 2), side by side.
        build(-3);
        press(-4, 2);
        build(-5);
        press(-4, 2);
        build(-4);
        Object stage = slot(session(), 6);
        Object clock = slot(stage, 3);
        int[][] stats = (int[][]) slot(slot(slot(slot(stage, 1), 2), 2), 3);
        Field count = game.getField("count");
        Field count2 = game.getField("count2");
        Field depth = game.getField("depth");
        int month = (Integer) depth.get(clock);
        int tick = (Integer) count2.get(clock);
        while ((Integer) depth.get(clock) == month) {
            // Money and stats are read before the step, because the game uses those values for it.
            int money = (Integer) count.get(clock);
            int population = stats[5][0];
            int jobs = half(stats[8][0]);
            // From 120 up the factor is half(stat 6) + 10 percent: 160 gives 90, 200 and above
            // give 110. Below 120 it is 100.
            int factor = Math.min(stats[6][0], 200) >= 120 ? half(stats[6][0]) + 10 : 100;
            while ((Integer) count2.get(clock) == tick) {
                Thread.sleep(50);
            }
            tick = (Integer) count2.get(clock);
            Thread.sleep(100);
            // Every 2 s the city earns 50 * jobs (percent of the population) * population / 10000
            // (times the stat-6 factor, in percent), cut by the money already held.
            int earned = money + scaled(money, 50 * (jobs * population / 100) * factor / 10000);
            if ((Integer) depth.get(clock) != month) {
                // At the month's end each house adds 12, each group-2 building 15.
                earned += scaled(earned, 12 + 15);
            }
            assertEquals(earned, count.get(clock));
        }
        // The list-1 building takes people in (its value raises stat 6), the list-2 one gives them
        // jobs (stat 8).
        assertEquals(true, stats[6][0] > 100);
        assertEquals(true, stats[8][0] > 0);
        // The HUD's money label (kind 155's slots[9]) follows.
        Object hud = slot(slot(slot(page(), 14), 6), 9);
        String shown = String.format(Locale.US, "$%,d", count.get(clock));
        // The label is rebuilt on a later frame, so it is polled.
        while (!textOf(slot(hud, 5)).equals(shown)) {
            Thread.sleep(100);
        }
    }

    @Test(timeout = 120000)
    public void theStatsPanelKeysSwitchItsTabs() throws Throwable {
        waitForPage(183);
        Object page = page();
        Object panel = slot(slot(page, 12), 1);
        Field count = game.getField("count");
        waitUntilTheMapTakesKeys(page);
        // Keys '1' to '3' pick tabs 0 to 2, the panel's count.
        press('2');
        assertEquals(1, count.get(panel));
        // Another house brings people in; the panel shows the population and keeps its tab.
        int[][] stats = (int[][]) slot(slot(slot(slot(slot(session(), 6), 1), 2), 2), 3);
        int population = stats[5][0];
        press(-4, 2);
        build(-3);
        // Both the new population and its label must show before the tab is checked again.
        while (stats[5][0] == population || !textOf(slot(slot(panel, 12), 5)).equals(String.valueOf(stats[5][0]))) {
            Thread.sleep(100);
        }
        assertEquals(1, count.get(panel));
        press('3');
        assertEquals(2, count.get(panel));
        press('1');
        assertEquals(0, count.get(panel));
    }
}
