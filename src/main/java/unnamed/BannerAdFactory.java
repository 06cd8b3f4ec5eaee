/*
 * Hands out BannerController instances backed by BannerManager. load records the activity,
 * container and ad unit, then immediately asks a new BannerManager to fill the container and
 * report to the supplied callback. destroy clears the manager's listener and drops every
 * reference, so the adapter no longer holds the activity or views.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.fendaro.adlib.BannerManager;

public class BannerAdFactory {

    public static BannerController create(BannerCallback callback) {
        return new BannerAdapter(callback);
    }

    private static class BannerAdapter implements BannerController {
        private BannerManager bannerManager;
        private BannerCallback callback;
        private ViewGroup container;
        private Activity activity;
        private String adUnitId;

        BannerAdapter(BannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void load(Activity activity, ViewGroup container, String adUnitId) {
            this.activity = activity;
            this.container = container;
            this.adUnitId = adUnitId;
            showAd();
        }

        /**
         * Skips the request when there is no activity, the activity is finishing, or there is no
         * container; otherwise bannerManager is replaced by a new one.
         */
        private void showAd() {
            if (activity == null || activity.isFinishing() || container == null)
                return;
            bannerManager = new BannerManager();
            bannerManager.load(activity, adUnitId, container, callback);
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void destroy() {
            if (bannerManager != null)
                bannerManager.clearListener();
            bannerManager = null;
            container = null;
            activity = null;
            callback = null;
        }

        /**
         * Only empties the container; unlike destroy, it keeps the activity, callback and manager
         * references.
         */
        @Override
        public void removeViews() {
            if (container != null)
                container.removeAllViews();
        }
    }

}
