package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * Whether the device can run the GPU filters.
 */
public class GpuSupport {
    private static final GpuSupport instance = new GpuSupport();

    public static GpuSupport getInstance() {
        return instance;
    }

    /**
     * True when the device offers OpenGL ES 2.0 or later.
     */
    public boolean isSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * The Galaxy Y series renders off-screen buffers wrongly and needs an on-screen GPUImageView.
     */
    public boolean needsGpuView() {
        return Build.MODEL != null && Build.MODEL.startsWith("GT-S536");
    }
}
