package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores scores in the app's SharedPreferences: open, put, then close to write.
 */
public class ScoreStore {
    static final String PREFERENCES = "scores";
    private SharedPreferences.Editor editor;
    private boolean written;

    public void open() {
        editor = PlatformBridge.getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        written = false;
    }

    public void put(String key, String value) {
        editor.putString(key, value);
        written = true;
    }

    /** Writes what was put; a written score marks the run's score saved. */
    public void close() {
        if (editor.commit() && written) {
            SaveInfo.saveState = "YES";
        }
        editor = null;
    }
}
