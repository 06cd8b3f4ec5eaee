/*
 * Builds a free-form collage in which each photo is a movable item, not a fixed cell. buildLayout
 * sizes a fresh canvas from the screen and the stored ratio, makes the background once, restores
 * saved items and doodles, and creates one BaseItem per photo from a shape table. It then starts
 * loadBitmaps, which fills itemBitmaps on a worker thread and posts 2755 to renderHandler or an
 * error to messageHandler. attachTo calls applyBitmaps and puts the canvas, photoView and
 * doodleView into the container. itemBitmaps is the state shared across threads, and the loader
 * and clearBitmaps both lock on it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;
import com.fendaro.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-form collage: each photo is a movable item inside photoView instead of a fixed cell.
 * refresh, swapPhotos, setFitToView and reloadSwapped do nothing here.
 */
public class FreeCollageLayout extends CollageLayoutBase {
    /**
     * Holds one entry per picture item, in getPicItems order. The loader thread fills the entries
     * and applyBitmaps reads them back by position.
     */
    private ArrayList<ItemBitmap> itemBitmaps = new ArrayList<>();

    /**
     * On first init, resets settings to free mode and ratio 1; computeRatio then replaces the
     * ratio to match the screen. Saved items, doodles and background colour are restored in every
     * case.
     */
    public FreeCollageLayout(boolean isInit, Activity activity, PhotoItem[] images, ProgressHandler renderHandler, PhotoView photoView, DoodleView doodleView) {
        isInitial = isInit;
        this.activity = activity;
        this.images = images;
        this.renderHandler = renderHandler;
        this.photoView = photoView;
        this.doodleView = doodleView;

        // Makes the activity window opaque.
        activity.getWindow().setFormat(PixelFormat.OPAQUE);

        CollageSettings st = CollageSettings.getInstance();

        if (isInit) {
            st.setNoBackground(false);
            st.setFreeMode(true);
            st.setRatioIndex(0);
            st.setRatio(1f);
            st.setShadowEnabled(false);
            st.setRoundCorners(false);
            st.setLayoutIndex(0);

            computeRatio();
        }

        // Items saved by an earlier saveState replace the empty list; pendingDoodles is taken as
        // returned, and syncPieces checks it for null.
        if (st.getSavedItems() != null)
            pendingItems = st.getSavedItems();

        // Colour and pattern are read from the same settings that setBgColor and setBgPattern
        // write, so a rebuilt layout keeps the chosen background.
        bgColor = st.getBorderSize();
        bgPatternRow = st.getMarginX();
        bgPatternIndex = st.getMarginY();
        pendingDoodles = st.getPendingDoodles();

        // images must hold 1 to 9 photos, or layoutIndexes stays unset and createPieces cannot
        // look up shapes.
        selectLayoutTable();
    }

    /**
     * Picks the preset ratio band that contains the canvas aspect and returns the band's upper
     * bound. The screen is treated as portrait by swapping, and the title and bottom offset are
     * taken off the height. Example: 1080x2340 with a 150 px title and offset 0 gives 1080 / 2190
     * ≈ 0.49, which falls in the lowest band and yields 0.5625. An aspect of 0.7 yields
     * 0.71428573. An aspect above 1 matches no band and keeps 1.
     */
    private void computeRatio() {
        float ratio = 1f;

        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        if (screenHeight < screenWidth) {
            int t = screenHeight;
            screenHeight = screenWidth;
            screenWidth = t;
        }

        float titleHeight = activity.getResources().getDimension(R.dimen.image_merger_title_height);
        float availableHeight = (float) screenHeight - titleHeight - (float) AppConfig.bottomOffset;
        float aspect = (float) screenWidth / availableHeight;

        if (0.75F < aspect && aspect <= 1.0F) {
            ratio = 1f;
        } else if ((double) 0.71428573F < aspect && aspect <= 0.75F) {
            ratio = 0.75F;
        } else if (0.6666667F < aspect && aspect <= 0.71428573F) {
            ratio = 0.71428573F;
        } else if (0.6F < aspect && aspect <= 0.6666667F) {
            ratio = 0.6666667F;
        } else if (0.5625F < aspect && aspect <= 0.6F) {
            ratio = 0.6F;
        } else if (aspect <= 0.5625F) {
            ratio = 0.5625F;
        }

        CollageSettings.getInstance().setRatio(ratio);
    }

