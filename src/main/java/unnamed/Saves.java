package unnamed;

/**
 * Keys of the saved values.
 */
public class Saves {
    public static final String SCORE_KEY = "score";
}
