package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.fendaro.collage.R;
import com.fendaro.collage.view.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The collage renderer of the save tasks. At the output size it draws the background, each cell's
 * photo with its transform and clip shape, the overlay of layout type 4, the items of the
 * PhotoView and the doodles, then writes a JPEG into the output folder (PhotoDirectory; a test
 * render goes to the temp folder). render returns {"0", path} or {"1", message}; it throws
 * OutOfMemoryError, and an IOException ("No space ...") when the disk is full.
 */
public class ImageCompressor {
    private final Activity activity;
    private final int width, height;
    private final PhotoItem[] items;
    private final int deviceClass;
    private final ProgressHandler handler;
    private final PhotoView photoView;
    private final DoodleView doodleView;

    private int backgroundColor = Color.WHITE;
    private float scale = 1f;
    private String overlay;
    private boolean overlayEnabled;
    private int padLeft, padTop, padRight, padBottom;
    private float spacingX, spacingY, spacingScale = 1f;

    /**
     * deviceClass 1 renders in full colour; 2 (a device that has not passed the HD test) renders
     * in RGB_565, half the memory.
     */
    public ImageCompressor(Activity activity, int width, int height, PhotoItem[] items, int deviceClass,
                           ProgressHandler handler, PhotoView photoView, DoodleView doodleView) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.items = items;
        this.deviceClass = deviceClass;
        this.handler = handler;
        this.photoView = photoView;
        this.doodleView = doodleView;
    }

    /**
     * The colour under the on-screen background view (colour, pattern, photo or blur), which is
     * drawn at the output size.
     */
    public void setBackground(boolean noBorderStyle, int color, int pattern, Object source) {
        backgroundColor = color;
    }

    public void setFrame(boolean noBorderStyle, int color, int pattern, Object source) {
        setBackground(noBorderStyle, color, pattern, source);
    }

    /** Output pixels per on-screen canvas pixel. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * The code does not tell what a stored result is, and nothing writes its preference
     * (CollageTask.isStored): every result is written alike.
     */
    public void setStoreResult(boolean store) {
    }

    public void setStoreEnabled(boolean store) {
        setStoreResult(store);
    }

    public void setPreviewMode(boolean preview) {
        setStoreResult(!preview);
    }

    /** Layout type 4: a frame (image file) drawn over the cells. */
    public void setFreeformLayout(String overlay) {
        this.overlay = overlay;
    }

    public void setOverlay(String overlay) {
        setFreeformLayout(overlay);
    }

    public void setShapeData(String overlay) {
        setFreeformLayout(overlay);
    }

    public void setFreeformMode(boolean enabled) {
        overlayEnabled = enabled;
    }

    public void setOverlayEnabled(boolean enabled) {
        setFreeformMode(enabled);
    }

    public void setShapeMode(boolean enabled) {
        setFreeformMode(enabled);
    }

    /** Outer padding in on-screen pixels, scaled to the output. */
    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    public void setBorder(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setInsets(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    /** The outer border in output pixels; scale turns the on-screen corner radius to output. */
    public void setSpacing(float x, float y, float scale) {
        spacingX = x;
        spacingY = y;
        spacingScale = scale;
    }

    public void setPadding(float x, float y, float scale) {
        setSpacing(x, y, scale);
    }

    public void setOffsets(float x, float y, float scale) {
        setSpacing(x, y, scale);
    }

    public String[] render() throws IOException {
        return draw(false);
    }

    public String[] compress() throws IOException {
        return draw(false);
    }

    /** A render of the HD size test: to the temp folder, without progress; "1" when unwritten. */
    public String[] render(boolean test) {
        try {
            return draw(test);
        } catch (IOException e) {
            return new String[]{"1", e.getMessage()};
        }
    }

    public String[] compress(boolean test) {
        return render(test);
    }

    public String[] compressMedium(boolean test) {
        return render(test);
    }

    private String[] draw(boolean test) throws IOException {
        Bitmap out = Bitmap.createBitmap(width, height,
                deviceClass == 1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        try {
            Canvas canvas = new Canvas(out);
            drawBackground(canvas);
            progress(test, 30);
            drawCells(canvas);
            progress(test, 60);
            drawOverlay(canvas);
            drawScaledView(canvas, photoView);
            drawDoodles(canvas);
            progress(test, 85);
            return write(out, test);
        } finally {
            out.recycle();
        }
    }

    private void progress(boolean test, int pct) {
        if (!test && handler != null) {
            handler.setProgress(pct, 1);
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        View changer = activity.findViewById(R.id.background_changer);
        if (changer instanceof ViewGroup && ((ViewGroup) changer).getChildCount() > 0) {
            View bg = ((ViewGroup) changer).getChildAt(0);
            if (bg instanceof TiledBackgroundView && bg.getWidth() > 0 && bg.getHeight() > 0) {
                canvas.save();
                canvas.scale(width / (float) bg.getWidth(), height / (float) bg.getHeight());
                ((TiledBackgroundView) bg).drawPattern(canvas);
                canvas.restore();
            }
        }
    }

    private void drawCells(Canvas canvas) {
        // The free collage's photos are items of the PhotoView.
        if (items == null || AppConfig.mode == 1) {
            return;
        }
        // As on screen: the border around the cell area, then each cell shrunk by the inner
        // spacing (a percent of the shorter side), half on each side.
        float left = padLeft * scale + spacingX, top = padTop * scale + spacingY;
        float areaW = width - (padLeft + padRight) * scale - 2 * spacingX;
        float areaH = height - (padTop + padBottom) * scale - 2 * spacingY;
        float inner = CollageSettings.getInstance().getMarginWidth() * Math.min(width, height) / 100f;
        float corner = CollageSettings.getInstance().getCornerRadius() * spacingScale;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        for (PhotoItem item : items) {
            ShapeInfo shape = item == null ? null : item.shape;
            if (shape == null) {
                continue;
            }
            float x = left + areaW * shape.leftPercent / 100f, y = top + areaH * shape.topPercent / 100f;
            RectF cell = new RectF(x, y, x + areaW * shape.widthPercent / 100f, y + areaH * shape.heightPercent / 100f);
            Path clip = new Path();
            if (shape.isPolygon && shape.points != null && shape.points.size() > 2) {
                // Polygon points are in canvas percent.
                for (int i = 0; i < shape.points.size(); i++) {
                    PointF p = shape.points.get(i);
                    float px = left + areaW * p.x / 100f, py = top + areaH * p.y / 100f;
                    if (i == 0) clip.moveTo(px, py);
                    else clip.lineTo(px, py);
                }
                clip.close();
            } else {
                cell.inset(inner / 2, inner / 2);
                clip.addRoundRect(cell, corner, corner, Path.Direction.CW);
            }
            if (cell.width() < 1 || cell.height() < 1) {
                continue;
            }
            ImageCell photo = new ImageCell(shape);
            if (photo.load(activity, item, (int) areaW, (int) areaH, 0) == null) {
                continue;
            }
            canvas.save();
            canvas.clipPath(clip);
            canvas.drawBitmap(photo.bitmap, cellMatrix(item, photo.bitmap, cell), paint);
            canvas.restore();
            photo.recycle();
        }
    }

    /**
     * As the cell view draws it: flip and rotation about the photo's centre, scaled to fill the
     * cell (or fit inside it) times the item's zoom, centred and moved by the item's offset.
     */
    private Matrix cellMatrix(PhotoItem item, Bitmap photo, RectF cell) {
        float bw = photo.getWidth(), bh = photo.getHeight();
        float fill = item.fitToView ? Math.min(cell.width() / bw, cell.height() / bh)
                : Math.max(cell.width() / bw, cell.height() / bh);
        float s = item.scale * fill;
        Matrix m = new Matrix();
        m.postScale(item.scaleX, item.scaleY, bw / 2, bh / 2);
        m.postRotate(item.rotationDegrees, bw / 2, bh / 2);
        m.postScale(s, s);
        m.postTranslate(item.translateX * scale - bw * s / 2 + cell.centerX(),
                item.translateY * scale - bh * s / 2 + cell.centerY());
        return m;
    }

    private void drawOverlay(Canvas canvas) {
        Bitmap frame = overlayEnabled && overlay != null ? BitmapPool.decodeFile(overlay, null) : null;
        if (frame != null) {
            canvas.drawBitmap(frame, null, new RectF(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    /** The item layer (photos of the free collage, text, stickers) drawn at the output size. */
    private void drawScaledView(Canvas canvas, View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        canvas.save();
        canvas.scale(width / (float) view.getWidth(), height / (float) view.getHeight());
        view.draw(canvas);
        canvas.restore();
    }

    /**
     * The doodles on a transparent layer of their own, so the eraser (colour 0, MULTIPLY) clears
     * strokes only and not the collage under them.
     */
    private void drawDoodles(Canvas canvas) {
        if (doodleView == null || doodleView.getViewWidth() <= 0 || doodleView.getViewHeight() <= 0
                || doodleView.getDoodleList().isEmpty()) {
            return;
        }
        Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            Canvas lc = new Canvas(layer);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float xr = width / (float) doodleView.getViewWidth(), yr = height / (float) doodleView.getViewHeight();
            synchronized (doodleView) {
                for (Doodle d : doodleView.getDoodleList()) {
                    d.drawScaled(lc, xr, yr, paint);
                }
            }
            canvas.drawBitmap(layer, 0, 0, null);
        } finally {
            layer.recycle();
        }
    }

    private String[] write(Bitmap bmp, boolean test) throws IOException {
        File dir = new File(test ? PhotoDirectory.getTempDataPath() : PhotoDirectory.getPhotoDirectory(activity));
        dir.mkdirs();
        String name = (test ? "test_" : "Collage_")
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        FileOutputStream os = new FileOutputStream(file);
        boolean ok;
        try {
            ok = bmp.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } finally {
            os.close();
        }
        if (!ok) {
            file.delete();
            return new String[]{"1", activity.getString(R.string.save_failed)};
        }
        return new String[]{"0", file.getAbsolutePath()};
    }
}
