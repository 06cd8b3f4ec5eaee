package unnamed;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.fendaro.collage.R;

/**
 * The editor's message dialogs for layout and save failures (handler codes 1792-1795).
 */
public class DialogHelper {

    /** With no message (a save that threw, 1792 without text) it says the collage was not saved. */
    public static void showErrorDialog(Activity activity, String message) {
        show(activity, R.string.error_title, message != null ? message : activity.getString(R.string.no_space));
    }

    public static void showErrorMessage(Activity activity, String message) {
        show(activity, R.string.warning_title, message);
    }

    /** Nothing could be written: no storage permission or no space left. */
    public static void showDefaultError(Activity activity) {
        show(activity, R.string.error_title, activity.getString(R.string.no_space));
    }

    public static void showLoadFailure(Activity activity, String name) {
        show(activity, R.string.error_title, activity.getString(R.string.load_failure, name));
    }

    private static void show(Activity activity, int title, String message) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
