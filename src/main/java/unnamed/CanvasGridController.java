/*
 * Builds a collage canvas of shaped photo cells, sizes it to fit the screen, loads each cell's
 * bitmap on a worker thread, and then places the canvas, along with overlay photo and doodle
 * views, into a host layout. The constructor seeds or reads the shared CollageSettings state.
 * buildLayout then runs a fixed sequence: free old cells, size the canvas, build and attach
 * pieces, size the background and overlays, restore saved items, compute each image's region and
 * outline, and start loading. Results come back as handler messages, and attachTo then hands each
 * piece's bitmap to the cell whose view id is its index + 1. The loader and recycleCells both lock
 * on the pieceData list, while saveState parks overlay items and doodles in settings so that a
 * later instance can restore them in syncPieces.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import org.xmlpull.v1.XmlPullParserException;

/**
 * images[i], pieceData.get(i) and the view with id i + 1 all describe the same cell, and the
 * methods below rely on that pairing.
 */
public class CanvasGridController extends CollageLayoutBase {

    /**
     * When isInitial is true, layout options in the shared settings are reset first. The fields
     * are then copied from settings either way, so they receive the reset values. images must hold
     * at least one entry, since images[0] is used.
     */
    public CanvasGridController(boolean isInitial, Activity activity, PhotoItem[] images, ProgressHandler handler, PhotoView photoView, DoodleView doodleView) {
        this.isInitial = isInitial;
        this.activity = activity;
        this.images = images;
        this.renderHandler = handler;
        this.photoView = photoView;
        this.doodleView = doodleView;

        activity.getWindow().setFormat(PixelFormat.OPAQUE);
        CollageSettings csInstance = CollageSettings.getInstance();

        if (isInitial) {
            csInstance.setInitialized(false);

            int layoutModeNow = csInstance.getLayoutMode();
            // Mode 1 fits the first image to its view at scale 1. Mode 2 leaves it unfitted, and
            // layoutGrid later derives the scale from that image's own aspect ratio.
            if (layoutModeNow == 1) {
                images[0].fitToView = true;
                csInstance.setScale(1f);
                csInstance.setBackgroundIndex(0);
            } else if (layoutModeNow == 2) {
                images[0].fitToView = false;
                csInstance.setBackgroundIndex(-2);
            }

            csInstance.setBorderHidden(false);
            csInstance.setWrapEnabled(false);
            if (csInstance.isLayoutFixed()) {
                // Columns and rows get the same GRID_SPACING entry, chosen by image count: with
                // three images, entry 2 is used. images.length must be between 1 and the table
                // length.
                int idx = CollageConstants.GRID_SPACING[images.length - 1];
                csInstance.setSplitMode(1);
                csInstance.setColumns(idx);
                csInstance.setRows(idx);
            } else {
                csInstance.setColumns(0);
                csInstance.setRows(0);
            }
            // A non-zero shape index gets spacing 1.45, and shape 0 gets no spacing.
            if (csInstance.getShapeIndex() != 0) {
                csInstance.setSpacing(1.45f);
            } else {
                csInstance.setSpacing(0);
            }
            csInstance.setInset(0f);
        }

        // This check sits outside the isInitial block, so mode 4 turns off fitting for the first
        // image on every construction.
        if (csInstance.getLayoutMode() == 4) {
            this.images[0].fitToView = false;
        }

        // A null list in settings leaves the field's existing value in place, whereas
        // pendingDoodles below is copied even when null. syncPieces accepts both lists being null.
        if (csInstance.getPendingItems() != null) {
            pendingItems = csInstance.getPendingItems();
        }

        layoutIndex = csInstance.getLayoutIndex();
        bgColor = csInstance.getBorderSize();
        shapeIndex = csInstance.getShapeIndex();
        bgPatternRow = csInstance.getMarginX();
        bgPatternIndex = csInstance.getMarginY();
        pendingDoodles = csInstance.getPendingDoodles();
        // Integer division: a raw mode of 12 gives 2, and raw modes 0 through 4 all give 0.
        currentMode = csInstance.getRawMode() / 5;
        layoutIndexes = CollageConstants.layoutIndexes;

    }

