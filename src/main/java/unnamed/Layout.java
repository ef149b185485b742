package unnamed;

/**
 * Screen layout measures.
 */
public class Layout {
    /** Height of the soft-key bar at the bottom of the screen. */
    public static int hudOffset = 20;
}
