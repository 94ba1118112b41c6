import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It builds the global table and the root panel, then shows the engine, whose thread
 * runs the game.
 */
public final class quarivik extends MIDlet {
    // The global table: slots[1] the root panel, [4] the sound pool, [5] the load queue, [6] this
    public static GameState root;
    public static quarivik instance;
    // Its count is the state of the random numbers.
    public static GameState random;
    public static Engine engine;
    public boolean browserPending;
    public String browserUrl;
    // The focus when the phone paused the game: the root panel's save (-109) moves the focus to
    // the panel itself, and a resume gives it back.
    private GameState focus;

    protected void startApp() {
        // A second startApp is a resume after pauseApp. It only gives back the focus that leave()
        // kept and builds nothing again.
        if (engine != null) {
            GameState.acquireLock();
            focus.resetFocus();
            GameState.releaseLock();
            return;
        }
        instance = this;
        random = new GameState(2);
        // Seeded from the clock; the cast keeps the low 32 bits of the milliseconds.
        random.count = (int) System.currentTimeMillis();
        root = new GameState(20);
        root.slots[6] = this;
        // The engine comes before the root panel, because its constructor sets GameState.screen,
        // whose bounds the panel takes.
        engine = new Engine();
        // The root panel registers itself as root.slots[1] and starts the session that loads
        // the game library.
        new GameState(116);
        Display.getDisplay(this).setCurrent(engine);
        engine.start();
    }

    protected void pauseApp() {
        leave();
    }

    protected void destroyApp(boolean unconditional) {
        leave();
        // The save in leave() runs first; the thread then ends after its current frame.
        engine.stop();
    }

    // The root panel saves the game (-109) when the phone pauses or closes the MIDlet.
    private void leave() {
        GameState.acquireLock();
        // The focus is kept before the save, because -109 moves it to the panel.
        focus = (GameState) GameState.getInstance().slots[6];
        GameState.getInstance().dispatchEvent(GameState.getInstance(), -109, 0);
        GameState.releaseLock();
    }

    public void launchBrowser() throws ConnectionNotFoundException {
        browserPending = false;
        // Under MIDP, true means the MIDlet must exit before the platform handles the request.
        if (platformRequest(browserUrl)) {
            notifyDestroyed();
        }
    }
}
