/*
 * Robolectric tests of sound effects and music played through MediaPlayerWrapper. start() makes
 * every MediaPlayer report 50 ms of media, optionally with an error at 10 ms, and records each
 * player created so that shadow() can find the newest one for a raw resource. Tests shoot, pause
 * or move through the score entry, music prompt and story states, then advance the main looper
 * with idle() so that completion and error events fire, and check the player states, the wrapper's
 * state and the events heard.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.talbero.cid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import main.GameMIDlet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    /**
     * Filled by the create listener; start() clears it, so its size counts the players each test
     * makes.
     */
    private final List<MediaPlayer> created = new CopyOnWriteArrayList<>();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Game game;
    /**
     * Effect 0, which is already playing when start() returns.
     */
    private ShadowMediaPlayer effect0;

    /** Starts the game with 50 ms media that raises error `what` at 10 ms when what != 0. */
    private void start(int what) {
        // Every player gets 50 ms of media; a nonzero what also schedules that error at 10 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            MediaInfo info = new MediaInfo(50, 0);
            if (what != 0) {
                info.scheduleErrorAtOffset(10, what, 0);
            }
            return info;
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        game = Game.play();
        effect0 = shadow(R.raw.rp2part0);
        assertEquals("BACK in the cutscene plays effect 0", State.STARTED, effect0.getState());
        created.clear();
    }

    @After
    public void tearDown() {
        if (game != null) {
            game.destroy();
        }
    }

    /**
     * game.locked takes a Runnable, so the supplier's value is carried out through a one-element
     * list.
     */
    private <T> T locked(java.util.function.Supplier<T> fn) {
        List<T> out = new ArrayList<>();
        game.locked(() -> out.add(fn.get()));
        return out.get(0);
    }

    /** The shadow of the last player made for a raw resource, or null. */
    private ShadowMediaPlayer shadow(int resId) {
        // Searches from the newest entry, so a resource with several players gives the latest one.
        for (int i = created.size() - 1; i >= 0; i--) {
            if (shadowOf(created.get(i)).getSourceResId() == resId) {
                return shadowOf(created.get(i));
            }
        }
        return null;
    }

    private State state(int resId) {
        ShadowMediaPlayer shadow = shadow(resId);
        return shadow == null ? null : shadow.getState();
    }

    /** Fires at window 1 and waits until the shot has cost its round. */
    private void shoot() {
        // Reads ammo under the lock and waits until it drops below that value.
        int before = locked(() -> (int) game.screen().ammo[0]);
        game.press(KeyEvent.KEYCODE_1);
        Game.waitFor("the shot", () -> locked(() -> (int) game.screen().ammo[0]) < before);
    }

    /** Runs the player events due in the next ms milliseconds, between two frames. */
    private void idle(int ms) {
        // Advancing the main looper's clock lets the scheduled 10 ms error or the 50 ms completion
        // fire.
        game.locked(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)));
    }

    private MediaPlayerWrapper listenTo(String name) {
        return locked(() -> {
            MediaPlayerWrapper wrapper = GameCore.instance.player(name);
            // Each event is recorded as its name, a space and its data, for example "endOfMedia
            // -1".
            wrapper.eventDispatcher.addListener((player, event, data) -> heard.add(event + " " + data));
            return wrapper;
        });
    }

    private void pressAndWait(int keyCode, int state) {
        game.press(keyCode);
        Game.waitFor("state " + state, () -> GameConstants.state == state);
    }

    private void enterScoreThenSelect(int state) {
        game.locked(() -> {
            // Jumps straight to score entry, state 7, with a score; select then leads to state 2
            // when music is disabled or to 11 when it is enabled.
            GameScreen.score = 100;
            GameConstants.state = 7;
        });
        pressAndWait(KeyEvent.KEYCODE_SOFT_LEFT, state);
    }

    /** The text Story draws now (state 12). */
    private String storyShows() {
        return String.join(" ", game.shown());
    }

    @Test
    public void shotPlaysEffectTwoOnlyWhileSoundIsOn() {
        start(0);
        // With sound off a shot creates no player; with sound on it starts rp2part2 on exactly one
        // new player.
        game.locked(() -> GameCore.soundOn = false);
        shoot();
        assertTrue(created.isEmpty());
        game.locked(() -> GameCore.soundOn = true);
        shoot();
        assertEquals(State.STARTED, state(R.raw.rp2part2));
        assertEquals(1, created.size());
    }

    @Test
    public void pausingTheGameStopsThePlayingEffect() {
        start(0);
        shoot();
        MediaPlayerWrapper effect = locked(() -> GameCore.instance.player("rp2part2"));
        assertTrue(effect.isPlaying());
        // Pausing stops effect 2 and also effect 0 from the cutscene, and the wrapper no longer
        // reports playing.
        game.controller.pause();
        assertEquals(State.STOPPED, state(R.raw.rp2part2));
        assertEquals(State.STOPPED, effect0.getState());
        assertFalse(effect.isPlaying());
        game.controller.resume();
    }

    @Test
    public void completedEffectPlayedAgainRewindsAndPlays() {
        start(0);
        shoot();
        MediaPlayerWrapper effect = listenTo("rp2part2");
        // 100 ms is past the 50 ms media, so one endOfMedia event with data -1 arrives and the
        // wrapper is in PlaybackCompleted.
        idle(100);
        assertEquals(List.of("endOfMedia -1"), heard);
        assertEquals(MediaEvent.PlaybackCompleted, effect.state);
        assertFalse(effect.isPlaying());
        // Firing again reuses the completed player: the pending seek to 0 shows the rewind, no new
        // player is created, and a second endOfMedia follows.
        shoot();
        ShadowMediaPlayer shadow = shadow(R.raw.rp2part2);
        assertEquals(State.STARTED, shadow.getState());
        assertEquals("rewound to the start", 0, shadow.getPendingSeek());
        assertTrue(effect.isPlaying());
        idle(100);
        assertEquals(1, created.size());
        assertEquals(List.of("endOfMedia -1", "endOfMedia -1"), heard);
    }

    @Test
    public void effectErrorReleasesPlayerAndReportsItsMessage() {
        start(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        shoot();
        MediaPlayerWrapper effect = listenTo("rp2part2");
        MediaPlayer old = effect.mediaPlayer;
        // Taken before the error, because once the player is released the wrapper holds no player.
        MediaPlaybackListener listener = (MediaPlaybackListener) shadowOf(old).getOnCompletionListener();
        // The error at 10 ms gives one event with its message, releases the player to END, clears
        // mediaPlayer and leaves the wrapper in Error.
        idle(100);
        assertEquals(List.of("error unknown media error"), heard);
        assertEquals(State.END, shadowOf(old).getState());
        assertNull(effect.mediaPlayer);
        assertEquals(MediaEvent.Error, effect.state);
        // Late events of the released player are not the wrapper's.
        listener.onCompletion(old);
        // onError from the old player returns false, and neither heard nor the wrapper's state
        // changes.
        assertFalse(listener.onError(old, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0));
        assertEquals(List.of("error unknown media error"), heard);
        assertEquals(MediaEvent.Error, effect.state);
        // A shot after the error creates no further player.
        shoot();
        assertEquals(1, created.size());
    }

    @Test
    public void musicPromptPlaysMusicStoryShowsItAndBackStopsIt() {
        start(0);
        assertEquals("rp3part0", GameMIDlet.musicPath);
        assertEquals("true", GameMIDlet.musicEnabled);
        // With musicEnabled "false", select goes to the menu; with "true" it goes to the prompt,
        // state 11, and no music player exists yet.
        GameMIDlet.musicEnabled = "false";
        enterScoreThenSelect(2);
        GameMIDlet.musicEnabled = "true";
        enterScoreThenSelect(11);
        assertNull(shadow(R.raw.rp3part0));
        // Select at the prompt goes to state 12, where the music starts and the story text begins
        // with "Music playing".
        pressAndWait(KeyEvent.KEYCODE_SOFT_LEFT, 12);
        assertEquals(State.STARTED, locked(() -> state(R.raw.rp3part0)));
        assertTrue(storyShows().startsWith("Music playing"));
        // As on a device, a call in a wrong state (start when stopped) now fails.
        shadow(R.raw.rp3part0).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        // Back stops the music, returns to the menu and leaves the story inactive.
        pressAndWait(KeyEvent.KEYCODE_SOFT_RIGHT, 2);
        assertEquals(State.STOPPED, locked(() -> state(R.raw.rp3part0)));
        assertFalse(locked(() -> game.screen().story.active));
        // Stopped music is prepared again and plays to its end.
        enterScoreThenSelect(11);
        pressAndWait(KeyEvent.KEYCODE_SOFT_LEFT, 12);
        assertEquals(State.STARTED, locked(() -> state(R.raw.rp3part0)));
        // Played again, the same single player runs past its 50 ms end, and the story then shows
        // "Music ended".
        idle(100);
        assertTrue(storyShows().startsWith("Music ended"));
        assertEquals(State.PLAYBACK_COMPLETED, state(R.raw.rp3part0));
        assertEquals(1, created.size());
    }

    @Test
    public void musicErrorIsShownAndBackStillReturnsToMenu() {
        // The music player fails at 10 ms with the server-died error.
        start(MediaPlayer.MEDIA_ERROR_SERVER_DIED);
        enterScoreThenSelect(11);
        pressAndWait(KeyEvent.KEYCODE_SOFT_LEFT, 12);
        assertTrue(storyShows().startsWith("Music playing"));
        idle(100);
        assertTrue(storyShows().startsWith("Music error: media server died"));
        assertEquals(State.END, state(R.raw.rp3part0));
        // After the error the player is released to END, and back still reaches the menu.
        pressAndWait(KeyEvent.KEYCODE_SOFT_RIGHT, 2);
        assertFalse(locked(() -> game.screen().story.active));
    }
}
