package unnamed;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talbero.cid.CIDActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a fresh process would and drives it with keys; tests share it. */
class Game {
    ActivityController<CIDActivity> controller;

    /** The statics a fresh process starts with, then the activity through onResume. */
    static Game start() {
        GameConstants.transitioning = true;
        GameConstants.loadProgress = 0;
        GameConstants.returnToGame = false;
        GameConstants.soundItem = 10;
        GameCore.soundOn = true;
        Platform.ready = false;
        Game game = new Game();
        game.controller = Robolectric.buildActivity(CIDActivity.class).setup();
        return game;
    }

    /** Starts, skips the cutscene with BACK and the briefing; nothing spawns by itself. */
    static Game play() {
        Game game = start();
        waitFor("the cutscene", () -> !GameConstants.transitioning && GameConstants.state == 5);
        game.press(KeyEvent.KEYCODE_BACK);
        waitFor("play", () -> GameConstants.state == 4);
        game.locked(() -> {
            game.screen().elapsedTicks = 26;
            game.screen().timerRunning = false;
        });
        return game;
    }

    /** Puts a targetable goon (kind 1) or hostage (kind 0) in window 0-5. */
    Enemy place(int window, int kind) {
        Enemy enemy = screen().enemies[window];
        enemy.active = true;
        enemy.windowOpen = true;
        enemy.kind = kind;
        enemy.health = 1;
        if (kind == 1) {
            enemy.goonSlot = 0;
        } else {
            enemy.hostageSlot = 0;
        }
        return enemy;
    }

    CIDActivity activity() {
        return controller.get();
    }

    GameScreen screen() {
        return (GameScreen) PlatformBridge.getScreen();
    }

    /** Waits up to ten seconds for the worker thread to make it true. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses and releases an Android key. */
    void press(int keyCode) {
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Runs fn on the worker thread's side of the screen lock, between two frames. */
    void locked(Runnable fn) {
        screen().frameLock.lock();
        try {
            fn.run();
        } finally {
            screen().frameLock.unlock();
        }
    }

    void destroy() {
        controller.pause().stop().destroy();
    }
}
