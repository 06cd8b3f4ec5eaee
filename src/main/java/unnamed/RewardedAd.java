/*
 * Owns one rewarded video request and relays its lifecycle to a single listener. loadAd gets the
 * rewarded video instance and starts a load; the SDK callbacks then record the load time, forward
 * open and reward events, and release the object on close or failure. Release is one-way: it sets
 * released, drops the listener, destroys the SDK ad and removes this object from RewardedAdPool,
 * after which requestAd does nothing. The host forwards resume and pause while an ad exists.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAd {

    private RewardedVideoAd rewardedAd;
    private RewardListener listener;
    private long loadedTime;
    private boolean released;

    public interface RewardListener {
        void onLoaded();
        void onFailed(int errorCode);
        void onRewarded();
        void onOpened();
    }

    RewardedAd() {

    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public void removeListener(RewardListener listener) {
        // Clears only when the caller is the current listener, so a presenter that has already
        // been replaced cannot detach its successor.
        if (listener == this.listener)
            this.listener = null;
    }

    public void loadAd(Context context) {
        requestAd(context);
    }

    public void show() {
        if (rewardedAd != null && rewardedAd.isLoaded())
            rewardedAd.show();
    }

    /**
     * Runs on close and on failure, so one object serves at most one shown ad.
     */
    void release(Context context) {
        released = true;
        listener = null;
        destroyAd(context);
        RewardedAdPool.getInstance().remove(this);
    }

    public boolean isLoaded() {
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    // a loaded ad counts as stale after 30 minutes
    public boolean isExpired() {
        // loadedTime stays zero until a load succeeds, so an ad that never loaded never reports
        // itself as expired.
        return loadedTime > 0 && System.currentTimeMillis() - loadedTime > 1800000L;
    }

    public boolean isReleased() {
        return released;
    }

    private void onAdLoaded() {
        loadedTime = System.currentTimeMillis();
        if (listener != null)
            listener.onLoaded();
    }

    /**
     * The listener is told before release, because release sets it to null.
     */
    private void onAdFailed(Context context, int errorCode) {
        if (listener != null)
            listener.onFailed(errorCode);
        release(context);
    }

    private void requestAd(final Context context) {
        // A released object starts no new request, since it has already been removed from the
        // pool.
        if (context == null || released)
            return;

        try {
            rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    onAdLoaded();
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    if (listener != null)
                        listener.onOpened();
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    release(context);
                }

                @Override
                public void onRewarded(RewardItem item) {
                    if (listener != null)
                        listener.onRewarded();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() { }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // destroyAd sets the reference to null, so the later destroyAd call inside
                    // release finds nothing left to destroy.
                    destroyAd(context);
                    onAdFailed(context, errorCode);
                }
            });
            rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup or load is reported as error code -2 and releases the
            // object, the same as a load failure.
            onAdFailed(context, -2);
        }
    }

    private void destroyAd(Context context) {
        if (rewardedAd != null) {
            // The listener is unset before destroy so no further SDK callbacks reach this object.
            rewardedAd.setRewardedVideoAdListener(null);
            rewardedAd.destroy(context);
            rewardedAd = null;
        }
    }

    public void resume(Context context) {
        if (rewardedAd != null) {
            rewardedAd.resume(context);
        }
    }

    public void pause(Context context) {
        if (rewardedAd != null) {
            rewardedAd.pause(context);
        }
    }

}
