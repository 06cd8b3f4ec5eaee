/*
 * Drives showing a rewarded ad for one activity. load either shows an already loaded, unexpired ad
 * at once, or shows a blocking progress dialog, obtains an ad from RewardedAdPool and starts a
 * 10-second timeout. Whichever comes first among a load, a failure or the timeout ends the wait: a
 * load shows the ad, while a failure or the timeout calls onFinished. A reward also calls
 * onFinished, deferred to onResume if the activity is not visible.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fendaro.base.MyApplication;
import com.fendaro.collage.R;

public class RewardedAdPresenter implements RewardedAd.RewardListener {

    private RewardedAd rewardAd;
    private Activity activity;
    private FinishListener listener;
    private ProgressDialog progressDialog;
    private Runnable timeoutTask;
    private boolean waiting;
    /**
     * opened marks the current ad as used, by opening or by failing, so the next load gets a new
     * ad from the pool.
     */
    private boolean visible, rewarded, opened;
    private boolean pendingReward;
    private final String screenName;

    public RewardedAdPresenter(Activity context, FinishListener l, String screenName) {
        activity = context;
        this.screenName = screenName;
        listener = l;
    }

    public void setListener(FinishListener l) {
        listener = l;
    }

    /**
     * A reward earned while paused is delivered here, and the flag is cleared first so it fires
     * only once.
     */
    public void onResume() {
        visible = true;
        if (rewardAd != null)
            rewardAd.resume(activity);
        if (pendingReward) {
            pendingReward = false;
            if (listener != null)
                listener.onFinished();
        }
    }

    public void onPause() {
        visible = false;
        if (rewardAd != null)
            rewardAd.pause(activity);
    }

    /**
     * Detaches only this presenter from the ad, cancels any pending timeout and closes the dialog,
     * so nothing calls back into a destroyed activity.
     */
    public void onDestroy() {
        if (rewardAd != null)
            rewardAd.removeListener(this);
        if (timeoutTask != null)
            MyApplication.getInstance().removeTask(timeoutTask);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void load() {
        if (rewardAd != null && rewardAd.isLoaded() && !rewardAd.isExpired()) {
            rewardAd.setListener(this);
            rewardAd.show();
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(activity.getString(R.string.loading).concat("..."));
        }
        progressDialog.show();
        waiting = true;
        // An ad that has already opened or failed is not reused; a new one is obtained from the
        // pool with this presenter passed in.
        if (rewardAd == null || opened) {
            opened = false;
            rewardAd = RewardedAdPool.getInstance().obtain(MyApplication.getApp(), this);
        }
        // The same Runnable is reused while a wait is unresolved; onLoaded and onFailed remove it
        // and set it to null.
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // If the activity is finishing, nothing happens; otherwise the wait ends and
                    // onFinished is called just as on a failure.
                    if (activity.isFinishing())
                        return;
                    waiting = false;
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (listener != null)
                        listener.onFinished();
                }
            };
        }
        // Starts the 10000 ms timeout; a load or failure that arrives earlier removes it.
        MyApplication.getInstance().runDelayed(timeoutTask, 10000L);
    }

    @Override
    public void onLoaded() {
        // Ignored once the wait has ended, so an ad that loads after the timeout is not shown.
        if (waiting) {
            if (progressDialog != null)
                progressDialog.dismiss();
            waiting = false;
            MyApplication.getInstance().removeTask(timeoutTask);
            timeoutTask = null;
            rewardAd.setListener(this);
            rewardAd.show();
        }
    }

    @Override
    public void onFailed(int errorCode) {
        // Set even when not waiting, so a failed ad is replaced on the next load.
        opened = true;
        if (waiting) {
            if (progressDialog != null)
                progressDialog.dismiss();
            waiting = false;
            MyApplication.getInstance().removeTask(timeoutTask);
            timeoutTask = null;
            if (listener != null)
                listener.onFinished();
        }
    }

    @Override
    public void onRewarded() {
        Analytics.trackClick(screenName, "VideoAd/Reward");
        rewarded = true;
        // When the activity is paused, for example behind the full-screen ad, finishing is
        // deferred through pendingReward until onResume.
        if (visible) {
            if (listener != null)
                listener.onFinished();
        } else {
            pendingReward = true;
        }
    }

    @Override
    public void onOpened() {
        Analytics.trackClick(screenName, "VideoAd/Open");
        opened = true;
    }

    public interface FinishListener {
        void onFinished();
    }

}
