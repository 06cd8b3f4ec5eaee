/*
 * Handles interstitial ad events for a CollageInterstitialLoader. When an ad is shown, it stores
 * the current time under lastInterAdTime in the default preferences. When the ad is dismissed, it
 * destroys the ad held by the loader's activity and clears that field. The other callbacks do
 * nothing.
 */
package com.fendaro.collage.activities;

import android.preference.PreferenceManager;

import com.fendaro.base.MyApplication;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class CollageInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
    final CollageInterstitialLoader loader;

    CollageInterstitialListener(CollageInterstitialLoader loader) {
        this.loader = loader;
    }

    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
    }

    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    public void onInterstitialShown(MoPubInterstitial interstitial) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getApp())
                .edit()
                .putLong("lastInterAdTime", System.currentTimeMillis())
                .apply();

    }

    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    /**
     * Clearing the field after destroy keeps the destroyed ad from being used through it again.
     * The null check makes a repeated dismiss harmless.
     */
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (this.loader.activity.interstitial != null) {
            this.loader.activity.interstitial.destroy();
            this.loader.activity.interstitial = null;
        }
    }
}
