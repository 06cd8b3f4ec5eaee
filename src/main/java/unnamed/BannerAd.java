/*
 * Wraps one banner ad view and the container it is shown in. load creates the view, requests one
 * ad with auto-refresh off, and on success shows the view in the current container and notifies
 * the listener. attach can swap in a new container later, and a banner that has already loaded is
 * moved into it at once. loading and loadTime together record whether a request is in flight and
 * when the last one succeeded. removeViews only detaches from the container, while destroy frees
 * the ad view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.TreeMap;

public class BannerAd {

    private String adUnitId;
    /**
     * Time of the last successful load in milliseconds; zero means no ad is ready, which attach
     * checks before showing.
     */
    long loadTime;
    boolean loading;
    private BannerListener listener;
    private MoPubView bannerView;
    private ViewGroup container;

    interface BannerListener {
        void onLoaded(BannerAd wrapper);
        void onFailed(BannerAd wrapper);
        void onShown(BannerAd wrapper);
    }

    BannerAd(String adUnitId, BannerListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * The placeholder is stored before the request so the load callback can show the banner there;
     * each call builds a fresh view.
     */
    void load(Context context, ViewGroup placeholder) {
        this.container = placeholder;
        bannerView = new MoPubView(context);
        TreeMap<String, Object> info = new TreeMap<String, Object>();
        info.put("yFG5kSMs", true);
        bannerView.setLocalExtras(info);
        bannerView.setAdUnitId(adUnitId);
        // With refresh off, each view shows only the single ad fetched by loadAd.
        bannerView.setAutorefreshEnabled(false);
        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                loading = false;
                loadTime = System.currentTimeMillis();
                if (listener != null)
                    listener.onLoaded(BannerAd.this);
                // If no container is set at this moment, showBanner returns and the view waits for
                // attach to supply one.
                showBanner();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                loading = false;
                loadTime = 0;
                if (listener != null)
                    listener.onFailed(BannerAd.this);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
        try {
            // The flag is set before the request so attach will not show a view whose load is
            // still pending.
            loading = true;
            bannerView.loadAd();
        } catch (Exception e) {
        }
    }

    public void attach(ViewGroup placeholder) {
        container = placeholder;
        // Shows only when a load has succeeded and none is in flight; otherwise the load callback
        // shows it in this new container.
        if (!loading && loadTime > 0)
            showBanner();
    }

    /**
     * Compares by identity, so this is true only for the exact activity instance that owns the
     * container.
     */
    public boolean isAttachedTo(Activity context) {
        return container != null && container.getContext() == context;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    void removeViews() {
        if (container != null)
            container.removeAllViews();
        container = null;
    }

    void destroy() {
        if (bannerView != null)
            bannerView.destroy();
        bannerView = null;
    }

    /**
     * True whenever a container is set, even if no ad has loaded into it yet.
     */
    public boolean isShowing() {
        return container != null;
    }

    private void showBanner() {
        if (container == null || bannerView == null)
            return;
        // The container is cleared first so the banner becomes its only child.
        container.removeAllViews();
        attachView(container, bannerView);
        if (listener != null)
            listener.onShown(this);
    }

    private static void attachView(ViewGroup container, View newView) {
        if (container == null || newView == null)
            return;
        // A view can have only one parent, so it is detached from any earlier container first;
        // this lets one banner move between screens.
        if (newView.getParent() instanceof ViewGroup) {
            ((ViewGroup)newView.getParent()).removeView(newView);
        }
        container.addView(newView);
        // Makes the container visible in case it was hidden while empty.
        if (container.getVisibility() != View.VISIBLE)
            container.setVisibility(View.VISIBLE);
    }

}
