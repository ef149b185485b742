package unnamed;

/**
 * Platform flags.
 */
public class Platform {
    /** Set once the game screen exists; the worker thread paints only then. */
    public static volatile boolean ready;
}
