/*
 * Drives the in-game menu with Android keys, each test starting from a fresh game in play (state
 * 4) and destroying it afterwards. State 2 is the menu, with GameScreen.menuIndex naming the open
 * one: 0 the item list, 2 help, 3 the quit question. key() waits until the worker has run a frame
 * after the press. draw() paints the open menu into a recording canvas, whose marked() returns the
 * label inside the highlight panel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Game game;

    @Before
    public void startPlay() {
        game = Game.play();
    }

    @After
    public void destroy() {
        game.destroy();
    }

    /** Presses a key and waits for the frame that handles it. */
    private void key(int keyCode) {
        game.press(keyCode);
        // The press only queues the events; the worker delivers them on its next frame. Setting
        // frameTime to -1 and waiting for it to change proves a frame has run since. This relies
        // on each frame storing a frameTime other than -1.
        game.locked(() -> GameConstants.frameTime = -1);
        // An array, so the lambda can write the value it reads under the lock.
        long[] time = {-1};
        Game.waitFor("a frame", () -> {
            game.locked(() -> time[0] = GameConstants.frameTime);
            return time[0] != -1;
        });
    }

    private Game.Drawn draw() {
        Game.Drawn drawn = new Game.Drawn();
        // Drawn under the lock, because the worker changes the menu between frames.
        game.locked(() -> GameScreen.menu.draw(new Graphics(drawn), GameScreen.menuIndex));
        return drawn;
    }

    private void assertMenu(int menuIndex) {
        assertEquals(2, GameConstants.state);
        assertEquals(menuIndex, GameScreen.menuIndex);
    }

    private int choice() {
        return GameScreen.menu.menus[0].selectedIndex;
    }

    @Test
    public void softLeftOrBackOpensMenuAndBackResumesPlay() {
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertMenu(0);
        assertEquals("Play", draw().marked());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(4, GameConstants.state);
        key(KeyEvent.KEYCODE_BACK);
        assertMenu(0);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(4, GameConstants.state);
    }

    /**
     * Up from the first item wraps to the last: (0 - 1 + 4) % 4 = 3; down from 3 gives (3 + 1 + 4)
     * % 4 = 0. Keys 8 and 2 move like down and up, so 2 twice from "Sound Off" goes 1, 0, then
     * wraps to 3.
     */
    @Test
    public void upDownMoveMarkWrappingAndEveryLabelIsDrawn() {
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        Game.Drawn drawn = draw();
        assertTrue(drawn.y("Play") < drawn.y("Sound Off"));
        assertTrue(drawn.y("Sound Off") < drawn.y("Help"));
        assertTrue(drawn.y("Help") < drawn.y("Quit"));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(3, choice());
        assertEquals(3, GameCore.pendingIndex);
        assertEquals("Quit", draw().marked());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, choice());
        assertEquals("Play", draw().marked());
        key(KeyEvent.KEYCODE_8);
        assertEquals("Sound Off", draw().marked());
        key(KeyEvent.KEYCODE_2);
        key(KeyEvent.KEYCODE_2);
        assertEquals("Quit", draw().marked());
        assertEquals(3, GameCore.pendingIndex);
        assertMenu(0);
    }

    @Test
    public void playItemReturnsToPlayWithKey5OrSoftLeft() {
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        // Key 5 selects the marked item, and later soft left does the same; on "Play" both return
        // to state 4.
        key(KeyEvent.KEYCODE_5);
        assertEquals(4, GameConstants.state);
        key(KeyEvent.KEYCODE_BACK);
        assertMenu(0);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals(4, GameConstants.state);
    }

    @Test
    public void soundItemTurnsSoundOffAndShowsSoundOnInItsPlaceThenBack() {
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Selecting the sound item toggles GameCore.soundOn and relabels the same row, keeping the
        // choice at 1.
        key(KeyEvent.KEYCODE_5);
        assertFalse(GameCore.soundOn);
        assertMenu(0);
        assertEquals(1, choice());
        Game.Drawn drawn = draw();
        assertEquals("Sound On", drawn.marked());
        assertFalse(drawn.texts.contains("Sound Off"));
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertTrue(GameCore.soundOn);
        assertEquals(1, choice());
        drawn = draw();
        assertEquals("Sound Off", drawn.marked());
        assertFalse(drawn.texts.contains("Sound On"));
    }

    @Test
    public void helpItemShowsTextUnderTitleAndBackKeepsChoice() {
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_5);
        assertMenu(2);
        Game.Drawn drawn = draw();
        assertEquals("Help", drawn.texts.get(0));
        assertTrue(drawn.texts.get(1), drawn.texts.get(1).startsWith("Goons and hostages"));
        assertTrue(drawn.ys.get(0) < drawn.ys.get(1));
        assertTrue(drawn.texts.contains("Back"));
        // Soft right is the "Back" key of help. Menu 0 kept its choice of 2, since setup keeps an
        // in-range selectedIndex.
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertMenu(0);
        assertEquals(2, choice());
        assertEquals("Help", draw().marked());
    }

    @Test
    public void quitAsksThenKey5StaysBackReturnsAndConfirmFreesImagesForMainMenu() {
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_5);
        assertMenu(3);
        Game.Drawn drawn = draw();
        assertTrue(drawn.texts.toString(), drawn.texts.containsAll(List.of("Quit the game?", "Yes", "No")));
        // Key 5 does not answer the question; only the soft keys do, soft right declining.
        key(KeyEvent.KEYCODE_5);
        assertMenu(3);
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertMenu(0);
        assertEquals(3, choice());
        key(KeyEvent.KEYCODE_5);
        assertMenu(3);
        GameScreen screen = game.screen();
        Object[] before = new Object[3];
        // The old objects are taken under the lock, to compare them with those present after
        // confirming.
        game.locked(() -> {
            before[0] = screen.enemyImageA;
            before[1] = screen.backdrops[0];
            before[2] = GameScreen.menu;
        });
        // Confirming drops the sprites and replaces the images and the menu. The new menu starts
        // again with "Play" chosen.
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertMenu(0);
        assertNull(GameScreen.sprites);
        assertNotSame(before[0], screen.enemyImageA);
        assertNotSame(before[1], screen.backdrops[0]);
        assertNotSame(before[2], GameScreen.menu);
        assertEquals(0, choice());
        assertEquals("Play", draw().marked());
        key(KeyEvent.KEYCODE_5);
        assertEquals(4, GameConstants.state);
    }

    @Test
    public void pauseAndResumeDuringPlayBringsUpMenu() {
        // Pausing leaves the state at play; it is the resume that opens menu 0.
        game.controller.pause();
        assertEquals(4, GameConstants.state);
        game.controller.resume();
        assertMenu(0);
        assertEquals("Play", draw().marked());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(4, GameConstants.state);
    }

    @Test
    public void backAndSelectFollowPreviousAndNextMenus() {
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertMenu(0);
        // The centre key on "Play" does not leave menu 0, unlike key 5 or soft left.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertMenu(0);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertMenu(2);
        key(KeyEvent.KEYCODE_5);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertMenu(2);
        key(KeyEvent.KEYCODE_BACK);
        assertMenu(0);
        assertEquals(2, choice());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertMenu(3);
        key(KeyEvent.KEYCODE_BACK);
        assertMenu(0);
        assertEquals(3, choice());
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertMenu(0);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(4, GameConstants.state);
        // After going back to play and opening the menu again, the choice is 0 once more, not the
        // 3 left before.
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertMenu(0);
        assertEquals(0, choice());
    }
}
