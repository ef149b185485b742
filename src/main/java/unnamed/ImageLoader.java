package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images and sprite tables from the resource packs: id N is item N & 1023 of pack N >> 10,
 * the raw resource rp&lt;pack&gt;part&lt;item&gt; (pack 1 is the single resource rp1).
 */
public class ImageLoader {
    static InputStream open(int id) {
        Context context = PlatformBridge.getActivity();
        int pack = id >> 10;
        String name = pack == 1 ? "rp1" : "rp" + pack + "part" + (id & 1023);
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        return context.getResources().openRawResource(resId);
    }

    public static BitmapImage getImage(int id) {
        try (InputStream in = open(id)) {
            return new BitmapImage(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            throw new IllegalStateException("image " + id, e);
        }
    }

    /**
     * Reads sprite table id (a byte frame count, then x, y, width and height of each frame as
     * shorts, low byte first) over the sheet image id + 1.
     */
    public static Sprite[] loadSprites(int id) {
        BitmapImage sheet = getImage(id + 1);
        try (InputStream in = open(id)) {
            ByteSource.setSource(in);
            StreamReader reader = new StreamReader();
            Sprite[] sprites = new Sprite[reader.readByte()];
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = new Sprite(sheet, reader.readShort(), reader.readShort(), reader.readShort(), reader.readShort(), 255);
            }
            return sprites;
        } catch (IOException e) {
            throw new IllegalStateException("sprites " + id, e);
        }
    }
}
