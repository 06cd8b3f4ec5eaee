package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Base of the grid cell view: the photo bitmap it shows, its shape and sizes. viewWidth/Height is
 * the cell size, layoutWidth/Height the cell container's size that shape points scale by.
 */
public abstract class BaseImageView extends View {
    protected Context context;
    protected Bitmap maskBitmap;
    public Bitmap sourceBitmap;
    public ShapeInfo shapeInfo;
    public PhotoItem item;
    public int viewWidth, viewHeight, layoutWidth, layoutHeight;
    public boolean rounded, ready, snapping, showBorder;
    public float userScale = 1f, baseScale = 1f, anchorX, anchorY;

    public BaseImageView(Context context) {
        super(context);
    }

    /**
     * Shows a (new) photo bitmap; drawing starts with the first one.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        ready = bitmap != null;
        invalidate();
    }
}
