package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file at a power-of-two sample size that still covers the target size.
 */
public class ScaledImageLoader {

    /**
     * Returns null when the file can't be decoded.
     */
    public static Bitmap load(String path, int width, int height, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, opts);
    }
}