    /**
     * Computes the canvas size from the screen, the bars around it and the target aspect ratio. It
     * then inflates a fresh canvas and looks up the merger and background containers, whose sizes
     * the later build steps read.
     */
    public void layoutGrid() {
        if (canvasLayout != null) {
            canvasLayout.removeAllViews();
        }
        // In mode 2 the ratio comes from the first image, and only its bounds are decoded, so no
        // pixels are loaded. A 4000 by 3000 image gives scale 4000/3000 ≈ 1.33, or 0.75 when the
        // first photo item's page rotation is 90 or 270.
        if (CollageSettings.getInstance().getLayoutMode() == 2) {
            PhotoItem[] photoItems = CollageSettings.getInstance().getPhotoItems();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            String path;
            // A custom name, when present, is used as the file path instead of the label.
            if (this.images[0].getCustomName() != null) {
                path = this.images[0].getCustomName();
            } else {
                path = this.images[0].getLabel();
            }
            BitmapFactory.decodeFile(path, options);
            float imageWidth = options.outWidth;
            float imageHeight = options.outHeight;
            CollageSettings.getInstance().getScale();
            // A failed decode leaves both bounds at 0, and the previous scale is then kept.
            if (imageWidth != 0.0F || imageHeight != 0.0F) {
                // rotated by 90 or 270 degrees: swap the decoded bounds
                if (ExifUtil.getRotation(path) / 90 % 2 == 1) {
                    imageWidth = options.outHeight;
                    imageHeight = options.outWidth;
                }
                if (photoItems[0].pageRotation % 180 != 0) {
                    CollageSettings.getInstance().setScale(imageHeight / imageWidth);
                } else {
                    CollageSettings.getInstance().setScale(imageWidth / imageHeight);
                }
            }
        }
        float ratio = CollageSettings.getInstance().getScale();
        this.screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        // The shorter side is always treated as the width, so landscape and portrait give the same
        // canvas size.
        if (this.screenHeight < screenWidth) {
            int swap = this.screenHeight;
            this.screenHeight = screenWidth;
            screenWidth = swap;
        }
        float titleHeight = this.activity.getResources().getDimension(R.dimen.image_merger_title_height);
        float adMarginTop = this.activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_margin_top);
        float adHeight = this.activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_layout_height);
        View logoLayout = this.activity.findViewById(com.fendaro.collage.R.id.logo_layout);
        if (logoLayout != null) {
            // The logo strip is shown only when the "grid" preference (default true) is on, the
            // device type is not 1 and ads are not disabled. Its ad loads once, because the
            // pending flag is cleared before loadLogoAd.
            if (PrefsHelper.getInstance().getBoolean(this.activity, "grid", true) && DeviceUtils.getDeviceType(this.activity) != 1) {
                if (!AppConfig.adsDisabled) {
                    logoLayout.setVisibility(View.VISIBLE);
                    if (this.activity instanceof CollageActivity) {
                        CollageActivity collageActivity = (CollageActivity) this.activity;
                        if (collageActivity.logoAdPending) {
                            collageActivity.logoAdPending = false;
                            collageActivity.loadLogoAd();
                        }
                    }
                } else {
                    logoLayout.setVisibility(View.GONE);
                }
            } else {
                logoLayout.setVisibility(View.GONE);
            }
        }
        // A visible logo reserves its own explicit height when that is positive, and the ad height
        // dimension otherwise. A hidden or missing logo reserves nothing.
        if (logoLayout != null && logoLayout.getVisibility() == View.VISIBLE) {
            View logo = logoLayout.findViewById(com.fendaro.collage.R.id.logo_lo);
            if (logo != null) {
                int logoHeight = logo.getLayoutParams().height;
                if (logoHeight > 0) {
                    adHeight = logoHeight;
                }
            }
        } else {
            adHeight = 0.0F;
        }
        float bottomBarHeight = this.activity.getResources().getDimension(com.fendaro.image.R.dimen.grid_bottomBtn_height);
        int availableHeight = (int) (this.screenHeight - titleHeight - adMarginTop - adHeight - bottomBarHeight - AppConfig.bottomOffset);
        int availableWidth;
        // If the ratio is below the free area's width-to-height ratio, the height is kept and the
        // width derived from it; otherwise the width fills the screen and the height is derived.
        // With width 1080, free height 1500 and ratio 1, 1 is not below 0.72, so the canvas is
        // 1080 by 1080.
        if (ratio < (float) screenWidth / availableHeight) {
            availableWidth = (int) (availableHeight * ratio);
        } else {
            availableWidth = screenWidth;
            availableHeight = (int) (availableWidth / ratio);
        }
        // scale drops after memory errors in buildLayout, so at 0.75 the 1080 square becomes 810
        // by 810.
        int scaledWidth = (int) (availableWidth * scale);
        int scaledHeight = (int) (availableHeight * scale);
        // A new canvas is inflated on every call, and the old one was emptied above.
        canvasLayout = (ViewGroup) LayoutInflater.from(this.activity).inflate(com.fendaro.collage.R.layout.canvas_grid, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.width = scaledWidth;
        params.height = scaledHeight;
        canvasLayout.setLayoutParams(params);
        mergerLayout = (RelativeLayout) canvasLayout.findViewById(com.fendaro.collage.R.id.merger_lo);
        backgroundChanger = (LinearLayout) canvasLayout.findViewById(com.fendaro.collage.R.id.background_changer);
        backgroundChanger.removeAllViews();
        // With no background view, attachTo adds nothing to the background container until a new
        // one is set.
        backgroundView = null;
    }

    @Override
    public void reloadSwapped(int left, int right) {

    }

    @Override
    public void swapPhotos(int left, int right) {

    }

    /**
     * Each step reads sizes set by an earlier one. buildPieces and updateShapePaths use the merger
     * size from layoutGrid, syncPieces rescales items to the photo view size that
     * applyLayoutParams just set, and loading uses the canvas size. Progress moves from 11 to 20
     * here and continues from 25 on the loader thread.
     */
    @Override
    public void buildLayout() {
        try {
            // Frees the bitmaps of any previous build before new ones are allocated.
            recycleCells();
            renderHandler.setProgress(11, 0);
            layoutGrid();
            renderHandler.setProgress(12, 0);
            buildPieces(mergerLayout.getLayoutParams().width, mergerLayout.getLayoutParams().height);
            renderHandler.setProgress(13, 0);
            fillLayout(mergerLayout);
            renderHandler.setProgress(14, 0);
            updateCanvasSize();
            renderHandler.setProgress(15, 0);
            renderHandler.setProgress(16, 0);
            renderHandler.setProgress(17, 0);
            applyLayoutParams();
            renderHandler.setProgress(18, 0);
            syncPieces();
            renderHandler.setProgress(19, 0);
            updateShapePaths(mergerLayout.getLayoutParams().width, mergerLayout.getLayoutParams().height);
            renderHandler.setProgress(20, 0);
            // Loading is started last and runs asynchronously, so buildLayout returns before any
            // bitmap is ready.
            renderInBackground(canvasLayout.getLayoutParams().width, canvasLayout.getLayoutParams().height);
        } catch (OutOfMemoryError error) {
            // Memory errors from any build step land here after the cells are freed, including the
            // one updateShapePaths throws for an image with no shape. Its message matches neither
            // retry message, so it takes the no-retry branch.
            this.recycleCells();
            // retry at a smaller scale before giving up
            if (error.getMessage() != null && (error.getMessage().equals("iwekdlapxpaka") || error.getMessage().equals("podjfawof3cxc"))) {
                // The scale steps from 1 to 0.75 to 0.5, and each step posts a rebuild. A failure
                // at any other value resets the scale to 1 and reports 142. Other memory errors
                // reset it to 1 and report 143 with no retry.
                if (this.scale == 1.0F) {
                    this.scale = 0.75F;
                    this.messageHandler.sendEmptyMessage(msgRebuild);
                } else if (this.scale == 0.75F) {
                    this.scale = 0.5F;
                    this.messageHandler.sendEmptyMessage(msgRebuild);
                } else {
                    this.scale = 1.0F;
                    this.sendPieceUpdate(142);
                }
            } else {
                this.scale = 1.0F;
                this.sendPieceUpdate(143);
            }

        }

    }
    /**
     * A pending path from settings takes priority and is used once, because it is set to null
     * afterwards. Otherwise pieces are built from the layout index table for the given size and
     * image count.
     */
    private void buildPieces(int width, int height) {
        if (CollageSettings.getInstance().getPendingPath() != null) {
            LayoutBuilder.getInstance().buildFromPath(this.activity, this.pieceData, CollageSettings.getInstance().getPendingPath());
            CollageSettings.getInstance().setPendingPath(null);
        } else {
            LayoutBuilder.getInstance().build(this.activity, this.pieceData, this.layoutIndexes, this.layoutIndex, width, height, this.images.length);
        }

    }
    /**
     * Holds the pieceData lock while loading, so recycleCells called from another thread waits
     * until the loop ends. Piece i is loaded with images[i], so pieceData must not be longer than
     * images.
     */
    private void renderInBackground(final int width, final int height) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int failedIndex = 0;
                    boolean hasFailure = false;

                    synchronized (CanvasGridController.this.pieceData) {
                        for (int pieceIdx = 0; pieceIdx < CanvasGridController.this.pieceData.size(); ++pieceIdx) {
                            Bitmap b = CanvasGridController.this.pieceData.get(pieceIdx).load(CanvasGridController.this.activity, CanvasGridController.this.images[pieceIdx], width, height, CanvasGridController.this.shapeIndex);
                            // Loading stops at the first null or recycled bitmap, and that index
                            // is remembered.
                            if (b == null || b.isRecycled()) {
                                failedIndex = pieceIdx;
                                hasFailure = true;
                                break;
                            }

                            // Progress rises by 5 per piece, so the fourth piece, at index 3,
                            // reports 40.
                            CanvasGridController.this.renderHandler.setProgress(25 + 5 * pieceIdx, 0);
                        }
                    }

                    // On failure all cells are freed and the failed image's key is sent as message
                    // 1795 through messageHandler. On success, message 2755 goes to renderHandler
                    // instead.
                    if (hasFailure) {
                        CanvasGridController.this.recycleCells();
                        Message msg = Message.obtain();
                        msg.what = 1795;
                        msg.obj = CanvasGridController.this.images[failedIndex].key;
                        CanvasGridController.this.messageHandler.sendMessage(msg);
                    } else {
                        Message doneMessage = CanvasGridController.this.renderHandler.obtainMessage(2755);
                        doneMessage.sendToTarget();
                    }
                } catch (OutOfMemoryError error) {
                    // A memory error during loading frees every cell and reports 141, with no
                    // retry at a smaller scale.
                    CanvasGridController.this.recycleCells();
                    CanvasGridController.this.sendPieceUpdate(141);
                }

            }
        })).start();
    }
    /**
     * Gives the photo and doodle overlays the same LayoutParams object as the background
     * container, so both cover its area. The doodle view also receives the width and height as
     * plain numbers.
     */
    private void applyLayoutParams() {
        RelativeLayout.LayoutParams lpResult = (RelativeLayout.LayoutParams) backgroundChanger.getLayoutParams();
        if (photoView != null) {
            photoView.setLayoutParams(lpResult);
        }
        if (doodleView != null) {
            doodleView.setLayoutParams(lpResult);
            doodleView.setViewWidth(lpResult.width);
            doodleView.setViewHeight(lpResult.height);

        }
    }
    private void updateCanvasSize() {
        // canvasWidth and canvasHeight are set before createBackground runs.
        canvasWidth = backgroundChanger.getLayoutParams().width;
        canvasHeight = backgroundChanger.getLayoutParams().height;
        createBackground();
    }
    /**
     * For each image, turns its shape's percentages into a clip region in pixels and into a
     * slightly enlarged outline path. Every image must have a shape by now, because a null shape
     * throws an OutOfMemoryError.
     */
    private void updateShapePaths(int width, int height) {
        PhotoItem[] items = this.images;
        int itemCount = items.length;

        for(int itemIdx = 0; itemIdx < itemCount; ++itemIdx) {
            PhotoItem item = items[itemIdx];
            ShapeInfo info = item.shape;
            if (info == null) {
                throw new OutOfMemoryError("oom");
            }

            // With width 1000, leftPercent 25 and widthPercent 50 give sl 250 and sr 750.
            int sl = Math.round((float)width * info.leftPercent / 100.0F);
            int st = Math.round((float)height * info.topPercent / 100.0F);
            int sr = sl + Math.round((float)width * info.widthPercent / 100.0F);
            int sb = st + Math.round((float)height * info.heightPercent / 100.0F);
            // Polygon points are canvas percentages measured from the shape's top-left corner, so
            // a point at x 10 lands at 250 + 100 = 350. The region is limited to the path's
            // bounds, and other shapes use the plain rectangle.
            if (info.isPolygon) {
                Path path = new Path();
                PointF cPoint = info.relativePoints.get(0);
                path.moveTo((float)sl + (float)width * cPoint.x / 100.0F, (float)st + (float)height * cPoint.y / 100.0F);

                for(int pointIdx = 1; pointIdx < info.relativePoints.size(); ++pointIdx) {
                    cPoint = info.relativePoints.get(pointIdx);
                    path.lineTo((float)sl + (float)width * cPoint.x / 100.0F, (float)st + (float)height * cPoint.y / 100.0F);
                }

                path.close();
                RectF pathRect = new RectF();
                path.computeBounds(pathRect, true);
                info.region.setPath(path, new Region((int)pathRect.left, (int)pathRect.top, (int)pathRect.right, (int)pathRect.bottom));
            } else {
                info.region.set(sl, st, sr, sb);
            }

            // outline pushed one pixel outwards from the shape's center
            Path outline = new Path();
            // The outline reads the points as percentages of the whole canvas, without the sl/st
            // offset. Each coordinate moves 1 pixel away from the center on its axis: x 10 with
            // center x 50 and width 1000 gives 99. Values clamp at 0 but not at the far edge, and
            // at least one point must exist even for non-polygon shapes.
            List<PointF> borderPoints = info.relativePoints;
            int pointCount = borderPoints.size();
            float centerX = info.center.x;
            float centerY = info.center.y;
            float firstX = borderPoints.get(0).x;
            float firstY = borderPoints.get(0).y;
            float px = firstX < centerX ? firstX * (float)width / 100.0F - 1.0F : firstX * (float)width / 100.0F + 1.0F;
            float py = firstY < centerY ? firstY * (float)height / 100.0F - 1.0F : firstY * (float)height / 100.0F + 1.0F;
            if (px < 0.0F) {
                px = 0.0F;
            }
            if (py < 0.0F) {
                py = 0.0F;
            }
            outline.moveTo(px, py);

            for(int pointIdx = 1; pointIdx < pointCount; ++pointIdx) {
                PointF point = borderPoints.get(pointIdx);
                float tsx = point.x;
                float tsy = point.y;
                float tpx = tsx < centerX ? tsx * (float)width / 100.0F - 1.0F : tsx * (float)width / 100.0F + 1.0F;
                float tpy = tsy < centerY ? tsy * (float)height / 100.0F - 1.0F : tsy * (float)height / 100.0F + 1.0F;
                if (tpx < 0.0F) {
                    tpx = 0.0F;
                }
                if (tpy < 0.0F) {
                    tpy = 0.0F;
                }
                outline.lineTo(tpx, tpy);
            }

            outline.close();
            // Each build replaces the shape's stored outline.
            info.path = outline;
        }

    }

    private void fillLayout(RelativeLayout layout) {
        try {
            // The same call runs again in refresh, with the same piece list.
            LayoutBuilder.getInstance().attachPieces(canvasLayout, layout, backgroundChanger, activity, images, false, pieceData);
        } catch (XmlPullParserException | IOException e) {
        }
    }

    /**
     * Saved items are restored only into an empty photo view, so a rebuild does not duplicate
     * them. BaseItem entries are skipped. The pending list is cleared in both cases.
     */
    @Override
    public void syncPieces() {
        // Without a photo view nothing happens here, and pending items and doodles stay queued.
        if (photoView != null) {
            if (pendingItems != null && pendingItems.size() > 0) {
                // When the view already holds items, the pending list is dropped without adding
                // items or notifying the activity. The cast requires the activity to be a
                // CollageActivity.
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
            // Doodles are restored only into an empty doodle list, and the queue is cleared even
            // when there is no doodle view.
            if (pendingDoodles != null && pendingDoodles.size() > 0) {
                if (doodleView != null && doodleView.getDoodleList().size() == 0) {
                    doodleView.getDoodleList().addAll(pendingDoodles);
                }
                pendingDoodles.clear();
            }
            // This is the size applyLayoutParams just copied from the background container.
            int width = photoView.getLayoutParams().width;
            int height = photoView.getLayoutParams().height;
            // rescale items to the new view size
            for (CollageItem item : photoView.getItems()) {
                // Text stickers scale by the ratio of new to old bounds: bounds 500 wide becoming
                // 1000 gives scaleX 2, so a center at x 100 moves to 200 and the sticker's scale
                // doubles. The sticker is moved back by its old center before setTransform places
                // it again.
                if (item instanceof TextSticker) {
                    TextSticker sticker = (TextSticker) item;
                    float centerX = sticker.translateX;
                    float centerY = sticker.translateY;
                    float scaleX = (float) width / sticker.boundsWidth;
                    float scaleY = (float) height / sticker.boundsHeight;
                    sticker.boundsWidth = width;
                    sticker.boundsHeight = height;
                    sticker.refreshLayout();
                    sticker.translate(-centerX, -centerY);
                    sticker.setTransform(sticker.scale * scaleX, sticker.rotation, centerX * scaleX, scaleY * centerY);
                    sticker.refreshTiles();
                    item.selected = false;
                } else if (item instanceof StickerItem) {
                    StickerItem text = (StickerItem) item;
                    // Zero bounds, as on an item never sized, skip the position scaling, but the
                    // item still takes the new bounds.
                    if (text.boundsWidth > 0 && text.boundsHeight > 0) {
                        text.translateX *= (float) width / text.boundsWidth;
                        text.translateY *= (float) height / text.boundsHeight;
                    }
                    text.boundsWidth = width;
                    text.boundsHeight = height;
                    text.updateMatrix();
                }
            }
        }
    }

    /**
     * Nothing is attached after release or clearPieces. Cells are found by id index + 1. A missing
     * cell triggers a full rebuild, which reattaches later, and this call stops there.
     */
    @Override
    public void attachTo(RelativeLayout layout, View.OnTouchListener touchListener, View.OnClickListener clickListener) {
        if (!isDestroyed) {
            // The background view is added only when the container is empty, so repeated calls
            // don't add it twice.
            if (backgroundView != null && backgroundChanger.getChildCount() == 0) {
                backgroundChanger.addView(backgroundView);
            }
            renderHandler.setProgress(75, 0);
            // Runs only when there is one piece per image; otherwise the call just reports
            // progress 75.
            if (pieceData.size() == this.images.length) {
                for (int index = 0; index < this.images.length; index++) {
                    ShapeImageView cell = (ShapeImageView) mergerLayout.findViewById(index + 1);
                    if (cell == null) {
                        buildLayout();
                        return;
                    }
                    // The base scale uses the cell's share of its piece canvas: canvasWidth 800
                    // with widthPercent 50 gives 400.
                    float pieceCanvasWidth = pieceData.get(index).canvasWidth;
                    float cellWidth = pieceData.get(index).shape.widthPercent * pieceCanvasWidth / 100.0F;
                    float pieceCanvasHeight = pieceData.get(index).canvasHeight;
                    cell.computeBaseScale(cellWidth, pieceData.get(index).shape.heightPercent * pieceCanvasHeight / 100.0F, pieceData.get(index).bitmap);
                    cell.setBitmap(pieceData.get(index).bitmap);
                    // Progress reports 76 + 2 × index, so the third cell reports 80.
                    renderHandler.setProgress(index * 2 + 76, 0);
                }
                if (doodleView != null) {
                    // Each overlay is detached from any old parent first, since an Android view
                    // may have only one parent. The photo view is added last, so it sits above the
                    // doodle view.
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
                // The host layout must use RelativeLayout params. It gets a bottom margin, and its
                // old content is replaced by the canvas.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0,
                        (int) activity.getResources().getDimension(com.fendaro.collage.R.dimen.mergelayout_marginBottom));
                layout.setLayoutParams(layoutParams);
                layout.removeAllViews();
                layout.addView(canvasLayout);
                mergerLayout.setOnTouchListener(touchListener);
            }
        }
    }

    /**
     * The isDestroyed flag stops any later attachTo from adding views.
     */
    @Override
    public void releaseViews() {
        isDestroyed = true;
        // Unlike stop, this also detaches child views and recycles the bitmaps through
        // recycleCells.
        if (canvasLayout != null) {
            canvasLayout.removeAllViews();
        }
        recycleCells();
    }

    @Override
    public void stop() {
        // Empties the piece list without recycling its bitmaps, which recycleCells would do.
        isDestroyed = true;
        if (pieceData != null) {
            pieceData.clear();
        }
    }

    @Override
    public void saveState() {
        // Items replace the previous pending list, while doodles are appended to it and then
        // cleared from the doodle view, so they are moved rather than copied. Both lists are
        // stored in settings, where a later constructor reads them for syncPieces.
        if (pendingDoodles == null) {
            pendingDoodles = new ArrayList<>();
        }
        if (photoView != null) {
            if (pendingItems == null) {
                pendingItems = new ArrayList<>();
            }
            pendingItems.clear();
            pendingItems.addAll(photoView.getItems());
            CollageSettings.getInstance().setPendingItems(pendingItems);
        }
        if (doodleView != null) {
            pendingDoodles.addAll(doodleView.getDoodleList());
            CollageSettings.getInstance().setPendingDoodles(pendingDoodles);
            doodleView.getDoodleList().clear();
        }
    }

    /**
     * Uses the same lock as the loader thread, so bitmaps are never recycled mid-load. Null
     * entries are skipped, and the list ends empty.
     */
    private void recycleCells() {
        if (pieceData != null) {
            synchronized (pieceData) {
                for (ImageCell holder : pieceData) {
                    if (holder != null) {
                        holder.recycle();
                    }
                }
                pieceData.clear();
            }
        }
    }

    /**
     * Reattaches pieces, recomputes the shape regions and resizes each cell for the current merger
     * size. Mode 1 marks every cell selected, and any other mode clears the selection. A missing
     * cell triggers a full rebuild instead.
     */
    @Override
    public void refresh(int mode) {
        fillLayout(mergerLayout);
        updateShapePaths(mergerLayout.getLayoutParams().width, mergerLayout.getLayoutParams().height);
        if (pieceData.size() == this.images.length) {
            for (int index = 0; index < this.images.length; index++) {
                ShapeImageView cell = (ShapeImageView) mergerLayout.findViewById(index + 1);
                if (cell == null) {
                    buildLayout();
                    return;
                }
                float pieceCanvasWidth = pieceData.get(index).canvasWidth;
                float cellWidth = pieceData.get(index).shape.widthPercent * pieceCanvasWidth / 100.0F;
                float pieceCanvasHeight = pieceData.get(index).canvasHeight;
                cell.computeBaseScale(cellWidth, pieceData.get(index).shape.heightPercent * pieceCanvasHeight / 100.0F, pieceData.get(index).bitmap);
                cell.selected = mode == 1;
                cell.invalidate();
            }
        }
    }

    /**
     * Resets the image's fit flag, zoom, pan, rotation and mirror to neutral values, then hands
     * the cell the item and the piece's bitmap again. index must be valid for both images and
     * pieceData, and the cell is searched for in the whole canvas by id index + 1.
     */
    @Override
    public void setFitToView(int index, boolean fitToView) {
        if (pieceData != null && pieceData.size() != 0) {
            ShapeImageView cell = (ShapeImageView) canvasLayout.findViewById(index + 1);
            ImageCell holder = pieceData.get(index);
            this.images[index].fitToView = fitToView;
            this.images[index].scale = 1.0F;
            this.images[index].translateX = 0.0F;
            this.images[index].translateY = 0.0F;
            this.images[index].rotationDegrees = 0;
            this.images[index].mirror = 0;
            this.images[index].scaleX = 1;
            this.images[index].scaleY = 1;
            cell.item = this.images[index];
            cell.setBitmap(holder.bitmap);
        }
    }
}
