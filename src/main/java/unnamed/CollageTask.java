/*
 * Holds the shared state of a collage task and runs a page-by-page piece placement loop through
 * its handler, on the thread that created the object. A subclass supplies execute, which message 1
 * starts, and runSizeTest, which gets each nonzero result of gridHost.tryPiece. Message 2760 sets
 * or clears a piece and then scans pages, from pageIndex down to 0 or up to 5, for the next
 * result. When no result is found, or gridHost reports finished, finishProcessing restores the
 * aspect ratio, drops gridHost, flags the activity, notifies uiHandler and empties the temp
 * folder. Messages 1792 to 1794 send 44053 to uiHandler and then show an error dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

import java.io.File;

/**
 * Base for collage tasks. Subclasses implement execute and the size test, and the handler
 * drives page processing on the UI thread.
 */
public abstract class CollageTask {
    public Activity activity;
    //	Handlers
    public ProgressHandler uiHandler;
    //	Views
    public PhotoView photoView;
    public DoodleView doodleView;
    public PhotoItem[] photos;
    ProgressListener listener;
    protected int errorCode;
    protected String testPath;
    protected int testSize;
    public int mode;
    public String savedPath;

    public final int kind = 1;
    public GridHost gridHost = null;
    /**
     * Page the 2760 scan resumes from. It stays in 0..5 while scanning, and finishProcessing sets
     * it to 6.
     */
    public int pageIndex = 0;
    /**
     * Written back to CollageSettings by finishProcessing, so the ratio in force before the task
     * is restored once it ends.
     */
    public float savedAspectRatio = 1.0f;

    //	The main UI handler
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2752:
                    if (gridHost != null) {
                        // The percent comes in arg1, posted by postTestProgress. The message is
                        // skipped once finishProcessing has set gridHost to null.
                        gridHost.updatePage(msg.arg1, testSize, pageIndex);
                    }
                    break;

                case 2760: {
                    // obj must be a non-null Boolean: a null obj fails on unboxing, and any other
                    // type fails the cast.
                    boolean downward = (Boolean) msg.obj;
                    int size = msg.arg1;

                    // arg2 equal to 1 sets the piece and any other value clears it. gridHost is
                    // used without a null check here, so 2760 must only arrive while a host is
                    // attached.
                    if (msg.arg2 == 1) {
                        gridHost.setPiece(activity, size, pageIndex, downward);
                    } else {
                        gridHost.clearPiece(activity, size, pageIndex, downward);
                    }
                    if (gridHost.finished) {
                        finishProcessing();
                        return;
                    }

                    int result = 0;
                    boolean first = true;
                    int tryPage = pageIndex;

                    // A downward scan goes to page 0, otherwise up to 5. first is true only on the
                    // first page tried.
                    if (downward) {
                        for (int i = tryPage; i >= 0; i--) {
                            result = gridHost.tryPiece(activity, size, i, first, true);
                            if (result != 0) {
                                tryPage = i;
                                break;
                            }
                            first = false;
                            tryPage = i;
                        }
                    } else {
                        for (int i = tryPage; i <= 5; i++) {
                            result = gridHost.tryPiece(activity, size, i, first, true);
                            if (result != 0) {
                                tryPage = i;
                                break;
                            }
                            first = false;
                            tryPage = i;
                        }
                    }
                    // Example: a downward scan from page 2 where tryPiece gives 0 on page 2 and 7
                    // on page 1 leaves pageIndex at 1 and calls runSizeTest(7). If every page
                    // gives 0, tryPage ends at 0 and the task finishes.
                    pageIndex = tryPage;

                    if (result != 0) {
                        runSizeTest(result);
                    } else {
                        // 完成 发送消息，通知相关布局更新UI
                        finishProcessing();
                    }
                }
                break;

                case 1792:
                    // 进度条取消显示
                    uiHandler.sendEmptyMessage(44053);
                    // 拼图编排布局失败
                    DialogHelper.showErrorDialog(activity, (String) msg.obj);
                    break;

