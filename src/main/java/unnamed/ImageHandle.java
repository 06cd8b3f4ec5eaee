/*
 * Turns a drag on a collage divider handle into new corner positions for every cell that shares
 * that divider, then commits them and has the layout refresh. The constructor picks and copies a
 * handle bitmap by mode. setPosition, setPadding, setOrigin and setPoints must supply the handle's
 * centre, the layout size, the touch offset and the divider's end points before handleDrag runs.
 * handleDrag converts the touch to percent of the layout and picks one of four resolve methods by
 * mode and by whether the divider is axis-aligned. Each resolve method fills the shared cells
 * cache while it is empty, then moves matching corners through clampX, clampY, slideAlongX or
 * slideAlongY. It either returns true at the first edge that gets too short or calls commit, which
 * installs the new points and recomputes each cell's bounds.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Drag handle placed on a dividing line of the collage layout.
 * Dragging it moves the edges of the cells that share that line.
 **/
public class ImageHandle {
    /**
     * Private copy of the handle image. It is null if loading failed, and then draw does nothing
     * and the bitmap width and height stay 0.
     */
    protected Bitmap bitmap; // handle bitmap
    /**
     * Top-left corner of the bitmap, set by setPosition so the bitmap is centred on a point;
     * handleDrag compares raw touch pixels with left or top to pick a side.
     */
    public float left; // drawing position
    public float top;
    /**
     * Refreshed on every draw from left, top and the bitmap size, without the scale transform.
     */
    public RectF bounds = new RectF(); // handle boundary
    public boolean active;
    /**
     * Ranges over 0 to 3 in the shown code. Modes 1 and 3 use the other drawable. Modes 0 and 3
     * subtract the origin from a touch, while 1 and 2 add it. Modes 0 and 2 move a horizontal or
     * y-resolved slanted divider, and 1 and 3 a vertical or x-resolved one.
     */
    public int mode;
    /**
     * Cache of cells moved by this handle. A resolve method rebuilds it only while it is empty,
     * and it is emptied by clearCells or by setPosition with clearCells true.
     */
    protected HashSet<ShapeInfo> cells = new HashSet<ShapeInfo>(); // dependent cells
    private float deltaX, deltaY; // horizontal and vertical difference
    private float originX, originY; // offset applied to touch coordinates
    private int layoutWidth, layoutHeight; // layout size
    private int paddingLeft, paddingTop; // padding offsets
    private int bitmapWidth, bitmapHeight; // bitmap dimensions
    /**
     * Minimum remaining edge length, in the same units as cell corners; setPosition replaces it
     * with 12 plus the display density.
     */
    private float threshold = 12.0f; // minimum edge length
    protected boolean hit = false; // true when the last drag would make a cell too small
    /**
     * side records which side of the handle the last touch fell on: 0/1, 2/3, 4/5 or 6/7 depending
     * on mode. lastSide takes its value in commit.
     */
    private int side = -1, lastSide=-2;
    /**
     * Set by setScale and cleared by the next draw, so the scale is applied to one frame only.
     */
    private boolean matrixDirty; // whether the next draw uses the transform matrix
    private Matrix transform = new Matrix();
    private CollageLayoutBase collageView;
    private CollageActivity collageActivity;
    private float density;
    private boolean notified;
    private boolean snap;

    public ImageHandle(Activity activity, int mode) {
        super();
        // Modes 0 and 2 keep this drawable; modes 1 and 3 switch to the other one.
        int resId = R.drawable.icon_handle_p;
        switch (mode) {
            case 1:
            case 3:
                resId = R.drawable.icon_handle_l;
                break;
        }

        // Both errors are swallowed, leaving bitmap null and its size 0, so the handle stays
        // invisible and setPosition centres a zero-size box.
        try {
            BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(resId);
            if (drawable != null) {
                // A copy of its own: recycle frees it, and the drawable's bitmap is shared with
                // every other user of the resource.
                bitmap = drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
        this.mode = mode;
        // Throws ClassCastException unless the activity is a CollageActivity. The layout is read
        // once here, so the activity's collageLayout must already be set.
        this.collageActivity = (CollageActivity) activity;
        this.collageView = collageActivity.collageLayout;
    }

    /**
     * The divider's ends. handleDrag and the resolve methods compare them with percent touch
     * values and with cell corners, so they must use the same percent units. They are stored by
     * reference.
     */
    public void setPoints(PointF start, PointF end) {
        this.startPoint = start;
        this.endPoint = end;
    }

    /**
     * width and height are the divisors for the percent conversion in handleDrag; a zero size
     * gives infinite or NaN percentages.
     */
    public void setPadding(int width, int height, int paddingLeft, int paddingTop) {
        this.layoutWidth = width;
        this.layoutHeight = height;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
    }

    public void setOrigin(float x, float y) {
        this.originX = x;
        this.originY = y;
    }

    /**
     * After this, draw does nothing, since the bitmap field is null.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * Draws through the transform only when setScale ran since the last draw. bounds always record
     * the unscaled rectangle, so touch tests against it ignore the scale.
     */
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (matrixDirty) {
                // concatenate transform matrix for view scaling
                matrixDirty = false;
                canvas.save();
                canvas.concat(transform);
                canvas.drawBitmap(bitmap, left, top, null);
                canvas.restore();
                bounds.set(left, top, left + bitmapWidth, top + bitmapHeight);
            } else {
                canvas.drawBitmap(bitmap, left, top, null);
                bounds.set(left, top, left + bitmapWidth, top + bitmapHeight);
            }
        }
    }

