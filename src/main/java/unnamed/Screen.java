package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A full screen of the game. Key events arrive from the UI thread and wait in a queue until the
 * worker thread delivers them, on the thread that also paints.
 */
public abstract class Screen extends Displayable {
    /**
     * Held by the worker thread for a whole frame, and by the UI thread while it calls into the
     * screen. Fair, so the UI thread gets it between two frames.
     */
    public final ReentrantLock frameLock = new ReentrantLock(true);
    private final ArrayDeque<int[]> keys = new ArrayDeque<>();

    public int getWidth() {
        return GameConstants.SCREEN_WIDTH;
    }

    public int getHeight() {
        return GameConstants.SCREEN_HEIGHT;
    }

    public void paint(Graphics g) {
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    /** Called on the UI thread. */
    public void queueKey(int key, boolean pressed) {
        synchronized (keys) {
            keys.add(new int[] {key, pressed ? 1 : 0});
        }
    }

    /** Called on the worker thread: delivers the queued key events in order. */
    public void deliverKeys() {
        while (true) {
            int[] event;
            synchronized (keys) {
                event = keys.poll();
            }
            if (event == null) {
                return;
            }
            if (event[1] == 1) {
                keyPressed(event[0]);
            } else {
                keyReleased(event[0]);
            }
        }
    }
}
