import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The phone's screen and the game thread. Each frame the root panel's updater (slots[8]) gets the
 * time passed, and the root panel is painted through the drawing node, which holds the Graphics in
 * slots[9]. Keys go through the root panel's key entry, which sends the focused object -120 and
 * -119 when one is pressed and -121 when it is released; -119 goes again while it is held.
 */
public final class Engine extends Canvas implements Runnable {
    public Thread gameThread;
    private boolean running;

    public Engine() {
        // Full-screen mode is set first, so getWidth and getHeight below give the drawing node the
        // whole display.
        setFullScreenMode(true);
        // The drawing node is the class's screen (GameState.screen): the root panel takes its
        // bounds when it is built, and changed areas are collected in it.
        GameState.screen = new GameState(new int[] {getWidth(), getHeight(), 0}, 8);
    }

    public void start() {
        // The root panel's updater is a kind-45 timeline, which runs its children only while its
        // height is 1 (as rewind() leaves it); nothing in the class starts the root one.
        ((GameState) GameState.getInstance().slots[8]).height = 1;
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        long start = System.currentTimeMillis();
        long last = start;
        while (running) {
            long now = System.currentTimeMillis();
            // Loading and updating run under the lock that paint and the key handlers also take,
            // so the event thread never sees the tree half changed.
            GameState.acquireLock();
            load();
            ((GameState) GameState.getInstance().slots[8]).update((int) (now - start), (int) (now - last));
            GameState.releaseLock();
            last = now;
            // The repaint is asked for only after the lock is released; paint takes the lock
            // itself on the event thread.
            refresh();
            try {
                // A 40 ms sleep after each frame's work keeps the rate at 25 frames a second at
                // most.
                Thread.sleep(40L);
            } catch (InterruptedException e) {}
        }
    }

    // Loads the first table of the load queue (root.slots[5]), where the resource manager puts
    // the tables asked for, each after the tables it depends on. A table whose dependencies are
    // not loaded yet stays queued.
    private void load() {
        Vector queue = (Vector) quarivik.root.slots[5];
        // At most one table is restored per frame, so a long queue is spread over many frames.
        if (!queue.isEmpty()) {
            GameState table = (GameState) queue.firstElement();
            table.restore();
            if (table.isComplete()) {
                queue.removeElement(table);
            }
        }
    }

    // Asks for the screen to be painted again.
    public void refresh() {
        repaint();
    }

    protected void paint(Graphics g) {
        GameState screen = GameState.screen;
        GameState.acquireLock();
        // The Graphics reaches the drawing node only under the lock, for the length of this paint.
        screen.slots[9] = g;
        GameState.getInstance().paint(screen);
        GameState.releaseLock();
    }

    private static int code(int keyCode, int action) {
        // Digits are checked before game actions, since many phones also give 2, 4, 5, 6 and 8 a
        // game action. KEY_NUM0..KEY_NUM9 become 7..16, e.g. KEY_NUM5 gives 12.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0 + 7;
        }
        // The soft keys of most phones, left and right: the root panel's key map makes them 5 and
        // 6, except on the pages that turn them off
        if (keyCode == -6) {
            return 24;
        }
        if (keyCode == -7) {
            return 25;
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
        }
        // Any other key gives 0.
        return 0;
    }

    private void key(int keyCode, boolean released) {
        int index = code(keyCode, getGameAction(keyCode));
        GameState.acquireLock();
        GameState.getInstance().setActiveIndex(index, released);
        GameState.releaseLock();
    }

    protected void keyPressed(int keyCode) {
        key(keyCode, false);
    }

    protected void keyRepeated(int keyCode) {
        int index = code(keyCode, getGameAction(keyCode));
        GameState.acquireLock();
        GameState panel = GameState.getInstance();
        GameState focus = (GameState) panel.slots[6];
        // Unmapped keys (0) send no repeat. A repeat only sends -119 to the focused object,
        // without going back through setActiveIndex.
        if (index != 0) {
            focus.dispatchEvent(focus, -119, panel.resolveIndex(index));
        }
        GameState.releaseLock();
    }

    protected void keyReleased(int keyCode) {
        key(keyCode, true);
    }
}
