package unnamed;

import android.util.Log;

/**
 * Debug log of the download and cache code.
 */
public class Logger {
    private static final String TAG = "Collage";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
