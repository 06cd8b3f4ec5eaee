/*
 * Shows a banner in a caller's container. It reuses the banner kept in BannerHolder when the ad
 * unit id matches; otherwise it destroys that banner and loads a new MoPubView. While the new
 * banner loads, a ready SelfAdBanner view fills the container. Once the MoPub banner loads, it is
 * stored in BannerHolder and shown in whatever container the holder has at that moment. The
 * listener field is shared with the load callbacks, so clearListener stops click notifications
 * even for a banner that is already loading.
 */
package com.fendaro.adlib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import unnamed.BannerHolder;
import unnamed.BannerListener;

public class BannerManager {
    private MoPubView banner;
    private BannerListener listener;

    public synchronized void load(final Activity activity, final String adUnitId, final ViewGroup container, final BannerListener listener) {
        if (container == null) {
            return;
        }
        // Stored before any branch, so a banner that finishes loading later is placed in this
        // latest container.
        BannerHolder.getInstance().setContainer(container);
        this.listener = listener;
        if (BannerHolder.getInstance().hasBanner()) {
            // TextUtils.equals treats two nulls as equal, so a null id matches a held banner whose
            // id is also null.
            if (TextUtils.equals(adUnitId, BannerHolder.getInstance().getBanner().getAdUnitId())) {
                BannerHolder.getInstance().showBanner(activity, container, listener);
            } else {
                BannerHolder.getInstance().getBanner().destroy();
                BannerHolder.getInstance().setBanner(null);
            }
        }
        // Reached both when nothing was held and right after a mismatched banner was destroyed
        // above.
        if (!BannerHolder.getInstance().hasBanner()) {
            showSelfAdFallback();
            loadBanner(activity.getApplicationContext(), adUnitId);
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    private synchronized void showSelfAdFallback() {
        View view;
        SelfAdBanner selfAdBanner = new SelfAdBanner(true);
        ViewGroup container = BannerHolder.getInstance().getContainer();
        // createView returns null when the self ad is not ready, and the container is then left
        // untouched.
        if (container != null && (view = selfAdBanner.createView(container)) != null) {
            container.removeAllViews();
            container.addView(view);
        }
    }

    private synchronized void loadBanner(final Context context, String adUnitId) {
        // Exceptions and Errors from building or loading the view are printed and swallowed, so
        // load never throws from here and the fallback view stays in place.
        try {
            banner = new MoPubView(context.getApplicationContext());
            banner.setAdUnitId(adUnitId);
            banner.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                    BannerHolder.getInstance().setBanner(banner);
                    if (BannerHolder.getInstance().hasBanner()) {
                        BannerHolder.getInstance().showBanner(context, BannerHolder.getInstance().getContainer(), listener);
                    }
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {
                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {
                }
            });
            banner.setAutorefreshEnabled(true);
            banner.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
