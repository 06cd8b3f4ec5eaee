/*
 * Displays a bitmap through an image matrix that fits and centres it, and draws each visible
 * CropOverlay on top. A touch down picks the first overlay whose hitTest reports a hit and puts it
 * in move or grow mode. Later moves pass that overlay the change since the previous event, and up
 * or cancel ends the edit. Size changes recentre the bitmap and hand every overlay a copy of the
 * new matrix.
 */
package com.fendaro.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CropController;
import unnamed.CropOverlay;

/**
 * Shows the photo to crop fitted in the view and hosts the CropOverlays: draws them and routes
 * touches to them (hit test, then move or resize).
 */
public class PhotoCropView extends ImageView {
    public List<CropOverlay> overlays = new ArrayList<CropOverlay>();
    private CropController controller;
    private Bitmap bitmap;
    private float scale = 1f;
    private CropOverlay motionOverlay;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public PhotoCropView(Context context) {
        this(context, null);
    }

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is needed for setImageMatrix in center to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public void setController(CropController controller) {
        this.controller = controller;
    }

    public void initBitmap(Bitmap bitmap, boolean center) {
        setBitmap(bitmap, center);
    }

    /**
     * Shows the bitmap; with fit, scaled to fit the view and centred.
     */
    public void setBitmap(Bitmap bitmap, boolean fit) {
        // The image is replaced only for a different bitmap object, but fit still recentres it.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            setImageBitmap(bitmap);
        }
        if (fit) {
            scale = 1f;
            center(true, true);
        }
    }

    public float getScale() {
        return scale;
    }

    /**
     * Fits the bitmap into the view at the current scale, centred on the given axes.
     */
    public void center(boolean horizontal, boolean vertical) {
        // Before layout the view has zero size; onSizeChanged calls this again once the size is
        // known.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // E.g. a 2000x1000 bitmap in a 1080x1440 view at scale 1: min(0.54, 1.44) = 0.54, so it
        // draws at 1080x540, with dx = 0 and dy = (1440 - 540) / 2 = 450.
        float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()) * scale;
        Matrix m = new Matrix();
        m.setScale(fit, fit);
        float dx = horizontal ? (getWidth() - bitmap.getWidth() * fit) / 2 : 0;
        float dy = vertical ? (getHeight() - bitmap.getHeight() * fit) / 2 : 0;
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center(true, true);
        // Overlays keep the matrix they were made with: give them the new one.
        for (CropOverlay overlay : overlays) {
            // Each overlay gets its own copy, so later changes to the view's matrix do not reach
            // it.
            overlay.imageMatrix = new Matrix(getImageMatrix());
            overlay.updateDisplayRect();
        }
    }

    public void addOverlay(CropOverlay overlay) {
        overlays.add(overlay);
        invalidate();
    }

    /**
     * Ends a move or resize in progress.
     */
    public void finishEdit() {
        if (motionOverlay != null) {
            motionOverlay.setMode(CropOverlay.DragMode.None);
            motionOverlay = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropOverlay overlay : overlays) {
            if (overlay.isVisible()) {
                overlay.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (CropOverlay overlay : overlays) {
                    int edge = overlay.hitTest(event.getX(), event.getY());
                    // Edge 1 counts as no hit. The break below ends the loop, so an earlier
                    // overlay in the list wins over a later one it overlaps.
                    if (edge != 1) {
                        motionEdge = edge;
                        motionOverlay = overlay;
                        lastX = event.getX();
                        lastY = event.getY();
                        // Edge 32 selects Move; every other hit edge selects Grow.
                        overlay.setMode(edge == 32 ? CropOverlay.DragMode.Move : CropOverlay.DragMode.Grow);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionOverlay != null) {
                    // The deltas are measured since the last event, not since the down, so each
                    // step moves the box by the finger's latest travel.
                    motionOverlay.drag(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishEdit();
                break;
        }
        // Always true, so the view keeps the whole gesture even when no overlay was hit.
        return true;
    }
}
