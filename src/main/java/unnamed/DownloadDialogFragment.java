/*
 * Runs a Downloader on a thread of its own behind a horizontal progress dialog, then hands the
 * result to the listener on the main thread. newInstance stores the request, onCreate starts the
 * download, and the download callbacks post progress and a single finish step through the
 * main-looper handler. The done flag is shared by finish and onCancel, so at most one of
 * onDownloadComplete or onDismissed reaches the listener, whichever comes first.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.fendaro.collage.R;

/**
 * Progress dialog that downloads a pack and, when asked, unzips it. The listener hears the
 * unzipped folder (the file when not unzipping), or null on failure; onDismissed when the user
 * cancels.
 */
public class DownloadDialogFragment extends DialogFragment {

    public interface DownloadListener {
        void onDownloadComplete(String outPath);

        void onDismissed();
    }

    private String url, unzipDir, zipPath;
    private boolean unzip;
    private DownloadListener listener;
    private Downloader downloader;
    /**
     * Set once the outcome is delivered or the user cancels; it is read and written only in posted
     * runnables and in onCancel, all on the main thread.
     */
    private boolean done;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The request lives only in these fields, not in the arguments Bundle, so a recreated fragment
     * finds url null.
     */
    public static DownloadDialogFragment newInstance(String url, String unzipDir, String zipPath, boolean unzip, DownloadListener listener) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        fragment.url = url;
        fragment.unzipDir = unzipDir;
        fragment.zipPath = zipPath;
        fragment.unzip = unzip;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setMessage(getString(R.string.downloading));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (url == null) {
            // recreated without its request: nothing to download
            done = true;
            dismissAllowingStateLoss();
            return;
        }
        // No extra headers are sent, and the file is always written to zipPath, which is itself
        // the result when unzip is false.
        downloader = new Downloader(url, zipPath, null, new Downloader.DownloadCallback() {
            @Override
            public void onProgress(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A late update can arrive after dismissal, when there is no dialog, so it
                        // is skipped.
                        Dialog dialog = getDialog();
                        if (dialog instanceof ProgressDialog) {
                            ((ProgressDialog) dialog).setProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String path) {
                // unzipped on the worker thread
                String out = path;
                if (unzip) {
                    // A failed unzip turns the result into null, the same as a failed download.
                    out = ResourceUtils.unzip(path, unzipDir) ? unzipDir : null;
                }
                finish(out);
            }

            @Override
            public void onFailure(int code, Exception e) {
                Logger.log("download failed " + code + " " + e);
                finish(null);
            }
        });
        new Thread(downloader).start();
    }

    private void finish(final String outPath) {
        // A result that arrives after a cancel finds done set and is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                done = true;
                if (listener != null) {
                    listener.onDownloadComplete(outPath);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling sets the downloader's flag; its worker then fails, and that finish call is
        // ignored.
        if (!done) {
            done = true;
            if (downloader != null) {
                downloader.cancel();
            }
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }
}
