package unnamed;

/**
 * One frame of a sprite sheet, drawn with an alpha.
 */
public class Sprite {
    private final BitmapImage sheet;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int alpha;

    Sprite(BitmapImage sheet, int x, int y, int width, int height, int alpha) {
        this.sheet = sheet;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.alpha = alpha;
    }

    /** A copy drawn with this alpha. */
    public Sprite withAlpha(int alpha) {
        return new Sprite(sheet, x, y, width, height, alpha);
    }

    /** Clips to the frame and shifts the sheet so only the frame shows; the clip is then reset. */
    public void draw(Graphics g, int drawX, int drawY, int anchor) {
        int left = Graphics.anchorX(drawX, width, anchor);
        int top = Graphics.anchorY(drawY, height, anchor);
        g.setClip(left, top, width, height);
        g.alpha = alpha;
        g.drawImage(sheet, left - x, top - y, Graphics.TOP | Graphics.LEFT);
        g.alpha = 255;
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }
}
