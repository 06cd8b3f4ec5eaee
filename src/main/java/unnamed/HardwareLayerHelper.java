package unnamed;

import android.view.View;

/**
 * Puts views that draw with xfermodes and offscreen layers on a software layer (ViewHelper's
 * configureView does the same through here).
 */
public class HardwareLayerHelper {

    public static void apply(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static void disableHardwareAcceleration(View view) {
        apply(view);
    }
}
