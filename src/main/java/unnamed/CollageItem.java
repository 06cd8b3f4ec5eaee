package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.fendaro.collage.view.PhotoView;

/**
 * An item on the PhotoView canvas (photo, sticker or text; also called CanvasItem). It keeps its
 * transform: baseMatrix = translate(translateX, translateY) . rotate(rotation about the centre) .
 * scale(scale), and the nine points of its box (corners, mapped into mappedCorners; 16/17 is the
 * centre). boundsWidth/boundsHeight is the size of the canvas the item is laid out on.
 */
public abstract class CollageItem {
    protected Context context;
    public Matrix baseMatrix = new Matrix();
    protected Matrix scratchMatrix = new Matrix();
    public float[] corners = new float[18];
    public float[] mappedCorners = new float[18];
    public int width, height;
    public float boundsWidth, boundsHeight;
    public float scale = 1f;
    public float rotation;
    public float translateX, translateY;
    public boolean selected;
    public boolean outOfBounds, pendingSnap;
    // The canvas that holds the item (both set by PhotoView.addItem); a text snaps back only on one.
    public PhotoView owner, listener;
    public float savedWidth, savedHeight;
    public float[] savedBounds;
    public float savedX, savedY;

    public CollageItem(Context context) {
        this.context = context;
    }

    public float getScaledWidth() {
        return width * scale;
    }

    public float getScaledHeight() {
        return height * scale;
    }

    public float[] getCornerArray() {
        return mappedCorners.clone();
    }

    public float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public void setCanvasSize(float w, float h) {
        boundsWidth = w;
        boundsHeight = h;
    }

    /** Rebuilds baseMatrix from scale, rotation and translation, and the box points from width and height. */
    public void updateMatrix() {
        corners = new float[]{0, 0, width / 2f, 0, width, 0, width, height / 2f, width, height, width / 2f, height, 0, height, 0, height / 2f, width / 2f, height / 2f};
        baseMatrix.setScale(scale, scale);
        baseMatrix.postRotate(rotation, width * scale / 2, height * scale / 2);
        baseMatrix.postTranslate(translateX, translateY);
        mappedCorners = corners.clone();
        baseMatrix.mapPoints(mappedCorners, corners);
    }

    public void translate(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        baseMatrix.postTranslate(dx, dy);
        baseMatrix.mapPoints(mappedCorners, corners);
    }

    public void rotate(float degrees) {
        rotation += degrees;
        baseMatrix.postRotate(degrees, mappedCorners[16], mappedCorners[17]);
        baseMatrix.mapPoints(mappedCorners, corners);
    }

    public boolean scaleBy(float factor) {
        float oldWidth = getScaledWidth(), oldHeight = getScaledHeight();
        scale *= factor;
        baseMatrix.postScale(factor, factor, mappedCorners[16], mappedCorners[17]);
        baseMatrix.mapPoints(mappedCorners, corners);
        translateX += (oldWidth - getScaledWidth()) / 2;
        translateY += (oldHeight - getScaledHeight()) / 2;
        return true;
    }

    /** Whether the canvas point (x, y) falls inside the item's box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!baseMatrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
    }

    /** Draws the item onto the canvas in canvas coordinates. */
    public abstract void draw(Canvas canvas);

    /** The blue frame of a selected item, around its box. */
    protected void drawFrame(Canvas canvas) {
        if (!selected) {
            return;
        }
        Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(0xFF2196F3);
        frame.setStrokeWidth(3 / scale);
        canvas.save();
        canvas.concat(baseMatrix);
        canvas.drawRect(0, 0, width, height, frame);
        canvas.restore();
    }

    /** A copy for another context: TextSticker makes one; nothing asks other items for one. */
    public CollageItem duplicate(Context context) {
        return null;
    }

    public void releaseBitmaps() {
    }

    public void restoreCorners() {
        if (mappedCorners != null) {
            translate(savedX - mappedCorners[16], savedY - mappedCorners[17]);
        }
    }
}
