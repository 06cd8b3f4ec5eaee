/*
 * Draws the collage canvas background at a fixed size given in the constructor. When noBg is set
 * it draws only a border. Otherwise it draws one or more background modes in order: a tiled
 * pattern or colour, a blurred image scaled to cover, or a background image scaled to cover. It
 * can then lay a frame over them, built from a top piece, repeated middle pieces and a base piece,
 * blended with MULTIPLY inside an offscreen layer. The view owns its bitmaps, recycling them when
 * replaced and on detach, and saves background-type choices to CollageSettings. Most methods that
 * load, draw or recycle bitmaps are synchronized on the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import com.fendaro.base.common.BackgroundResources;
import com.fendaro.collage.R;

import java.util.ArrayList;
import java.util.List;

public class TiledBackgroundView extends View {
    /**
     * When true, onDraw draws only the four border lines and skips every background and the frame.
     */
    private boolean noBg;
    private Paint borderPaint;
    /**
     * Last arguments given to loadBackground.
     */
    public String imagePath;
    public boolean tiled;
    /**
     * Frame pieces, reloaded by loadBoxBitmaps and rotated -90 degrees when the view is wider than
     * tall.
     */
    private Bitmap baseBitmap;
    private Bitmap midBitmap;
    private Bitmap topBitmap;
    /**
     * Shared by the tiled modes 1 and 4 and the cover mode 3; holds either a loaded image or a
     * built pattern or colour tile.
     */
    private Bitmap backgroundBitmap;
    private Bitmap blurBitmap;
    /**
     * Number of middle pieces between the top and base pieces, clamped to at least 1 when the
     * computed count is 0.
     */
    private int midRepeatCount;
    private int tileColumns; //列
    private int tileRows; //行
    /**
     * Row and column into BackgroundResources.patterns, used only when fillColor is -20.
     */
    private int pickRow;
    private int pickCol;
    /**
     * The value -20 selects a pattern tile; any other value is painted as a solid colour.
     */
    private int fillColor;
    /**
     * When non-empty, each entry is drawn in list order in place of backgroundType.
     */
    private List<Integer> backgroundTypes;
    /**
     * The frame is drawn only when this is above 0; -1 makes mode 1 reset to pattern row 1, column
     * 0.
     */
    private int shapeIndex = 0;
    /**
     * Reference width, in density-independent units, against which scale is measured.
     */
    private final int baseWidth = 1280;
    private boolean needWhiteBg = false;
    /**
     * Suppresses the frame whatever shapeIndex holds.
     */
    private boolean notShape = false;
    public Context context = null;
    private int backgroundType = 1; // 背景显示类型, see #setBackgroundType 
    private int lastBackgroundType = backgroundType;
    private PorterDuffXfermode darkenMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
    private PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Screen width in density-independent units divided by 1280, applied to pattern and decoded
     * background tiles.
     */
    private float scale;
    private Paint paint = new Paint();
    /**
     * Fixed at construction and used for all layout instead of the measured view size.
     */
    private int viewWidth;
    private int viewHeight;

    public TiledBackgroundView(Context context, int viewWidth, int viewHeight) {
        super(context);
        if (AppConfig.renderMode != 1) {
            if (Build.VERSION.SDK_INT > 10) {
                HardwareLayerHelper.apply(this);
            }
        }

        // Example: 1080 pixels at density 3 is 360 units, so scale = 1080 / 3840 = 0.28125.
        scale = context.getResources().getDisplayMetrics().widthPixels
                / (baseWidth * context.getResources().getDisplayMetrics().density);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.context = context;
    }

    /**
     * 存放模糊效果的图片
     */
    public void setBlurBitmap(Bitmap blurBitmap) {
        // The previous blur bitmap is recycled, and the view owns the new one until it is replaced
        // or the view detaches.
        if (this.blurBitmap != null && !this.blurBitmap.isRecycled()) {
            this.blurBitmap.recycle();
        }
        this.blurBitmap = blurBitmap;
    }

    /**
     * With tiled true the image is decoded through BitmapPool and the tile counts are
     * recomputed. With false it is loaded by ScaledImageLoader at view size, and the previous
     * tileColumns and tileRows are kept.
     */
    public synchronized void loadBackground(String imagePath, boolean tiled) {
        this.imagePath = imagePath;
        this.tiled = tiled;
        if (tiled) {
            loadDecodedBackground(imagePath);
        } else {
            loadFileBackground(imagePath);
        }
    }

    private void loadFileBackground(String imagePath) {
        // A null path keeps the current bitmap; tileColumns and tileRows are left as they were.
        if (imagePath != null) {
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }

            backgroundBitmap = ScaledImageLoader.load(imagePath, viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
    }

    private void loadDecodedBackground(String imagePath) {
        if (imagePath != null) {
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
            backgroundBitmap = BitmapPool.getInstance().load(context, imagePath, new BitmapFactory.Options(), backgroundBitmap);
            if (backgroundBitmap != null) {
                try {
                    // If scale throws NullPointerException the assignment is skipped and the
                    // unscaled decoded bitmap stays.
                    backgroundBitmap = BitmapPool.getInstance().scale(backgroundBitmap, scale);
                } catch (NullPointerException e) {
                }
            }
            if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                return;
            }
            // Ceiling division, so partial tiles still cover the edge: width 1080 with a 256-pixel
            // tile gives 4 remainder 56, hence 5 columns, the last cropped by the view edge.
            tileColumns = viewWidth % backgroundBitmap.getWidth() != 0 ? (viewWidth / backgroundBitmap.getWidth() + 1) : viewWidth / backgroundBitmap.getWidth();
            tileRows = viewHeight % backgroundBitmap.getHeight() != 0 ? (viewHeight / backgroundBitmap.getHeight() + 1) : viewHeight / backgroundBitmap.getHeight();
        }
    }

    public void applyShape(boolean reDrawNow, int shapeIndex, int backgroundColor, int pickRow, int pickCol) {
        // Stored so that the per-frame reload in drawPattern and the lazy rebuild in
        // drawBackgroundType use the same shape, colour and pattern.
        this.shapeIndex = shapeIndex;
        this.pickRow = pickRow;
        this.pickCol = pickCol;
        this.fillColor = backgroundColor;
        loadBoxBitmaps(reDrawNow, this.shapeIndex, fillColor, pickRow, pickCol);
    }

    public void setShapeIndex(int shapeIndex) {
        // Changes only the index; the frame pieces are reloaded on the next draw.
        this.shapeIndex = shapeIndex;
    }

    public void setIsNeedWhiteBg(boolean needWhiteBg) {
        this.needWhiteBg = needWhiteBg;
    }

    /**
     * 粘贴画布外框资源
     *
     * @param reDrawNow  是否立即重新绘制一遍
     * @param shapeIndex 形状
     * @param fillColor  若是颜色填充，则为指定颜色
     * @param pick       背景资源的行和列，只在fillColor==默认时有用
     */
    private synchronized void loadBoxBitmaps(boolean reDrawNow, int shapeIndex, int fillColor, int... pick) {
        // 释放占用的bitmap内存
        recycleBitmaps(reDrawNow);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inJustDecodeBounds = false;

        // 低密度屏幕
        if (context.getResources().getDisplayMetrics().density < 1) {
            // Below density 1 the pieces are decoded with plain options; otherwise they are loaded
            // against viewWidth.
            topBitmap = BitmapPool.getInstance().load(context, R.drawable.box_top_save, opts);
            baseBitmap = BitmapPool.getInstance().load(context, R.drawable.box_base_save, opts);
            midBitmap = BitmapPool.getInstance().load(context, R.drawable.box_mid_save, opts);
        } else {
            topBitmap = BitmapPool.getInstance().load(context, R.drawable.box_top_save, viewWidth, topBitmap);
            baseBitmap = BitmapPool.getInstance().load(context, R.drawable.box_base_save, viewWidth, baseBitmap);
            midBitmap = BitmapPool.getInstance().load(context, R.drawable.box_mid_save, viewWidth, midBitmap);
        }

        // Raised as OutOfMemoryError, which drawPattern catches; a call from applyShape passes it
        // on to its caller.
        if (topBitmap == null || baseBitmap == null || midBitmap == null) {
            throw new OutOfMemoryError("iwekdlapxpaka");
        }

        // 粘贴边框，宽大于高时旋转-90度
        if (viewWidth > viewHeight) {
            // The strips are portrait, so after rotation their width runs along the view height.
            // Example: view 1920x1080 with a 540-wide top gives ratio 2.0 and scaledHeight 960;
            // with top 100, base 100 and mid 200, 760 / 200 is 3 remainder 160, so 4 middle
            // pieces.
            float ratio = viewHeight / (float) topBitmap.getWidth();
            int scaledHeight = Math.round(viewWidth / ratio);
            midRepeatCount = (scaledHeight - topBitmap.getHeight() - baseBitmap.getHeight()) % midBitmap.getHeight() != 0 ? ((scaledHeight - topBitmap.getHeight() - baseBitmap.getHeight()) / midBitmap.getHeight() + 1) : (scaledHeight - topBitmap.getHeight() - baseBitmap.getHeight()) / midBitmap.getHeight();
            if (midRepeatCount == 0) {
                midRepeatCount = 1;
            }

            // The count above uses the unrotated heights, and the originals are recycled only
            // after rotate has produced new bitmaps.
            Bitmap oldTopBitmap = topBitmap;
            Bitmap oldMidBitmap = midBitmap;
            Bitmap oldBaseBitmap = baseBitmap;
            topBitmap = BitmapPool.getInstance().rotate(oldTopBitmap, -90);
            midBitmap = BitmapPool.getInstance().rotate(oldMidBitmap, -90);
            baseBitmap = BitmapPool.getInstance().rotate(oldBaseBitmap, -90);
            oldTopBitmap.recycle();
            oldMidBitmap.recycle();
            oldBaseBitmap.recycle();
        } else {
            // Same ceiling count stacked vertically, with the ratio taken from the view width.
            float ratio = viewWidth / (float) topBitmap.getWidth();
            int scaledHeight = Math.round(viewHeight / ratio);
            midRepeatCount = (scaledHeight - topBitmap.getHeight() - baseBitmap.getHeight()) % midBitmap.getHeight() != 0 ? ((scaledHeight - topBitmap.getHeight() - baseBitmap.getHeight()) / midBitmap.getHeight() + 1) : (scaledHeight - topBitmap.getHeight() - baseBitmap.getHeight()) / midBitmap.getHeight();
            if (midRepeatCount == 0) {
                midRepeatCount = 1;
            }
        }

        // 生成画布位图
        if (reDrawNow) {
            buildBackground(opts, shapeIndex, fillColor, pick);
        }
    }

    /**
     * Only reached with reDrawNow true, after recycleBitmaps(true) has already recycled the
     * previous background; a colour tile takes the size of the top frame piece.
     */
    private void buildBackground(BitmapFactory.Options opts, int shapeIndex, int fillColor, int... pick) {
        if (fillColor != -20) {
            backgroundBitmap = BitmapPool.getInstance().obtain(topBitmap.getWidth(), topBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);
            canvas.drawColor(fillColor);
            canvas.save();
        } else {
            // An out-of-range row falls back to row 2, column 0; this changes only this call's
            // varargs array, not the pickRow and pickCol fields.
            if (pick[0] < 0 || pick[0] > BackgroundResources.patterns.length - 1) {
                pick[0] = 2;
                pick[1] = 0;
            }
            backgroundBitmap = BitmapPool.getInstance().loadPattern(context, BackgroundResources.patterns[pick[0]][pick[1]], opts, backgroundBitmap);
        }

        // One retry with the same input after requesting garbage collection.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            System.gc();
            System.gc();
            if (fillColor != -20) {
                backgroundBitmap = BitmapPool.getInstance().obtain(topBitmap.getWidth(), topBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(backgroundBitmap);
                canvas.drawColor(fillColor);
                canvas.save();
            } else {
                backgroundBitmap = BitmapPool.getInstance().loadPattern(context, BackgroundResources.patterns[pick[0]][pick[1]], opts, backgroundBitmap);
            }
        }

        // Final fallback is pattern row 1, column 0, whatever fillColor was.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = BitmapPool.getInstance().loadPattern(context, BackgroundResources.patterns[1][0], opts, backgroundBitmap);
        }
        try {
            backgroundBitmap = BitmapPool.getInstance().scale(backgroundBitmap, scale);
        } catch (NullPointerException e) {
            // Turned into OutOfMemoryError so that drawPattern's catch abandons the frame.
            throw new OutOfMemoryError("oom");
        }

        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            return;
        }
        // 宽大于高的情况下，tileColumns 和 tileRows 的设置
        if (viewWidth > viewHeight) {
            tileColumns = viewWidth % backgroundBitmap.getWidth() != 0 ? (viewWidth / backgroundBitmap
                    .getWidth() + 1) : viewWidth / backgroundBitmap.getWidth();
            tileRows = viewHeight % backgroundBitmap.getHeight() != 0 ? (viewHeight / backgroundBitmap
                    .getHeight() + 1) : viewHeight / backgroundBitmap.getHeight();
        } else {
            tileColumns = viewWidth % backgroundBitmap.getWidth() != 0 ? (viewWidth / backgroundBitmap
                    .getWidth() + 1) : viewWidth / backgroundBitmap.getWidth();
            tileRows = viewHeight % backgroundBitmap.getHeight() != 0 ? (viewHeight / backgroundBitmap
                    .getHeight() + 1) : viewHeight / backgroundBitmap.getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (noBg) {
            if (borderPaint == null) {
                borderPaint = new Paint();
                borderPaint.setColor(context.getResources().getColor(R.color.sudoku_line));
                // About 2 dp plus half a pixel, for example 6.5 pixels at density 3; the lines sit
                // on the view bounds, so half of each stroke falls outside.
                borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density + 0.5f);
                borderPaint.setColor(context.getResources().getColor(R.color.bg_null));
                // After the last colour, which would reset it.
                borderPaint.setAlpha(229);
            }
            canvas.drawLine(0, 0, viewWidth, 0, borderPaint);
            canvas.drawLine(0, 0, 0, viewHeight, borderPaint);
            canvas.drawLine(0, viewHeight, viewWidth, viewHeight, borderPaint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, borderPaint);
        } else {
            drawPattern(canvas);
        }
    }

    public synchronized void drawPattern(Canvas canvas) {
        // Recorded so the catch can unwind both the layer and the frame save in one call.
        int saveCount = canvas.getSaveCount();
        try {
            paint.reset();
            paint.setColor(0x00000000);
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            // Offscreen layer, so the frame's MULTIPLY and the DARKEN fill blend only with what is
            // drawn inside it, not with content beneath the view. It is closed by the final
            // restore, or by the catch when a frame piece fails to load.
            canvas.saveLayerAlpha(0, 0, viewWidth, viewHeight, 255);
            paint.setColor(Color.WHITE);
            canvas.setDrawFilter(drawFilter);

            // A non-empty list replaces the single backgroundType.
            if (backgroundTypes == null || backgroundTypes.isEmpty()) {
                drawBackgroundType(backgroundType, canvas);
            } else {
                for (Integer type : backgroundTypes) {
                    drawBackgroundType(type, canvas);
                }
            }
            // Frame pieces are reloaded every frame with reDrawNow false. This keeps
            // backgroundBitmap and backgroundTypes.
            if (!notShape && (shapeIndex > 0)) {
                loadBoxBitmaps(false, shapeIndex, fillColor, pickRow, pickCol);
                // Matching the canvas density stops drawBitmap from rescaling the pieces for a
                // density mismatch.
                topBitmap.setDensity(canvas.getDensity());
                midBitmap.setDensity(canvas.getDensity());
                baseBitmap.setDensity(canvas.getDensity());
                // MULTIPLY darkens the backgrounds already drawn in the layer wherever the frame
                // is not white.
                paint.setXfermode(multiplyMode);
                canvas.save();
                if (viewWidth > viewHeight) {
                    Matrix matrix = new Matrix();
                    RectF rectA = new RectF();
                    RectF rectB = new RectF();
                    // The unscaled horizontal strip (top, mid repeated, base) is mapped with FILL
                    // onto the view, so x and y are stretched independently.
                    rectA.set(0, 0, topBitmap.getWidth() + midRepeatCount
                            * midBitmap.getWidth()
                            + baseBitmap.getWidth(), topBitmap.getHeight());
                    rectB.set(0, 0, viewWidth, viewHeight);
                    matrix.setRectToRect(rectA, rectB, Matrix.ScaleToFit.FILL);
                    canvas.concat(matrix);

                    // top
                    canvas.drawBitmap(topBitmap, 0, 0, paint);
                    // mid
                    for (int i = 0; i < midRepeatCount; i++) {
                        canvas.drawBitmap(midBitmap, topBitmap.getWidth() + midBitmap.getWidth() * i, 0, paint);
                    }
                    // base
                    canvas.drawBitmap(baseBitmap, topBitmap.getWidth() + midRepeatCount * midBitmap.getWidth(), 0, paint);
                } else {
                    RectF rectA = new RectF();
                    RectF rectB = new RectF();
                    // Portrait counterpart: pieces are stacked top to bottom and the total strip
                    // height is stretched onto the view.
                    rectA.set(0, 0, topBitmap.getWidth(), topBitmap
                            .getHeight()
                            + midRepeatCount
                            * midBitmap.getHeight()
                            + baseBitmap.getHeight());
                    rectB.set(0, 0, viewWidth, viewHeight);
                    Matrix matrix = new Matrix();
                    matrix.setRectToRect(rectA, rectB, Matrix.ScaleToFit.FILL);
                    canvas.concat(matrix);

                    // top
                    canvas.drawBitmap(topBitmap, 0, 0, paint);
                    // mid
                    for (int i = 0; i < midRepeatCount; i++) {
                        canvas.drawBitmap(midBitmap, 0, topBitmap.getHeight() + midBitmap.getHeight() * i, paint);
                    }
                    // base
                    canvas.drawBitmap(baseBitmap, 0, topBitmap.getHeight() + midRepeatCount * midBitmap.getHeight(), paint);
                }
                // Undoes the strip matrix so the DARKEN pass below is drawn in view coordinates.
                canvas.restore();

                if (needWhiteBg) {
                    // Uses the white set on paint earlier, blended with DARKEN over the whole
                    // view.
                    paint.setXfermode(darkenMode);
                    canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
                }
            }
            canvas.restore();
        } catch (OutOfMemoryError e) {
            // The layer is closed here too, so whatever was drawn before the failure is still
            // composited.
            canvas.restoreToCount(saveCount);
        }
    }

    private void drawBackgroundType(int type, Canvas canvas) {
        switch (type) {
            case 1: { // 平铺，必要时先生成背景位图
                // Switches to pattern row 1, column 0 with no frame; fillColor itself is not
                // changed, so a later rebuild uses the stored colour again.
                if (shapeIndex == -1) {
                    pickRow = 1;
                    pickCol = 0;
                    shapeIndex = 0;
                    loadBoxBitmaps(true, shapeIndex, -20, pickRow, pickCol);
                }
                if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                    // Lazy rebuild; reDrawNow true runs recycleBitmaps(true), which also recycles
                    // the frame pieces and drops backgroundTypes.
                    loadBoxBitmaps(true, shapeIndex, fillColor, pickRow, pickCol);
                }

                if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                    canvas.drawColor(Color.WHITE);
                    break;
                }

                // Tiles start at the origin using the last computed counts, and the view bounds
                // cut off any overrun in the last row and column.
                backgroundBitmap.setDensity(canvas.getDensity());
                for (int i = 0; i < tileRows; i++) {
                    for (int j = 0; j < tileColumns; j++) {
                        canvas.drawBitmap(backgroundBitmap, backgroundBitmap.getWidth() * j, backgroundBitmap.getHeight() * i, paint);
                    }
                }

                break;
            }
            case 2: { // 模糊图片铺满
                if (blurBitmap == null || blurBitmap.isRecycled()) {
                    canvas.drawColor(Color.WHITE);
                    break;
                }
                Matrix matrix = new Matrix();
                final int width = blurBitmap.getWidth();
                final int height = blurBitmap.getHeight();
                float scaleWidth = viewWidth / (float) width;
                float scaleHeight = viewHeight / (float) height;
                // Cover scaling: the larger ratio fills both axes and crops the rest. Example:
                // view 1080x1920 with a 540x540 image gives 2.0 against 3.56, so 3.56.
                float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                // Centres the image on the view before scaling about the view centre; integer
                // halves drop a pixel for odd sizes.
                matrix.postTranslate(viewWidth / 2 - width / 2, viewHeight / 2 - height / 2);
                matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
                canvas.drawBitmap(blurBitmap, matrix, new Paint());

                break;
            }
            case 3: { // 背景图片铺满
                if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                    canvas.drawColor(Color.WHITE);
                    break;
                }

                Matrix matrix = new Matrix();
                final int width = backgroundBitmap.getWidth();
                final int height = backgroundBitmap.getHeight();
                float scaleWidth = viewWidth / (float) width;
                float scaleHeight = viewHeight / (float) height;
                // Same centred cover fit as mode 2, applied to the background bitmap.
                float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                matrix.postTranslate(viewWidth / 2 - width / 2, viewHeight / 2 - height / 2);
                matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
                canvas.drawBitmap(backgroundBitmap, matrix, new Paint());

                break;
            }
            case 4: { // 平铺
                if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                    canvas.drawColor(Color.WHITE);
                    break;
                }
                // Unlike mode 1, this mode never builds a tile and draws white until a background
                // has been loaded.
                backgroundBitmap.setDensity(canvas.getDensity());
                for (int i = 0; i < tileRows; i++) {
                    for (int j = 0; j < tileColumns; j++) {
                        canvas.drawBitmap(backgroundBitmap, backgroundBitmap.getWidth() * j, backgroundBitmap.getHeight() * i, paint);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After reattaching, the blur bitmap must be set again, and modes 3 and 4 draw white until
        // loadBackground runs; mode 1 rebuilds its tile lazily.
        recycleBitmaps(true);
        recycleBlurBitmap();
    }

    /**
     * With false the background bitmap and backgroundTypes survive a frame reload. With true
     * backgroundTypes is dropped too.
     */
    public synchronized void recycleBitmaps(boolean includeBackground) {
        if (includeBackground && backgroundTypes != null) {
            backgroundTypes.clear();
            backgroundTypes = null;
        }

        // A field is nulled only when it is recycled here; one already recycled stays referenced,
        // which is why readers check isRecycled.
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (midBitmap != null && !midBitmap.isRecycled()) {
            midBitmap.recycle();
            midBitmap = null;
        }
        if (topBitmap != null && !topBitmap.isRecycled()) {
            topBitmap.recycle();
            topBitmap = null;
        }

        if (includeBackground && backgroundBitmap != null
                && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    public synchronized void recycleBlurBitmap() {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    public void setIsNotShape(boolean notShape) {
        this.notShape = notShape;
    }

    public void setNoBg(boolean noBg) {
        this.noBg = noBg;
    }

    public void setBackgroundType(int backgroundType) {
        // Updated only on a real change, so 1 then 3 then 3 still leaves 1 to restore.
        if (backgroundType != this.backgroundType) {
            lastBackgroundType = this.backgroundType;
        }
        this.backgroundType = backgroundType;
        // Persisted on every call, even when the value is unchanged.
        CollageSettings.getInstance().saveBackgroundType(backgroundType);
    }

    public void setBackgroudTypeList(List<Integer> backgroundTypes) {
        // Both keep a copy, because recycleBitmaps later clears the held list in place.
        this.backgroundTypes = new ArrayList<Integer>(backgroundTypes);
        CollageSettings.getInstance().saveBackgroundTypes(new ArrayList<Integer>(backgroundTypes));
    }

    public void restoreBackgroundType() {
        // lastBackgroundType is left alone: with last 1 and current 3, one restore gives 1 and a
        // second keeps 1.
        this.backgroundType = lastBackgroundType;
        CollageSettings.getInstance().saveBackgroundType(backgroundType);
    }

    public int getBackgroundType() {
        // Returns the single type even while a non-empty backgroundTypes list is what gets drawn.
        return backgroundType;
    }

    public int getLastBackgroundType() {
        return lastBackgroundType;
    }
}
