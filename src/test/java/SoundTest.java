import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Sound off and on through the first question's answers and the settings' row, and a sound that
// takes the place of another. The tests run in name order: the first answers the first question.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest extends Phone {
    @BeforeClass
    public static void startTheGame() throws Exception {
        start("src/main/jad/Program.jad");
    }

    // The sound manager (session slot 9) plays while its dirty is 1.
    static Object soundOn() throws Exception {
        return game.getField("dirty").get(slot(session(), 9));
    }

    @Test(timeout = 120000)
    public void answersTurnSoundOffAndTheSettingsRowSwitchesIt() throws Throwable {
        waitForTheFirstQuestion();
        // Right moves to the first question's second answer, sound off.
        press(-4);
        press(-5);
        assertEquals((short) 0, soundOn());
        waitForPage(53);
        // Quit asks first: right then Fire answers no, and the same menu stays.
        Object menu = page();
        press(-2, 7);
        press(-5);
        waitForPage(42);
        press(-4);
        press(-5);
        waitForPage(53);
        assertEquals(menu, page());
        // Up seven times undoes the seven downs to Quit, so the menu entries count from where they
        // did.
        press(-1, 7);
        // The settings open on the sound row: right turns sound on, left off again.
        openFromTheMenu(1, 161);
        press(-4);
        assertEquals((short) 1, soundOn());
        press(-3);
        assertEquals((short) 0, soundOn());
        // The reset question (the last entry) goes back on its right soft key.
        press(-2, 2);
        press(-5);
        waitForPage(42);
        press(-7);
        waitForPage(161);
        backToTheMenu(1);
    }

    // The emulator's Player reports no state and this host has no sound line, so a sound here
    // is a Player that goes through the states as a phone's does.
    static class Sound implements Player {
        /**
         * It starts REALIZED, like a Player the game has created and realized. realize() leaves it
         * there.
         */
        int state = REALIZED;
        public void realize() {}
        public void prefetch() { state = PREFETCHED; }
        public void start() { state = STARTED; }
        /**
         * stop returns to PREFETCHED and close goes to CLOSED, so the test can tell a stopped
         * sound from one that was replaced.
         */
        public void stop() { state = PREFETCHED; }
        public void deallocate() { state = REALIZED; }
        public void close() { state = CLOSED; }
        public long setMediaTime(long time) { return time; }
        public long getMediaTime() { return 0; }
        public int getState() { return state; }
        public long getDuration() { return 100000; }
        public String getContentType() { return "audio/x-wav"; }
        public void setLoopCount(int count) {}
        public void addPlayerListener(PlayerListener listener) {}
        public void removePlayerListener(PlayerListener listener) {}
        public Control[] getControls() { return new Control[0]; }
        public Control getControl(String type) { return null; }
    }

    // Gives sound k of the sound manager's set (0 the game page's, 1 and 2 the page changes')
    // such a Player before it is attached: the game creates none while one is there.
    static Sound give(int k) throws Exception {
        Object handle = slot(slot(slot(session(), 9), 1), k);
        Object sound = slot(((Object[]) slot(slot(handle, 1), 4))[0], 0);
        Sound player = new Sound();
        ((Object[]) slots.get(sound))[2] = player;
        return player;
    }

    @Test(timeout = 120000)
    public void buildingThatCannotStandPlaysItsSoundAfterAnother() throws Throwable {
        // Sound on in the settings plays a sound (the page changes' second).
        waitForPage(53);
        Sound switched = give(2);
        openFromTheMenu(1, 161);
        press(-4);
        // Turning sound on starts the page change's second sound at once.
        assertEquals(Player.STARTED, switched.getState());
        backToTheMenu(1);
        toANewGame();
        // Sound 0 belongs to the game page and is filled only once that page is up. give(0) before
        // then would find null.
        while (slot(slot(slot(session(), 9), 1), 0) == null) {
            Thread.sleep(100);
        }
        Sound building = give(0);
        // The first type of the first build list goes onto the map cursor.
        openTheBuildList(-3);
        pick();
        // The corner of the map's view, far from the start tile, takes no building: Fire there
        // takes no money and plays the building's sound in the place of the first.
        press(-1, 40);
        press(-3, 40);
        Field count = game.getField("count");
        Object clock = clock();
        int money = (Integer) count.get(clock);
        press(-5);
        // The clock's count holds the money. If it is unchanged, nothing was built.
        assertEquals(money, count.get(clock));
        // The replaced sound is closed, not just stopped, when the building's sound takes its
        // place.
        assertEquals(Player.CLOSED, switched.getState());
        assertEquals(Player.STARTED, building.getState());
    }
}
