package unnamed;

/**
 * The score entry of this run: the name entered and whether its score is saved ("YES").
 */
public class SaveInfo {
    public static String saveName;
    public static String saveState = "NO";
}
