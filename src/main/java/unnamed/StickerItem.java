/*
 * Draws a bitmap sticker. The image is decoded from the drawable named stickerKey the first time
 * the matrix is rebuilt, its pixel size becomes the item's width and height, and draw paints it
 * through baseMatrix and then the frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An image sticker on the canvas. Its image is the drawable named stickerKey.
 */
public class StickerItem extends CollageItem {
    public int itemType = 2;
    public String stickerKey;
    public Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public StickerItem(Context context) {
        super(context);
    }

    public StickerItem(Context context, String stickerKey) {
        this(context);
        this.stickerKey = stickerKey;
        // Runs after stickerKey is set so the first matrix update can load the image; the
        // one-argument constructor leaves bitmap null.
        updatePosition();
    }

    public void updatePosition() {
        updateMatrix();
    }

    /** Loads the image if needed and rebuilds the matrix from the position, scale and rotation. */
    @Override
    public void updateMatrix() {
        // Decodes only while bitmap is null, so later matrix updates reuse the image.
        if (bitmap == null && stickerKey != null) {
            int id = context.getResources().getIdentifier(stickerKey, "drawable", context.getPackageName());
            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        }
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        super.updateMatrix();
    }

    @Override
    public void draw(Canvas canvas) {
        // While the image is missing or recycled nothing is drawn, not even the frame.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, baseMatrix, paint);
        drawFrame(canvas);
    }
}
