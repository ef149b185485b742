package unnamed;

/**
 * The game's shared state and screen constants; an instance is the display that draws panels and
 * soft keys and keeps the score store.
 */
public class GameConstants {
    public static final int SCREEN_WIDTH = 320;
    public static final int SCREEN_HEIGHT = 480;
    public static short screenWidth = SCREEN_WIDTH;
    public static short screenHeight = SCREEN_HEIGHT;
    /** Height of a text row. */
    public static int ROW_HEIGHT = 18;
    /** Height of a screen's title area. */
    public static int headerHeight = 24;
    /** The scroll arrows: the up half on the left, the down half on the right. */
    public static BitmapImage ARROW_IMAGE;

    public static volatile int state;
    /** The loading bar is up; the app opens on it, and it loads the sprites. */
    public static volatile boolean transitioning = true;
    public static int loadProgress;
    public static boolean returnToGame;
    public static boolean demo = false;
    /** The sound item of the main menu: 10 turns sound off, 11 turns it on. */
    public static int soundItem = 10;
    public static long startTime;
    public static long frameTime;
    public static int selectedIndex;
    public static int progressIndex;
    public static int dialogStep;
    public static boolean dialogDone;
    public static boolean paused;
    public static int stateValue;
    public static FrameTimer timer = new FrameTimer();
    public static MenuScreen menuScreen;

    public ScoreStore scoreStore = new ScoreStore();

    public GameConstants() {
        if (ARROW_IMAGE == null) {
            ARROW_IMAGE = ImageLoader.getImage(10241);
        }
        menuScreen = new MenuScreen(this);
    }

    /** A panel filled with color inside a 2 px frame in the current colour. */
    public void drawPanel(Graphics g, int x, int y, int width, int height, int color) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.fillRect(x, y, width, height);
        g.setColor(color);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Strings leftId and rightId in the bottom corners, -1 for none. Every caller passes false
     * for the last argument.
     */
    public void drawSoftKeys(int leftId, int rightId, Graphics g, boolean unused) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        GameCore.font.setStyle(GameCore.textStyle);
        int y = SCREEN_HEIGHT - Layout.hudOffset;
        if (leftId != -1) {
            GameCore.font.drawString(g, GameCore.strings.get(leftId), 4, y, Graphics.TOP | Graphics.LEFT);
        }
        if (rightId != -1) {
            GameCore.font.drawString(g, GameCore.strings.get(rightId), SCREEN_WIDTH - 4, y, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