    /**
     * Centres the bitmap on the point: a 40x40 bitmap at (200, 120) gives left 180 and top 100. It
     * also reloads the density-based threshold. With clearCells true it empties the cache, so the
     * next drag recollects cells for the new line.
     */
    public void setPosition(float centerX, float centerY, boolean clearCells) {
        left = centerX - (bitmapWidth / 2.0f);
        top = centerY - (bitmapHeight / 2.0f);
        density = CollageSettings.getInstance().getDensity();
        threshold = (12.0f) + density;
        if (clearCells){
            cells.clear();
            side = -1;
            lastSide = -2;
        }
    }
    public void clearCells() { cells.clear(); }

    /**
     * Scales about the bitmap's current centre, so setPosition must come first for the pivot to be
     * right.
     */
    public void setScale(float scaleFactor) {
        matrixDirty = true;
        transform.reset();
        transform.postScale(scaleFactor, scaleFactor, left + bitmapWidth / 2.0f, top + bitmapHeight / 2.0f);
    }

    /**
     * Read by all four resolve methods: their coordinates locate the line, they seed the search
     * for connected cells, and their order bounds the junction pruning.
     */
    protected PointF startPoint, endPoint;

    /**
     * Moves the dividing line between startPoint and endPoint to the touch position
     * and updates the cells that share it. Returns true when a cell would become too small.
     **/
    public synchronized boolean handleDrag(float x, float y, boolean snap) {
        this.snap = snap;
        // Converts the touch to layout coordinates. The origin's sign depends on mode, and the
        // padding plus 2 more pixels are removed before the percent conversion below.
        switch (mode) {
            case 0:
            case 3:
                x = x - originX - paddingLeft - 2;
                y = y - originY - paddingTop - 2;
                break;
            case 1:
            case 2:
                x = originX + x - paddingLeft - 2;
                y = originY + y - paddingTop - 2;
                break;
        }
        // convert to percent of the layout size
        float xCheck = (x * 100f / (float) layoutWidth);
        float yCheck = (y * 100f / (float) layoutHeight);
        switch (mode) {
            case 0:
                // side compares the pixel y with the handle's top, not with the percent value.
                side = y < top ? 0 : 1;
                deltaX = endPoint.x - startPoint.x;
                deltaY = endPoint.y - startPoint.y;
                // Both deltas non-zero means a slanted divider, which is resolved through
                // intercepts. If either delta is zero, the divider is treated as horizontal at
                // startPoint.y.
                if (deltaX != 0 && deltaY != 0) {
                    float slope = deltaY / deltaX;
                    float yIntersect = startPoint.y - (slope * startPoint.x);
                    float yi = yCheck - (slope * xCheck);
                    hit = resolveSlantedY(slope, yIntersect, yi);
                }
                else
                    hit = resolveHorizontalEdge(startPoint.y, yCheck);
                
                break;
            case 1:
                // In modes 1 and 3 an axis-aligned divider is treated as vertical at startPoint.x.
                side = x < left ? 2 : 3;
                deltaX = endPoint.x - startPoint.x;
                deltaY = endPoint.y - startPoint.y;
                if (deltaX != 0 && deltaY != 0) {
                    float slope = deltaY / deltaX;
                    float yIntersect = startPoint.y - (slope * startPoint.x);
                    // yi is the intercept of the line through the touch with the divider's slope.
                    // Example: a divider from (40,0) to (60,100) has slope 5 and intercept -200,
                    // and a touch at (55,50) gives yi = 50 - 5*55 = -225, which is the same line
                    // shifted 5 units right.
                    float yi = yCheck - (slope * xCheck);
                    hit = resolveSlantedX(slope, yIntersect, yi);
                }
                else
                    hit = resolveVerticalEdge(startPoint.x, xCheck);
                
                break;
            case 2:
                // Same as mode 0 apart from the side values.
                side = y < top ? 4 : 5;
                deltaX = endPoint.x - startPoint.x;
                deltaY = endPoint.y - startPoint.y;
                if (deltaX != 0 && deltaY != 0) {
                    float slope = deltaY / deltaX;
                    float yIntersect = startPoint.y - (slope * startPoint.x);
                    float yi = yCheck - (slope * xCheck);
                    hit = resolveSlantedY(slope, yIntersect, yi);
                }
                else
                    hit = resolveHorizontalEdge(startPoint.y, yCheck);
                
                break;
            case 3:
                // Same as mode 1 apart from the side values.
                side = x < left ? 6 : 7;
                deltaX = endPoint.x - startPoint.x;
                deltaY = endPoint.y - startPoint.y;
                if (deltaX != 0 && deltaY != 0) {
                    float slope = deltaY / deltaX;
                    float yIntersect = startPoint.y - (slope * startPoint.x);
                    float yi = yCheck - (slope * xCheck);
                    hit = resolveSlantedX(slope, yIntersect, yi);
                }
                else
                    hit = resolveVerticalEdge(startPoint.x, xCheck);
                
                break;
        }
        // True means an edge would have fallen below threshold. In that case the resolve method
        // returned before commit, so no cell had its pending points installed in this call.
        return hit;
    }

