package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's reward item (Google's ads SDK is not served by the registries here and is
 * not rebuilt).
 */
public interface RewardItem {
}
