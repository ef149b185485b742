package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The MIDlet base: the activity calls startApp, pauseApp and destroyApp.
 */
public abstract class GameApp {
    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp();

    /** An app property: the activity's meta-data of that name, or null. */
    public static String getAppProperty(String name) {
        Activity activity = PlatformBridge.getActivity();
        try {
            Bundle data = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
            // aapt stores "true" as a boolean, so the value is read as whatever it is.
            Object value = data == null ? null : data.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
