package unnamed;

/**
 * Paces the frames: update waits out the rest of the frame period since the last frame.
 */
public class FrameTimer {
    /** The frame period in ms. */
    static final long PERIOD = 50;
    private long last = System.currentTimeMillis();

    public void update() {
        long wait = PERIOD - (System.currentTimeMillis() - last);
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        long now = System.currentTimeMillis();
        GameConstants.frameTime = now - last;
        last = now;
    }

    /** Records the start of play. */
    public void reset() {
        last = System.currentTimeMillis();
        GameConstants.startTime = last;
    }
}
