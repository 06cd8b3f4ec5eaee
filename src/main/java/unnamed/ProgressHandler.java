package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The editor screen's handler for the layouts and export tasks, on the main thread. Progress
 * comes as MSG_PROGRESS (arg1 percent, arg2 phase: 0 layout, 1 export); 2755 all cells loaded,
 * 2759 an error (arg1 code, sent after 44053 hide-progress), 2754/2757 export steps.
 */
public class ProgressHandler extends Handler {
    public static final int MSG_PROGRESS = 2756;

    public ProgressHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public void sendProgress(int percent, int phase) {
        sendMessage(obtainMessage(MSG_PROGRESS, percent, phase));
    }

    public void setProgress(int percent, int phase) {
        sendProgress(percent, phase);
    }

    public void updateProgress(int percent, int phase) {
        sendProgress(percent, phase);
    }

    public void showError(int code) {
        sendEmptyMessage(44053);
        sendMessage(obtainMessage(2759, code, 0));
    }
}
