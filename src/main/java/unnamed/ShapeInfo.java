package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a template, in percent of the canvas (0-100).
 * <p>
 * points: the corners in ABSOLUTE canvas percent (as the template gives them and ImageHandle
 * moves them). relativePoints: the same corners relative to the cell's left/top (still canvas
 * percent units); the controllers and ShapeImageView draw from relativePoints. center is relative
 * too. Whoever moves points must rebuild left/top/width/height, relativePoints and center
 * (LayoutBuilder.fill does it for templates, ImageHandle.fillCell after a drag).
 */
public class ShapeInfo {
    public float leftPercent, topPercent, widthPercent, heightPercent;
    public boolean isPolygon;
    public boolean fixed;
    public List<PointF> points = new ArrayList<PointF>();
    public List<PointF> relativePoints = new ArrayList<PointF>();
    public ArrayList<PointF> pendingPoints;
    public PointF center = new PointF();
    public Region region = new Region();
    // Outline in cell pixels, built by the controller; ShapeImageView fills it with the photo.
    public Path path;
    // Free layouts only.
    public float rotation;
    public float sizeRatio = 1f;

    /**
     * Takes the absolute points and works out the bounds, relative points and centre.
     */
    public void setPoints(List<PointF> absolute) {
        points = absolute;
        float minX = 100, minY = 100, maxX = 0, maxY = 0;
        for (PointF p : absolute) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        leftPercent = minX;
        topPercent = minY;
        widthPercent = maxX - minX;
        heightPercent = maxY - minY;
        relativePoints = new ArrayList<PointF>();
        for (PointF p : absolute) {
            relativePoints.add(new PointF(p.x - minX, p.y - minY));
        }
        center = new PointF(widthPercent / 2, heightPercent / 2);
        // A plain rectangle is laid out by its bounds; anything else by its outline.
        isPolygon = absolute.size() != 4;
        for (PointF p : absolute) {
            if ((p.x != minX && p.x != maxX) || (p.y != minY && p.y != maxY)) {
                isPolygon = true;
            }
        }
    }

    public ShapeInfo copy() {
        ShapeInfo s = new ShapeInfo();
        ArrayList<PointF> abs = new ArrayList<PointF>();
        for (PointF p : points) {
            abs.add(new PointF(p.x, p.y));
        }
        s.setPoints(abs);
        s.isPolygon = isPolygon;
        s.fixed = fixed;
        s.center = new PointF(center.x, center.y);
        s.region = new Region(region);
        s.path = path == null ? null : new Path(path);
        s.rotation = rotation;
        s.sizeRatio = sizeRatio;
        return s;
    }

    /**
     * Copies of the (absolute) corners of a quad, clockwise from the top-left: 1-2 and 3-4 are
     * the horizontal partners, 1-4 and 2-3 the vertical ones.
     */
    public ArrayList<PointF> getOrderedPoints() {
        ArrayList<PointF> out = new ArrayList<PointF>();
        float cx = 0, cy = 0;
        for (PointF p : points) {
            cx += p.x;
            cy += p.y;
        }
        cx /= points.size();
        cy /= points.size();
        PointF[] q = new PointF[4];
        for (PointF p : points) {
            int i = p.y < cy ? (p.x < cx ? 0 : 1) : (p.x < cx ? 3 : 2);
            q[i] = new PointF(p.x, p.y);
        }
        for (PointF p : q) {
            out.add(p);
        }
        return out;
    }
}
