package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.PointF;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads grid templates and puts their cells on the canvas. A template is XML (res/xml, or a saved
 * file of the same form): one &lt;cell points="x,y x,y ..."/&gt; per photo, corners in percent of
 * the canvas, optional rotation="deg" and size="ratio" for the free collage.
 */
public class LayoutBuilder {
    private static LayoutBuilder instance;

    public static synchronized LayoutBuilder getInstance() {
        if (instance == null) {
            instance = new LayoutBuilder();
        }
        return instance;
    }

    /**
     * Saving: whether the app may write the output folder; asks for it, with the given
     * request code, when it may not.
     */
    public static boolean hasPermission(Activity activity, int requestCode) {
        String write = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, write)
                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{write}, requestCode);
        return false;
    }

    /**
     * The first template for the photo count.
     */
    public void build(Activity activity, ArrayList<ImageCell> cells, int count) {
        build(activity, cells, CollageConstants.patterns(count), 0, 0, 0, count);
    }

    /**
     * The template table[index]; a table with no such entry, or one whose template has another
     * cell count, gives way to the first template for the photo count.
     */
    public void build(Activity activity, ArrayList<ImageCell> cells, int[] table, int index, int width, int height, int count) {
        List<ShapeInfo> shapes = null;
        if (table != null && index >= 0 && index < table.length) {
            shapes = readShapes(activity, table[index]);
        }
        if (shapes == null || shapes.size() != count) {
            int[] own = CollageConstants.patterns(count);
            shapes = own.length > 0 ? readShapes(activity, own[0]) : new ArrayList<ShapeInfo>();
        }
        fill(cells, shapes);
    }

    /**
     * A saved (edited) layout from a file.
     */
    public void buildFromPath(Activity activity, ArrayList<ImageCell> cells, String path) {
        List<ShapeInfo> shapes = new ArrayList<ShapeInfo>();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            parse(parser, shapes);
        } catch (IOException | XmlPullParserException e) {
            shapes.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        fill(cells, shapes);
    }

    public List<ShapeInfo> readShapes(Context context, int templateId) {
        List<ShapeInfo> shapes = new ArrayList<ShapeInfo>();
        XmlResourceParser parser = context.getResources().getXml(templateId);
        try {
            parse(parser, shapes);
        } catch (IOException | XmlPullParserException e) {
            shapes.clear();
        } finally {
            parser.close();
        }
        return shapes;
    }

    private void parse(XmlPullParser parser, List<ShapeInfo> shapes) throws XmlPullParserException, IOException {
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !"cell".equals(parser.getName())) {
                continue;
            }
            ArrayList<PointF> points = new ArrayList<PointF>();
            for (String pair : parser.getAttributeValue(null, "points").trim().split("\\s+")) {
                String[] xy = pair.split(",");
                points.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            }
            ShapeInfo shape = new ShapeInfo();
            shape.setPoints(points);
            shape.fixed = "true".equals(parser.getAttributeValue(null, "fixed"));
            String rotation = parser.getAttributeValue(null, "rotation");
            String size = parser.getAttributeValue(null, "size");
            shape.rotation = rotation == null ? 0f : Float.parseFloat(rotation);
            shape.sizeRatio = size == null ? 1f : Float.parseFloat(size);
            shapes.add(shape);
        }
    }

    private void fill(ArrayList<ImageCell> cells, List<ShapeInfo> shapes) {
        synchronized (cells) {
            for (ImageCell cell : cells) {
                cell.recycle();
            }
            cells.clear();
            for (ShapeInfo shape : shapes) {
                cells.add(new ImageCell(shape));
            }
        }
    }

    /**
     * Sizes the background and the cell container to the canvas (the container inset by the
     * outer border), gives each photo its cell's shape and creates or updates the cell views
     * (id = index + 1), each inset by half the inner spacing.
     */
    public void attachPieces(ViewGroup canvas, RelativeLayout merger, LinearLayout bgChanger, Activity activity,
                             PhotoItem[] images, boolean keep, ArrayList<ImageCell> cells)
            throws XmlPullParserException, IOException {
        int canvasW = canvas.getLayoutParams().width;
        int canvasH = canvas.getLayoutParams().height;
        CollageSettings settings = CollageSettings.getInstance();
        int outer = Math.round(settings.getBorderWidth() * Math.min(canvasW, canvasH) / 100f);
        int inner = Math.round(settings.getMarginWidth() * Math.min(canvasW, canvasH) / 100f);

        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(canvasW, canvasH);
        bgChanger.setLayoutParams(bgParams);

        int w = canvasW - 2 * outer;
        int h = canvasH - 2 * outer;
        RelativeLayout.LayoutParams mergerParams = new RelativeLayout.LayoutParams(w, h);
        mergerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        merger.setLayoutParams(mergerParams);

        int n = Math.min(images.length, cells.size());
        for (int i = 0; i < n; i++) {
            ShapeInfo shape = cells.get(i).shape;
            images[i].shape = shape;
            int left = Math.round(shape.leftPercent * w / 100f);
            int top = Math.round(shape.topPercent * h / 100f);
            int cellW = Math.max(1, Math.round(shape.widthPercent * w / 100f) - inner);
            int cellH = Math.max(1, Math.round(shape.heightPercent * h / 100f) - inner);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellW, cellH);
            params.leftMargin = left + inner / 2;
            params.topMargin = top + inner / 2;
            // The view is the cell less the spacing: its outline is scaled by the layout size at
            // which the cell's percentages give the view's own size.
            int layoutW = Math.round(cellW * 100f / shape.widthPercent);
            int layoutH = Math.round(cellH * 100f / shape.heightPercent);

            ShapeImageView view = (ShapeImageView) merger.findViewById(i + 1);
            if (view == null) {
                view = new ShapeImageView(activity, null, shape, images[i], cellW, cellH, false, layoutW, layoutH, i);
                view.setId(i + 1);
                merger.addView(view, params);
            } else {
                view.item = images[i];
                view.setLayout(shape, cellW, cellH, layoutW, layoutH);
                view.setLayoutParams(params);
            }
        }
        // Views of photos that are gone.
        for (int i = n; merger.findViewById(i + 1) != null; i++) {
            merger.removeView(merger.findViewById(i + 1));
        }
    }
}
