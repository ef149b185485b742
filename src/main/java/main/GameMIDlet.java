package main;

import unnamed.ByteSource;
import unnamed.GameCore;
import unnamed.GameScreen;
import unnamed.ScreenNavigator;

/**
 * The game's MIDlet: builds the game on its first start and runs the worker thread.
 */
public class GameMIDlet extends ByteSource {
    public static String musicEnabled;
    public static String musicPath;
    private GameScreen screen;

    @Override
    public void startApp() {
        if (screen == null) {
            musicEnabled = getAppProperty("music-enabled");
            musicPath = getAppProperty("music-path");
            GameCore.instance = new GameCore();
            screen = new GameScreen();
            // Not yet visible: this builds its menu.
            screen.hideNotify();
            restoreState(screen);
            ScreenNavigator.getInstance(this).showScreen(screen);
        } else {
            locked(screen::showNotify);
        }
        startWorker();
    }

    @Override
    public void pauseApp() {
        locked(screen::hideNotify);
    }

    @Override
    public void destroyApp() {
        stopWorker();
        locked(() -> screen.setActive(false));
    }

    /** Runs fn between two frames of the worker thread. */
    private void locked(Runnable fn) {
        screen.frameLock.lock();
        try {
            fn.run();
        } finally {
            screen.frameLock.unlock();
        }
    }
}
