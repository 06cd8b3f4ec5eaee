package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * On/off switches kept in the default preferences, such as the per-screen banner switches
 * "grid" and "free" (also reached as AdManager.isEnabled and FeatureConfig.getBoolean).
 */
public class PrefsHelper {
    private static PrefsHelper instance;

    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
