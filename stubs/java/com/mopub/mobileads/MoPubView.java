package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Stand-in for MoPub's banner view (the MoPub SDK is not served by any registry and is not
 * rebuilt). loadAd() answers on the main thread after LOAD_DELAY_MS, as a network would: with an
 * ad unit id it shows a plain labelled box where the banner goes and reports it loaded, without
 * one it reports a failure.
 */
public class MoPubView extends FrameLayout {
    public static final long LOAD_DELAY_MS = 500;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                removeAllViews();
                TextView box = new TextView(getContext());
                box.setText("Ad");
                box.setGravity(Gravity.CENTER);
                box.setTextColor(Color.WHITE);
                box.setBackgroundColor(0xFF6A1B9A);
                box.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (listener != null) {
                            listener.onBannerClicked(MoPubView.this);
                        }
                    }
                });
                addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onBannerLoaded(MoPubView.this);
            }
        }, LOAD_DELAY_MS);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
