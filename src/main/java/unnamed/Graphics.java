package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * J2ME-style drawing over an Android Canvas: a current colour, a clip that setClip replaces, and
 * images placed by anchor.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;

    final Canvas canvas;
    final Paint paint = new Paint();
    private final Paint imagePaint = new Paint();
    /** The alpha that images are drawn with. */
    int alpha = 255;
    private final int baseSave;

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        this.baseSave = canvas.save();
        setColor(0);
    }

    public void setColor(int rgb) {
        paint.setColor(0xFF000000 | rgb);
    }

    public void setColor(int r, int g, int b) {
        setColor((r << 16) | (g << 8) | b);
    }

    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /** Replaces the clip. */
    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(baseSave);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    /** Narrows the clip to its intersection with the rectangle. */
    public void clipRect(int x, int y, int width, int height) {
        canvas.clipRect(x, y, x + width, y + height);
    }

    /** The left edge of a box of this width placed at x by the anchor. */
    static int anchorX(int x, int width, int anchor) {
        if ((anchor & HCENTER) != 0) {
            return x - width / 2;
        }
        return (anchor & RIGHT) != 0 ? x - width : x;
    }

    /** The top edge of a box of this height placed at y by the anchor. */
    static int anchorY(int y, int height, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - height / 2;
        }
        return (anchor & BOTTOM) != 0 ? y - height : y;
    }

    public void drawImage(BitmapImage image, int x, int y, int anchor) {
        imagePaint.setAlpha(alpha);
        canvas.drawBitmap(image.getBitmap(), anchorX(x, image.getWidth(), anchor), anchorY(y, image.getHeight(), anchor), imagePaint);
    }
}
