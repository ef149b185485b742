package unnamed;

/**
 * A dialog over the activity; shown and hidden on the UI thread.
 */
public class Dialog extends Displayable {
    private android.app.Dialog dialog;

    public void show() {
        final android.app.Activity activity = PlatformBridge.getActivity();
        activity.runOnUiThread(() -> {
            if (dialog == null) {
                dialog = new android.app.Dialog(activity);
            }
            dialog.show();
        });
    }

    public void hide() {
        PlatformBridge.getActivity().runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }
}
