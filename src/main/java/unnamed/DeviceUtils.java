package unnamed;

import android.app.Activity;

/**
 * The device's current orientation (Configuration.ORIENTATION_PORTRAIT = 1); the layouts show the
 * banner only when it is not 1 (also reached as AdUtils.getAdMode).
 */
public class DeviceUtils {

    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static int getDeviceType(Activity activity) {
        return getOrientation(activity);
    }
}
