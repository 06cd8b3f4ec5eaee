package com.fendaro.collage.activities;

import android.preference.PreferenceManager;

import com.fendaro.base.MyApplication;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Loads the collage screen's full-screen ad into CollageActivity.interstitial and shows it at most
 * once per MIN_INTERVAL after the last show ("lastInterAdTime").
 */
class CollageInterstitialLoader {
    static final long MIN_INTERVAL = 60 * 1000L;

    final CollageActivity activity;

    CollageInterstitialLoader(CollageActivity activity) {
        this.activity = activity;
    }

    void load(String adUnitId) {
        if (activity.interstitial == null) {
            activity.interstitial = new MoPubInterstitial(activity, adUnitId);
            activity.interstitial.setInterstitialAdListener(new CollageInterstitialListener(this));
            activity.interstitial.load();
        }
    }

    /**
     * Shows the loaded ad unless one was shown less than MIN_INTERVAL ago.
     */
    boolean show() {
        long last = PreferenceManager.getDefaultSharedPreferences(MyApplication.getApp()).getLong("lastInterAdTime", 0);
        if (activity.interstitial == null || !activity.interstitial.isReady()
                || System.currentTimeMillis() - last < MIN_INTERVAL) {
            return false;
        }
        return activity.interstitial.show();
    }
}
