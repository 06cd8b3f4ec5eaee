/*
 * Shared loader that turns a PhotoItem into a bitmap for an ItemBitmap slot. A first pass reads
 * only the size to pick a sample, and a second decodes at that sample. It then records the EXIF
 * angle in the slot and rotates the pixels to match, returning null for a missing path, an
 * unreadable size or a failed decode.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes the photos of the free collage (called from a worker thread): the edited copy
 * (customName) when there is one, else the file named by the key, sampled down to the slot's
 * size and turned upright by its EXIF orientation.
 */
public class BitmapLoader {
    private static BitmapLoader instance;

    public static synchronized BitmapLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    public Bitmap load(Activity activity, PhotoItem photo, ItemBitmap slot) {
        String path = photo.hasCustomName() ? photo.getCustomName() : photo.key;
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while half the current size still reaches the slot's maximum in
        // either dimension: 4000x3000 into 1000x1000 stops at 4 and decodes 1000x750. Both
        // maximums must be above zero.
        while (opts.outWidth / (sample * 2) >= slot.maxWidth || opts.outHeight / (sample * 2) >= slot.maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // This is stored even when 0, so the slot tells which angle was applied.
        slot.orientation = exifRotation(path);
        if (slot.orientation != 0) {
            Matrix m = new Matrix();
            m.postRotate(slot.orientation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // createBitmap can hand back the source itself, and recycling it then would destroy
            // the result.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private static int exifRotation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags map to angles; any other tag, mirrored ones included,
            // and any read error count as 0.
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            return 0;
        }
    }
}