    /**
     * targetX receives xCheck, the target x in percent; lineX is the line's current x.
     */
    private boolean resolveVerticalEdge(float lineX, float targetX) {
        // Cells are collected only while the cache is empty, so later drags of the same line reuse
        // the set found on the first drag.
        if (cells.size() == 0) {
            // pts counts, for each y, how many cell corners lie on the line; a count of 4 marks a
            // point where four cells meet.
            HashMap<Float, Integer> pts = new HashMap<>();
            Iterator<ImageCell> it2 = collageView.pieceData.iterator();
            while (it2.hasNext()) {
                ShapeInfo c = (it2.next()).shape;
                for (PointF sP : c.points) {
                    // The 0.5 tolerance absorbs float drift between corners that should coincide.
                    if (Math.abs(sP.x - lineX) < 0.5f) {
                        cells.add(c);
                        if (pts.containsKey(sP.y))
                            pts.put(sP.y, pts.get(sP.y) + 1);
                        else
                            pts.put(sP.y, 1);
                    }
                }
            }
            HashSet<ShapeInfo> tstCells = new HashSet<>();
            HashSet<PointF> boundaries = new HashSet<>();
            boundaries.add(startPoint);
            boundaries.add(endPoint);
            int total = cells.size();
            int scanSize;
            int nScannedSize;
            // collect the cells connected to the line's end points
            do {
                scanSize = tstCells.size();
                // Each pass takes every remaining candidate that has a corner within 0.5 of a
                // known point and adds all of its corners as known points. The set thus spreads
                // from the endpoints along chains of cells that share corners, and a cell joined
                // early in a pass can pull in later cells in the same pass.
                for (ShapeInfo sI : cells) {
                    boolean found = false;
                    for (PointF sIP : sI.points) {
                        if (!found)
                            for (PointF afSet : boundaries) {
                                if (Math.abs(sIP.x - afSet.x) < 0.5f && Math.abs(sIP.y - afSet.y) < 0.5f) {
                                    tstCells.add(sI);
                                    found = true;
                                    break;
                                }
                            }
                    }
                    if (found)
                        for (PointF sIP : sI.points)
                            boundaries.add(sIP);
                }
                // Joined cells are removed only after the pass, so the set is not changed while it
                // is iterated. The loop stops once every candidate has joined or a pass adds
                // nothing, and candidates never reached are dropped when cells is replaced.
                nScannedSize = tstCells.size();
                cells.removeAll(tstCells);
            } while (nScannedSize != total && scanSize != nScannedSize);
            cells = tstCells;
            // Pruning at four-way junctions treats startPoint as the upper end. If four corners
            // meet at y n at or above startPoint.y, each non-fixed cell with any corner at a
            // smaller y m is removed. The same is done for larger m past a junction at or below
            // endPoint.y. Fixed cells are kept.
            for (float n : pts.keySet()) {
                if (pts.get(n) == 4) {
                    for (float m : pts.keySet()) {
                        if (n <= startPoint.y && m < n) {
                            Iterator<ShapeInfo> cti = cells.iterator();
                            HashSet<ShapeInfo> exclCells = new HashSet<>();
                            while (cti.hasNext()) {
                                ShapeInfo sI = cti.next();
                                if (!sI.fixed)
                                    for (PointF zx : sI.points) {
                                        if (Math.abs(zx.y - m) < 0.5f) {
                                            exclCells.add(sI);
                                            break;
                                        }
                                    }
                            }
                            cells.removeAll(exclCells);
                        }
                        if (n >= endPoint.y && m > n) {
                            Iterator<ShapeInfo> cti = cells.iterator();
                            HashSet<ShapeInfo> exclCells = new HashSet<>();
                            while (cti.hasNext()) {
                                ShapeInfo sI = cti.next();
                                if (!sI.fixed)
                                    for (PointF zx : sI.points) {
                                        if (Math.abs(zx.y - m) < 0.5f) {
                                            exclCells.add(sI);
                                            break;
                                        }
                                    }
                            }
                            cells.removeAll(exclCells);
                        }
                    }
                }
            }
        }
        
        // Each corner on the old line slides along its partner edge to targetX, with index 0
        // paired with 1 and 2 with 3. The first edge that gets too short ends the drag with true,
        // before commit.
        for (ShapeInfo sst : cells) {
            ArrayList<PointF> orderedPoints = sst.getOrderedPoints();
            // getOrderedPoints must return at least four points, since indexes 0 to 3 are read.
            PointF q1=orderedPoints.get(0), q2 = orderedPoints.get( 1), q3 = orderedPoints.get(2), q4 = orderedPoints.get(3);
            if(Math.abs(q1.x-lineX)<0.5f){
                if(clampX(q1,q2,targetX))
                    return true;
            }
            if(Math.abs(q2.x-lineX)<0.5f){
                if(clampX(q2,q1,targetX))
                    return true;
            }
            if(Math.abs(q3.x-lineX)<0.5f){
                if(clampX(q3,q4,targetX))
                    return true;
            }
            if(Math.abs(q4.x-lineX)<0.5f){
                if(clampX(q4,q3,targetX)) return true;
            }
            // Kept as pending so that commit installs the new points for all cells together, only
            // after every cell has passed.
            sst.pendingPoints=orderedPoints;
        }
        commit();
        return false;
    }

