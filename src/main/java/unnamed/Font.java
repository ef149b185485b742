package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Text in the default typeface. Each style sets a size and a colour, and text is drawn in the
 * style's colour, so it reads on the panels whatever colour the Graphics holds.
 */
public class Font {
    /** Size and colour of each style. */
    private static final int[] SIZES = {16, 14, 20};
    private static final int[] COLORS = {0xFFFFFF, 0xE0E0E0, 0xFFD700};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Font() {
        paint.setTypeface(Typeface.DEFAULT);
        setStyle(0);
    }

    public void setStyle(int style) {
        paint.setTextSize(SIZES[style]);
        paint.setColor(0xFF000000 | COLORS[style]);
        paint.setFakeBoldText(style == GameCore.titleStyle);
    }

    /** The line height: the style's size plus a little leading. */
    public int getHeight() {
        return (int) paint.getTextSize() + 4;
    }

    /** Width in pixels. */
    public int measure(String s) {
        return (int) Math.ceil(paint.measureText(s));
    }

    public int charHeight(char c) {
        return getHeight();
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        int left = Graphics.anchorX(x, measure(s), anchor);
        int top = Graphics.anchorY(y, getHeight(), anchor);
        g.canvas.drawText(s, left, top + paint.getTextSize(), paint);
    }
}
