package unnamed;

import android.content.Context;

/**
 * Which optional editors this build offers. The retouch editor is not part of this build, so
 * retouch is unavailable and unsupported, and the photo editor is restricted to one photo at a
 * time: with several photos the bottom menu shows the edit tip instead of a multi-photo editor.
 */
public class FeatureManager {
    private static FeatureManager instance;

    public static synchronized FeatureManager getInstance() {
        if (instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }

    /**
     * True when the retouch editor ships with this build.
     */
    public boolean isAvailable() {
        return false;
    }

    /**
     * True when editing is limited to one photo at a time, which is the case without the retouch
     * module.
     */
    public boolean isRestricted() {
        return !isAvailable();
    }

    /**
     * True when the retouch editor can run on this device: never without the editor.
     */
    public boolean isSupported(Context context) {
        return isAvailable();
    }
}
