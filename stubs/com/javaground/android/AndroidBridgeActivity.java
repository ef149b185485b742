/*
 * Stand-in for the porting library's activity, which cannot be had here. It hosts the MIDlet
 * named in the activity's meta-data, gives it a SurfaceView and queues key events for its screen.
 */
package com.javaground.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.GameApp;
import unnamed.GameConstants;
import unnamed.PlatformBridge;
import unnamed.Screen;

public class AndroidBridgeActivity extends Activity {
    protected GameApp delegate;
    private Screen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformBridge.register(this);
        SurfaceView view = new SurfaceView(this);
        view.getHolder().setFixedSize(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                PlatformBridge.setSurfaceHolder(holder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                PlatformBridge.setSurfaceHolder(holder);
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                PlatformBridge.setSurfaceHolder(null);
            }
        });
        PlatformBridge.register(view);
        try {
            delegate = (GameApp) Class.forName(GameApp.getAppProperty("midlet-class")).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the MIDlet", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.startApp();
    }

    @Override
    protected void onPause() {
        delegate.pauseApp();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        delegate.destroyApp();
        waitForWorkerThread();
        super.onDestroy();
    }

    /** The base has no worker thread to wait for. */
    protected void waitForWorkerThread() {
    }

    /** The screen that key events go to. */
    public void setScreen(Screen s) {
        screen = s;
    }

    /** Android key code to the game's key code, 0 for a key the game does not take. */
    static int gameKey(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return 16 + keyCode - KeyEvent.KEYCODE_0;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return 1;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 6;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: return 8;
            case KeyEvent.KEYCODE_STAR: return 10;
            case KeyEvent.KEYCODE_POUND: return 3;
            case KeyEvent.KEYCODE_BACK: return 15;
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_MENU: return 27;
            case KeyEvent.KEYCODE_SOFT_RIGHT: return 29;
            default: return 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int key = gameKey(keyCode);
        if (key == 0 || screen == null) {
            return super.onKeyDown(keyCode, event);
        }
        screen.queueKey(key, true);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int key = gameKey(keyCode);
        if (key == 0 || screen == null) {
            return super.onKeyUp(keyCode, event);
        }
        screen.queueKey(key, false);
        return true;
    }
}
