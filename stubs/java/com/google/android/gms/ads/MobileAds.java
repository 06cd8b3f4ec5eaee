package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for AdMob's entry point (Google's ads SDK is not served by the registries here and is
 * not rebuilt). Its rewarded video answers a load on the main thread after loadDelayMillis:
 * loaded with an ad unit id, failed (no fill) without one. show() plays nothing: it reports
 * opened, started, the reward and closed in turn.
 */
public class MobileAds {
    /** How long the stand-in takes to answer a load, as a network would. */
    public static long loadDelayMillis = 1000;

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }

    private static class StandInRewardedVideoAd implements RewardedVideoAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(final String adUnitId, AdRequest request) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    loaded = !TextUtils.isEmpty(adUnitId);
                    if (loaded) {
                        listener.onRewardedVideoAdLoaded();
                    } else {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            }, loadDelayMillis);
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded || listener == null) {
                return;
            }
            loaded = false;
            RewardedVideoAdListener l = listener;
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            l.onRewarded(new RewardItem() {
            });
            l.onRewardedVideoAdClosed();
        }

        @Override
        public void destroy(Context context) {
            listener = null;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void pause(Context context) {
        }
    }
}
