package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Vector;

/**
 * Plays one raw resource through an Android MediaPlayer, which reports to a
 * MediaPlaybackListener. Without a player (the resource cannot be played) it does nothing.
 */
public class MediaPlayerWrapper {
    /** Hands events to the listeners added to it. */
    public class EventDispatcher {
        private final Vector<PlayerListener> listeners = new Vector<>();

        public void addListener(PlayerListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void dispatchEvent(String event, Object data) {
            for (PlayerListener listener : listeners) {
                listener.playerUpdate(MediaPlayerWrapper.this, event, data);
            }
        }
    }

    /** Lets a rewind wait until the player reports that its seek is done. */
    public static class SeekMonitor {
        private boolean done;

        synchronized void seekStarted() {
            done = false;
        }

        public synchronized void notifySeekComplete() {
            done = true;
            notifyAll();
        }

        synchronized void awaitSeek(long millis) {
            long end = System.currentTimeMillis() + millis;
            try {
                while (!done && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** How long a rewind waits for its seek. */
    private static final long SEEK_WAIT = 200;

    final String name;
    volatile MediaPlayer mediaPlayer;
    final EventDispatcher eventDispatcher = new EventDispatcher();
    final SeekMonitor seekMonitor = new SeekMonitor();
    volatile MediaEvent state;

    MediaPlayerWrapper(String name) {
        this.name = name;
        Context context = PlatformBridge.getActivity();
        mediaPlayer = MediaPlayer.create(context, context.getResources().getIdentifier(name, "raw", context.getPackageName()));
        if (mediaPlayer != null) {
            MediaPlaybackListener listener = new MediaPlaybackListener(this);
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setOnErrorListener(listener);
            mediaPlayer.setOnSeekCompleteListener(listener);
            state = MediaEvent.Prepared;
        }
    }

    /** Plays from the start: a stopped player is prepared again and a finished one rewound. */
    public void start() {
        // Events on the UI thread may release the player meanwhile: this call keeps the one it read.
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        if (state == MediaEvent.Stopped) {
            try {
                player.prepare();
            } catch (IOException e) {
                return;
            }
        } else if (state == MediaEvent.PlaybackCompleted) {
            seekMonitor.seekStarted();
            player.seekTo(0);
            seekMonitor.awaitSeek(SEEK_WAIT);
        }
        player.start();
        state = MediaEvent.Started;
    }

    public void stop() {
        MediaPlayer player = mediaPlayer;
        if (player != null && state == MediaEvent.Started) {
            player.stop();
            state = MediaEvent.Stopped;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && state == MediaEvent.Started;
    }

    /** Releases the player; the wrapper keeps its state. */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public String getErrorMessage(int what) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return "media server died";
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                return "unknown media error";
            default:
                return "media error " + what;
        }
    }
}
