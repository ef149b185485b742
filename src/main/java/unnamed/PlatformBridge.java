package unnamed;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.javaground.android.AndroidBridgeActivity;

/**
 * Keeps the Android objects that the game's classes share: the activity, its SurfaceView, the
 * navigator and the screen that the worker thread paints.
 */
public class PlatformBridge {
    private static AndroidBridgeActivity activity;
    private static SurfaceView view;
    private static SurfaceHolder surfaceHolder;
    private static ScreenNavigator navigator;
    private static SurfaceScreen screen;

    public static void register(Object o) {
        if (o instanceof AndroidBridgeActivity) {
            activity = (AndroidBridgeActivity) o;
        } else if (o instanceof SurfaceView) {
            view = (SurfaceView) o;
            surfaceHolder = null;
        } else if (o instanceof ScreenNavigator) {
            navigator = (ScreenNavigator) o;
        } else if (o instanceof SurfaceScreen) {
            screen = (SurfaceScreen) o;
        }
    }

    public static AndroidBridgeActivity getActivity() {
        return activity;
    }

    public static SurfaceView getView() {
        return view;
    }

    /** The holder while a surface exists, else null. */
    public static SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public static void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    /** The screen that the worker thread paints. */
    public static SurfaceScreen getScreen() {
        return screen;
    }
}
