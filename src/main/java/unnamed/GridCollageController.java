/*
 * Builds a grid collage on screen. It sizes a canvas to fit the screen at the chosen aspect ratio,
 * creates the cells through LayoutBuilder, loads the photo bitmaps on a worker thread, and then
 * moves the result into a root layout. The constructor copies its settings from CollageSettings
 * and resets several of them on first creation. buildLayout runs the build steps in a fixed order
 * and retries at scales 0.75 and 0.5 after specific out-of-memory errors. After the worker posts
 * 2755 to renderHandler, attachTo gives the bitmaps to ShapeImageViews with ids 1..n. saveState
 * and syncPieces carry stickers and doodles through CollageSettings across rebuilds, and
 * pieceData's lock is shared between the worker and recycleBitmaps.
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

import org.xmlpull.v1.XmlPullParserException;

public class GridCollageController extends CollageLayoutBase {
    public GridCollageController(boolean isInit, Activity activity, PhotoItem[] images,
                                 ProgressHandler progressHandler,
                                 PhotoView photoView, DoodleView doodleView) {
        this.isInitial = isInit;
        this.activity = activity;
        this.images = images;
        this.renderHandler = progressHandler;
        this.photoView = photoView;
        this.doodleView = doodleView;

        activity.getWindow().setFormat(PixelFormat.OPAQUE);

        CollageSettings prefs = CollageSettings.getInstance();

        //  初始化
        if (isInit) {
            prefs.setAutoAdjust(false);
            if (prefs.isFillFrame()) {
                this.images[0].fitToView = false;
            } else {
                this.images[0].fitToView = true;
            }
            prefs.setAspectRatio(1.0f);
            prefs.setLayoutStyle(0);
            prefs.setSnapEnabled(false);
            if (prefs.isUniformGrid()) {
                // Indexed by the photo count minus one, so images must be non-empty and no longer
                // than GRID_SPACING. For example, 4 photos read GRID_SPACING[3].
                int gridSize = CollageConstants.GRID_SPACING[this.images.length - 1];
                prefs.setGridType(1);
                prefs.setColumnCount(gridSize);
                prefs.setRowCount(gridSize);
            } else {
                prefs.setColumnCount(0);
                prefs.setRowCount(0);
            }
            int shape = prefs.getShapeIndex();
            // Shape 0 gets spacing 0 and any other shape gets 1.45.
            if (shape != 0) {
                prefs.setSpacing(1.45f);
            } else {
                prefs.setSpacing(0);
            }
            prefs.setPadding(0);
        }
        // Layout mode 4 turns off fit-to-view for the first photo on every construction, not only
        // the first one.
        if (prefs.getLayoutMode() == 4)
            this.images[0].fitToView = false;
        if (prefs.getPendingItems() != null)
            this.pendingItems = prefs.getPendingItems();

        this.layoutIndex = prefs.getLayoutIndex();
        this.bgColor = prefs.getBorderSize();
        this.shapeIndex = prefs.getShapeIndex();
        this.bgPatternRow = prefs.getMarginX();
        this.bgPatternIndex = prefs.getMarginY();
        this.pendingDoodles = prefs.getPendingDoodles();
        // Integer division, so a raw mode of 7 gives 1 and a raw mode of 4 gives 0.
        this.currentMode = prefs.getModeRaw() / 5;

        this.layoutIndexes = CollageConstants.layoutIndexes;
    }

    /**
     * Rebuilds the canvas from scratch. It measures the free screen area, fits a canvas of the
     * current aspect ratio into it, inflates a fresh canvas_grid, and points mergerLayout and
     * backgroundChanger into it. backgroundView is set to null so that a new background is created
     * later.
     */
    public void layoutGrid() {
        if (canvasLayout != null) {
            canvasLayout.removeAllViews();
        }

        // Derive the aspect ratio from the bounds of the first photo
        if (CollageSettings.getInstance().getLayoutMode() == 2) {
            // This local array shadows the field: pageRotation is read from the settings' array,
            // while the image path comes from this.images.
            PhotoItem[] images = CollageSettings.getInstance().getPhotoItems();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            String imagePath = null;

            if (this.images[0].getCustomName() != null) {
                imagePath = this.images[0].getCustomName();
            } else {
                imagePath = this.images[0].getLabel();
            }
            BitmapFactory.decodeFile(imagePath, options);

            // Calculate the aspect ratio of images
            float w = options.outWidth;
            float h = options.outHeight;
            float aspectRatio = CollageSettings.getInstance().getAspectRatio();
            // Both bounds being zero leaves the stored ratio unchanged.
            if (w != 0 || h != 0) {
                // Swap width and height for images rotated by 90 or 270 degrees
                int angle = ExifUtil.getRotation(imagePath);

                // The angle divided by 90 is odd for 90 and 270 (1 and 3), so width and height
                // swap; 0 and 180 give 0 and 2 and keep them.
                if ((angle / 90) % 2 == 1) {
                    w = options.outHeight;
                    h = options.outWidth;
                }

                // Example: a 4000x3000 photo gives 0.75 with a page rotation of 90 and about 1.33
                // without one.
                if (images[0].pageRotation % 180 != 0) {
                    aspectRatio = h / w;
                    CollageSettings.getInstance().setAspectRatio(h / w);
                } else {
                    aspectRatio = w / h;
                    CollageSettings.getInstance().setAspectRatio(w / h);
                }
            }
        }

		/* First compute canvas/margin sizes according to screen orientation */
        float aspectRatio = CollageSettings.getInstance().getAspectRatio();
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // Swapping makes height the longer side, so the canvas is always sized in portrait terms
        // whatever the current orientation.
        if (screenHeight < screenWidth) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }

		/* Compute the merge area size */
        int canvasWidth = 0, canvasHeight = 0;

        float titleHeight = activity.getResources().getDimension(R.dimen.image_merger_title_height);
        // Ad spaces
        float adSpaceTop = activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_margin_top);
        float adSpaceBottom = activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_layout_height);
        // Ads
        View adLayout = this.activity.findViewById(com.fendaro.collage.R.id.logo_layout);

        if (adLayout != null) {
            // The ad layout is visible only when the "grid" preference is true, the device type is
            // not 1 and ads are not disabled. A pending banner refresh is shown once, and its flag
            // is cleared.
            if (PrefsHelper.getInstance().getBoolean(activity, "grid", true)
                    && DeviceUtils.getDeviceType(activity) != 1) {
                if (!AppConfig.adsDisabled) {
                    adLayout.setVisibility(View.VISIBLE);
                    if (this.activity instanceof CollageActivity) {
                        CollageActivity collage = (CollageActivity) this.activity;
                        if (collage.pendingRefresh) {
                            collage.pendingRefresh = false;
                            collage.showBanner();
                        }
                    }
                } else {
                    adLayout.setVisibility(View.GONE);
                }
            } else {
                adLayout.setVisibility(View.GONE);
            }
        }

        // Compute the size of ad spaces if its visible
        if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
            View adController = adLayout.findViewById(com.fendaro.collage.R.id.logo_lo);
            if (adController != null) {
                int layoutHeight = adController.getLayoutParams().height;
                if (layoutHeight > 0) {
                    adSpaceBottom = layoutHeight;
                }
            }
        } else {
            adSpaceBottom = 0;
        }
        // Height of the control buttons
        float controlSpaceBottom = activity.getResources().getDimension(com.fendaro.image.R.dimen.grid_bottomBtn_height);

        canvasHeight = (int) (screenHeight - titleHeight - adSpaceTop - adSpaceBottom -
                controlSpaceBottom - AppConfig.bottomOffset);

        // Example: with a 1080-wide screen and 1500 of free height, ratio 1.0 is not below 0.72,
        // so the canvas is 1080x1080; ratio 0.5 is below it, so the canvas is 750x1500.
        if (aspectRatio < (float) screenWidth / canvasHeight) {
            canvasWidth = (int) (canvasHeight * aspectRatio);
        } else {
            canvasWidth = screenWidth;
            canvasHeight = (int) (canvasWidth / aspectRatio);
        }

		/* Apply the current scale */
        canvasWidth = (int) (canvasWidth * scale);
        canvasHeight = (int) (canvasHeight * scale);

		/*	Inflate a new canvas layout */
        canvasLayout = (ViewGroup) LayoutInflater.from(activity).inflate(
                com.fendaro.collage.R.layout.canvas_grid, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        layoutParams.width = canvasWidth;
        layoutParams.height = canvasHeight;
        canvasLayout.setLayoutParams(layoutParams);
        mergerLayout = (RelativeLayout) canvasLayout
                .findViewById(com.fendaro.collage.R.id.merger_lo);
        backgroundChanger = (LinearLayout) canvasLayout.findViewById(com.fendaro.collage.R.id.background_changer);
        backgroundChanger.removeAllViews();
        backgroundView = null;
    }

    @Override
    public void buildLayout() {
        // Order matters. buildPieces reads the merger size set by layoutGrid, measureCanvas and
        // updateLayoutParams read params produced by populateLayout, and rendering comes last.
        try {
            recycleBitmaps();

            // Progress goes to renderHandler as 11 to 20 while the steps complete; 15, 16 and 17
            // are sent back to back.
            renderHandler.setProgress(11, 0);
            layoutGrid();
            renderHandler.setProgress(12, 0);
            buildPieces(mergerLayout.getLayoutParams().width,
                    mergerLayout.getLayoutParams().height);
            renderHandler.setProgress(13, 0);
            populateLayout(mergerLayout);
            renderHandler.setProgress(14, 0);
            measureCanvas();
            renderHandler.setProgress(15, 0);
            renderHandler.setProgress(16, 0);
            renderHandler.setProgress(17, 0);
            updateLayoutParams();
            renderHandler.setProgress(18, 0);
            syncPieces();
            renderHandler.setProgress(19, 0);
            computeShapePaths(mergerLayout.getLayoutParams().width,
                    mergerLayout.getLayoutParams().height);
            renderHandler.setProgress(20, 0);
            renderInBackground(canvasLayout.getLayoutParams().width,
                    canvasLayout.getLayoutParams().height);
        } catch (OutOfMemoryError e) {
            recycleBitmaps();
            // Only these two error messages step the scale down, from 1.0 to 0.75 to 0.5, and each
            // step posts msgRebuild for another attempt. After 0.5, the scale goes back to 1.0 and
            // 142 is reported. Any other message reports 143; this includes a null message and the
            // "oom" thrown by computeShapePaths for a missing shape.
            if (e.getMessage() != null
                    && (e.getMessage().equals("iwekdlapxpaka") || e.getMessage().equals("podjfawof3cxc"))) {
                // Retry the layout at a smaller scale
                if (scale == 1.0f) {
                    scale = 0.75f;
                    messageHandler.sendEmptyMessage(msgRebuild);
                } else if (scale == 0.75f) {
                    scale = 0.5f;
                    messageHandler.sendEmptyMessage(msgRebuild);
                } else {
                    scale = 1.0f;
                    sendPieceUpdate(142);
                }
            } else {
                scale = 1.0f;
                sendPieceUpdate(143);
            }
        }
    }

    //  拼图渲染
    private void buildPieces(int canvasWidth, int canvasHeight) {
        // 有待处理的路径
        if (CollageSettings.getInstance().getPendingPath() != null) {
            // A pending path is used once and then cleared, so the next rebuild goes back to
            // building from layoutIndex.
            LayoutBuilder.getInstance().buildFromPath(activity, pieceData,
                    CollageSettings.getInstance().getPendingPath());
            CollageSettings.getInstance().setPendingPath(null);
        } else {
            LayoutBuilder.getInstance().build(activity, pieceData, layoutIndexes,
                    layoutIndex, canvasWidth, canvasHeight, images.length);
        }
    }

    /**
     * Loads every piece's bitmap on a new thread. The loop holds pieceData's lock, so
     * recycleBitmaps on another thread waits until loading ends. Progress runs 25 + 5i, so photo 0
     * reports 25 and photo 3 reports 40.
     */
    private void renderInBackground(final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i;
                    boolean failed = false;
                    synchronized (pieceData) {
                        for (i = 0; i < pieceData.size(); i++) {
                            // 获取每个照片片元
                            ImageCell piece = pieceData.get(i);
                            // 按照片、宽、高渲染照片片元
                            Bitmap bitmap = piece.load(activity, images[i], width, height, shapeIndex);
                            // Breaking here keeps i at the failing index, so images[i].key names
                            // the photo that did not load. images must have at least as many
                            // entries as pieceData.
                            if (bitmap == null || bitmap.isRecycled()) {
                                failed = true;
                                break;
                            }

                            renderHandler.setProgress(25 + 5 * i, 0);
                        }
                    }

                    // 照片片元有渲染失败的
                    if (failed) {
                        // Bitmaps are freed before the failure is posted, so attachTo later finds
                        // pieceData empty and returns without attaching anything.
                        recycleBitmaps();
                        Message message = Message.obtain();
                        message.what = 1795;
                        message.obj = images[i].key;
                        messageHandler.sendMessage(message);
                    } else {
                        // Success is reported to renderHandler as 2755, after all pieces have
                        // loaded.
                        Message message = renderHandler.obtainMessage(2755);
                        message.sendToTarget();
                    }
                } catch (OutOfMemoryError e) {
                    // An out-of-memory error on the worker is reported as 141 and does not trigger
                    // the smaller-scale retry that buildLayout uses.
                    recycleBitmaps();
                    sendPieceUpdate(141);
                }
            }
        }).start();
    }

    private void updateLayoutParams() {
        // photoView and doodleView receive the same params object as backgroundChanger, so they
        // overlay it at the same size. The doodle view is also given that width and height
        // explicitly.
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

    private void measureCanvas() {
        // These sizes come from the params that populateLayout set on backgroundChanger, so this
        // method must run after populateLayout and before createBackground.
        this.canvasWidth = backgroundChanger.getLayoutParams().width;
        this.canvasHeight = backgroundChanger.getLayoutParams().height;
        createBackground();
    }

    /**
     * Converts each photo's percent-based shape into pixels for the given size. Example: with
     * width 1000, leftPercent 10 and widthPercent 40 give left 100 and right 500. Polygons fill
     * si.region from their path, clipped to its bounds, and other shapes get the plain rectangle.
     */
    private void computeShapePaths(int width, int height) {
        // 照片图片资源数组
        for (PhotoItem item : this.images) {
            //  图片中所选择的形状
            ShapeInfo si = item.shape;
            // A missing shape is reported as out of memory
            if (si == null) {
                throw new OutOfMemoryError("oom");
            }
            int left = Math.round(width * si.leftPercent / 100.0f);
            int top = Math.round(height * si.topPercent / 100.0f);
            int right = Math.round(width * si.widthPercent / 100.0f) + left;
            int bottom = Math.round(height * si.heightPercent / 100.0f) + top;

            if (si.isPolygon) {
                Path path = new Path();
                // Points in the region path are offset by the shape's pixel left and top; the
                // outline below does not add this offset.
                PointF startPt = si.relativePoints.get(0);
                path.moveTo(left + width * startPt.x / 100, top + height * startPt.y / 100);

                for (int i = 1; i < si.relativePoints.size(); i++) {
                    PointF pt = si.relativePoints.get(i);
                    path.lineTo(left + width * pt.x / 100, top + height * pt.y / 100);
                }
                path.close();

                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                si.region.setPath(path, new Region((int) bounds.left, (int) bounds.top,
                        (int) bounds.right, (int) bounds.bottom));
            } else {
                si.region.set(left, top, right, bottom);
            }

            // Each outline point is pushed one pixel away from the shape's center and clamped at
            // 0. Example: with width 1000 and center x 50, point x 20 maps to 199 and point x 80
            // maps to 801. relativePoints must not be empty.
            Path outline = new Path();
            int count = si.relativePoints.size();
            float centerX = si.center.x;
            float centerY = si.center.y;

            float x = si.relativePoints.get(0).x;
            float y = si.relativePoints.get(0).y;
            float pixelX = x < centerX ? x * width / 100 - 1.0f : x * width / 100 + 1.0f;
            float pixelY = y < centerY ? y * height / 100 - 1.0f : y * height / 100 + 1.0f;
            if (pixelX < 0) {
                pixelX = 0;
            }
            if (pixelY < 0) {
                pixelY = 0;
            }
            outline.moveTo(pixelX, pixelY);

            for (int i = 1; i < count; i++) {
                PointF pt = si.relativePoints.get(i);
                x = pt.x;
                y = pt.y;

                pixelX = x < centerX ? x * width / 100 - 1.0f : x * width / 100 + 1.0f;
                pixelY = y < centerY ? y * height / 100 - 1.0f : y * height / 100 + 1.0f;

                if (pixelX < 0) {
                    pixelX = 0;
                }
                if (pixelY < 0) {
                    pixelY = 0;
                }
                outline.lineTo(pixelX, pixelY);
            }

            outline.close();
            si.path = outline;
        }
    }

    private void populateLayout(RelativeLayout parentLo) {
        try {
            // Parse and I/O errors are ignored. Cells that were not created are then found missing
            // in attachTo or refresh, and the whole layout is rebuilt.
            LayoutBuilder.getInstance().attachPieces(canvasLayout, parentLo, backgroundChanger,
                    activity, images, false, pieceData);
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Restores saved stickers only into an empty photoView, skipping BaseItem entries and
     * deselecting the others. The pending lists are cleared either way, so saved items are applied
     * at most once. Every sticker is then rescaled to the view's new size.
     */
    @Override
    public void syncPieces() {
        if (photoView != null) {
            if (pendingItems != null && pendingItems.size() > 0) {
                if (photoView.getItems().size() == 0) {
                    for (CollageItem item : pendingItems) {
                        if (item instanceof BaseItem) {
                            continue;
                        }
                        item.selected = false;
                        photoView.addItem(item);
                    }
                    ((CollageActivity) activity).notifyCanvasChanged();
                }
                pendingItems.clear();
            } else {
                ((CollageActivity) activity).notifyCanvasChanged();
            }

            if (pendingDoodles != null && pendingDoodles.size() > 0) {
                if (doodleView != null && doodleView.getDoodleList().size() == 0) {
                    doodleView.getDoodleList().addAll(pendingDoodles);
                }
                pendingDoodles.clear();
            }

            int newWidth = photoView.getLayoutParams().width;
            int newHeight = photoView.getLayoutParams().height;

            for (CollageItem item : photoView.getItems()) {
                if (item instanceof TextSticker) {
                    TextSticker current = (TextSticker) item;

                    // Rescale the item to the new view size
                    float rawTranslateX = current.translateX;
                    float rawTranslateY = current.translateY;
                    // Example: bounds going from 1000 to 500 wide give a scale factor of 0.5, so
                    // translateX 200 becomes 100. The sticker's own scale is multiplied by the x
                    // factor alone.
                    float rawScaleX = (float) newWidth / current.boundsWidth;
                    float rawScaleY = (float) newHeight / current.boundsHeight;

                    current.boundsWidth = newWidth;
                    current.boundsHeight = newHeight;
                    current.refreshLayout();
                    current.translate(-rawTranslateX, -rawTranslateY);
                    current.setTransform(rawScaleX * current.scale, current.rotation,
                            rawScaleX * rawTranslateX, rawScaleY * rawTranslateY);
                    current.refreshTiles();

                    item.selected = false;
                } else if (item instanceof StickerItem) {
                    StickerItem s = (StickerItem) item;

                    // Stickers without positive bounds keep their translation, which avoids
                    // dividing by zero.
                    if (s.boundsWidth > 0 && s.boundsHeight > 0) {
                        s.translateX *= (float) newWidth / s.boundsWidth;
                        s.translateY *= (float) newHeight / s.boundsHeight;
                    }
                    s.boundsWidth = newWidth;
                    s.boundsHeight = newHeight;
                    s.updateMatrix();
                }
            }
        }
    }

    @Override
    public void swapPhotos(int left, int right) {
    }

    @Override
    public void attachTo(RelativeLayout rootLo,
                         View.OnTouchListener touchCallback,
                         View.OnClickListener clickCallback) {
        // After releaseViews this does nothing.
        if (isDestroyed)
            return;

        if (backgroundView != null && backgroundChanger.getChildCount() == 0) {
            backgroundChanger.addView(backgroundView);
        }

        renderHandler.setProgress(75, 0);
        // Attaching happens only when every photo has a loaded piece; after a failed or recycled
        // render, nothing is attached.
        if (pieceData.size() == images.length) {
            int count = images.length;
            for (int i = 0; i < count; i++) {
                ShapeImageView cellView=
                    (ShapeImageView) mergerLayout.findViewById(i + 1);
                //	Rebuild the layout when a cell is missing
                if (cellView == null) {
                    // buildLayout restarts the whole pipeline, including the background render, so
                    // returning here leaves nothing half-attached.
                    buildLayout();
                    return;
                } else {
                    // The base scale uses the cell's pixel size; for example, a canvas width of
                    // 1000 with widthPercent 50 gives 500.
                    float sx = pieceData.get(i).canvasWidth * pieceData.get(i).shape.widthPercent / 100;
                    float sy = pieceData.get(i).canvasHeight * pieceData.get(i).shape.heightPercent / 100;
                    cellView.computeBaseScale(sx, sy, pieceData.get(i).bitmap);
                    cellView.setBitmap(pieceData.get(i).bitmap);

                    // Progress runs 76 + 2i for each cell.
                    renderHandler.setProgress(76 + 2 * i, 0);
                }//  end else
            }//    end for
        } else {
            return;
        }

        // In case of detaching and re-attaching a drawing view to the new layout
        // it need to get removed from the others
        if (doodleView != null) {
            // A view can have only one parent, so it is detached from any earlier canvas before
            // being added to this one.
            ViewGroup parent = (ViewGroup) doodleView.getParent();
            if (parent != null) {
                parent.removeView(doodleView);
            }
            canvasLayout.addView(doodleView);
        }

        // In case of detaching and re-attaching a photo view to the new layout
        // it need to get removed from the others
        if (photoView != null) {
            ViewGroup parent = (ViewGroup) photoView.getParent();
            if (parent != null) {
                parent.removeView(photoView);
            }
            canvasLayout.addView(photoView);
        }

        ViewGroup.LayoutParams lopParams = rootLo.getLayoutParams();
        // rootLo must have RelativeLayout params or the cast fails. The root is emptied first, so
        // only this canvas remains inside it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lopParams;
        params.setMargins(0, 0, 0, (int) (activity.getResources()
                .getDimension(com.fendaro.collage.R.dimen.mergelayout_marginBottom)));
        rootLo.setLayoutParams(params);
        rootLo.removeAllViews();
        rootLo.addView(canvasLayout);

        mergerLayout.setOnTouchListener(touchCallback);
    }

    @Override
    public void reloadSwapped(int left, int right) {
    }

    @Override
    public void saveState() {
        // Doodles are appended without clearing and then removed from the view. syncPieces refills
        // the view from them only while its list is empty.
        if (pendingDoodles == null) {
            pendingDoodles = new ArrayList<Doodle>();
        }
        if (photoView != null) {
            if (pendingItems == null) {
                pendingItems = new ArrayList<CollageItem>();
            }
            // Replaces an earlier save's copy, so repeated saves without a rebuild store each item
            // once. The store keeps this same list reference.
            pendingItems.clear();
            pendingItems.addAll(photoView.getItems());
            //	Save the items into settings for restoring them later
            CollageSettings.getInstance().setPendingItems(pendingItems);
        }
        if (doodleView != null) {
            pendingDoodles.addAll(doodleView.getDoodleList());
            CollageSettings.getInstance().setPendingDoodles(pendingDoodles);
            doodleView.getDoodleList().clear();
        }
    }

    @Override
    public void releaseViews() {
        // Setting the flag makes later attachTo calls return at once.
        isDestroyed = true;
        if (canvasLayout != null) {
            canvasLayout.removeAllViews();
        }
        recycleBitmaps();
    }

    @Override
    public void refresh(int type) {
        // Reruns cell attachment and shape geometry on the existing bitmaps without reloading
        // them. A type of 1 marks every cell selected, and any other value deselects them.
        populateLayout(mergerLayout);
        computeShapePaths(mergerLayout.getLayoutParams().width, mergerLayout.getLayoutParams().height);

        if (pieceData.size() == images.length) {
            int count = images.length;
            for (int i = 0; i < count; i++) {
                ShapeImageView cv = (ShapeImageView) mergerLayout.findViewById(i + 1);
                //	Rebuild the layout when a cell is missing
                if (cv == null) {
                    buildLayout();
                    return;
                }
                float sx = pieceData.get(i).canvasWidth * pieceData.get(i).shape.widthPercent / 100;
                float sy = pieceData.get(i).canvasHeight * pieceData.get(i).shape.heightPercent / 100;
                cv.computeBaseScale(sx, sy, pieceData.get(i).bitmap);
                cv.selected = (type == 1) ? true : false;
                cv.invalidate();
            }
        } else {
            return;
        }
    }

    @Override
    public void setFitToView(int which, boolean fitToView) {
        //  重置相片的变换并重绘
        if (pieceData == null || pieceData.size() == 0) {
            return;
        }
        ShapeImageView cell = (ShapeImageView) canvasLayout.findViewById(which + 1);
        ImageCell piece = pieceData.get(which);

        // Clears every transform of that photo so the cell redraws from its default position with
        // the new fit mode.
        images[which].fitToView = fitToView;
        images[which].scale = 1.0f;
        images[which].translateX = 0;
        images[which].translateY = 0;
        images[which].rotationDegrees = 0;
        images[which].mirror = 0;
        images[which].scaleX = 1;
        images[which].scaleY = 1;
        //	Set the fit-to-view value
        cell.item = images[which];
        //	Update the image and re-compute the dimensions
        cell.setBitmap(piece.bitmap);
    }

    /**
     * 回收释放bitmap资源
     */
    private void recycleBitmaps() {
        // Recycling and clearing happen under the lock, so the worker never reads a recycled
        // piece. Afterwards pieceData's size no longer matches images, and attachTo and refresh do
        // nothing until a rebuild.
        if (pieceData != null) {
            synchronized (pieceData) {
                for (ImageCell piece : pieceData) {
                    if (piece != null) {
                        piece.recycle();
                    }
                }
                pieceData.clear();
            }
        }
    }
}
