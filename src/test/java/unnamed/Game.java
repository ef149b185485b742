package unnamed;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.talbero.cid.CIDActivity;

import java.util.ArrayList;
import java.util.List;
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

    /** Records the text drawn, and the rows of the marked-item panel of a menu. */
    static class Drawn extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Float> ys = new ArrayList<>();
        float markTop = -1;
        float markBottom = -1;

        Drawn() {
            super(Bitmap.createBitmap(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            ys.add(y);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            if (paint.getColor() == 0xFF203080) {
                markTop = top;
                markBottom = bottom;
            }
        }

        String marked() {
            String found = null;
            for (int i = 0; i < texts.size(); i++) {
                if (ys.get(i) > markTop && ys.get(i) <= markBottom) {
                    assertTrue("one marked label", found == null);
                    found = texts.get(i);
                }
            }
            return found;
        }

        float y(String text) {
            int i = texts.indexOf(text);
            assertTrue(text + " drawn in " + texts, i >= 0);
            return ys.get(i);
        }
    }

    /** The texts that the current state draws. */
    List<String> shown() {
        Drawn drawn = new Drawn();
        locked(() -> screen().drawState(new Graphics(drawn)));
        return drawn.texts;
    }

    /** Waits up to twenty seconds for the worker thread to make it true. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses and releases Android keys, one after the other. */
    void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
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
