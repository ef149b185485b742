package unnamed;

/**
 * String helpers.
 */
public class StringUtil {
    /** Replaces every occurrence of target in buffer with replacement. */
    public static void replaceAll(StringBuffer buffer, String target, String replacement) {
        int at = buffer.indexOf(target);
        while (at != -1) {
            buffer.replace(at, at + target.length(), replacement);
            at = buffer.indexOf(target, at + replacement.length());
        }
    }
}
