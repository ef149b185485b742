package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image over an Android Bitmap.
 */
public class BitmapImage {
    /** Transform that mirrors the image left to right. */
    public static final int TRANS_MIRROR = 2;

    private final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static BitmapImage createImage(int width, int height, Bitmap.Config config) {
        return new BitmapImage(Bitmap.createBitmap(width, height, config));
    }

    /** An image from a Java resource such as "/car_strip1.png"; null if there is none. */
    public static BitmapImage createImage(String path) {
        try (InputStream in = BitmapImage.class.getResourceAsStream(path)) {
            return in == null ? null : new BitmapImage(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }

    /** A region of source; transform 2 mirrors it left to right. */
    public static BitmapImage createImage(BitmapImage source, int x, int y, int width, int height, int transform) {
        Matrix matrix = new Matrix();
        if (transform == TRANS_MIRROR) {
            matrix.preScale(-1, 1);
        }
        return new BitmapImage(Bitmap.createBitmap(source.bitmap, x, y, width, height, matrix, false));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Graphics getGraphics() {
        return new Graphics(new Canvas(bitmap));
    }
}
