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
        updatePosition();
    }

    public void updatePosition() {
        updateMatrix();
    }

    /** Loads the image if needed and rebuilds the matrix from the position, scale and rotation. */
    @Override
    public void updateMatrix() {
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
    public void drawText(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, baseMatrix, paint);
        if (selected) {
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(0xFF2196F3);
            frame.setStrokeWidth(3 / scale);
            canvas.save();
            canvas.concat(baseMatrix);
            canvas.drawRect(0, 0, width, height, frame);
            canvas.restore();
        }
    }

    @Override
    public CollageItem duplicate(Context context) {
        StickerItem copy = new StickerItem(context);
        copy.stickerKey = stickerKey;
        copy.bitmap = bitmap;
        copy.boundsWidth = boundsWidth;
        copy.boundsHeight = boundsHeight;
        copy.scale = scale;
        copy.rotation = rotation;
        copy.translateX = translateX;
        copy.translateY = translateY;
        copy.updatePosition();
        return copy;
    }
}
