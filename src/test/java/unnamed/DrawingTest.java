/*
 * Checks drawing under Robolectric with native graphics, mostly by reading pixels. One test lets
 * the worker thread paint real frames of play and reads its back buffer. Another draws a level
 * straight into the test's own bitmap. A third checks the arithmetic of TextLayout and
 * TextScroller, and the last checks where BitmapFont puts glyphs and what a mirrored image copy
 * holds. Colour checks go through assertColor, so a 16-bit back buffer still passes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.talbero.cid.CIDActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    /** The pixel is the colour, within the loss of an RGB_565 buffer. */
    private static void assertColor(String what, int rgb, int pixel) {
        // The shifts pick out red, green and blue, each compared alone; alpha is ignored. A
        // tolerance of 8 covers RGB_565, which keeps 5 bits of red and blue (steps of 8) and 6
        // bits of green (steps of 4).
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            int want = (rgb >> shift) & 0xFF;
            int got = (pixel >> shift) & 0xFF;
            // The message carries the pixel actually found, so a failure shows what was drawn.
            assertTrue(what + String.format(": %06x", pixel & 0xFFFFFF), Math.abs(want - got) <= 8);
        }
    }

    @Test
    public void aFrameOfPlayShowsBackdropEnemiesAndHudBars() throws Exception {
        Game game = Game.play();
        try {
            // The changes are made under frameLock, so no frame sees them half done. place takes a
            // 0-based window, while the assertion labels count windows from 1, so place(4, 0) is
            // "window 5".
            game.locked(() -> {
                game.place(0, 1);
                game.place(4, 0);
                game.screen().lives = 5;
                game.screen().energy = 2;
            });
            // The test waits two ticks past the current count, not one. That way a whole frame
            // with the new values has been painted, at whatever point of the frame the counter
            // moves.
            int tick = game.screen().elapsedTicks;
            Game.waitFor("two more frames", () -> game.screen().elapsedTicks >= tick + 2);
            // backBuffer is private to SurfaceScreen, so it is read through reflection. Its pixels
            // are read under the lock, so the worker is not drawing into it at the same time.
            Field field = SurfaceScreen.class.getDeclaredField("backBuffer");
            field.setAccessible(true);
            game.locked(() -> {
                Bitmap frame;
                try {
                    frame = ((BitmapImage) field.get(game.screen())).getBitmap();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                // Each probe is a window's corner plus a small offset, for example window 1 at
                // 63,209 is checked at 83,212.
                assertColor("backdrop", 0x286E3C, frame.getPixel(160, 120));
                assertColor("goon bulb in window 1", 0xFF0000, frame.getPixel(63 + 20, 209 + 3));
                assertColor("hostage bulb in window 5", 0x0064FF, frame.getPixel(141 + 20, 342 + 3));
                assertColor("life bar", 0xFF0000, frame.getPixel(60, 4));
                assertColor("energy bar, half", 0x00FF00, frame.getPixel(30, 15));
                assertColor("energy bar, empty half", 0x000000, frame.getPixel(60, 15));
                assertColor("ammo count", 0xFFFFFF, frame.getPixel(306, 14));
            });
        } finally {
            game.destroy();
        }
    }

    @Test
    public void cardMarkersAndAttackWarningsShowInTheirOwnWindows() {
        Game game = Game.play();
        try {
            // The level is drawn into the test's own ARGB_8888 bitmap, with no need to wait for
            // the worker. Only the enemy changes and the draw call need the lock.
            Bitmap frame = Bitmap.createBitmap(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
            game.locked(() -> {
                Enemy carrier = game.place(4, 1);
                carrier.targetable = false;
                carrier.hasCardA = true;
                game.screen().specialA = true;
                // The goon in window 3 is left one tick short of STATE_DURATION; the test expects
                // the attack warning at that point.
                game.place(2, 1).stateTicks = Enemy.STATE_DURATION - 1;
                game.screen().drawLevel(1, new Graphics(new Canvas(frame)));
            });
            assertColor("card A marker in window 5", 0x00FF00, frame.getPixel(141 + 17, 342 + 12));
            assertColor("attack warning in window 3", 0xFFDC00, frame.getPixel(220 + 20, 209 + 20));
        } finally {
            game.destroy();
        }
    }

    @Test
    public void textLayoutWrapsAndScrollerScrollsALongText() {
        GameCore.textFont = new Font();
        Font font = GameCore.textFont;
        TextLayout layout = new TextLayout(null);
        // The width is exactly that of "alpha beta". "alpha" plus "beta" is not wider, so they
        // join, and adding "gamma" is wider, so it breaks. The "\n" then starts "delta", giving
        // three lines, the widest being "alpha beta".
        layout.wrap(font, "alpha beta gamma\ndelta", font.measure("alpha beta"));
        assertEquals(3, layout.getLineCount());
        assertEquals(font.measure("alpha beta"), layout.getWidth());

        TextScroller scroller = new TextScroller(null);
        // Six lines split at "<br>". The asserts expect each scroll to move one line, with the
        // offset going negative as the text moves up: two steps down reach the bottom at -2 line
        // heights, and two steps up return to 0.
        scroller.setText("1<br>2<br>3<br>4<br>5<br>6", 4, false);
        assertTrue(scroller.canScrollDown);
        assertFalse(scroller.canScrollUp);
        scroller.scroll(false);
        assertTrue(scroller.canScrollDown);
        scroller.scroll(false);
        assertFalse(scroller.canScrollDown);
        assertEquals(-2 * scroller.lineHeight, scroller.scrollOffset);
        scroller.scroll(true);
        scroller.scroll(true);
        assertEquals(0, scroller.scrollOffset);
        assertFalse(scroller.canScrollUp);

        // Only two lines: the scroller reports nothing to scroll down to.
        scroller.setText("1<br>2", 4, false);
        assertFalse(scroller.canScrollDown);
    }

    @Test
    public void bitmapFontDrawsGlyphsFromTheStripAndMirrorFlips() {
        Robolectric.buildActivity(CIDActivity.class).create();
        BitmapImage target = BitmapImage.createImage(40, 20, Bitmap.Config.ARGB_8888);
        BitmapFont font = new BitmapFont(null);
        // The asserts check that the first glyph is drawn at its origin with clear pixels beside
        // it, that the second "1" appears further right past the space, and that nothing is drawn
        // above y 4.
        font.drawText(target.getGraphics(), null, "1 1", 2, 4, 20, 11);
        Bitmap b = target.getBitmap();
        assertEquals(Color.WHITE, b.getPixel(2, 5));
        assertEquals(Color.WHITE, b.getPixel(4, 12));
        assertEquals(0, b.getPixel(5, 5));
        assertEquals(Color.WHITE, b.getPixel(2 + 3 + 2 + 5, 5));
        assertEquals(0, b.getPixel(2, 3));
        assertEquals(7 + 2 + 4 + 2 + 2, font.measureText("Ab"));
        // After this second drawText call, the same "Ab" measures 14 instead of 17. So measureText
        // depends on the last call, not only on the text.
        font.drawText(target.getGraphics(), null, "A", 0, 0, 20, 8);
        assertEquals(7 + 1 + 4 + 1 + 1, font.measureText("Ab"));

        BitmapImage source = BitmapImage.createImage(4, 1, Bitmap.Config.ARGB_8888);
        source.getBitmap().setPixel(0, 0, Color.RED);
        // Transform 2 mirrors left to right: the red pixel at x 0 of the 4-pixel source lands at x
        // 3.
        BitmapImage mirror = BitmapImage.createImage(source, 0, 0, 4, 1, 2);
        assertEquals(Color.RED, mirror.getBitmap().getPixel(3, 0));
        assertEquals(0, mirror.getBitmap().getPixel(0, 0));
    }
}
