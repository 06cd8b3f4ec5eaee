package unnamed;

import android.content.Context;

/**
 * Which optional editors this build offers. The retouch editor is not part of this build, so
 * retouch is unavailable and unsupported. Filtering several photos at once is restricted where
 * the filters cannot run (no OpenGL ES 2.0): there the bottom menu shows the edit tip instead.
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
     * True when the photos cannot be filtered all at once: the device has no GPU filters.
     */
    public boolean isRestricted() {
        return !GpuSupport.getInstance().isSupported(com.fendaro.adlib.AppContext.getContext());
    }

    /**
     * True when the retouch editor can run on this device: never without the editor.
     */
    public boolean isSupported(Context context) {
        return isAvailable();
    }
}
