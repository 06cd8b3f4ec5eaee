package unnamed;

import android.graphics.Bitmap;

/**
 * Loads a photo at about a given width.
 */
public class ThumbnailLoader {
    private static final ThumbnailLoader instance = new ThumbnailLoader();

    public static ThumbnailLoader getInstance() {
        return instance;
    }

    /**
     * Returns null when the photo can't be decoded.
     */
    public Bitmap loadBitmap(String path, int reqWidth) {
        try {
            return ImageFileUtils.decodeBitmap(null, path, reqWidth, reqWidth * reqWidth * 2);
        } catch (Throwable t) {
            return null;
        }
    }
}
