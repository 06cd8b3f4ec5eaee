/*
 * Holds a crop rectangle in bitmap coordinates, maps it through a copy of the view's image matrix
 * to screen coordinates, draws the dimmed surround, border and handles, and turns touches into
 * moves or resizes. init must run first, since draw, hitTest and drag rely on the matrix,
 * rectangles, aspect and handle drawable that it sets. hitTest yields an edge bitmask that drag
 * uses to choose between moveBy and resizeBy. Both clamp the rectangle inside the image limit,
 * recompute displayRect and invalidate the view.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.fendaro.collage.R;

public class CropOverlay {
    public enum DragMode { None, Move, Grow}
    /**
     * In bitmap pixels. init keeps the caller's RectF by reference, so moves and resizes also
     * change that object.
     */
    public RectF cropRect;
    /**
     * Screen coordinates rounded from cropRect, refreshed after every move or resize.
     */
    public Rect displayRect;
    /**
     * Image bounds copied in init; every move and resize is clamped to it.
     */
    private RectF limitRect;
    public Matrix imageMatrix;
    private Drawable handleIcon;
    public boolean visible;
    private DragMode mode = CropOverlay.DragMode.None;
    private boolean keepAspect = false;
    /**
     * Width over height of the rectangle given to init, used to tie dx and dy together while
     * keepAspect is on.
     */
    private float aspectRatio;
    private boolean circular = false;

    private final Paint insidePaint = new Paint();
    private final Paint outsidePaint = new Paint();
    private final Paint borderPaint = new Paint();
    View view;

    public CropOverlay(View v) {
        view = v;
    }

    private void loadHandleDrawable(){
        handleIcon = view.getResources().getDrawable(
                R.drawable.shamble_icon_handle);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    boolean hidden;

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * When not visible, only the display rectangle is outlined in black, because init sets
     * borderPaint to STROKE. When visible, a DIFFERENCE clip leaves the crop shape clear, so the
     * translucent fill darkens only the surround. The canvas is restored before the border is
     * drawn, so the border is not clipped away.
     */
    public void draw(Canvas canvas) {
        if (hidden) return;

        canvas.save();
        Path path = new Path();
        if (!isVisible()) {
            borderPaint.setColor(Color.BLACK);
            canvas.drawRect(displayRect, borderPaint);
            canvas.restore();
        } else {
            Rect r = new Rect();
            view.getDrawingRect(r);
            if(circular) {
                float width = displayRect.width();
                float height = displayRect.height();

                path.addCircle(displayRect.left + (width / 2F), displayRect.top + (height / 2F), width / 2F, Path.Direction.CW);
                borderPaint.setColor(0xFF2196F3);
            } else {
                path.addRect(new RectF(displayRect), Path.Direction.CW);
                borderPaint.setColor(0xFF2196F3);
            }

            borderPaint.setAntiAlias(true);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            // This branch runs only when visible, and init gives both paints the same ARGB anyway.
            canvas.drawRect(r, (isVisible() ? insidePaint : outsidePaint));
            canvas.restore();
            canvas.drawPath(path, borderPaint);

            // Handles are hidden while the rectangle is being moved.
            if(mode == DragMode.None || mode == DragMode.Grow) {
                if (circular) {
                    int width = handleIcon.getIntrinsicWidth();
                    int height = handleIcon.getIntrinsicHeight();
                    // A circle gets one handle at the upper-right 45 degree point. Example: width
                    // 200 gives radius 100, and r1 = round(0.7071*100) = 71, so the handle is
                    // centered at (centerX+71, centerY-71).
                    int r1 = (int) Math.round(Math.cos(Math.PI / 4) * (displayRect.width() / 2.0));
                    int x1 = displayRect.left + (displayRect.width() / 2) + r1 - width / 2;
                    int y1 = displayRect.top + (displayRect.height() / 2) - r1 - height / 2;
                    handleIcon.setBounds(x1, y1, x1 + handleIcon.getIntrinsicWidth(), y1 + handleIcon.getIntrinsicHeight());
                    handleIcon.draw(canvas);
                } else {
                    int left = displayRect.left;
                    int right = displayRect.right;
                    int top = displayRect.top;
                    int bottom = displayRect.bottom;

                    // A rectangle gets eight handles, each of intrinsic size, centered on the four
                    // corners and the four edge midpoints.
                    int hlf_w = handleIcon.getIntrinsicWidth() / 2;
                    int hlf_h = handleIcon.getIntrinsicHeight() / 2;

                    int xMiddle = displayRect.left + ((displayRect.right - displayRect.left) / 2);
                    int yMiddle = displayRect.top + ((displayRect.bottom - displayRect.top) / 2);

                    handleIcon.setBounds(left - hlf_w, yMiddle - hlf_h, left + hlf_w, yMiddle + hlf_h);
                    handleIcon.draw(canvas);

                    handleIcon.setBounds(right - hlf_w, yMiddle - hlf_h, right + hlf_w, yMiddle + hlf_h);
                    handleIcon.draw(canvas);

                    handleIcon.setBounds(xMiddle - hlf_w, top - hlf_h, xMiddle + hlf_w, top + hlf_h);
                    handleIcon.draw(canvas);

                    handleIcon.setBounds(xMiddle - hlf_w, bottom - hlf_h, xMiddle + hlf_w, bottom + hlf_h);
                    handleIcon.draw(canvas);

                    handleIcon.setBounds(left - hlf_w, top - hlf_h, left + hlf_w, top + hlf_h);
                    handleIcon.draw(canvas);

                    handleIcon.setBounds(right - hlf_w, top - hlf_h, right + hlf_w, top + hlf_h);
                    handleIcon.draw(canvas);

                    handleIcon.setBounds(left - hlf_w, bottom - hlf_h, left + hlf_w, bottom + hlf_h);
                    handleIcon.draw(canvas);

                    handleIcon.setBounds(right - hlf_w, bottom - hlf_h, right + hlf_w, bottom + hlf_h);
                    handleIcon.draw(canvas);
                }
            }
        }
    }

    /**
     * Invalidates only on a real change, so the handles appear or vanish when a move starts or
     * ends.
     */
    public void setMode(DragMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    // Edge flags: 1 none, 2 left, 4 right, 8 top, 16 bottom, 32 move
    public int hitTest(float x, float y) {
        // A circle is tested by the touch's distance from the center. Within 30 px of the radius,
        // the dominant axis picks top or bottom, or left or right: with radius 100, a touch 95 px
        // above the center gives |95-100| = 5, so the result is 8. Farther out gives 1, and inside
        // gives 32. A rectangle starts at 1 and ORs in each side within 30 px inside that side's
        // span, so the left edge gives 3 and the top-left corner gives 11; drag masks these bits,
        // so the extra 1 is harmless.
        final Rect r = computeDisplayRect();
        final float hysteresis = 30F;
        int retval = 32;

        if(circular){
            float x1 = x - r.centerX();
            float y1 = y - r.centerY();
            int distance = (int)Math.sqrt(x1 * x1 + y1 * y1);

            int radius  = displayRect.width()/2;
            if(Math.abs(distance - radius) <= hysteresis) {
                if(Math.abs(y1) > Math.abs(x1)) {
                    retval = y1 < 0 ? 8 : 16;
                } else {
                    retval = x1 < 0 ? 2 : 4;
                }
            } else if(distance >= radius){
                retval = 1;
            }
        } else {
            retval = 1;
            boolean verticalCheck = (y >= r.top - hysteresis)
                    && (y < r.bottom + hysteresis);
            boolean horizCheck = (x >= r.left - hysteresis)
                    && (x < r.right + hysteresis);

            if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) {
                retval |= 2;
            }
            if ((Math.abs(r.right - x) < hysteresis) && verticalCheck) {
                retval |= 4;
            }
            if ((Math.abs(r.top - y) < hysteresis) && horizCheck) {
                retval |= 8;
            }
            if ((Math.abs(r.bottom - y) < hysteresis) && horizCheck) {
                retval |= 16;
            }
            if (retval == 1 && r.contains((int) x, (int) y)) {
                retval = 32;
            }
        }

        return retval;
    }

    /**
     * Takes screen-pixel deltas and scales them to bitmap pixels by the ratio of crop size to
     * display size. Example: a 480 px crop shown 240 px wide turns a 10 px drag into 20. Code 1
     * does nothing, and code 32 moves the rectangle. For a resize, axes without a grabbed edge are
     * zeroed, and deltas for left or top are negated so that dragging outward is positive growth.
     */
    public void drag(int edge, float dx, float dy) {
        Rect r = computeDisplayRect();
        if (edge == 1) {
            return;
        } else if (edge == 32) {
            moveBy(dx * (cropRect.width() / r.width()), dy * (cropRect.height() / r.height()));
        } else {
            if ((edge & 6) == 0) {
                dx = 0F;
            }

            if ((edge & 24) == 0) {
                dy = 0F;
            }

            float xDelta = dx * (cropRect.width() / ((r.width() == 0) ? 1 : r.width()));
            float yDelta = dy * (cropRect.height() / ((r.height() == 0) ? 1 : r.height()));
            resizeBy(edge,
                    ((edge & 2) != 0 ? -xDelta : xDelta),
                    ((edge & 8) != 0 ? -yDelta : yDelta));
        }
    }

    /**
     * After the raw offset, the first correction can only push right or down, back past limit left
     * and top. The second can only push left or up. Example: limit 0..1000 and a rect at 900..1100
     * shifts by -100 to 800..1000. The union of the old and new display rects, grown by 10 px, is
     * redrawn so that the border and handles are cleared.
     */
    void moveBy(float dx, float dy) {
        Rect invalRect = new Rect(displayRect);
        cropRect.offset(dx, dy);

        // Put the cropping rectangle inside image rectangle
        cropRect.offset(Math.max(0, limitRect.left - cropRect.left), Math.max(0, limitRect.top - cropRect.top));
        cropRect.offset(Math.min(0, limitRect.right - cropRect.right), Math.min(0, limitRect.bottom - cropRect.bottom));

        displayRect = computeDisplayRect();
        invalRect.union(displayRect);
        invalRect.inset(-10, -10);
        view.invalidate(invalRect);
    }

    /**
     * dx and dy are growth per side in bitmap pixels. With keepAspect, one is derived from the
     * other, and inset(-dx,-dy) grows both sides evenly, so growth is capped at half the spare
     * room: limit 1000, width 900, dx 80 becomes dx 50. Without keepAspect, only the flagged sides
     * move, and any side step that would leave less than 25 px is undone. Later clamping shifts
     * the whole rectangle under keepAspect and trims the overhanging side otherwise. Only one side
     * per axis is clamped per call.
     */
    void resizeBy(int edge, float dx, float dy) {
        if (keepAspect) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }

        RectF r = new RectF(cropRect);
        float MIN_SIZE = 25;

        if (dx > 0F && (r.width() + 2 * dx > limitRect.width())) {
            dx = (limitRect.width() - r.width()) / 2F;
            if (keepAspect) {
                dy = dx / aspectRatio;
            }
        }

        if (dy > 0F && (r.height() + 2 * dy > limitRect.height())) {
            dy = (limitRect.height() - r.height()) / 2F;
            if (keepAspect) {
                dx = dy * aspectRatio;
            }
        }

        if (keepAspect) {
            r.inset(-dx, -dy);
        } else {
            if ((edge & 2) != 0) {
                r.left -= dx;
                if (r.width() < MIN_SIZE) {
                    r.left += dx;
                }
            }

            if ((edge & 4) != 0) {
                r.right += dx;
                if (r.width() < MIN_SIZE) {
                    r.right -= dx;
                }
            }

            if ((edge & 8) != 0) {
                r.top -= dy;
                if (r.height() < MIN_SIZE) {
                    r.top += dy;
                }
            }

            if ((edge & 16) != 0) {
                r.bottom += dy;
                if (r.height() < MIN_SIZE) {
                    r.bottom -= dy;
                }
            }
        }

        // Keep the rectangle at least the minimum size.
        if (r.width() < MIN_SIZE) {
            r.inset(-(MIN_SIZE - r.width()) / 2F, 0);
        }
        // With a kept aspect, the minimum height follows the ratio, so a 2:1 rectangle has a
        // minimum height of 12.5.
        float minHeight = MIN_SIZE;
        if (keepAspect) {
            minHeight = MIN_SIZE / aspectRatio;
        }
        if (r.height() < minHeight) {
            r.inset(0, -(minHeight - r.height()) / 2F);
        }

        // Put the cropping rectangle inside the image bounds.
        if (r.left < limitRect.left) {
            if (keepAspect) {
                r.offset(limitRect.left - r.left, 0F);
            } else {
                r.left += (limitRect.left - r.left);
            }
        } else if (r.right > limitRect.right) {
            if (keepAspect) {
                r.offset(-(r.right - limitRect.right), 0F);
            } else {
                r.right += -(r.right - limitRect.right);
            }
        }

        if (r.top < limitRect.top) {
            if (keepAspect) {
                r.offset(0F, limitRect.top - r.top);
            } else {
                r.top += (limitRect.top - r.top);
            }
        } else if (r.bottom > limitRect.bottom) {
            if (keepAspect) {
                r.offset(0F, -(r.bottom - limitRect.bottom));
            } else {
                r.bottom += -(r.bottom - limitRect.bottom);
            }
        }

        cropRect.set(r);
        displayRect = computeDisplayRect();
        view.invalidate();
    }

    /**
     * Returns a new Rect each call; the float edges are truncated toward zero.
     */
    public Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top,
                (int) cropRect.right, (int) cropRect.bottom);
    }

    /**
     * Uses the matrix copied in init, so later changes to the view's matrix are not seen unless
     * init runs again or the public field is replaced.
     */
    private Rect computeDisplayRect() {
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);

        imageMatrix.mapRect(r);

        return new Rect(Math.round(r.left), Math.round(r.top),
                Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Needed after anything changes cropRect or imageMatrix from outside moveBy and resizeBy.
     */
    public void updateDisplayRect() {
        displayRect = computeDisplayRect();
    }

    /**
     * A circle always keeps its aspect. The ratio is fixed from the given rectangle, and the drag
     * mode resets to None. The handle drawable is reloaded on each call.
     */
    public void init(Matrix m, Rect r, RectF cropRect, boolean circular, boolean maintainAspectRatio) {
        if(circular) maintainAspectRatio = true;
        imageMatrix = new Matrix(m);
        this.cropRect = cropRect;
        this.limitRect = new RectF(r);

        this.keepAspect = maintainAspectRatio;
        this.circular = circular;
        aspectRatio = this.cropRect.width() / this.cropRect.height();
        displayRect = computeDisplayRect();

        insidePaint.setARGB(125, 50, 50, 50);
        outsidePaint.setARGB(125, 50, 50, 50);
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        mode = CropOverlay.DragMode.None;

        loadHandleDrawable();
    }
}
