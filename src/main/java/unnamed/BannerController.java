package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A screen's banner: loads into a container and follows the screen's lifecycle.
 */
public interface BannerController {
    void load(Activity activity, ViewGroup container, String adUnitId);

    void onResume();

    void onPause();

    void destroy();

    void removeViews();
}