    /**
     * Mirrors resolveVerticalEdge with x and y swapped. lineY is the line's y, targetY gets yCheck,
     * and the partners are 1 with 4 and 2 with 3.
     */
    private boolean resolveHorizontalEdge(float lineY, float targetY) {
        if (cells.size() == 0) {
            HashMap<Float, Integer> pts = new HashMap<>();
            Iterator<ImageCell> it2 = collageView.pieceData.iterator();
            while (it2.hasNext()) {
                ShapeInfo c = (it2.next()).shape;
                for (PointF sP : c.points) {
                    // Here pts is keyed by x, so a count of 4 marks four cells meeting on the
                    // horizontal line.
                    if (Math.abs(sP.y - lineY) < 0.5f) {
                        cells.add(c);
                        if (pts.containsKey(sP.x))
                            pts.put(sP.x, pts.get(sP.x) + 1);
                        else
                            pts.put(sP.x, 1);
                    }
                }
            }
            HashSet<ShapeInfo> tstCells = new HashSet<>();
            HashSet<PointF> boundaries = new HashSet<>();
            boundaries.add(startPoint);
            boundaries.add(endPoint);
            int total = cells.size();
            int scanSize;
            int nScannedSize;
            do {
                scanSize = tstCells.size();
                for (ShapeInfo sI : cells) {
                    boolean found = false;
                    for (PointF sIP : sI.points) {
                        if (!found)
                            for (PointF afSet : boundaries) {
                                if (Math.abs(sIP.x - afSet.x) < 0.5f && Math.abs(sIP.y - afSet.y) < 0.5f) {
                                    tstCells.add(sI);
                                    found = true;
                                    break;
                                }
                            }
                    }
                    if (found)
                        for (PointF sIP : sI.points)
                            boundaries.add(sIP);
                }
                nScannedSize = tstCells.size();
                cells.removeAll(tstCells);
            } while (nScannedSize != total && scanSize != nScannedSize);
            cells = tstCells;
            // Junction pruning by x treats startPoint as the left end. Past a junction at or left
            // of start, non-fixed cells with a corner at a smaller x are removed; past one at or
            // right of end, those at a larger x are removed.
            for (float m : pts.keySet()) {
                if (pts.get(m) == 4) {
                    for (float n : pts.keySet()) {
                        if (m <= startPoint.x && n < m) {
                            Iterator<ShapeInfo> cti = cells.iterator();
                            HashSet<ShapeInfo> exclCells = new HashSet<>();
                            while (cti.hasNext()) {
                                ShapeInfo sI = cti.next();
                                if (!sI.fixed)
                                    for (PointF zx : sI.points) {
                                        if (Math.abs(zx.x - n) < 0.5f) {
                                            exclCells.add(sI);
                                            break;
                                        }
                                    }
                            }
                            cells.removeAll(exclCells);
                        }
                        if (m >= endPoint.x && n > m) {
                            Iterator<ShapeInfo> cti = cells.iterator();
                            HashSet<ShapeInfo> exclCells = new HashSet<>();
                            while (cti.hasNext()) {
                                ShapeInfo sI = cti.next();
                                if (!sI.fixed)
                                    for (PointF zx : sI.points) {
                                        if (Math.abs(zx.x - n) < 0.5f) {
                                            exclCells.add(sI);
                                            break;
                                        }
                                    }
                            }
                            cells.removeAll(exclCells);
                        }
                    }
                }
            }
        }
        // Pairs index 0 with 3 and 1 with 2, the edges that leave a horizontal line, and moves
        // each matching corner to targetY through clampY.
        for (ShapeInfo sst : cells) {
            ArrayList<PointF> orderedPoints = sst.getOrderedPoints();
            PointF p1=orderedPoints.get(0), p2 = orderedPoints.get( 1), p3 = orderedPoints.get(2), p4 = orderedPoints.get(3);
            if(Math.abs(p1.y-lineY)<0.5f){
                if(clampY(p1,p4,targetY))
                    return true;
            }
            if(Math.abs(p2.y-lineY)<0.5f){
                if(clampY(p2,p3,targetY))
                    return true;
            }
            if(Math.abs(p3.y-lineY)<0.5f){
                if(clampY(p3,p2,targetY))
                    return true;
            }
            if(Math.abs(p4.y-lineY)<0.5f){
                if(clampY(p4,p1,targetY)) return true;
            }
            sst.pendingPoints=orderedPoints;
        }
        commit();
        return false;
    }

