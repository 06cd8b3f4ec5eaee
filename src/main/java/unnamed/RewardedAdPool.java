package unnamed;

import android.content.Context;

import com.fendaro.base.MyApplication;

/**
 * Keeps one rewarded ad for the whole app, so an ad loaded for one screen can be shown on the
 * next. A released or expired ad is replaced by a new one.
 */
public class RewardedAdPool {
    private static RewardedAdPool instance;
    private RewardedAd ad;

    public static synchronized RewardedAdPool getInstance() {
        if (instance == null) {
            instance = new RewardedAdPool();
        }
        return instance;
    }

    /**
     * Hands the listener the pooled ad. A loading ad reports when it is done; one that is already
     * loaded reports onLoaded right after this call returns.
     */
    public RewardedAd obtain(Context context, final RewardedAd.RewardListener listener) {
        if (ad != null && ad.isExpired()) {
            ad.release(context);
        }
        if (ad == null || ad.isReleased()) {
            RewardedAd fresh = new RewardedAd();
            ad = fresh;
            fresh.setListener(listener);
            fresh.loadAd(context);
            return fresh;
        } else {
            ad.setListener(listener);
            if (ad.isLoaded()) {
                MyApplication.getInstance().runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded();
                    }
                }, 0);
            }
        }
        return ad;
    }

    public void remove(RewardedAd rewardedAd) {
        if (ad == rewardedAd) {
            ad = null;
        }
    }
}
