package unnamed;

import android.graphics.Bitmap;

/**
 * The decode slot of one free-collage photo: the largest size it may be decoded at, and the
 * bitmap and EXIF orientation BitmapLoader gives it.
 */
public class ItemBitmap {
    public final int maxWidth, maxHeight;
    public final PhotoItem source;
    public Bitmap bitmap;
    public int orientation;

    public ItemBitmap(int maxWidth, int maxHeight, PhotoItem source) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.source = source;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
