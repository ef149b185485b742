package unnamed;

/**
 * Score entry: a name typed with multi-tap letters on the digit keys (state 7), then the save
 * screen that shows name, score and whether the score is saved (state 9).
 */
public class MenuScreen {
    /** The letters of each digit key, in tap order. */
    static final String[] LETTERS = {" 0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    /** A pending letter is committed after this pause, in ms. */
    static final long COMMIT_DELAY = 1000;
    static final int MAX_LENGTH = 10;

    private final GameConstants display;
    /** Set by the game before it hands on '#': the entry ends. */
    public boolean hashPressed;
    private final StringBuffer name = new StringBuffer();
    /** The key whose letter is pending, or -1. */
    private int pendingKey = -1;
    private int tapCount;
    private long lastTap;
    private long score;

    public MenuScreen(GameConstants display) {
        this.display = display;
    }

    public void setScore(long score) {
        this.score = score;
    }

    /** Clears the entry. */
    public void prepare() {
        name.setLength(0);
        pendingKey = -1;
        hashPressed = false;
    }

    /** Readies SaveInfo for the run: nothing saved yet. */
    public void load() {
        SaveInfo.saveName = null;
        SaveInfo.saveState = "NO";
    }

    private void commit() {
        if (pendingKey != -1) {
            String letters = LETTERS[pendingKey - '0'];
            name.append(letters.charAt(tapCount % letters.length()));
            pendingKey = -1;
        }
    }

    /** '0'-'9' tap letters, '*' deletes, '#' after hashPressed ends the entry. */
    public void keyPressed(int key) {
        long now = System.currentTimeMillis();
        if (key >= '0' && key <= '9') {
            if (key == pendingKey && now - lastTap < COMMIT_DELAY) {
                tapCount++;
            } else {
                commit();
                if (name.length() < MAX_LENGTH) {
                    pendingKey = key;
                    tapCount = 0;
                }
            }
            lastTap = now;
        } else if (key == '*') {
            if (pendingKey != -1) {
                pendingKey = -1;
            } else if (name.length() > 0) {
                name.setLength(name.length() - 1);
            }
        } else if (key == '#' && hashPressed) {
            hashPressed = false;
            commit();
            SaveInfo.saveName = name.toString().trim();
            GameConstants.state = 9;
        }
    }

    /** Commits a pending letter once the pause has passed. */
    public void update() {
        if (pendingKey != -1 && System.currentTimeMillis() - lastTap >= COMMIT_DELAY) {
            commit();
        }
    }

    /** The name as shown, with the pending letter. */
    String entry() {
        if (pendingKey == -1) {
            return name.toString();
        }
        String letters = LETTERS[pendingKey - '0'];
        return name.toString() + letters.charAt(tapCount % letters.length());
    }

    private void drawLines(Graphics g, String title, String first, String second) {
        GameCore.font.setStyle(GameCore.titleStyle);
        GameCore.font.drawString(g, title, GameConstants.SCREEN_WIDTH >> 1, 60, Graphics.TOP | Graphics.HCENTER);
        GameCore.font.setStyle(GameCore.textStyle);
        GameCore.font.drawString(g, first, GameConstants.SCREEN_WIDTH >> 1, 160, Graphics.TOP | Graphics.HCENTER);
        GameCore.font.drawString(g, second, GameConstants.SCREEN_WIDTH >> 1, 200, Graphics.TOP | Graphics.HCENTER);
    }

    /** The name entry and the score. */
    public void draw(Graphics g) {
        drawLines(g, GameCore.strings.get(30), entry() + "_", GameCore.strings.get(31) + " " + score);
        display.drawSoftKeys(32, 1, g, false);
    }

    /** State 9: name, score and whether the score is saved. */
    public void drawState(Graphics g, int state) {
        String saved = GameCore.strings.get("YES".equals(SaveInfo.saveState) ? 33 : 34);
        drawLines(g, saved, SaveInfo.saveName, GameCore.strings.get(31) + " " + score);
        display.drawSoftKeys(35, 1, g, false);
    }
}
