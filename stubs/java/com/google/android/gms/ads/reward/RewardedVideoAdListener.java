package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's rewarded video listener (Google's ads SDK is not served by the registries
 * here and is not rebuilt).
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem item);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
