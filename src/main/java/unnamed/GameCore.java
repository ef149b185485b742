package unnamed;

import android.graphics.RectF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The game's shared text, fonts, touch areas and sound.
 */
public class GameCore {
    public static GameCore instance;
    /** The string table: line i of rp1 is string i. */
    public static Vector<String> strings;
    public static TextLayout textBox;
    public static Font font;
    public static Font textFont;
    public static int textStyle = 0;
    public static int textFontStyle = 1;
    public static int titleStyle = 2;
    public static int scrollUpArea = 0;
    public static int scrollDownArea = 1;
    public static int[] touchAreaX = new int[2];
    public static int[] touchAreaY = new int[2];
    public static int touchAreaWidth = 40;
    public static int touchAreaHeight = 40;
    public static boolean soundOn = true;
    /** The item chosen in the open menu. */
    public static int pendingIndex;

    /** The help text pane. */
    public TextScroller dialog;
    private final Vector<MediaPlayerWrapper> players = new Vector<>();

    public GameCore() {
        strings = new Vector<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(ImageLoader.open(1 << 10), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                strings.add(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException("string table", e);
        }
        font = new Font();
        textFont = new Font();
        textBox = new TextLayout(this);
        dialog = new TextScroller(this);
    }

    public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, g.paint);
    }

    /** The player of a raw resource, made once and kept so that stopAll reaches it. */
    MediaPlayerWrapper player(String name) {
        for (MediaPlayerWrapper player : players) {
            if (player.name.equals(name)) {
                return player;
            }
        }
        MediaPlayerWrapper player = new MediaPlayerWrapper(name);
        players.add(player);
        return player;
    }

    /** Plays sound effect id (rp2part&lt;id&gt;) while sound is on. */
    public void playEffect(byte id) {
        if (soundOn) {
            player("rp2part" + id).start();
        }
    }

    public void stopAll() {
        for (MediaPlayerWrapper player : players) {
            player.stop();
        }
    }
}
