/*
 * Robolectric tests of the score entry and save screens. enterNameEntry forces a game over with
 * score 1234 and presses 5 to reach state 7. From there, digit keys build the name by multi-tap,
 * star deletes a letter, pound opens the save screen (state 9), and select or back decide whether
 * the score is written to shared preferences. stored() reads that preference, so each test can
 * check whether it was written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreEntryTest {
    /**
     * Checked both in the texts on screen and as the string kept in preferences.
     */
    private static final int SCORE = 1234;
    private Game game;

    @After
    public void tearDown() {
        if (game != null) {
            game.destroy();
        }
    }

    /** Plays to game over with a score; lives 0 keeps the game in play. */
    private void enterNameEntry() {
        game = Game.play();
        game.locked(() -> {
            game.screen().lives = 0;
            GameScreen.score = SCORE;
        });
        // With lives at 0, the game over is handled while state stays 4; key 5 then moves on to
        // score entry.
        Game.waitFor("game over", () -> game.screen().gameOverHandled);
        assertEquals(4, GameConstants.state);
        game.press(KeyEvent.KEYCODE_5);
        Game.waitFor("score entry", () -> GameConstants.state == 7);
    }

    private void waitShown(String text) {
        Game.waitFor("'" + text + "' shown", () -> game.shown().contains(text));
    }

    /**
     * Gives null while no score has been stored.
     */
    private String stored() {
        return game.activity().getSharedPreferences(ScoreStore.PREFERENCES, Context.MODE_PRIVATE)
                .getString(Saves.SCORE_KEY, null);
    }

    private void enterNameAndEnd() {
        enterNameEntry();
        // One tap on 2 makes a one-letter name, and pound leaves for the save screen.
        game.press(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_POUND);
        Game.waitFor("the save screen", () -> GameConstants.state == 9);
    }

    @Test
    public void continueAfterGameOverOpensScoreEntryWithTheScore() {
        enterNameEntry();
        List<String> texts = game.shown();
        assertTrue(texts.toString(), texts.contains("ENTER NAME"));
        assertTrue(texts.toString(), texts.contains("_"));
        assertTrue(texts.toString(), texts.contains("SCORE " + SCORE));
    }

    @Test
    public void digitKeysEnterNameByMultiTapStarDeletesPoundShowsSaveScreen() throws Exception {
        enterNameEntry();
        // Star on an empty name does nothing visible; three taps on 2 cycle to C, and a different
        // key, 3, starts D at once.
        game.press(KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_2);
        waitShown("C_");
        game.press(KeyEvent.KEYCODE_3);
        waitShown("CD_");
        // Waiting longer than COMMIT_DELAY commits the D, so the next tap on 3 adds a new D
        // instead of cycling to the next letter.
        Thread.sleep(MenuScreen.COMMIT_DELAY + 200);
        game.press(KeyEvent.KEYCODE_3);
        waitShown("CDD_");
        // Each star removes one committed letter: CDD becomes CD, then C.
        game.press(KeyEvent.KEYCODE_STAR);
        waitShown("CD_");
        game.press(KeyEvent.KEYCODE_STAR);
        waitShown("C_");
        // 0 adds a space, and two taps on 4 give H.
        game.press(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4);
        waitShown("C H_");
        // Two taps on 1 give "1", and five taps on 5 end on J.
        game.press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_5,
                KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5);
        waitShown("C H1J_");
        game.press(KeyEvent.KEYCODE_POUND);
        Game.waitFor("the save screen", () -> GameConstants.state == 9);
        // Pound keeps the name in SaveInfo.saveName; the save screen reads NOT SAVED and nothing
        // is stored until select is pressed.
        assertEquals("C H1J", SaveInfo.saveName);
        List<String> texts = game.shown();
        assertTrue(texts.toString(), texts.contains("NOT SAVED"));
        assertTrue(texts.toString(), texts.contains("C H1J"));
        assertTrue(texts.toString(), texts.contains("SCORE " + SCORE));
        assertNull(stored());
    }

    @Test
    public void selectStoresScoreOnceAndShowsItSaved() {
        enterNameAndEnd();
        game.press(KeyEvent.KEYCODE_SOFT_LEFT);
        // Select (SOFT_LEFT) writes the score, and the screen then shows SCORE SAVED.
        Game.waitFor("the score stored", () -> String.valueOf(SCORE).equals(stored()));
        waitShown("SCORE SAVED");
        // After the score is changed to 99, a second select and the other keys must not overwrite
        // the stored 1234 before back reaches the menu.
        game.locked(() -> GameScreen.score = 99);
        game.press(KeyEvent.KEYCODE_SOFT_LEFT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_SOFT_RIGHT);
        Game.waitFor("the main menu", () -> GameConstants.state == 2);
        assertEquals(String.valueOf(SCORE), stored());
    }

    @Test
    public void backFromSaveScreenReturnsToMainMenuWithoutStoring() {
        enterNameAndEnd();
        game.press(KeyEvent.KEYCODE_SOFT_RIGHT);
        Game.waitFor("the main menu", () -> GameConstants.state == 2);
        // Back from the save screen resets menuIndex and score to 0 and stores nothing.
        assertEquals(0, GameScreen.menuIndex);
        assertEquals(0, GameScreen.score);
        assertNull(stored());
    }

    @Test
    public void emptyNameStoresNothing() {
        enterNameEntry();
        game.press(KeyEvent.KEYCODE_POUND);
        Game.waitFor("the save screen", () -> GameConstants.state == 9);
        // An empty name saves nothing even after select, and saveState is "NO".
        assertEquals("", SaveInfo.saveName);
        game.press(KeyEvent.KEYCODE_SOFT_LEFT, KeyEvent.KEYCODE_SOFT_RIGHT);
        Game.waitFor("the main menu", () -> GameConstants.state == 2);
        assertNull(stored());
        assertEquals("NO", SaveInfo.saveState);
    }

    @Test
    public void selectInScoreEntryLeavesWithoutSaving() {
        enterNameEntry();
        // Select during name entry leaves for state 11, the music prompt, with the score reset to
        // 0 and nothing stored.
        game.press(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_SOFT_LEFT);
        Game.waitFor("the music prompt", () -> GameConstants.state == 11);
        assertEquals(0, GameScreen.score);
        assertNull(stored());
        assertEquals("NO", SaveInfo.saveState);
    }
}
