/*
 * Robolectric tests of saved state and of StreamReader. The first test changes the sound setting,
 * stage, lives and score, then recreates the activity and checks that the new GameScreen holds the
 * same values. The second test feeds fixed bytes through ByteSource and reads them back as shorts
 * and booleans.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    @Test
    public void recreatedActivityKeepsStageScoreLivesSoundAndState() {
        Game game = Game.play();
        try {
            // MENU opens the menu, DPAD_DOWN moves down it, 5 turns sound off and BACK returns to
            // play, state 4.
            game.press(KeyEvent.KEYCODE_MENU);
            game.press(KeyEvent.KEYCODE_DPAD_DOWN);
            game.press(KeyEvent.KEYCODE_5);
            game.press(KeyEvent.KEYCODE_BACK);
            Game.waitFor("sound off, back in play", () -> !GameCore.soundOn && GameConstants.state == 4);
            // 181 elapsed ticks ends the current stage, which moves the game to stage 2.
            game.locked(() -> game.screen().elapsedTicks = 181);
            Game.waitFor("stage 2", () -> game.screen().stage == 2 && !game.screen().levelEnding);
            game.locked(() -> {
                game.screen().lives = 3;
                GameScreen.score = 71500;
            });
            GameScreen before = game.screen();
            // recreate builds a new screen, so stage, lives, score and sound can only come back
            // from saved state.
            game.controller.recreate();
            assertTrue(before != game.screen());
            Game.waitFor("play", () -> GameConstants.state == 4);
            game.locked(() -> {
                assertEquals(2, game.screen().stage);
                assertEquals(3, game.screen().lives);
                assertEquals(71500, GameScreen.score);
                assertFalse(GameCore.soundOn);
                assertEquals(11, GameConstants.soundItem);
            });
        } finally {
            game.destroy();
        }
    }

    @Test
    public void streamReaderReadsBooleansAndLowByteFirstShorts() {
        // 0x34 then 0x12 gives 0x1234, with the low byte first; 1 and 0 give true and false; 0xFE
        // then 0xFF gives 0xFFFE, which as a signed short is -2.
        ByteSource.setSource(new ByteArrayInputStream(new byte[] {0x34, 0x12, 1, 0, (byte) 0xFE, (byte) 0xFF}));
        StreamReader reader = new StreamReader();
        assertEquals(0x1234, reader.readShort());
        assertTrue(reader.readBoolean());
        assertFalse(reader.readBoolean());
        assertEquals(-2, reader.readShort());
        // combineBytes takes the high byte first: 0x12 * 256 + 0x34 = 0x1234.
        assertEquals(0x1234, StreamReader.combineBytes((byte) 0x12, (byte) 0x34));
    }
}
