/*
 * Robolectric tests of startup and key routing. The first test starts from the loading screen,
 * checks the worker thread and the activity and view registered with PlatformBridge, waits for the
 * cutscene, presses back into play and then checks that destroy ends the worker. The second test
 * shows a custom Screen and checks that a key press reaches it under the game's own key code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLoadsShowsCutsceneBackPlaysAndDestroyEndsWorker() {
        Game game = Game.start();
        Thread worker = ByteSource.getWorkerThread();
        assertNotNull(worker);
        assertSame(game.activity(), PlatformBridge.getActivity());
        // The view registered with PlatformBridge must be the first child of the activity's
        // content view.
        assertSame(PlatformBridge.getView(), ((android.view.ViewGroup) game.activity().findViewById(android.R.id.content)).getChildAt(0));
        // The loading bar runs first and loads the sprites, then the cutscene shows.
        Game.waitFor("the cutscene", () -> !GameConstants.transitioning && GameConstants.state == 5);
        assertNotNull(GameScreen.sprites);
        java.util.List<String> shown = game.shown();
        // The cutscene text is expected to start with "Agent," and to offer "Continue".
        assertTrue(shown.toString(), shown.size() > 2 && shown.get(0).startsWith("Agent,") && shown.contains("Continue"));
        game.press(KeyEvent.KEYCODE_BACK);
        Game.waitFor("play", () -> GameConstants.state == 4);
        assertFalse(game.activity().isFinishing());
        game.destroy();
        // Destroy ends the worker thread and clears both worker references, while state stays at
        // 4.
        assertFalse(worker.isAlive());
        assertNull(ByteSource.getWorkerThread());
        assertNull(ByteSource.worker);
        assertEquals(4, GameConstants.state);
    }

    @Test
    public void showingAnotherScreenMakesItTheOneThatGetsKeys() {
        Game game = Game.start();
        int[] pressed = {0};
        Screen other = new Screen() {
            @Override
            public void keyPressed(int key) {
                pressed[0] = key;
            }
        };
        try {
            // The shown screen receives the queued key; deliverKeys passes it to keyPressed, and
            // KEYCODE_5 becomes 16 + 5 = 21 through AndroidBridgeActivity.gameKey.
            ScreenNavigator.getInstance(ByteSource.worker).showScreen(other);
            game.press(KeyEvent.KEYCODE_5);
            other.deliverKeys();
            assertEquals(21, pressed[0]);
        } finally {
            game.destroy();
        }
    }
}
