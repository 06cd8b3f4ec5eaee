/*
 * Holds the shared state and background handling for collage layouts, while each subclass decides
 * where the photos go. messageHandler runs on the thread that creates the layout. It passes codes
 * to the subclass hooks, or, for codes 1792 to 1795, sends 44053 to renderHandler and then shows
 * an error dialog. Each background setter first writes the choice into the CollageSettings
 * singleton, then repaints backgroundView if it exists, and finishes with applyDefaultBorders.
 * Subclasses must set activity and renderHandler before any message, preference write or
 * sendPieceUpdate happens, because those paths use both without null checks.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

public abstract class CollageLayoutBase {

    /**
     * These are the what codes for messageHandler. Codes 1 to 7 are the names its switch
     * dispatches on; the error codes 1792 to 1795 are plain literals.
     */
    protected final int msgRebuild = 1;
    protected final int msgReloadSwapped = 2;
    protected final int msgClose = 3;
    protected final int msgRefresh = 4;
    protected final int msgNotify = 5;

    protected final int msgCanvasReady = 6;
    protected final int msgLoadProgress = 7;

    protected Activity activity;
    protected ProgressHandler renderHandler;
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread. A layout
     * built on the main thread therefore runs these cases there, even when a worker thread such as
     * loadBitmaps posts to it.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCanvasReady:
                    onCanvasReady();
                    break;
                case msgLoadProgress:
                    onLoadProgress(msg.arg1);
                    break;
                case msgRefresh:
                    onRefreshed(false, false);
                    break;
                case msgRebuild:
                    buildLayout();
                    break;
                case msgReloadSwapped:
                    reloadSwapped(msg.arg1, msg.arg2);
                    break;
                // Each error case first sends 44053 to renderHandler and then shows a dialog with
                // msg.obj read as a String. Case 1794 neither hides the progress through callback
                // nor reads obj.
                case 1792:
                    renderHandler.sendEmptyMessage(44053);
                    if (callback != null)
                        callback.hideProgress();
                    DialogHelper.showErrorDialog(activity, (String) msg.obj);
                    break;
                case 1793:
                    renderHandler.sendEmptyMessage(44053);
                    if (callback != null)
                        callback.hideProgress();
                    DialogHelper.showErrorMessage(activity, (String) msg.obj);
                    break;
                case 1794:
                    renderHandler.sendEmptyMessage(44053);
                    DialogHelper.showDefaultError(activity);
                    break;
                case 1795:
                    renderHandler.sendEmptyMessage(44053);
                    if (callback != null)
                        callback.hideProgress();
                    DialogHelper.showLoadFailure(activity, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Subclasses set this in releaseViews and stop; FreeCollageLayout.attachTo does nothing once
     * it is true.
     */
    protected boolean isDestroyed;
    protected boolean isInitial;

    public PhotoItem[] images;
    /**
     * This indexes layoutIndexes, the table that subclasses pick by photo count.
     */
    public int layoutIndex;

    protected ViewGroup canvasLayout;
    public RelativeLayout mergerLayout;
    protected LinearLayout backgroundChanger;

    protected int canvasWidth;
    protected int canvasHeight;
    protected int shapeIndex;
    protected int bgColor;
    protected int bgPatternRow;
    protected int bgPatternIndex;
    protected int currentMode;

    protected int[] layoutIndexes;
    /**
     * updateBackground blurs the bitmap of the first entry here when filter changes are pending.
     */
    protected ArrayList<ImageCell> pieceData = new ArrayList<ImageCell>();
    /**
     * saveState fills these lists and syncPieces drains them into the views, so items and doodles
     * survive a rebuild of the canvas.
     */
    protected List<CollageItem> pendingItems = new ArrayList<CollageItem>();
    protected List<Doodle> pendingDoodles = new ArrayList<Doodle>();

    protected TiledBackgroundView backgroundView;
    protected PhotoView photoView;
    protected DoodleView doodleView;

    public int screenWidth;
    public int screenHeight;

    protected float scale = 1f;
    protected boolean isEnabled = true;

    /**
     * releaseBlur cancels this runner, so a blur still running does not deliver into a released
     * background.
     */
    private BlurRunner blurHelper = new BlurRunner();

    protected ProgressCallback callback;

    public interface ProgressCallback {
        void hideProgress();
    }

    public void setCallback(ProgressCallback cb) {
        this.callback = cb;
    }

    public abstract void buildLayout();

    public abstract void attachTo(RelativeLayout container, View.OnTouchListener touch, View.OnClickListener click);

    public abstract void refresh(int type);

    public abstract void reloadSwapped(int left, int right);

    /**
     * By default, stopping releases the views; FreeCollageLayout overrides this with a lighter
     * version.
     */
    public void stop() {
        releaseViews();
    }

    public abstract void releaseViews();

    public abstract void saveState();

    public abstract void syncPieces();

    public void onCanvasReady() {
    }

    public void onLoadProgress(int percentage) {
    }

    public void onRefreshed(boolean isUndo, boolean isRedo) {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public abstract void swapPhotos(int left, int right);

    public abstract void setFitToView(int index, boolean fitToView);

    public void releaseBlur() {
        if (blurHelper != null)
            blurHelper.cancel();
    }

    /**
     * Resets the global frame, filter, mirror, effect and shadow settings for a new layout index.
     * It does not rebuild anything, and it sets isEnabled to false. With keepParam false, the
     * index is also stored as the saved layout index.
     */
    public void resetLayout(int layoutIndex, boolean keepParam) {
        isEnabled = false;
        CollageSettings settings = CollageSettings.getInstance();

        // In app mode 5 with collage type 2, the ratio is forced back to square (1, index 0).
        if (AppConfig.mode == 5 && settings.getCollageType() == 2) {
            settings.setRatio(1f);
            settings.setRatioIndex(0);
        }

        settings.setFramePath((String) null);
        settings.setFilterPath((String) null);
        settings.setMirrored(false);

        settings.resetEffects();

        settings.setShadowColor(0);
        settings.setShadowRadius(0f);
        settings.setShadowDx(0f);
        settings.setShadowDy(0f);

        // Only app mode 4 also zeroes border, margin and corner radius here, matching
        // applyDefaultBorders, which never sets widths in that mode.
        if (AppConfig.mode == 4) {
            settings.setBorderWidth(0f);
            settings.setMarginWidth(0f);
            settings.setCornerRadius(0f);
        }

        settings.setLayoutIndex(layoutIndex);
        settings.setKeepParams(keepParam);

        if (!keepParam) {
            settings.setSavedLayoutIndex(layoutIndex);
        }

        this.layoutIndex = layoutIndex;
    }


    /**
     * Runs only while neither border nor margin width is positive, so widths already set are never
     * overwritten. Every branch except appType 4 ends in refresh(2). That includes the
     * default branch for collage type 4, which leaves the widths untouched.
     */
    protected void applyDefaultBorders() {
        if (CollageSettings.getInstance().getBorderWidth() > 0 || CollageSettings.getInstance().getMarginWidth() > 0)
            return;

        switch (AppConfig.mode) {
            case 4:
                return;

            case 5:
                if (CollageSettings.getInstance().getCollageType() == 2 || shapeIndex != 0) {
                    CollageSettings.getInstance().setBorderWidth(1.45F);
                } else {
                    CollageSettings.getInstance().setBorderWidth(0.0F);
                }
                break;

            // Mode 6 sets a border only when frame borders are enabled. Otherwise the width stays
            // at its current non-positive value.
            case 6:
                if (CollageSettings.getInstance().isFrameBorderEnabled()) {
                    CollageSettings.getInstance().setBorderWidth(1.45F);
                }
                break;

            case 9:
                if (CollageSettings.getInstance().isFrameBorderEnabled()) {
                    CollageSettings.getInstance().setBorderWidth(1.45F);
                } else {
                    CollageSettings.getInstance().setBorderWidth(0.0F);
                }
                break;

            // A non-zero shapeIndex gets the thicker 1.45 border and shape 0 gets 0.64. The margin
            // is 0.64 in both cases, and both values go through savePreference, which can skip the
            // write.
            default:
                if (CollageSettings.getInstance().getCollageType() != 4) {
                    if (shapeIndex != 0) {
                        CollageSettings.getInstance().setBorderWidth(1.45F);
                        savePreference("KGny5FJI", 1.45F);
                    } else {
                        CollageSettings.getInstance().setBorderWidth(0.64F);
                        savePreference("KGny5FJI", 0.64F);
                    }
                    CollageSettings.getInstance().setMarginWidth(0.64F);
                    savePreference("00xNH0oR", 0.64F);
                }
                break;
        }

        refresh(2);
    }

    /**
     * The write is skipped for a single photo at ratio 1 and layout 0, and in app modes 9 and 10.
     * Otherwise the value goes to the activity's private preferences, and apply() writes to disk
     * in the background.
     */
    private void savePreference(String key, float value) {
        if (CollageSettings.getInstance().getRatio() == 1 && images != null && images.length == 1 && layoutIndex == 0) {
            return;
        }

        if (AppConfig.mode == 9 || AppConfig.mode == 10) {
            return;
        }

        activity.getPreferences(0).edit().putFloat(key, value).apply();
    }

    /**
     * canvasWidth and canvasHeight must already be set, because the new view is sized from them.
     * Background mode 1 always draws the shape with the current colour and pattern. Other modes
     * try the stored image path first and fall back to the shape.
     */
    protected void createBackground() {
        int mode = CollageSettings.getInstance().getBackgroundMode();
        backgroundView = new TiledBackgroundView(activity, canvasWidth, canvasHeight);
        backgroundView.setNoBg(CollageSettings.getInstance().isNoBackground());
        backgroundView.setShapeIndex(shapeIndex);

        if (mode == 1) {
            backgroundView.setBackgroundType(1);
            backgroundView.applyShape(true, shapeIndex, bgColor, bgPatternRow, bgPatternIndex);
        } else {
            String bgPath = CollageSettings.getInstance().getBackgroundPath();
            boolean bgExists = bgPath != null;

            if (bgExists) {
                // A path that BitmapPool no longer holds is cleared from the settings, so later
                // reads fall back to the shape background instead of a missing image.
                if (!BitmapPool.getInstance().hasBackground(bgPath)) {
                    CollageSettings.getInstance().setBackgroundPath((String) null);
                    bgExists = false;
                }
            }

            if (bgExists) {
                boolean tiled = CollageSettings.getInstance().isPatternBackground();
                // A pattern image is loaded tiled and gets type 4; a plain image is loaded untiled
                // and gets type 3.
                if (tiled) {
                    backgroundView.loadBackground(bgPath, true);
                    backgroundView.setBackgroundType(4);
                } else {
                    backgroundView.loadBackground(bgPath, false);
                    backgroundView.setBackgroundType(3);
                }
            } else {
                backgroundView.setBackgroundType(1);
                backgroundView.applyShape(true, shapeIndex, bgColor, bgPatternRow, bgPatternIndex);
            }

            // Mode 2 overrides the type chosen above. A single photo switches to the blurred type
            // 2 and starts the activity's blur unless filter changes are pending. With several
            // photos the previous type is restored.
            if (mode == 2) {
                if (images.length == 1) {
                    backgroundView.setBackgroundType(2);
                    if (activity != null && !FilterState.getInstance().hasChanges()) {
                        ((CollageActivity) activity).applyBlur(CollageSettings.getInstance().getBlurLevel(), true);
                    }
                } else {
                    backgroundView.setBackgroundType(backgroundView.getLastBackgroundType());
                }
            }
        }
    }

    /**
     * Clears the background path and pattern so the new colour is drawn on the shape background.
     * applyDefaultBorders runs last and may still set default widths. Out-of-memory is reported
     * through sendPieceUpdate(181) instead of propagating.
     */
    public void setBgColor(int color) {
        try {
            setBgHidden(false);

            this.bgColor = color;
            CollageSettings.getInstance().setBorderSize(color);
            CollageSettings.getInstance().setBackgroundPath((String) null);
            CollageSettings.getInstance().setPatternBackground(false);

            if (backgroundView != null) {
                AppConfig.backgroundEdited = false;

                backgroundView.applyShape(true, shapeIndex, color, bgPatternRow, bgPatternIndex);
                // In app mode 6 the whole layout redraws through refresh(2) instead of switching
                // to type 1 and invalidating only the background.
                if (AppConfig.mode == 6) {
                    refresh(2);
                } else {
                    backgroundView.setBackgroundType(1);
                    backgroundView.invalidate();
                }
            }

            applyDefaultBorders();
        } catch (OutOfMemoryError e) {
            this.sendPieceUpdate(181);
        }
    }

    /**
     * Same sequence as setBgColor, but stores colour -20 together with the pattern row and index.
     * Out-of-memory is reported with 182.
     */
    public void setBgPattern(int bgPatternRow, int bgPatternIndex) {
        try {
            setBgHidden(false);
            CollageSettings.getInstance().setBackgroundPath((String) null);
            CollageSettings.getInstance().setPatternBackground(false);

            this.bgPatternRow = bgPatternRow;
            this.bgPatternIndex = bgPatternIndex;
            bgColor = -20;
            CollageSettings.getInstance().setBorderSize(bgColor);
            // The pattern row and index are stored through setMarginX and setMarginY, which is
            // where FreeCollageLayout's constructor reads them back into bgPatternRow and
            // bgPatternIndex.
            CollageSettings.getInstance().setMarginX(bgPatternRow);
            CollageSettings.getInstance().setMarginY(bgPatternIndex);

            if (backgroundView != null) {
                AppConfig.backgroundEdited = false;

                backgroundView.applyShape(true, shapeIndex, bgColor, bgPatternRow, bgPatternIndex);
                backgroundView.setBackgroundType(1);

                if (AppConfig.mode == 6) {
                    refresh(2);
                } else {
                    backgroundView.invalidate();
                }
            }
            applyDefaultBorders();
        } catch (OutOfMemoryError e) {
            this.sendPieceUpdate(182);
        }
    }

    /**
     * In appType 6, hiding is done by re-applying colour -1 and type 2. setBgColor calls back
     * here with false, which does nothing more in that app type, so the recursion stops after one
     * level.
     */
    public void setBgHidden(boolean isHidden) {
        CollageSettings.getInstance().setNoBackground(isHidden);

        if (AppConfig.mode == 6) {
            if (isHidden) {
                setBgColor(-1);
                refresh(2);
            }
        } else if (backgroundView != null) {
            backgroundView.setNoBg(isHidden);
            backgroundView.invalidate();
        }
    }

    /**
     * With blur true, blurs the first image, using its custom name if set and its key
     * otherwise. The radius is blurLevel / 5 + 1 in integer arithmetic: level 12 gives 3, level 0
     * gives 1. images must be non-empty.
     */
    public void updateBackground(boolean blur) {
        if (blur) {
            int radius = (CollageSettings.getInstance().getBlurLevel() / 5) + 1;
            String bgImage = images[0].getCustomName() != null ? images[0].getCustomName() : images[0].key;
            Bitmap blurSource = null;

            // The first cell's bitmap is passed as the blur source only when filter changes are
            // pending, the app mode is 5, 9 or 10, and at least one cell exists. In every other
            // case the source is null and only the image name is given.
            boolean applyFilter = FilterState.getInstance().hasChanges() &&
                    (AppConfig.mode == 5 || AppConfig.mode == 10 || AppConfig.mode == 9) &&
                    pieceData.size() > 0;

            if (applyFilter)
                blurSource = pieceData.get(0).bitmap;

            // The listener switches the background to the blurred type 2 only after the blur
            // finishes, so the previous background stays visible until then.
            blurHelper.startBlur(bgImage, blurSource, radius, new BlurRunner.OnBlurListener() {
                @Override
                public void onBlurred(Bitmap result) {
                    backgroundView.setBlurBitmap(result);
                    backgroundView.setBackgroundType(2);
                    backgroundView.invalidate();
                }
            });
        } else {
            // Reloads the content for the type recorded last: type 1 redraws the shape, type 3
            // reloads the stored image untiled, and type 4 reloads it tiled. Any other type is not
            // reloaded before restoreBackgroundType switches back.
            switch (backgroundView.getLastBackgroundType()) {
                case 1:
                    backgroundView.applyShape(true, shapeIndex, bgColor, bgPatternRow, bgPatternIndex);
                    break;

                case 3:
                    String bg = CollageSettings.getInstance().getBackgroundPath();
                    backgroundView.loadBackground(bg, false);
                    break;

                case 4:
                    String pattern = CollageSettings.getInstance().getBackgroundPath();
                    backgroundView.loadBackground(pattern, true);
                    break;
            }
            backgroundView.restoreBackgroundType();
            backgroundView.invalidate();
        }
    }

    /**
     * Sends the same 44053 that precedes the error dialogs, then sends 2759 with the failure code
     * in arg1. The codes used here are 181 and 182 for out-of-memory while setting the background,
     * and 142 for build failures.
     */
    public void sendPieceUpdate(int errorCode) {
        renderHandler.sendEmptyMessage(44053);

        Message msg = Message.obtain();
        msg.what = 2759;
        msg.arg1 = errorCode;
        renderHandler.sendMessage(msg);
    }
}
