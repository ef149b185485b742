package unnamed;

/**
 * Progress through the game; 0 is a new game.
 */
public class Progress {
    public static int level;
}
