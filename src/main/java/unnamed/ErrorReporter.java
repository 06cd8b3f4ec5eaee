package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

/**
 * Reports an error state of a screen under a short code; with close set the screen is finished
 * (the reset after a fatal error).
 */
public class ErrorReporter {

    public static void report(String code, Activity activity, boolean close) {
        Log.e("ErrorReporter", "state " + code + " in " + (activity == null ? null : activity.getClass().getSimpleName()));
        Analytics.trackEvent("Error", code, activity == null ? "" : activity.getClass().getSimpleName());
        if (close && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void reportState(String code, Activity activity, boolean close) {
        report(code, activity, close);
    }

    /**
     * Records an unexpected exception of a task; it tells no handler: the caller tells its own.
     */
    public static void report(Activity activity, Handler handler, Throwable e, String tag) {
        Log.e("ErrorReporter", tag, e);
        Analytics.trackEvent("Error", tag, String.valueOf(e));
    }
}
