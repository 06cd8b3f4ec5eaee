package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for AdMob's rewarded video ad (Google's ads SDK is not served by the registries here
 * and is not rebuilt); MobileAds hands out the working stand-in.
 */
public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void destroy(Context context);

    void resume(Context context);

    void pause(Context context);
}