    /**
     * targetIntercept is yi, the intercept of the parallel line at the touch. A cell joins only when
     * at least two of its corners lie on the edge's line, so a lone corner on the extended line
     * does not pull it in.
     */
    private boolean resolveSlantedX(float slope, float yIntercept, float targetIntercept) {
        if (cells.size() == 0) {
            HashMap<Float, Integer> pts = new HashMap<>();
            Iterator<ImageCell> it2 = collageView.pieceData.iterator();
            while (it2.hasNext()) {
                ShapeInfo c = (it2.next()).shape;
                int found = 0;
                for (PointF sP : c.points) {
                    // eqP is the old line's y at the corner's x; a corner within 0.5 of it counts
                    // as on the line.
                    float eqP = (slope * sP.x + yIntercept);
                    if (Math.abs(sP.y - eqP) < 0.5f) {
                        found++;
                        if (found == 2)
                            cells.add(c);
                        // pts counts corners on the line by y, including those of cells that have
                        // only one such corner and so did not join.
                        if (pts.containsKey(sP.y))
                            pts.put(sP.y, pts.get(sP.y) + 1);
                        else
                            pts.put(sP.y, 1);
                    }
                }
            }
            HashSet<ShapeInfo> tstCells = new HashSet<>();
            HashSet<PointF> boundaries = new HashSet<>();
            boundaries.add(startPoint);
            boundaries.add(endPoint);
            int total = cells.size();
            int scanSize;
            int nScannedSize;
            do {
                scanSize = tstCells.size();
                for (ShapeInfo sI : cells) {
                    boolean found = false;
                    for (PointF sIP : sI.points) {
                        if (!found)
                            for (PointF afSet : boundaries) {
                                if (Math.abs(sIP.x - afSet.x) < 0.5f && Math.abs(sIP.y - afSet.y) < 0.5f) {
                                    tstCells.add(sI);
                                    found = true;
                                    break;
                                }
                            }
                    }
                    if (found)
                        for (PointF sIP : sI.points)
                            boundaries.add(sIP);
                }
                nScannedSize = tstCells.size();
                cells.removeAll(tstCells);
            } while (nScannedSize != total && scanSize != nScannedSize);
            cells = tstCells;
            Iterator<Float> mIt = pts.keySet().iterator();
            PointF first, second;
            // first is the upper end and second the lower, so pruning does not depend on the order
            // in which the ends were given.
            if (startPoint.y > endPoint.y) {
                first = endPoint;
                second = startPoint;
            }
            else {
                first = startPoint;
                second = endPoint;
            }
            while (mIt.hasNext()) {
                float m = mIt.next();
                // At a four-way junction at or above first, cells with a corner at a smaller y are
                // removed, and at or below second, those at a larger y. Unlike the axis-aligned
                // case, a corner must match y exactly and fixed cells are removed too.
                if (pts.get(m) == 4) {
                    for (float n : pts.keySet()) {
                        if (m <= first.y && n < m) {
                            Iterator<ShapeInfo> itc = cells.iterator();
                            HashSet<ShapeInfo> exclCells = new HashSet<>();
                            while (itc.hasNext()) {
                                ShapeInfo sI = itc.next();
                                for (PointF zx : sI.points) {
                                    if (zx.y == n) {
                                        exclCells.add(sI);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(exclCells);
                        }
                        if (m >= second.y && n > m) {
                            Iterator<ShapeInfo> itc = cells.iterator();
                            HashSet<ShapeInfo> exclCells = new HashSet<>();
                            while (itc.hasNext()) {
                                ShapeInfo sI = itc.next();
                                for (PointF zx : sI.points) {
                                    if (zx.y == n) {
                                        exclCells.add(sI);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(exclCells);
                        }
                    }
                }
            }
        }
        for (ShapeInfo sst : cells) {
            ArrayList<PointF> orderedPoints = sst.getOrderedPoints();

            PointF p1=orderedPoints.get(0), p2 = orderedPoints.get( 1), p3 = orderedPoints.get(2), p4 = orderedPoints.get(3);
            // Each corner on the old line moves to where its partner edge (0 with 1, 2 with 3)
            // meets the shifted line, which has the same slope and intercept targetIntercept.
            if(Math.abs(p1.y-(p1.x*slope+yIntercept))<0.5f){
                if(slideAlongX(p1,p2,slope,targetIntercept))
                    return true;
            }
            if(Math.abs(p2.y-(p2.x*slope+yIntercept))<0.5f){
                if(slideAlongX(p2, p1, slope, targetIntercept))return true;
            }
            if(Math.abs(p3.y-(p3.x*slope+yIntercept))<0.5f){
                if(slideAlongX(p3, p4, slope, targetIntercept))return true;
            }
            if(Math.abs(p4.y-(p4.x*slope+yIntercept))<0.5f){
                if(slideAlongX(p4, p3, slope, targetIntercept))return true;
            }
            sst.pendingPoints=orderedPoints;
        }
        commit();
        return false;
    }

    /**
     * Uses the same collection and pruning as resolveSlantedX, including pts keyed by y and ends
     * ordered by y. Only the corner pairs (0 with 3, 1 with 2) and the use of slideAlongY differ.
     */
    private boolean resolveSlantedY(float slope, float yIntercept, float targetIntercept) {
        if (cells.size() == 0) {
            HashMap<Float, Integer> pts = new HashMap<>();
            Iterator<ImageCell> it2 = collageView.pieceData.iterator();
            while (it2.hasNext()) {
                ShapeInfo c = (it2.next()).shape;
                int found = 0;
                for (PointF sP : c.points) {
                    float eqP = (slope * sP.x + yIntercept);
                    if (Math.abs(sP.y - eqP) < 0.5f) {
                        found++;
                        if (found == 2)
                            cells.add(c);
                        if (pts.containsKey(sP.y))
                            pts.put(sP.y, pts.get(sP.y) + 1);
                        else
                            pts.put(sP.y, 1);
                    }
                }
            }
            HashSet<ShapeInfo> tstCells = new HashSet<>();
            HashSet<PointF> boundaries = new HashSet<>();
            boundaries.add(startPoint);
            boundaries.add(endPoint);
            int total = cells.size();
            int scanSize;
            int nScannedSize;
            do {
                scanSize = tstCells.size();
                for (ShapeInfo sI : cells) {
                    boolean found = false;
                    for (PointF sIP : sI.points) {
                        if (!found)
                            for (PointF afSet : boundaries) {
                                if (Math.abs(sIP.x - afSet.x) < 0.5f && Math.abs(sIP.y - afSet.y) < 0.5f) {
                                    tstCells.add(sI);
                                    found = true;
                                    break;
                                }
                            }
                    }
                    if (found)
                        for (PointF sIP : sI.points)
                            boundaries.add(sIP);
                }
                nScannedSize = tstCells.size();
                cells.removeAll(tstCells);
            } while (nScannedSize != total && scanSize != nScannedSize);
            cells = tstCells;
            Iterator<Float> mIt = pts.keySet().iterator();
            PointF first, second;
            if (startPoint.y > endPoint.y) {
                first = endPoint;
                second = startPoint;
            }
            else {
                first = startPoint;
                second = endPoint;
            }
            while (mIt.hasNext()) {
                float m = mIt.next();
                if (pts.get(m) == 4) {
                    for (float n : pts.keySet()) {
                        if (m <= first.y && n < m) {
                            Iterator<ShapeInfo> itc = cells.iterator();
                            HashSet<ShapeInfo> exclCells = new HashSet<>();
                            while (itc.hasNext()) {
                                ShapeInfo sI = itc.next();
                                for (PointF zx : sI.points) {
                                    if (zx.y == n) {
                                        exclCells.add(sI);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(exclCells);
                        }
                        if (m >= second.y && n > m) {
                            Iterator<ShapeInfo> itc = cells.iterator();
                            HashSet<ShapeInfo> exclCells = new HashSet<>();
                            while (itc.hasNext()) {
                                ShapeInfo sI = itc.next();
                                for (PointF zx : sI.points) {
                                    if (zx.y == n) {
                                        exclCells.add(sI);
                                        break;
                                    }
                                }
                            }
                            cells.removeAll(exclCells);
                        }
                    }
                }
            }
        }
        for (ShapeInfo sst : cells) {
            ArrayList<PointF> orderedPoints = sst.getOrderedPoints();
            PointF p1=orderedPoints.get(0), p2 = orderedPoints.get( 1), p3 = orderedPoints.get(2), p4 = orderedPoints.get(3);
            if(Math.abs(p1.y-(p1.x*slope+yIntercept))<0.5f){
                if(slideAlongY(p1, p4, slope, targetIntercept))return true;
            }
            if(Math.abs(p2.y-(p2.x*slope+yIntercept))<0.5f){
                if(slideAlongY(p2, p3, slope, targetIntercept))return true;
            }
            if(Math.abs(p3.y-(p3.x*slope+yIntercept))<0.5f){
                if(slideAlongY(p3, p2, slope, targetIntercept))return true;
            }
            if(Math.abs(p4.y-(p4.x*slope+yIntercept))<0.5f){
                if(slideAlongY(p4, p1, slope, targetIntercept))return true;
            }
            sst.pendingPoints=orderedPoints;
        }
        commit();
        return false;
    }

    
    /**
     * Moves p1 to the given x along the edge p1-p2 and returns true
     * when the edge becomes shorter than the threshold.
     **/
    private boolean clampX(PointF p1, PointF p2, float x) {
        float deltaX = p2.x - p1.x, deltaY = p2.y - p1.y;
        // m and b are used only for a slanted edge; for a vertical edge they are infinite or NaN,
        // and the guard below keeps them out.
        float m = deltaY / deltaX;
        float b = p1.y - (m * p1.x);
        p1.x = x;
        // A slanted edge keeps the corner on its own line; an axis-aligned edge just takes the new
        // x.
        if (deltaX != 0 && deltaY != 0)
            p1.y = (m * p1.x) + b;
        // Signed length left toward the partner, positive while the corner stays on its original
        // side. Example: p1 (50,0), p2 (0,0) and x 10 give 10 - 0 = 10, below 12 plus density, so
        // the result is true. Dragging past p2 gives a negative length, which is also true.
        float extended = deltaX > 0 ? p2.x - p1.x : p1.x - p2.x;
        return extended < threshold;
    }

    
    /**
     * Mirror of clampX: sets y, recomputes x on a slanted edge by inverting y = m*x + b, and
     * measures the remaining length in y.
     */
    private boolean clampY(PointF p1, PointF p2, float y) {
        float deltaX = p2.x - p1.x, deltaY = p2.y - p1.y;
        float m = deltaY / deltaX;
        float b = p1.y - (m * p1.x);
        p1.y = y;
        if (deltaX != 0 && deltaY != 0)
            p1.x = (p1.y - b) / m;
        // Example: p1 (0,60), p2 (0,100) and y 80 give deltaY 40 > 0, so extended = 100 - 80 = 20,
        // which is false for any density below 8.
        float extended = deltaY > 0 ? p2.y - p1.y : p1.y - p2.y;
        return extended < threshold;
    }

    /**
     * Moves p1 to where its edge toward p2 meets the line y = slope*x + yIntercept, here the
     * shifted divider. A vertical edge keeps x, a horizontal edge keeps y, and a slanted edge uses
     * x = (b - yIntercept) / (slope - m). Example: slope 5, yIntercept -225, p1 (40,0) and p2
     * (0,0) form a horizontal edge, so p1.x = 225 / 5 = 45 and extended = 45 - 0 = 45.
     */
    private boolean slideAlongX(PointF p1, PointF p2, float slope, float yIntercept) {
        float deltaX = p2.x - p1.x, deltaY = p2.y - p1.y;
        if (deltaX == 0)
            p1.y = (p1.x * slope) + yIntercept;
        else if (deltaY == 0)
            p1.x = (p1.y - yIntercept) / slope;
        else {
            float m = deltaY / deltaX;
            float b = p1.y - (m * p1.x);
            p1.x = (b - yIntercept) / (slope - m);
            p1.y = (p1.x * slope) + yIntercept;
        }
        float extended = deltaX > 0 ? p2.x - p1.x : p1.x - p2.x;
        return extended < threshold;
    }

    
    /**
     * Places the corner as slideAlongX does but measures the remaining length in y. Example: slope
     * 0.2, yIntercept 25, p1 (50,20) and p2 (60,80) give m 6 and b -280, so x = -305 / -5.8 ≈
     * 52.59, y ≈ 35.52, and extended ≈ 44.5.
     */
    private boolean slideAlongY(PointF p1, PointF p2, float slope, float yIntercept) {
        float deltaX = p2.x - p1.x, deltaY = p2.y - p1.y;
        if (deltaX == 0)
            p1.y = (p1.x * slope) + yIntercept;
        else if (deltaY == 0)
            p1.x = (p1.y - yIntercept) / slope;
        else {
            float m = deltaY / deltaX;
            float b = p1.y - (m * p1.x);
            p1.x = (b - yIntercept) / (slope - m);
            p1.y = (p1.x * slope) + yIntercept;
        }
        float extended = deltaY > 0 ? p2.y - p1.y : p1.y - p2.y;
        return extended < threshold;
    }

    /**
     * Recomputes each moved cell's bounding box from its new points. Starting min at 100 and max
     * at 0 assumes the points lie within 0 to 100.
     */
    private void updateCellBounds(HashSet<ShapeInfo> updatedCells) {
        for (ShapeInfo sI : updatedCells) {
            sI.relativePoints.clear();
            float minX = 100, minY = 100, maxX = 0, maxY = 0;
            for (PointF pF : sI.points) {
                if (pF.x > maxX)
                    maxX = pF.x;
                if (pF.x < minX)
                    minX = pF.x;
                if (pF.y > maxY)
                    maxY = pF.y;
                if (pF.y < minY)
                    minY = pF.y;
            }
            fillCell(sI, maxX, minX, maxY, minY);
        }
        // The edited flag is sent once per handle, since notified is set only here and never
        // cleared.
        if (!notified) {
            notified = true;
            CollageSettings.getInstance().setEdited(true);
        }
    }

    /**
     * Stores the box as width, height, left and top, and stores each corner relative to the box's
     * top-left corner.
     */
    private void fillCell(ShapeInfo sI, float maxX, float minX, float maxY, float minY) {
        sI.widthPercent = maxX - minX;
        sI.heightPercent = maxY - minY;
        sI.leftPercent = minX;
        sI.topPercent = minY;
        // relative points inside the cell
        if (sI.fixed) {
            float X = 0, Y = 0;
            for (PointF pF : sI.points) {
                float relX = pF.x - minX;
                float relY = pF.y - minY;
                X += relX;
                sI.relativePoints.add(new PointF(relX, relY));
                Y += relY;
            }
            int co = sI.points.size();
            sI.center = new PointF(X / co, Y / co);
        }
        else {
            for (PointF pF : sI.points)
                sI.relativePoints.add(new PointF(pF.x - minX, pF.y - minY));
            sI.center = new PointF(sI.widthPercent / 2, sI.heightPercent / 2);
        }
    }

    
    /**
     * Applies the pending points to the affected cells, recalculates their
     * bounds, center and relative points, and updates the layout view.
     **/
    private void commit() {
        // Points are installed before the bounds update because updateCellBounds reads them. Every
        // cell here has pendingPoints, since commit runs only after the resolve loop has set them
        // for all cells.
        for (ShapeInfo sI : this.cells){
            sI.points=sI.pendingPoints;
            sI.pendingPoints=null;
        }
        this.lastSide=this.side;
        updateCellBounds(cells);
        lastSide=side;
        // The layout refresh comes last, once every cell's points and bounds are updated.
        collageView.refresh(1);
    }
} //unnamed.ImageHandle
