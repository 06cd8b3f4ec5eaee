/*
 * Builds and runs a photo collage canvas on Android. The constructor reads CollageSettings and
 * picks a pattern table by photo count. buildLayout then sizes the canvas to the screen, fills
 * pieceData through LayoutBuilder, computes each photo's clip region and loads the bitmaps on a
 * worker thread. attachTo later gives those bitmaps to the piece views and puts the canvas into a
 * container. pieceData is shared by the UI thread and the loader thread, and each is locked on the
 * list itself while loading or recycling. Stickers, text and doodles live in photoView and
 * doodleView: saveState parks them in CollageSettings, and syncPieces puts them back and rescales
 * them after a rebuild.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;
import com.fendaro.lib.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class CanvasController extends CollageLayoutBase {

    /**
     * Stores the collaborators, then reads the layout, scale, gap and pending items from the
     * shared CollageSettings singleton. It ends by choosing the pattern table, so layoutIndexes is
     * set before any build.
     */
    public CanvasController(
            boolean isInitial,
            Activity activity,
            PhotoItem[] photos,
            ProgressHandler renderHandler,
            PhotoView photoView,
            DoodleView doodleView) {

        this.isInitial = isInitial;
        this.activity = activity;
        this.images = photos;
        this.renderHandler = renderHandler;
        this.photoView = photoView;
        this.doodleView = doodleView;

        // Sets the window to an opaque pixel format before any canvas views are created.
        activity.getWindow().setFormat(PixelFormat.OPAQUE);

        CollageSettings settings = CollageSettings.getInstance();

        // A first build resets snap, mode, zoom and grid, so an initial canvas never inherits
        // these from an earlier session. Later builds keep what the user changed.
        if (isInitial) {
            settings.setSnap(false);
            settings.setMode(0);
            settings.setZoom(1f);
            settings.setShowGrid(false);

            if (settings.isAutoFit()) {
                // Spacing comes from a table indexed by photo count minus one; for example, three
                // photos read GRID_SPACING[2]. The photos array therefore needs at least one entry
                // here. Padding gets the same value, so the inner gaps and the outer margin match.
                int lookupSpacing = CollageConstants.GRID_SPACING[this.images.length - 1];
                settings.setCellCount(0);
                settings.setSpacing(lookupSpacing);
                settings.setPadding(lookupSpacing);
            } else {
                settings.setSpacing(0);
                settings.setPadding(0);
            }
        }

        // Pending items are only adopted when settings holds some, so an earlier list in this
        // object is not overwritten with null.
        if (settings.getPendingItems() != null) {
            this.pendingItems = settings.getPendingItems();
        }

        this.shapeIndex = settings.getSplitMode();

        // Scale and gap are restored from activity preferences except in layout mode 4. The
        // fallback Y scale depends on the split mode: 0.64 for split mode 0, and 1.45 otherwise.
        if (settings.getLayoutMode() != 4) {
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            settings.setScaleX(prefs.getFloat("00xNH0oR", 0.64F));

            if (shapeIndex == 0) {
                settings.setScaleY(prefs.getFloat("KGny5FJI", 0.64F));
            } else {
                settings.setScaleY(prefs.getFloat("KGny5FJI", 1.45F));
            }

            settings.setGap(prefs.getFloat("ZYTE4Nms", 0f));
        }

        layoutIndex = settings.getLayoutIndex();
        bgColor = settings.getBorderSize();
        shapeIndex = settings.getSplitMode();
        bgPatternRow = settings.getMarginX();
        bgPatternIndex = settings.getMarginY();
        pendingDoodles = settings.getPendingDoodles();

        chooseSplitPattern();
    }

    /**
     * Maps the photo count to its pattern table: counts from 1 to 20 each have a table, and any
     * other count gets an empty array. If images is null it reports and returns, leaving
     * layoutIndexes as it was.
     */
    public void chooseSplitPattern() {
        if (images == null) {
            ErrorReporter.report("i", activity, true);
            return;
        }

        switch (images.length) {
            case 1:
                layoutIndexes = CollageConstants.PATTERN_1;
                break;

            case 2:
                layoutIndexes = CollageConstants.PATTERN_2;
                break;

            case 3:
                layoutIndexes = CollageConstants.PATTERN_3;
                break;

            case 4:
                layoutIndexes = CollageConstants.PATTERN_4;
                break;

            case 5:
                layoutIndexes = CollageConstants.PATTERN_5;
                break;

            case 6:
                layoutIndexes = CollageConstants.PATTERN_6;
                break;

            case 7:
                layoutIndexes = CollageConstants.PATTERN_7;
                break;

            case 8:
                layoutIndexes = CollageConstants.PATTERN_8;
                break;

            case 9:
                layoutIndexes = CollageConstants.PATTERN_9;
                break;

            case 10:
                layoutIndexes = CollageConstants.PATTERN_10;
                break;

            case 11:
                layoutIndexes = CollageConstants.PATTERN_11;
                break;

            case 12:
                layoutIndexes = CollageConstants.PATTERN_12;
                break;

            case 13:
                layoutIndexes = CollageConstants.PATTERN_13;
                break;

            case 14:
                layoutIndexes = CollageConstants.PATTERN_14;
                break;

            case 15:
                layoutIndexes = CollageConstants.PATTERN_15;
                break;

            case 16:
                layoutIndexes = CollageConstants.PATTERN_16;
                break;

            case 17:
                layoutIndexes = CollageConstants.PATTERN_17;
                break;

            case 18:
                layoutIndexes = CollageConstants.PATTERN_18;
                break;

            case 19:
                layoutIndexes = CollageConstants.PATTERN_19;
                break;

            case 20:
                layoutIndexes = CollageConstants.PATTERN_20;
                break;

            default:
                layoutIndexes = new int[0];
                break;
        }

        // Clamps the stored layout choice to the chosen table. For example, index 5 with a table
        // of 3 entries becomes 0, and with the empty table any index falls back to 0.
        if (layoutIndexes != null && layoutIndex >= layoutIndexes.length) {
            layoutIndex = 0;
        }
    }

    /**
     * Works out the canvas size in pixels and inflates a fresh canvas view. The result is stored
     * in canvasLayout, mergerLayout and backgroundChanger, which every later build step reads.
     */
    public void layoutCanvas() {
        if (canvasLayout != null) {
            canvasLayout.removeAllViews();
        }

        // Layout mode 2 takes the ratio of the first photo (upright by EXIF, turned by its stored
        // rotation), as the other grid layouts do.
        if (CollageSettings.getInstance().getLayoutMode() == 2) {
            String path = images[0].getCustomName() != null ? images[0].getCustomName() : images[0].getLabel();
            android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapPool.decodeFile(path, bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                // The quarter turns from EXIF and from the stored rotation are added. An odd total
                // means the photo is on its side, so width and height trade places. For example, a
                // 4000x3000 file with EXIF 90 and pageRotation 0 gives 1 turn and a ratio of 0.75.
                boolean turned = (ExifUtil.getRotation(path) / 90 + images[0].pageRotation / 90) % 2 == 1;
                CollageSettings.getInstance().setRatio(turned ? bounds.outHeight / (float) bounds.outWidth
                        : bounds.outWidth / (float) bounds.outHeight);
            }
        }

        float ratio = CollageSettings.getInstance().getCanvasRatio();

        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // The two sides are swapped so that screenHeight is always the longer side, and the size
        // comes out the same in either orientation.
        if (screenHeight < screenWidth) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }

        float titleHeight = activity.getResources().getDimension(R.dimen.image_merger_title_height);
        float adMarginTop = activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_margin_top);
        float adHeight = activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_layout_height);

        View adLayout = activity.findViewById(com.fendaro.collage.R.id.logo_layout);
        if (adLayout != null) {
            // The view found by logo_layout is shown only when the "grid" preference is on, the
            // device is not in portrait and AppConfig.adsDisabled is false. A pending refresh in
            // CollageActivity is used once and then cleared.
            if (PrefsHelper.getInstance().getBoolean(activity, "grid", true)
                    && DeviceUtils.getOrientation(activity) != Configuration.ORIENTATION_PORTRAIT) {

                if (!AppConfig.adsDisabled) {
                    adLayout.setVisibility(View.VISIBLE);

                    if (activity instanceof CollageActivity) {
                        CollageActivity collageActivity = (CollageActivity) activity;
                        if (collageActivity.pendingRefresh) {
                            collageActivity.pendingRefresh = false;
                            collageActivity.showBanner();
                        }
                    }
                } else {
                    adLayout.setVisibility(View.GONE);
                }
            } else {
                adLayout.setVisibility(View.GONE);
            }
        }

        // A visible layout uses the height set on its inner view when that height is positive, and
        // the dimension resource otherwise. A hidden layout takes up no height.
        if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
            View gridAd = adLayout.findViewById(com.fendaro.collage.R.id.logo_lo);

            if (gridAd != null) {
                int layoutHeight = gridAd.getLayoutParams().height;
                if (layoutHeight > 0) {
                    adHeight = layoutHeight;
                }
            }
        } else {
            adHeight = 0;
        }

        float bottomMargin = activity.getResources().getDimension(com.fendaro.image.R.dimen.grid_bottomBtn_height);

        // The vertical space left after the title, that margin and layout, the bottom buttons and
        // AppConfig.bottomOffset. The canvas must fit inside it.
        int availableHeight = (int) (screenHeight
                - titleHeight
                - adMarginTop
                - adHeight
                - bottomMargin
                - AppConfig.bottomOffset);

        int previewWidth;
        int previewHeight;

        // If the canvas is narrower than the free area, height is the limit; otherwise width is.
        // For example, with width 1080 and available height 1500 (ratio 0.72), a ratio of 1 gives
        // 1080x1080, and a ratio of 0.5 gives 750x1500.
        if (ratio < screenWidth / (float) availableHeight) {
            previewHeight = availableHeight;
            previewWidth = (int) (ratio * previewHeight);
        } else {
            previewWidth = screenWidth;
            previewHeight = (int) (previewWidth / ratio);
        }

        // scale is 1 unless buildLayout lowered it after a memory failure, so a retry lays out a
        // smaller canvas.
        int targetWidth = (int) (previewWidth * scale);
        int targetHeight = (int) (previewHeight * scale);

        canvasLayout = (ViewGroup) LayoutInflater.from(activity).inflate(com.fendaro.collage.R.layout.canvas_grid, null);

        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        canvasParams.width = targetWidth;
        canvasParams.height = targetHeight;
        canvasLayout.setLayoutParams(canvasParams);

        mergerLayout = (RelativeLayout) canvasLayout.findViewById(com.fendaro.collage.R.id.merger_lo);
        backgroundChanger = (LinearLayout) canvasLayout.findViewById(com.fendaro.collage.R.id.background_changer);
        // The background holder is emptied and backgroundView set to null, so
        // captureBackgroundSize creates a new background for the new size.
        backgroundChanger.removeAllViews();
        backgroundView = null;
    }

    @Override
    public void buildLayout() {
        // The build order matters. Old cells are recycled before layout, the canvas must exist
        // before the pieces are sized from mergerLayout, the background size is read only after
        // buildCollage has attached the pieces, and clip regions are computed before the loader
        // thread starts. Each progress number is sent just before its step.
        try {
            recycleSlots();

            renderHandler.sendProgress(11, 0);
            layoutCanvas();

            renderHandler.sendProgress(12, 0);

            // Without mergerLayout there is nothing to size the pieces against, so the build
            // reports and stops.
            if (mergerLayout == null) {
                ErrorReporter.report("j", activity, true);
                return;
            }

            buildPieces(
                    mergerLayout.getLayoutParams().width,
                    mergerLayout.getLayoutParams().height);

            renderHandler.sendProgress(13, 0);
            buildCollage(mergerLayout);

            renderHandler.sendProgress(14, 0);
            captureBackgroundSize();

            renderHandler.sendProgress(15, 0);
            renderHandler.sendProgress(16, 0);
            renderHandler.sendProgress(17, 0);
            syncBackgroundLayout();

            renderHandler.sendProgress(18, 0);
            syncPieces();

            renderHandler.sendProgress(19, 0);
            buildClipPaths(
                    mergerLayout.getLayoutParams().width,
                    mergerLayout.getLayoutParams().height);

            renderHandler.sendProgress(20, 0);
            renderSlotsAsync(
                    canvasLayout.getLayoutParams().width,
                    canvasLayout.getLayoutParams().height);

            renderHandler.sendProgress(21, 0);

        } catch (OutOfMemoryError oom) {
            recycleSlots();

            String message = oom.getMessage();
            boolean isMemoryError = message != null
                    && (message.equals("iwekdlapxpaka")
                    || message.equals("podjfawof3cxc"));

            // Retry at a smaller canvas scale before giving up
            if (isMemoryError) {
                // Memory failures step the scale down from 1 to 0.75 to 0.5, posting msgRebuild
                // after each step. A failure at 0.5 resets the scale to 1 and sends update 142
                // instead of retrying.
                if (scale == 1f) {
                    scale = 0.75f;
                    messageHandler.sendEmptyMessage(msgRebuild);
                } else if (scale == 0.75f) {
                    scale = 0.5f;
                    messageHandler.sendEmptyMessage(msgRebuild);
                } else {
                    scale = 1f;
                    sendPieceUpdate(142);
                }
            } else {
                // Any other message, including the one thrown by buildClipPaths for a missing
                // shape, resets the scale and sends update 143 without a retry.
                scale = 1f;
                sendPieceUpdate(143);
            }
        }
    }

    /**
     * Three sources, in order: the default layout from the photo count alone, a pending path, or
     * the chosen pattern table at layoutIndex with the merger size.
     */
    private void buildPieces(int width, int height) {
        if (CollageSettings.getInstance().isDefaultLayout()) {
            LayoutBuilder.getInstance().build(activity, pieceData, this.images.length);
            return;
        }

        if (CollageSettings.getInstance().getPendingPath() != null) {
            LayoutBuilder.getInstance()
                    .buildFromPath(activity, pieceData, CollageSettings.getInstance().getPendingPath());
            // The pending path is cleared once it has been used, so the next build falls back to
            // the pattern table.
            CollageSettings.getInstance().setPendingPath((String) null);
            return;
        }

        LayoutBuilder.getInstance()
                .build(activity, pieceData, layoutIndexes, layoutIndex, width, height, this.images.length);
    }

    /**
     * Loads the bitmap for each cell on a new thread, pairing cell i with images[i] and passing
     * the canvas size and split mode. The result is reported by message, not returned.
     */
    private void renderSlotsAsync(final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int failedIndex = 0;
                    boolean failed = false;

                    // The list stays locked for the whole loop, so recycleSlots on another thread
                    // waits until loading stops.
                    synchronized (pieceData) {
                        for (int i = 0; i < pieceData.size(); i++) {
                            Bitmap bitmap = pieceData.get(i).load(
                                    activity,
                                    images[i],
                                    width,
                                    height,
                                    shapeIndex);

                            // The first null or recycled bitmap stops the loop. Cells after it are
                            // not loaded, and failedIndex records which photo failed.
                            if (bitmap == null || bitmap.isRecycled()) {
                                failed = true;
                                failedIndex = i;
                                break;
                            }

                            // Progress moves 5 steps per cell, starting at 25. For example, the
                            // third cell (i = 2) sends 35.
                            renderHandler.sendProgress(i * 5 + 25, 0);
                        }
                    }

                    if (failed) {
                        recycleSlots();

                        Message msg = Message.obtain();
                        msg.what = 1795;
                        // The failed photo's key goes with message 1795, so the handler can tell
                        // which photo could not be loaded.
                        msg.obj = images[failedIndex].key;
                        messageHandler.sendMessage(msg);
                    } else {
                        renderHandler.sendEmptyMessage(2755);
                    }
                } catch (OutOfMemoryError oom) {
                    recycleSlots();
                    sendPieceUpdate(141);
                }
            }
        }).start();
    }

    /**
     * The same LayoutParams object from backgroundChanger is given to photoView and doodleView, so
     * the three views share one size and position. doodleView is also told the width and height
     * directly.
     */
    private void syncBackgroundLayout() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) backgroundChanger.getLayoutParams();

        if (photoView != null) {
            photoView.setLayoutParams(params);
        }

        if (doodleView != null) {
            doodleView.setLayoutParams(params);
            doodleView.setViewWidth(params.width);
            doodleView.setViewHeight(params.height);
        }
    }

    private void captureBackgroundSize() {
        // The size is read from backgroundChanger's params as they stand after buildCollage.
        // createBackground runs only after canvasWidth and canvasHeight are set.
        canvasWidth = backgroundChanger.getLayoutParams().width;
        canvasHeight = backgroundChanger.getLayoutParams().height;
        createBackground();
    }

    /**
     * Turns each photo's percentage shape into a pixel clip region on its own ShapeInfo.
     * Rectangles become a box, and polygons become a closed path.
     */
    private void buildClipPaths(int targetWidth, int targetHeight) {
        for (PhotoItem item : images) {
            ShapeInfo shapeInfo = item.shape;

            if (shapeInfo == null) {
                // A missing shape is thrown as an OutOfMemoryError whose message matches neither
                // memory message. buildLayout therefore takes its non-memory branch, and
                // refresh does not catch it at all.
                throw new OutOfMemoryError("oom");
            }

            // Example: targetWidth 1000 with leftPercent 10 and widthPercent 40 gives posX 100 and
            // width 500. width and height hold the right and bottom edges, not sizes, which is the
            // order Region.set expects.
            int posX = Math.round(targetWidth * shapeInfo.leftPercent / 100f);
            int posY = Math.round(targetHeight * shapeInfo.topPercent / 100f);
            int width = Math.round(targetWidth * shapeInfo.widthPercent / 100f) + posX;
            int height = Math.round(targetHeight * shapeInfo.heightPercent / 100f) + posY;

            if (shapeInfo.isPolygon) {
                Path path = new Path();
                // Polygon points are percentages of the whole target, offset by the shape's
                // top-left corner, and the path is closed back to the first point. A polygon needs
                // at least one point.
                PointF point = shapeInfo.relativePoints.get(0);

                path.moveTo(
                        point.x * targetWidth / 100f + posX,
                        point.y * targetHeight / 100f + posY);

                for (int i = 1; i < shapeInfo.relativePoints.size(); i++) {
                    point = shapeInfo.relativePoints.get(i);
                    path.lineTo(
                            point.x * targetWidth / 100f + posX,
                            point.y * targetHeight / 100f + posY);
                }

                path.close();

                RectF bounds = new RectF();
                // The region is clipped to the path's bounds, cut down to whole pixels.
                path.computeBounds(bounds, true);

                shapeInfo.region.setPath(
                        path,
                        new Region(
                                (int) bounds.left,
                                (int) bounds.top,
                                (int) bounds.right,
                                (int) bounds.bottom));
            } else {
                shapeInfo.region.set(posX, posY, width, height);
            }
        }
    }

    /**
     * Hands the cells, photos and views to LayoutBuilder, which adds the piece views. XML and IO
     * errors are ignored, so a build continues even if this step fails.
     */
    private void buildCollage(RelativeLayout mergerLayout) {
        try {
            LayoutBuilder.getInstance().attachPieces(
                    canvasLayout,
                    mergerLayout,
                    backgroundChanger,
                    activity,
                    images,
                    false,
                    pieceData);
        } catch (XmlPullParserException ignored) {
        } catch (IOException ignored) {
        }
    }

    @Override
    public void syncPieces() {
        if (photoView == null) {
            return;
        }

        // On a first build in layout mode 4 with no pending items, stickers are restored from
        // settings.
        if (isInitial && (pendingItems == null || pendingItems.size() == 0)
                && CollageSettings.getInstance().getLayoutMode() == 4) {
            restoreStickers();
            ensureDoodles();
        }

        // Pending items go into photoView only if it is empty, so a rebuild does not add them
        // twice. BaseItem instances are skipped. The pending list is cleared either way.
        if (pendingItems != null && pendingItems.size() > 0) {
            if (photoView.getItems().size() == 0) {
                for (CollageItem item : pendingItems) {
                    if (!(item instanceof BaseItem)) {
                        item.selected = false;
                        photoView.addItem(item);
                    }
                }

                ((CollageActivity) activity).notifyCanvasChanged();
            }

            pendingItems.clear();
        } else {
            ((CollageActivity) activity).notifyCanvasChanged();
        }

        // Pending doodles are added only to an empty doodle list, then cleared, following the same
        // rule as items.
        if (pendingDoodles != null && pendingDoodles.size() > 0) {
            if (doodleView != null && doodleView.getDoodleList().size() == 0) {
                doodleView.getDoodleList().addAll(pendingDoodles);
            }

            pendingDoodles.clear();
        }

        int viewWidth = photoView.getLayoutParams().width;
        int viewHeight = photoView.getLayoutParams().height;

        // Rescale items laid out for a previous view size
        for (CollageItem item : photoView.getItems()) {
            if (item instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) item;

                // The old position is kept, the sticker is moved back to the origin, and it is
                // placed again at the scaled position. For example, bounds going from 500 to 1000
                // give a factor of 2, so x 100 becomes 200. The size scale follows the X factor
                // only.
                float posX = textSticker.translateX;
                float posY = textSticker.translateY;

                float scaleFactorX = viewWidth / (float) textSticker.boundsWidth;
                float scaleFactorY = viewHeight / (float) textSticker.boundsHeight;

                textSticker.boundsWidth = viewWidth;
                textSticker.boundsHeight = viewHeight;
                textSticker.refreshLayout();
                textSticker.translate(-posX, -posY);

                float scaleFactor = textSticker.scale * scaleFactorX;
                textSticker.setTransform(
                        scaleFactor,
                        textSticker.rotation,
                        posX * scaleFactorX,
                        posY * scaleFactorY);
                textSticker.refreshTiles();
                item.selected = false;
            } else if (item instanceof StickerItem) {
                StickerItem sticker = (StickerItem) item;

                // Plain stickers scale their offset only when the old bounds are positive.
                // Otherwise the new bounds are simply recorded, which avoids dividing by zero.
                if (sticker.boundsWidth > 0 && sticker.boundsHeight > 0) {
                    sticker.translateX *= viewWidth / (float) sticker.boundsWidth;
                    sticker.translateY *= viewHeight / (float) sticker.boundsHeight;
                }

                sticker.boundsWidth = viewWidth;
                sticker.boundsHeight = viewHeight;
                sticker.updateMatrix();
            }
        }
    }

    /**
     * Puts the built canvas into container once loading has finished. It does nothing after
     * releaseViews or stop, and the click handler is not used.
     */
    @Override
    public void attachTo(RelativeLayout container, View.OnTouchListener touchHandler, View.OnClickListener clickHandler) {
        if (isDestroyed) {
            return;
        }

        renderHandler.sendProgress(74, 0);

        // The background is added only to an empty holder, so repeated calls add it once.
        if (backgroundView != null && backgroundChanger.getChildCount() == 0) {
            backgroundChanger.addView(backgroundView);
        }

        renderHandler.sendProgress(75, 0);

        // If the cell count does not match the photo count, loading did not complete. Message 2759
        // is sent and nothing is attached.
        if (pieceData.size() != images.length) {
            renderHandler.sendEmptyMessage(2759);
            return;
        }

        for (int i = 0; i < images.length; i++) {
            // Piece views carry id index + 1. A missing view triggers a full rebuild, which
            // reattaches later, and this call stops.
            ShapeImageView imageView = (ShapeImageView) mergerLayout.findViewById(i + 1);

            if (imageView == null) {
                buildLayout();
                return;
            }

            // Example: widthPercent 50 with canvasWidth 800 gives 400.
            float posX = pieceData.get(i).shape.widthPercent * pieceData.get(i).canvasWidth / 100f;
            float posY = pieceData.get(i).shape.heightPercent * pieceData.get(i).canvasHeight / 100f;

            imageView.computeBaseScale(posX, posY, pieceData.get(i).bitmap);
            imageView.setBitmap(pieceData.get(i).bitmap);

            // Progress moves 2 steps per piece, starting at 76.
            renderHandler.sendProgress(i * 2 + 76, 0);
        }

        if (doodleView != null) {
            // Android will not add a view that already has a parent, so each overlay is removed
            // from its old parent first. photoView is added after doodleView, so it is drawn above
            // it.
            ViewGroup parent = (ViewGroup) doodleView.getParent();
            if (parent != null) {
                parent.removeView(doodleView);
            }

            canvasLayout.addView(doodleView);
        }

        if (photoView != null) {
            ViewGroup parent = (ViewGroup) photoView.getParent();
            if (parent != null) {
                parent.removeView(photoView);
            }

            canvasLayout.addView(photoView);
        }

        // Sets only the bottom margin from a dimension resource, then makes canvasLayout the
        // container's only child.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(
                0,
                0,
                0,
                (int) activity.getResources().getDimension(com.fendaro.collage.R.dimen.mergelayout_marginBottom));
        container.setLayoutParams(params);
        container.removeAllViews();
        container.addView(canvasLayout);

        mergerLayout.setOnTouchListener(touchHandler);
    }

    private void ensureDoodles() {
    }

    private void restoreStickers() {
        // Keys and matrices are parallel lists. If either is missing or their sizes differ,
        // nothing is restored.
        List<String> keys = CollageSettings.getInstance().getStickerKeys();
        List<Map<String, Float>> matrices = CollageSettings.getInstance().getStickerMatrices();

        if (keys == null || matrices == null || keys.size() != matrices.size()) {
            return;
        }

        for (int i = 0; i < keys.size(); i++) {
            StickerItem sticker = new StickerItem(activity);
            sticker.itemType = 2;
            sticker.stickerKey = keys.get(i);

            if (sticker.stickerKey != null) {
                Map<String, Float> matrix = matrices.get(i);

                // Position and scale are stored times 100 and divided back here; for example, x
                // 2500 gives 25. The angle is used as stored. Entries with a null key are skipped.
                sticker.translateX = matrix.get("x") / 100f;
                sticker.translateY = matrix.get("y") / 100f;
                sticker.rotation = matrix.get("angle");
                sticker.scale = matrix.get("scale") / 100f;

                photoView.addItem(sticker);
            }
        }
    }

    /**
     * Marks the controller destroyed, so attachTo does nothing, then removes the canvas children
     * and recycles the cell bitmaps.
     */
    @Override
    public void releaseViews() {
        isDestroyed = true;

        if (canvasLayout != null) {
            canvasLayout.removeAllViews();
        }

        recycleSlots();
    }

    /**
     * Marks the controller destroyed and empties pieceData without recycling the cells' bitmaps.
     */
    @Override
    public void stop() {
        isDestroyed = true;

        if (pieceData != null) {
            pieceData.clear();
        }
    }

    @Override
    public void saveState() {
        if (pendingDoodles == null) {
            pendingDoodles = new ArrayList<>();
        }

        if (photoView != null) {
            if (pendingItems == null) {
                pendingItems = new ArrayList<CollageItem>();
            }

            // Items are copied and stay in the view, while the doodles below are moved out and the
            // view's list is emptied. The copy replaces an earlier save's, so a second save
            // without a rebuild stores each item once.
            pendingItems.clear();
            pendingItems.addAll(photoView.getItems());
            CollageSettings.getInstance().saveItems(pendingItems);
        }

        // Doodles are appended to pendingDoodles, which is not cleared first. Settings receives
        // that same list, and the view's list is then emptied.
        if (doodleView != null && doodleView.getDoodleList().size() > 0) {
            pendingDoodles.addAll(doodleView.getDoodleList());
            CollageSettings.getInstance().setPendingDoodles(pendingDoodles);
            doodleView.getDoodleList().clear();
        }
    }

    /**
     * Recycles every cell and empties pieceData while holding its lock. On the first call after
     * isEnabled is false, shapes are not saved; that call sets isEnabled. Later calls save each
     * cell's shape to settings before recycling.
     */
    private void recycleSlots() {
        if (pieceData == null) {
            return;
        }

        if (isEnabled) {
            List<ShapeInfo> shapes = new ArrayList<ShapeInfo>();

            synchronized (pieceData) {
                for (ImageCell cell : pieceData) {
                    if (cell != null) {
                        shapes.add(cell.shape);
                        cell.recycle();
                    }
                }

                if (shapes.size() > 0) {
                    CollageSettings.getInstance().saveShapes(shapes);
                }

                pieceData.clear();
            }
        } else {
            isEnabled = true;

            synchronized (pieceData) {
                for (ImageCell cell : pieceData) {
                    if (cell != null) {
                        cell.recycle();
                    }
                }

                pieceData.clear();
            }
        }
    }

    @Override
    public void swapPhotos(int left, int right) {
        // Both photos lose their pan, zoom and rotation before the swap, so neither brings a
        // transform into a slot it was not fitted to.
        images[left].resetTransform();
        images[right].resetTransform();

        PhotoItem temp = images[left].copy();
        ShapeInfo tempShape = images[left].shape.copy();

        // Swap the photos while each slot keeps its own shape
        images[left] = images[right];
        images[right] = temp;
        // images[left] now holds the photo that was on the right, so it passes that slot's shape
        // to the copy placed on the right. The left slot then takes the saved copy of its own
        // shape.
        images[right].shape = images[left].shape;
        images[left].shape = tempShape;

        // The reload runs later from msgReloadSwapped, with the two slot indexes in arg1 and arg2.
        Message message = Message.obtain();
        message.what = msgReloadSwapped;
        message.arg1 = left;
        message.arg2 = right;

        messageHandler.sendMessage(message);
    }

    @Override
    public void reloadSwapped(int left, int right) {
        if (pieceData == null || pieceData.size() == 0) {
            return;
        }

        StatsLogger.logEvent("59");

        ImageCell leftSlot = pieceData.get(left);
        ImageCell rightSlot = pieceData.get(right);
        // Piece views are found by id index + 1, as in attachTo.
        ShapeImageView leftView = (ShapeImageView) canvasLayout.findViewById(left + 1);
        ShapeImageView rightView = (ShapeImageView) canvasLayout.findViewById(right + 1);
        Bitmap tempBitmap = leftView.sourceBitmap;

        // Bitmaps are swapped between the two slots before each slot reloads for its new photo,
        // with canvasWidth and canvasHeight as the target size. Both views must exist.
        leftSlot.bitmap = rightView.sourceBitmap;
        rightSlot.bitmap = tempBitmap;
        leftView.item = images[left];
        rightView.item = images[right];
        leftView.fitInside = leftView.item.fitToView;
        rightView.fitInside = rightView.item.fitToView;

        try {
            leftSlot.load(activity, images[left], leftSlot.canvasWidth, leftSlot.canvasHeight, shapeIndex);
            rightSlot.load(activity, images[right], rightSlot.canvasWidth, rightSlot.canvasHeight, shapeIndex);
        } catch (OutOfMemoryError oom) {
            // Message 44053 is sent whether loading fails or succeeds. On failure, update 161 is
            // also sent and the views keep their old bitmaps.
            renderHandler.sendEmptyMessage(44053);
            sendPieceUpdate(161);
            return;
        }

        // Base scale here uses each view's own size, not the percentage sizes used in attachTo.
        leftView.computeBaseScale(leftView.viewWidth, leftView.viewHeight, leftSlot.bitmap);
        leftView.setBitmap(leftSlot.bitmap);

        rightView.computeBaseScale(rightView.viewWidth, rightView.viewHeight, rightSlot.bitmap);
        rightView.setBitmap(rightSlot.bitmap);

        renderHandler.sendEmptyMessage(44053);
    }

    /**
     * Rebuilds the piece views and clip regions without reloading bitmaps, then recomputes each
     * view's base scale. A type of 1 marks each view as selected, and any other type clears it.
     */
    @Override
    public void refresh(int type) {
        buildCollage(mergerLayout);

        buildClipPaths(
                mergerLayout.getLayoutParams().width,
                mergerLayout.getLayoutParams().height);

        // If cells and photos do not match, the views are not updated.
        if (pieceData.size() != images.length) {
            return;
        }

        for (int i = 0; i < images.length; i++) {
            ShapeImageView imageView = (ShapeImageView) mergerLayout.findViewById(i + 1);

            if (imageView == null) {
                buildLayout();
                return;
            }

            // The size comes from the view's own layout size times its shape percentages, matching
            // how attachTo sizes pieces.
            float posX = imageView.layoutWidth * imageView.shapeInfo.widthPercent / 100f;
            float posY = imageView.layoutHeight * imageView.shapeInfo.heightPercent / 100f;

            imageView.computeBaseScale(posX, posY, imageView.sourceBitmap);
            imageView.selected = type == 1;
            imageView.invalidate();
        }
    }

    /**
     * Turns fit-to-view on or off for one slot and clears that photo's scale, offset, rotation and
     * mirroring. The view is then given the same cell bitmap again without reloading.
     */
    @Override
    public void setFitToView(int index, boolean fitToView) {
        if (pieceData == null || pieceData.size() == 0) {
            return;
        }

        ShapeImageView imageView = (ShapeImageView) canvasLayout.findViewById(index + 1);
        ImageCell slot = pieceData.get(index);

        images[index].fitToView = fitToView;
        images[index].scale = 1f;
        images[index].translateX = 0f;
        images[index].translateY = 0f;
        images[index].rotationDegrees = 0;
        images[index].mirror = 0;
        images[index].scaleX = 1;
        images[index].scaleY = 1;
        imageView.item = images[index];
        imageView.setBitmap(slot.bitmap);
    }
}
