package unnamed;

import android.view.View;

/**
 * Per-API view setup. The doodle layer's eraser draws with a MULTIPLY transfer mode, which the
 * hardware pipeline of older versions does not render, so the view draws in software.
 */
public class ViewHelper {

    private static ViewHelper instance;

    public static ViewHelper getInstance() {
        if (instance == null) {
            instance = new ViewHelper();
        }
        return instance;
    }

    public void configureView(View view) {
        HardwareLayerHelper.apply(view);
    }
}