                case 1793:
                    uiHandler.sendEmptyMessage(44053);
                    DialogHelper.showErrorMessage(activity, (String) msg.obj);
                    break;

                case 1794:
                    uiHandler.sendEmptyMessage(44053);
                    DialogHelper.showDefaultError(activity);
                    break;

                case 1:
                    execute();
                    break;
            }
        }
    };

    abstract public void execute();

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSavedPath() {
        return savedPath;
    }

    public void scanFile(Context context, String path) {
        // Channels 9 and 10 skip the media-scanner broadcast, but 2757 is still sent to uiHandler
        // in every case.
        if (AppConfig.channel != 9 && AppConfig.channel != 10) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(path)));
            context.sendBroadcast(intent);
        }
        uiHandler.sendEmptyMessage(2757);
    }

    public boolean checkPermission() {
        // Returns false at once; the 1794 error dialog appears later, when the handler processes
        // the message.
        if (!LayoutBuilder.hasPermission(activity, 10)) {
            handler.sendEmptyMessage(1794);
            return false;
        } else
            return true;
    }

    public int getDeviceClass() {
        // A pro device gives 1 and any other device gives 2.
        boolean proDevice = PrefsStore.isProDevice(activity);
        return proDevice ? 1 : 2;
    }

    public boolean isStored() {
        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        // Reads a flag from the private preferences file named after the package. A missing key
        // counts as false.
        return pref.getBoolean("p6hAyfvF", false);
    }

    public void deleteFile(String path) {
        // A null path, a missing file or an exception all end quietly, and the result of delete is
        // ignored.
        try {
            if (path != null) {
                File file = new File(path);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public void removeCachedFile(String path) {
        // Cache cleaning runs only when the API level is above 5.
        if (android.os.Build.VERSION.SDK_INT > 5)
            CacheCleaner.getInstance().clean(path);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    protected void finishProcessing() {
        // 6 is past the last page, 5. gridHost must be non-null here and is dropped after finish.
        // The aspect ratio is restored from savedAspectRatio.
        pageIndex = 6;
        gridHost.finished = false;
        CollageSettings.getInstance().setAspectRatio(savedAspectRatio);
        gridHost.finish();

        if (gridHost != null) {
            gridHost = null;
        }
        // 布局完毕，通知Activity
        ((CollageActivity) activity).layoutDone = true;
        uiHandler.sendEmptyMessage(2754);

        PrefsStore.markModeFlagsIfReady(activity);
        clearTempDir();
    }

    private void clearTempDir() {
        // Remove the files in the temp folder
        String folderPath = PhotoDirectory.getTempDataPath();
        File tempFolder = new File(folderPath);

        // Deletes only the plain files directly inside the folder and leaves subfolders. It does
        // nothing if the folder is missing, not writable or not a directory.
        if (tempFolder != null && tempFolder.exists() && tempFolder.canWrite() &&
                tempFolder.isDirectory()) {
            File[] files = tempFolder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f != null && f.isFile()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Posting instead of calling lets worker threads report progress while updatePage still runs
     * on the handler's thread.
     */
    public void postTestProgress(int percent) {
        Message msg = Message.obtain();
        msg.what = 2752;
        msg.arg1 = percent;
        handler.sendMessage(msg);
    }

    /**
     * Reads only the image bounds and rounds the width up to the next size step. For example, 1800
     * gives 2048, 1080 gives 1660, 3000 gives 2560, and a file that fails to decode (outWidth -1)
     * gives 720.
     */
    public int pickTargetWidth(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int w = opts.outWidth;
        if (w >= 2560)
            return 2560;
        else if (w >= 2048 && w < 2560)
            return 2560;
        else if (w >= 1660 && w < 2048)
            return 2048;
        else if (w >= 1080 && w < 1660)
            return 1660;
        else if (w >= 720 && w < 1080)
            return 1080;
        else
            return 720;
    }

    /**
     * Called by the 2760 handler with the nonzero value from tryPiece after pageIndex has moved to
     * the page that produced it.
     */
    public abstract void runSizeTest(int size);

    public interface ProgressListener {
    }
}
