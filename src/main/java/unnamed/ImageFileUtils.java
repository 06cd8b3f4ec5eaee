package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding and writing of the photos the edit screens work on.
 */
public class ImageFileUtils {

    /**
     * The longest sides to try when loading a photo, largest first: each is a step down after an
     * out-of-memory failure, none above the photo's own longest side.
     */
    public static Integer[] getLoadLengths(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(options.outWidth, options.outHeight);
        if (max <= 0) {
            return new Integer[0];
        }
        int[] steps = {2048, 1600, 1280, 1024, 800, 640, 480};
        java.util.ArrayList<Integer> lengths = new java.util.ArrayList<Integer>();
        for (int s : steps) {
            if (s < max) {
                lengths.add(s);
            }
        }
        if (max <= steps[0]) {
            lengths.add(0, max);
        }
        return lengths.toArray(new Integer[lengths.size()]);
    }

    /**
     * Decodes the photo with its longest side at most maxSide and at most maxPixels pixels.
     * Throws OutOfMemoryError, or NullPointerException when the file can't be decoded.
     */
    public static Bitmap decodeBitmap(Context context, String path, int maxSide, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new NullPointerException("can't decode " + path);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min(1f, Math.min((float) maxSide / Math.max(w, h), (float) Math.sqrt((double) maxPixels / ((double) w * h))));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as dir/name and returns its file uri.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        File file = new File(folder, name);
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, 95, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
