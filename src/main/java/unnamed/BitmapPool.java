package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Bitmap allocation and decoding for the canvas views. Out of memory while decoding is thrown
 * as OutOfMemoryError("iwekdlapxpaka"), which the layouts answer by retrying at a smaller scale.
 * Templates for the free collage come from LayoutBuilder.
 */
public class BitmapPool {
    private static BitmapPool instance;

    public static synchronized BitmapPool getInstance() {
        if (instance == null) {
            instance = new BitmapPool();
        }
        return instance;
    }

    /**
     * A new bitmap, or null when there is no memory for it.
     */
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public boolean hasBackground(String path) {
        return path != null && new File(path).exists();
    }

    public ShapeInfo[] loadShapes(Activity activity, int templateId, int count) {
        List<ShapeInfo> shapes = LayoutBuilder.getInstance().readShapes(activity, templateId);
        // Free layouts place each photo on a grid cell: its longer side spans nine tenths of the
        // cell's shorter side, tilted a little, alternately left and right.
        for (int i = 0; i < shapes.size(); i++) {
            ShapeInfo shape = shapes.get(i);
            shape.sizeRatio = Math.min(shape.widthPercent, shape.heightPercent) / 100f * 0.9f;
            shape.rotation = (i % 2 == 0 ? -6 : 6);
        }
        return shapes.toArray(new ShapeInfo[0]);
    }

    public Bitmap load(Context context, String path, BitmapFactory.Options opts, Bitmap reuse) {
        try {
            return decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("iwekdlapxpaka");
        }
    }

    /**
     * BitmapFactory.decodeFile through a stream of our own (null when the file can't be read).
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public Bitmap load(Context context, int resId, BitmapFactory.Options opts) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId, opts);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("iwekdlapxpaka");
        }
    }

    /**
     * Decodes a resource scaled to targetWidth, keeping its aspect.
     */
    public Bitmap load(Context context, int resId, int targetWidth, Bitmap reuse) {
        Bitmap src = load(context, resId, new BitmapFactory.Options());
        if (src == null || src.getWidth() == targetWidth || targetWidth <= 0) {
            return src;
        }
        return scale(src, targetWidth / (float) src.getWidth());
    }

    public Bitmap loadPattern(Context context, int resId, BitmapFactory.Options opts, Bitmap reuse) {
        return load(context, resId, opts);
    }

    public Bitmap decodeFromResource(Context context, int resId, BitmapFactory.Options opts, Bitmap reuse) {
        return load(context, resId, opts);
    }

    /**
     * Scales a bitmap (a null one throws NullPointerException); the source is recycled when a
     * new bitmap is made.
     */
    public Bitmap scale(Bitmap src, float factor) {
        return scale(src, factor, factor);
    }

    public Bitmap scale(Bitmap src, float sx, float sy) {
        if (sx == 1f && sy == 1f) {
            return src;
        }
        try {
            Bitmap out = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * sx)),
                    Math.max(1, Math.round(src.getHeight() * sy)), true);
            if (out != src) {
                src.recycle();
            }
            return out;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("iwekdlapxpaka");
        }
    }

    public Bitmap rotate(Bitmap src, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        try {
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("iwekdlapxpaka");
        }
    }
}