    private void selectLayoutTable() {
        switch (images.length) {
            case 1:
                layoutIndexes = CollageConstants.LAYOUTS_1;
                break;
            case 2:
                layoutIndexes = CollageConstants.LAYOUTS_2;
                break;
            case 3:
                layoutIndexes = CollageConstants.LAYOUTS_3;
                break;
            case 4:
                layoutIndexes = CollageConstants.LAYOUTS_4;
                break;
            case 5:
                layoutIndexes = CollageConstants.LAYOUTS_5;
                break;
            case 6:
                layoutIndexes = CollageConstants.LAYOUTS_6;
                break;
            case 7:
                layoutIndexes = CollageConstants.LAYOUTS_7;
                break;
            case 8:
                layoutIndexes = CollageConstants.LAYOUTS_8;
                break;
            case 9:
                layoutIndexes = CollageConstants.LAYOUTS_9;
                break;
        }
    }

    /**
     * Sizes a new canvas for the stored ratio. Without ads the canvas takes the full width and the
     * space left over and ignores the ratio. With ads, the ad height is subtracted first and the
     * result is fitted to the ratio.
     */
    private void layoutFreeCanvas() {
        float ratio = CollageSettings.getInstance().getRatio();
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        if (screenHeight < screenWidth) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }

        float titleH = activity.getResources().getDimension(R.dimen.image_merger_title_height);
        float adMarginTop = activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_margin_top);
        float adHeight = activity.getResources().getDimension(com.fendaro.collage.R.dimen.ad_layout_height);
        float bottomBarHeight = activity.getResources().getDimension(com.fendaro.image.R.dimen.grid_bottomBtn_height);
        float expectedH = (float) screenHeight - titleH - adMarginTop - adHeight - bottomBarHeight - (float) AppConfig.bottomOffset;
        float realExpectedH = (float) screenHeight - titleH - (float) AppConfig.bottomOffset - bottomBarHeight;
        int targetW, targetH;

        View adLayout = activity.findViewById(com.fendaro.collage.R.id.logo_layout);

        if (CollageSettings.getInstance().isAdFree()) {
            if (adLayout != null)
                adLayout.setVisibility(View.GONE);

            targetW = screenWidth;
            targetH = (int) realExpectedH;
        } else {
            if (adLayout != null) {
                // The ad is hidden when the "free" preference is false, when the device type is 1,
                // or when ads are disabled globally. Otherwise it is shown, and a pending logo ad
                // request is loaded.
                if (!PrefsHelper.getInstance().getBoolean(activity, "free", true) || DeviceUtils.getDeviceType(activity) == 1) {
                    adLayout.setVisibility(View.GONE);
                } else if (!AppConfig.adsDisabled) {
                    adLayout.setVisibility(View.VISIBLE);

                    if (activity instanceof CollageActivity) {
                        CollageActivity ca = (CollageActivity) activity;
                        // Clearing logoAdPending makes loadLogoAd run once per pending request.
                        if (ca.logoAdPending) {
                            ca.logoAdPending = false;
                            ca.loadLogoAd();
                        }
                    }
                } else {
                    adLayout.setVisibility(View.GONE);
                }
            }

            // A hidden ad takes no height. A visible one uses its root view's fixed layout height
            // when that height is positive, and the dimension resource otherwise.
            if (adLayout == null || adLayout.getVisibility() != View.VISIBLE) {
                adHeight = 0f;
            } else {
                View adRoot = adLayout.findViewById(com.fendaro.collage.R.id.logo_lo);

                if (adRoot != null) {
                    int height = adRoot.getLayoutParams().height;
                    if (height > 0) {
                        adHeight = (float) height;
                    }
                }
            }

            targetH = (int) ((float) screenHeight - titleH - adMarginTop - adHeight - bottomBarHeight - (float) AppConfig.bottomOffset);

            // Example with width 1080 and ratio 0.75: a height of 1200 gives 1080/1200 = 0.9 >
            // 0.75, so the width becomes 900. A height of 1600 gives 0.675, so the width stays
            // 1080 and the height becomes 1080 / 0.75 = 1440.
            if (ratio < (float) screenWidth / targetH) {
                targetW = (int) ((float) targetH * ratio);
            } else {
                targetW = screenWidth;
                targetH = (int) ((float) targetW / ratio);
            }
        }

        int canvasW = targetW;
        int canvasH = targetH;

        // Each build inflates a new canvas. photoView and doodleView get the same size, the size
        // is published to AppConfig, and the merger and background containers are emptied so that
        // attachTo can add the views again.
        canvasLayout = (ViewGroup) LayoutInflater.from(activity).inflate(com.fendaro.collage.R.layout.canvas_free, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.width = targetW;
        lp.height = targetH;
        canvasLayout.setLayoutParams(lp);

        RelativeLayout.LayoutParams pvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pvlp.width = canvasW;
        pvlp.height = canvasH;

        if (photoView != null)
            photoView.setLayoutParams(pvlp);

        if (doodleView != null) {
            doodleView.setLayoutParams(pvlp);
            doodleView.setViewWidth(pvlp.width);
            doodleView.setViewHeight(pvlp.height);
        }

        mergerLayout = (RelativeLayout) canvasLayout.findViewById(com.fendaro.collage.R.id.merger_lo);
        ViewGroup.LayoutParams mlp = mergerLayout.getLayoutParams();
        mlp.width = canvasW;
        mlp.height = canvasH;
        AppConfig.canvasHeight = mlp.height;
        AppConfig.canvasWidth = mlp.width;
        mergerLayout.setLayoutParams(mlp);
        mergerLayout.removeAllViews();

        backgroundChanger = (LinearLayout) canvasLayout.findViewById(com.fendaro.collage.R.id.background_changer);
        backgroundChanger.removeAllViews();
    }

    /**
     * Every picture item is cast to BaseItem, so photoView's picture list must hold only such
     * items.
     */
    public void setPiecesSelectable(boolean selectable) {
        if (photoView != null) {
            List<CollageItem> items = photoView.getPicItems();
            for (CollageItem ci : items)
                ((BaseItem) ci).setSelectable(selectable);
            photoView.invalidate();
        }
    }

    /**
     * The steps must stay in this order. ensureBackground, syncPieces and createPieces read the
     * size of the canvas that layoutFreeCanvas creates, and loadBitmaps reads the list that
     * createPieces fills. Any failure sends 142, and exceptions other than out-of-memory are also
     * reported.
     */
    @Override
    public void buildLayout() {
        try {
            this.renderHandler.setProgress(10, 0);
            layoutFreeCanvas();
            this.renderHandler.setProgress(12, 0);
            ensureBackground();
            this.renderHandler.setProgress(20, 0);
            syncPieces();
            this.renderHandler.setProgress(30, 0);
            createPieces();
            this.renderHandler.setProgress(35, 0);
            loadBitmaps();
        } catch (OutOfMemoryError e) {
            sendPieceUpdate(142);
        } catch (Exception e) {
            sendPieceUpdate(142);
            ErrorReporter.report(activity, messageHandler, e, "FreeP/2");
        }
    }

    @Override
    public void syncPieces() {
        // Pending items are added only to an empty photoView; otherwise they are dropped. The
        // activity is notified unless pending items existed and the view already held items.
        if (pendingItems != null && pendingItems.size() > 0) {
            if (photoView.getItems().size() == 0) {
                for (CollageItem item : pendingItems) {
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

        // Rescales stickers from their old bounds to the current canvas. Example: bounds 1000x1000
        // on an 800x600 canvas give ratioW 0.8 and ratioH 0.6, so a text sticker centred at (500,
        // 500) moves to (400, 300) and its scale is multiplied by 0.8.
        int index = 0;
        for (CollageItem item : photoView.getItems()) {
            if (item instanceof TextSticker) {
                TextSticker sticker = (TextSticker) item;
                float centerX = sticker.translateX;
                float centerY = sticker.translateY;
                float ratioW = (float) canvasLayout.getLayoutParams().width / sticker.boundsWidth;
                float ratioH = (float) canvasLayout.getLayoutParams().height / sticker.boundsHeight;

                sticker.boundsWidth = canvasLayout.getLayoutParams().width;
                sticker.boundsHeight = canvasLayout.getLayoutParams().height;

                sticker.refreshLayout();
                // The text sticker is moved back to the origin before setTransform places it at
                // the scaled centre, so the old offset is not applied twice.
                sticker.translate(-centerX, -centerY);
                sticker.setTransform(sticker.scale * ratioW, sticker.rotation, centerX * ratioW, centerY * ratioH);
                sticker.refreshTiles();
                item.selected = false;
            } else if (item instanceof StickerItem) {
                StickerItem sticker = (StickerItem) item;

                // Stickers without positive recorded bounds keep their translation, which avoids
                // dividing by zero.
                if (sticker.boundsWidth > 0 && sticker.boundsHeight > 0) {
                    sticker.translateX *= (float) canvasLayout.getLayoutParams().width / sticker.boundsWidth;
                    sticker.translateY *= (float) canvasLayout.getLayoutParams().height / sticker.boundsHeight;
                }

                sticker.boundsWidth = canvasLayout.getLayoutParams().width;
                sticker.boundsHeight = canvasLayout.getLayoutParams().height;
                sticker.updatePosition();
            }
            // Progress advances by one per item, starting at 21.
            renderHandler.setProgress(index + 21, 0);
            index++;
        }
    }

    public void createPieces() {
        boolean fixed;

        // Items are recreated only when the picture count differs from the photo count, as on the
        // first build. When the counts match, the existing positions and scales are kept.
        if (photoView.getPicItems().size() != images.length) {
            photoView.clearItems();

            // The shape table is chosen by layoutIndexes[layoutIndex] and must supply at least
            // images.length shapes.
            ShapeInfo[] shapes = BitmapPool.getInstance().loadShapes(activity, layoutIndexes[layoutIndex], images.length);
            fixed = CollageSettings.getInstance().isPiecesFixed();

            for (int i = 0; i < images.length; i++) {
                BaseItem item = new BaseItem(activity);
                item.setFixed(fixed);
                item.boundsWidth = canvasLayout.getLayoutParams().width;
                item.boundsHeight = canvasLayout.getLayoutParams().height;

                ShapeInfo shape = shapes[i];
                item.shape = shape;
                item.photo = images[i];
                item.setAngle(shape.rotation);

                // After setAngle, the shape's rotation is added once more to the item's rotation.
                float rotation = item.rotation;
                item.rotation = shape.rotation + rotation;
                // Setting initialScale to -1 makes applyBitmaps compute a fit scale for the item.
                item.initialScale = -1f;
                photoView.addItem(item);
            }
        }

        List<CollageItem> items = photoView.getPicItems();
        synchronized (itemBitmaps) {
            // A rebuild starts a new list: the entries of an earlier build are dropped, not
            // recycled, since the items still show their bitmaps until applyBitmaps.
            itemBitmaps.clear();
            for (CollageItem ci : items) {
                BaseItem cbi = (BaseItem) ci;
                // Appended in getPicItems order; applyBitmaps pairs entries with items by position.
                itemBitmaps.add(new ItemBitmap(screenWidth, screenWidth, cbi.photo));
            }
        }
    }

    /**
     * Loads on a new thread and stops at the first null or recycled bitmap, posting 1795 with that
     * image's key. Otherwise, or with nothing to load, it sends 2755. Progress runs 36, 40, 44 and
     * so on. The list's lock is held for the whole loop, so clearBitmaps waits until loading ends.
     */
    public void loadBitmaps() {
        (new Thread(new Runnable() {
            public void run() {
                int index = 0;
                boolean failed = false;
                if (!itemBitmaps.isEmpty()) {
                    synchronized (itemBitmaps) {
                        for (int i = index; i < itemBitmaps.size(); i++) {
                            ItemBitmap ib = itemBitmaps.get(i);
                            // The entry is passed to the loader along with its source;
                            // applyBitmaps later reads the entry's orientation.
                            Bitmap bitmap = BitmapLoader.getInstance(activity).load(activity, ib.source, ib);

                            if (bitmap != null && !bitmap.isRecycled()) {
                                ib.bitmap = bitmap;
                                renderHandler.setProgress(i * 4 + 36, 0);
                            } else {
                                index = i;
                                failed = true;
                                break;
                            }
                        }
                    }

                    if (failed) {
                        Message msg = Message.obtain();
                        msg.what = 1795;
                        // createPieces leaves one picture item per photo, so index stays within
                        // images.
                        msg.obj = images[index].key;
                        messageHandler.sendMessage(msg);
                    } else {
                        renderHandler.sendEmptyMessage(2755);
                    }
                } else {
                    renderHandler.sendEmptyMessage(2755);
                }
            }
        })).start();
    }

    /**
     * Pairs each picture item with the itemBitmaps entry at the same position and skips entries
     * without a bitmap. It then sets the item's scale and rescales its translation to the current
     * canvas.
     */
    public void applyBitmaps() {
        int index = 0;

        for (CollageItem item : photoView.getPicItems()) {
            Bitmap entry = itemBitmaps.get(index).bitmap;

            if (entry != null) {
                BaseItem bitem = (BaseItem) item;
                PhotoItem citem = bitem.photo;
                bitem.orientation = itemBitmaps.get(index).orientation;
                if (bitem.getShadow() == null) {
                    bitem.setShadow((NinePatchDrawable) this.activity.getResources().getDrawable(com.fendaro.collage.R.drawable.shadow));
                }

                // A locked photo is unlocked and its scale reset, so it is fitted again.
                if (citem.locked) {
                    citem.locked = false;
                    bitem.initialScale = -1f;
                }

                int targetW = canvasLayout.getLayoutParams().width;
                int targetH = canvasLayout.getLayoutParams().height;

                // The multiplier uses integer division: a 1000x2000 bitmap gives 2000/1000/10 = 0,
                // so the factor is 1. With sizeRatio 0.5, a bound of 1600 and border 0, the scale
                // is 0.5 * 1600 / 2000 = 0.4. The factor reaches 2 only at a 10:1 side ratio.
                if (bitem.initialScale == -1f) {
                    float fitScale;
                    // Fit the longer side of the bitmap into the shape's share of the canvas
                    if (entry.getHeight() > entry.getWidth()) {
                        fitScale = bitem.shape.sizeRatio * bitem.boundsHeight / (entry.getHeight() + bitem.borderWidth * 16.0F)
                                * (entry.getHeight() / entry.getWidth() / 10 + 1);
                    } else {
                        fitScale = bitem.shape.sizeRatio * bitem.boundsWidth / (entry.getWidth() + bitem.borderWidth * 16.0F)
                                * (entry.getWidth() / entry.getHeight() / 10 + 1);
                    }

                    bitem.initialScale = fitScale;
                    bitem.scale = fitScale;
                } else if (bitem.boundsWidth != targetW || bitem.boundsHeight != targetH) {
                    // When the canvas size has changed, the fitted scale is scaled by the canvas
                    // width relative to the screen width: 900 / 1080 * 0.4 ≈ 0.333.
                    bitem.scale = (float) targetW / (float) screenWidth * bitem.initialScale;
                }

                // The translation is reset and then applied again, multiplied by the ratio of new
                // to old bounds. Storing the new bounds makes the next pass use a ratio of 1.
                float ratioW = (float) targetW / bitem.boundsWidth;
                float ratioH = (float) targetH / bitem.boundsHeight;
                float dx = ratioW * bitem.translateX;
                float dy = ratioH * bitem.translateY;
                bitem.translateX = 0.0F;
                bitem.translateY = 0.0F;
                bitem.translate(dx, dy);
                bitem.boundsWidth = targetW;
                bitem.boundsHeight = targetH;
                bitem.setBitmap(entry, false);
                bitem.selected = false;
            }
            index++;
        }
    }

    /**
     * Creates the background only once. Later builds keep the existing view at the size it was
     * created with. Mode 3 loads the stored image untiled and any other mode loads it tiled;
     * without an image, shape 0 is drawn with the stored colour.
     */
    private void ensureBackground() {
        if (backgroundView == null) {
            canvasWidth = canvasLayout.getLayoutParams().width;
            canvasHeight = canvasLayout.getLayoutParams().height;

            String path = CollageSettings.getInstance().getBackgroundPath();
            boolean backgroundNotNull = path != null;

            if (backgroundNotNull) {
                if (!BitmapPool.getInstance().hasBackground(path)) {
                    CollageSettings.getInstance().setBackgroundPath((String) null);
                    backgroundNotNull = false;
                }
            }

            backgroundView = new TiledBackgroundView(activity, canvasWidth, canvasHeight);

            if (backgroundNotNull) {
                int mode = CollageSettings.getInstance().getBackgroundMode();

                if (mode == 3) {
                    backgroundView.loadBackground(path, false);
                } else {
                    backgroundView.loadBackground(path, true);
                }

                backgroundView.setIsNotShape(true);
                backgroundView.setBackgroundType(mode);
            } else {
                backgroundView.setIsNotShape(true);
                backgroundView.applyShape(true, 0, bgColor, bgPatternRow, bgPatternIndex);
                backgroundView.setBackgroundType(1);
            }
        }
    }

    public void attachTo(RelativeLayout container, View.OnTouchListener touch, View.OnClickListener click) {
        if (!isDestroyed) {
            // The background is added only while the changer is empty. Its previous parent is
            // fully cleared because a view can have only one parent.
            if (backgroundView != null && backgroundChanger != null && backgroundChanger.getChildCount() == 0) {
                backgroundChanger.removeAllViews();
                ViewGroup parent = (ViewGroup) backgroundView.getParent();

                if (parent != null) {
                    parent.removeAllViews();
                }
                backgroundChanger.addView(backgroundView);
            }

            renderHandler.setProgress(80, 0);
            // Runs at progress 80. Entries whose bitmap is still unloaded are skipped, so items
            // added before loading ends have no bitmap.
            applyBitmaps();

            ViewGroup parent1 = (ViewGroup) photoView.getParent();
            if (parent1 != null) {
                parent1.removeAllViews();
            }

            if (mergerLayout == null) {
                // mergerLayout is null only when layoutFreeCanvas has not run. The state is
                // reported and nothing is attached.
                ErrorReporter.reportState("h", activity, true);
            } else {
                mergerLayout.addView(photoView);

                parent1 = (ViewGroup) doodleView.getParent();
                if (parent1 != null) {
                    parent1.removeView(doodleView);
                }

                mergerLayout.addView(doodleView);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                lp.setMargins(0, 0, 0, (int) activity.getResources().getDimension(com.fendaro.collage.R.dimen.mergelayout_marginBottom));
                container.setLayoutParams(lp);
                container.removeAllViews();
                container.addView(canvasLayout);
            }
        }
    }

    /**
     * clearBitmaps takes the list's lock, so releasing waits for a running loader to finish before
     * the bitmaps are recycled.
     */
    public void releaseViews() {
        isDestroyed = true;
        if (canvasLayout != null) {
            canvasLayout.removeAllViews();
        }
        clearBitmaps();
    }

    /**
     * Unlike the base version, this does not release views or bitmaps. It only marks the layout
     * destroyed and clears pieceData.
     */
    public void stop() {
        isDestroyed = true;
        if (pieceData != null)
            pieceData.clear();
    }

    /**
     * Each loaded bitmap is recycled before the list is emptied. Null entries are skipped.
     */
    private void clearBitmaps() {
        if (this.itemBitmaps != null) {
            synchronized (itemBitmaps) {
                for (ItemBitmap itemBitmap : itemBitmaps) {
                    if (itemBitmap != null) {
                        itemBitmap.recycle();
                    }
                }
                itemBitmaps.clear();
            }
        }
    }

    public void reloadSwapped(int left, int right) {
    }

    /**
     * Items are copied into pendingItems and stay in photoView, while doodles are moved out and
     * removed from doodleView. The copy replaces an earlier save's, so two saves without a
     * syncPieces between them store each item once.
     */
    @Override
    public void saveState() {
        // The constructor may have taken null from the settings, so an empty list is created
        // before doodles are appended.
        if (pendingDoodles == null) {
            pendingDoodles = new ArrayList<>();
        }

        if (photoView != null) {
            if (pendingItems == null) {
                pendingItems = new ArrayList<>();
            }

            pendingItems.clear();
            pendingItems.addAll(photoView.getItems());
            CollageSettings.getInstance().setSavedItems(pendingItems);
        }

        if (doodleView != null && doodleView.getDoodleList().size() > 0) {
            pendingDoodles.addAll(doodleView.getDoodleList());
            CollageSettings.getInstance().setPendingDoodles(pendingDoodles);
            doodleView.getDoodleList().clear();
        }
    }

    @Override
    public void refresh(int type) {

    }

    @Override
    public void swapPhotos(int left, int right) {
    }

    @Override
    public void setFitToView(int index, boolean fitToView) {
    }
}
