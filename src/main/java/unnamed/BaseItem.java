/*
 * Holds one free-collage photo and draws it through the transform CollageItem keeps. setBitmap
 * sizes the box from the bitmap plus border and, on the first call only, moves the item onto its
 * cell, so setCanvasSize and the shape must come first. setBorderWidth later resizes the box
 * around the same centre. draw paints the shadow, the white box and the mirrored photo in item
 * coordinates, then the selection frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;

/**
 * A photo of the free collage: a movable bitmap with an optional white border (borderWidth * 8 px
 * on each side), a drop shadow and horizontal/vertical mirroring. Its first bitmap centres it on
 * its template cell.
 */
public class BaseItem extends CollageItem {
    public Bitmap bitmap;
    public ShapeInfo shape;
    public PhotoItem photo;
    public float initialScale = -1f;
    public int orientation;
    public float borderWidth;
    public float angle;
    public boolean mirroredH, mirroredV;
    private boolean fixed, selectable = true, placed;
    private NinePatchDrawable shadow;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public BaseItem(Context context) {
        super(context);
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public NinePatchDrawable getShadow() {
        return shadow;
    }

    public void setShadow(NinePatchDrawable shadow) {
        this.shadow = shadow;
    }

    /**
     * Sets the photo; the first one centres the item on its template cell (percent of the
     * canvas), later ones keep its place. recycleOld recycles the bitmap it replaces.
     */
    public void setBitmap(Bitmap newBitmap, boolean recycleOld) {
        // The old bitmap is recycled only when asked, still alive and not the bitmap being set, so
        // passing the current bitmap again leaves it usable.
        if (recycleOld && bitmap != null && bitmap != newBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = newBitmap;
        // The box is the bitmap plus borderWidth * 8 px per side: 400x300 with border 2 gives
        // 432x332. A null newBitmap throws NullPointerException here.
        width = (int) (bitmap.getWidth() + borderWidth * 16);
        height = (int) (bitmap.getHeight() + borderWidth * 16);
        if (!placed) {
            // The cell centre in px comes from the shape's percents: left 10 plus centre x 20 on a
            // 1000 px canvas gives 300, so at scale 1 and width 432 translateX grows by 300 - 216
            // = 84. With no shape, the canvas centre is used.
            float cx = shape != null ? (shape.leftPercent + shape.center.x) * boundsWidth / 100 : boundsWidth / 2;
            float cy = shape != null ? (shape.topPercent + shape.center.y) * boundsHeight / 100 : boundsHeight / 2;
            translateX += cx - getScaledWidth() / 2;
            translateY += cy - getScaledHeight() / 2;
            placed = true;
        }
        updateMatrix();
    }

    /** Changes the border and keeps the item's centre. */
    public void setBorderWidth(float border) {
        float oldWidth = getScaledWidth(), oldHeight = getScaledHeight();
        borderWidth = border;
        if (bitmap != null) {
            width = (int) (bitmap.getWidth() + borderWidth * 16);
            height = (int) (bitmap.getHeight() + borderWidth * 16);
            // Shifting by half the size change keeps the centre: at scale 1, border 0 to 1 adds 16
            // px and moves the item 8 px up and left. With no bitmap, only the value is kept until
            // setBitmap.
            translateX += (oldWidth - getScaledWidth()) / 2;
            translateY += (oldHeight - getScaledHeight()) / 2;
            updateMatrix();
        }
    }

    public void mirrorHorizontal() {
        mirroredH = !mirroredH;
    }

    public void mirrorVertical() {
        mirroredV = !mirroredV;
    }

    @Override
    public boolean contains(float x, float y) {
        return selectable && bitmap != null && super.contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(baseMatrix);
        if (shadow != null) {
            // The shadow reaches a fortieth of the box width past each edge, at least 2 px: a box
            // 432 wide gets 10 px.
            int pad = Math.max(2, (int) (width / 40f));
            shadow.setBounds(-pad, -pad, width + pad, height + pad);
            shadow.draw(canvas);
        }
        if (borderWidth > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, width, height, paint);
        }
        Matrix m = new Matrix();
        m.setScale(mirroredH ? -1 : 1, mirroredV ? -1 : 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        m.postTranslate(borderWidth * 8, borderWidth * 8);
        canvas.drawBitmap(bitmap, m, paint);
        canvas.restore();
        // This runs after restore because drawFrame concatenates baseMatrix itself; before it, the
        // frame would be transformed twice.
        drawFrame(canvas);
    }

    @Override
    public void releaseBitmaps() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
