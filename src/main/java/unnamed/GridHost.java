package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The HD size test run by CollageTask (runSizeTest, message 2760): on each of the six canvas
 * ratios (pages 0-5) the collage is rendered at the test sizes, smallest first, and PrefsStore
 * keeps which sizes passed: flags 2-25 (mode 1: 26-49), four per page, one per size. When every
 * page has passed the largest size, PrefsStore.markModeFlagsIfReady marks the mode and the device
 * counts as a pro device.
 */
public class GridHost {
    static final int[] SIZES = {1080, 1660, 2048, 2560};

    /** Set when a page fails the smallest size: the batch stops there. */
    public boolean finished;
    private final ProgressHandler progress;
    private int pagesDone;

    public GridHost(ProgressHandler progress) {
        this.progress = progress;
    }

    /** Progress of the page being rendered, as a share of the whole batch. */
    public void updatePage(int percent, int size, int page) {
        if (progress != null) {
            progress.setProgress(Math.min(99, (pagesDone * 100 + percent) / 6), 1);
        }
    }

    public void setPiece(Activity activity, int size, int page, boolean isLarge) {
        setFlag(activity, size, page, true);
    }

    public void clearPiece(Activity activity, int size, int page, boolean isLarge) {
        setFlag(activity, size, page, false);
        if (size == SIZES[0]) {
            finished = true;
        }
    }

    /**
     * The next size to render on a page, 0 when there is none. first: the page was just rendered
     * at size, so only the next larger size follows a pass; otherwise the smallest size not yet
     * passed.
     */
    public int tryPiece(Activity activity, int size, int page, boolean first, boolean stepUp) {
        if (first) {
            int i = index(size);
            if (i < 0 || !getFlag(activity, page, i)) {
                pagesDone++;
                return 0;
            }
            if (i + 1 < SIZES.length) {
                return SIZES[i + 1];
            }
            pagesDone++;
            return 0;
        }
        for (int i = 0; i < SIZES.length; i++) {
            if (!getFlag(activity, page, i)) {
                return SIZES[i];
            }
        }
        pagesDone++;
        return 0;
    }

    public void finish() {
        pagesDone = 0;
    }

    private static int index(int size) {
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] == size) {
                return i;
            }
        }
        return -1;
    }

    private static int flagNumber(int page, int sizeIndex) {
        return (AppConfig.mode == 1 ? 26 : 2) + page * SIZES.length + sizeIndex;
    }

    // PrefsStore holds one getter and setter per flag number, so they are looked up by name.
    private static boolean getFlag(Context context, int page, int sizeIndex) {
        try {
            return (Boolean) PrefsStore.class.getMethod("getFlag" + flagNumber(page, sizeIndex), Context.class)
                    .invoke(null, context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setFlag(Context context, int size, int page, boolean value) {
        int i = index(size);
        if (i < 0) {
            return;
        }
        try {
            PrefsStore.class.getMethod("setFlag" + flagNumber(page, i), Context.class, boolean.class)
                    .invoke(null, context, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
