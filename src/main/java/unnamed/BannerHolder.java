package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;

/**
 * Keeps the one loaded banner of the process and the container it currently shows in, so every
 * screen reuses it.
 */
public class BannerHolder {
    private static BannerHolder instance;
    private MoPubView banner;
    private ViewGroup container;

    public static synchronized BannerHolder getInstance() {
        if (instance == null) {
            instance = new BannerHolder();
        }
        return instance;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public boolean hasBanner() {
        return banner != null;
    }

    public MoPubView getBanner() {
        return banner;
    }

    public void setBanner(MoPubView banner) {
        this.banner = banner;
    }

    /**
     * Moves the banner out of its old parent and makes it the container's only child.
     */
    public void showBanner(Context context, ViewGroup container, BannerListener listener) {
        if (banner == null || container == null) {
            return;
        }
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        container.removeAllViews();
        container.addView(banner);
        container.setVisibility(View.VISIBLE);
    }
}
