package unnamed;

/**
 * The in-game menus: menu 0 a list of items, menu 2 a titled help text, menu 3 a question with
 * soft keys. Each menu keeps its choice in an InputState.
 */
public class UiState {
    /** Padding around message text. */
    public static int textPad = 8;
    public static int textHeight;
    public static int textY;

    private final GameConstants display;
    public InputState[] menus;
    /** The items of the open menu. */
    public MenuItem[] items;
    private int[][] nextMenus;
    private int[] previous;
    private int[] titles;
    private int[] leftKeys;
    private int[] rightKeys;
    /** The open menu, -1 before the first. */
    private int open = -1;
    private int speed;
    private int visibleRows;
    public int scrollTick;
    public int scrollOffset;

    public UiState(GameConstants display) {
        this.display = display;
    }

    public void init(int menuCount, int itemCount) {
        menus = new InputState[menuCount];
        nextMenus = new int[menuCount][];
        previous = new int[menuCount];
        titles = new int[menuCount];
        leftKeys = new int[menuCount];
        rightKeys = new int[menuCount];
        for (int i = 0; i < menuCount; i++) {
            menus[i] = new InputState(this);
            previous[i] = -1;
        }
        items = new MenuItem[itemCount];
    }

    /**
     * Opens a menu. A menu opened as the next menu of the open one remembers it as its previous
     * menu. A menu with items marks its kept choice, or its first item, as the pending choice.
     */
    public void setup(int menu, int[] itemCodes, int[] next, int titleId, int subtitleId, int itemCount, int iconId,
            int firstRow, int leftKeyId, int rightKeyId) {
        if (open != -1 && open != menu && nextMenus[open] != null) {
            for (int candidate : nextMenus[open]) {
                if (candidate == menu) {
                    previous[menu] = open;
                }
            }
        }
        open = menu;
        nextMenus[menu] = next;
        titles[menu] = titleId;
        leftKeys[menu] = leftKeyId;
        rightKeys[menu] = rightKeyId;
        if (itemCount > 0) {
            if (menus[menu].selectedIndex < 0 || menus[menu].selectedIndex >= itemCount) {
                menus[menu].selectedIndex = 0;
            }
            GameCore.pendingIndex = menus[menu].selectedIndex;
        }
    }

    public void setItems(int menu, int[] itemCodes, int count) {
        items = new MenuItem[count];
        for (int i = 0; i < count; i++) {
            items[i] = new MenuItem(itemCodes[i]);
        }
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTick(int tick) {
        scrollTick = tick;
    }

    public void setVisibleRows(int rows) {
        visibleRows = rows;
    }

    /** Restarts the scrolling of the chosen label. */
    public void reset() {
        scrollTick = 0;
        scrollOffset = 0;
    }

    /** Stops the scrolling of the chosen label. */
    public void close() {
        reset();
    }

    private String label(MenuItem item) {
        return GameCore.strings.get(item.actionCode);
    }

    /** Scrolls the chosen label, when it is wider than the screen, by speed pixels a tick. */
    public void update() {
        int chosen = menus[open].selectedIndex;
        if (open != 0 || chosen < 0 || chosen >= items.length) {
            return;
        }
        GameCore.font.setStyle(GameCore.textStyle);
        int width = GameCore.font.measure(label(items[chosen]));
        if (width > GameConstants.SCREEN_WIDTH - (textPad << 1)) {
            scrollTick++;
            scrollOffset += speed;
            if (scrollOffset > width) {
                scrollOffset = 0;
            }
        }
    }

    public void draw(Graphics g, int menu) {
        if (menu != 3) {
            g.setColor(0);
            g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        }
        int y = GameConstants.headerHeight;
        if (titles[menu] != -1) {
            GameCore.font.setStyle(GameCore.titleStyle);
            GameCore.font.drawString(g, GameCore.strings.get(titles[menu]), GameConstants.SCREEN_WIDTH >> 1, 8, Graphics.TOP | Graphics.HCENTER);
        }
        switch (menu) {
            case 0:
                GameCore.font.setStyle(GameCore.textStyle);
                int rowHeight = GameCore.font.getHeight() + textPad;
                y = (GameConstants.SCREEN_HEIGHT - rowHeight * Math.min(visibleRows, items.length)) >> 1;
                for (int i = 0; i < items.length && i < visibleRows; i++) {
                    int x = GameConstants.SCREEN_WIDTH >> 1;
                    if (i == menus[menu].selectedIndex) {
                        g.setColor(0x3050C0);
                        display.drawPanel(g, textPad, y, GameConstants.SCREEN_WIDTH - (textPad << 1), rowHeight, 0x203080);
                        x -= scrollOffset;
                    }
                    GameCore.font.drawString(g, label(items[i]), x, y + (textPad >> 1), Graphics.TOP | Graphics.HCENTER);
                    y += rowHeight;
                }
                break;
            case 2:
                GameCore.instance.dialog.drawText(g, GameConstants.headerHeight + 15 + 8, true);
                g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
                break;
            case 3:
                g.setColor(0xFFFFFF);
                display.drawPanel(g, 0, textY - textPad, GameConstants.SCREEN_WIDTH, textHeight, 0);
                GameCore.textBox.draw(g, textPad, textY, Graphics.TOP | Graphics.HCENTER);
                break;
            default:
                break;
        }
        display.drawSoftKeys(leftKeys[menu], rightKeys[menu], g, false);
    }

    private void move(int menu, int step) {
        int count = items.length;
        int chosen = (menus[menu].selectedIndex + step + count) % count;
        menus[menu].selectedIndex = chosen;
        GameCore.pendingIndex = chosen;
    }

    public void moveUp(int menu) {
        move(menu, -1);
    }

    public void moveDown(int menu) {
        move(menu, 1);
    }

    /** Whether the chosen item leads to a next menu; never while nothing is chosen. */
    public boolean hasNext(int menu) {
        int chosen = menus[menu].selectedIndex;
        return nextMenus[menu] != null && chosen >= 0 && chosen < nextMenus[menu].length && nextMenus[menu][chosen] != -1;
    }

    public int getNext(int menu) {
        return nextMenus[menu][menus[menu].selectedIndex];
    }

    public boolean hasPrevious(int menu) {
        return previous[menu] != -1;
    }

    public int getPrevious(int menu) {
        return previous[menu];
    }
}
