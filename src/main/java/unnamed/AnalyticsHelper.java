package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The program's analytics sink: events and screens go to the log.
 */
public class AnalyticsHelper {
    private static final String TAG = "Analytics";

    public static void sendEvent(Context context, String category, String action, String label, long value) {
        Log.i(TAG, category + "/" + action + "/" + label + "/" + value);
    }

    public static void sendScreen(Context context, String screenName) {
        Log.i(TAG, "screen " + screenName);
    }
}
