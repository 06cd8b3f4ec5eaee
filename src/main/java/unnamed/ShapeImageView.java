/*
 * Renders one collage cell: a photo placed by its PhotoItem and clipped to a template polygon or
 * drawn whole. The constructor stores bitmaps, template, item and sizes, and chooses grid and fit
 * mode from AppConfig.mode and CollageSettings. computeBaseScale sets baseScale from view and
 * bitmap aspect ratios. onDraw rebuilds imageMatrix each frame, may snap the image to near
 * borders, then draws either the whole bitmap or an offscreen masked copy filled into the template
 * shape, followed by grid and border. onDetachedFromWindow reads the last imageMatrix to record
 * which edges the image touches in the item.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.os.Message;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

import java.util.List;

/**
 * 用背景图片显示，模板跟Image的大小模式匹配是在外部进行的。
 * 这里只需要给定ImageView的宽度和高度， 其他的全由外部来决定
 *
 */
public class ShapeImageView extends BaseImageView {
    public int index;

    public float strokeWidth = 2; //边框的大小

    private float cornerRadius = 0;

    private static int gridSpacing = 2;

    public boolean useBitmapClip = false;
    public boolean fitInside = false;

    public boolean selected;

    private PaintFlagsDrawFilter drawFilter = null;
    private boolean hasGrid;

    public float offsetX; //额外的偏移
    public float offsetY; //额外的偏移

    public float rotationAngle; //额外的旋转角度

    /**
     * Replaced in the constructor by 6 × density, so density 3 gives 18 px.
     */
    private float snapDistance = 20; // distance from borders to snap (px)

    private Matrix imageMatrix = new Matrix();
    private Path clipPath = new Path();
    private Paint bitmapPaint = new Paint();
    private Paint gridPaint;
    private Paint borderPaint = new Paint();
    private DashPathEffect dashEffect;
    private ShapeDrawable shapeDrawable = new ShapeDrawable();
    private Matrix maskMatrix = new Matrix();

    /**
     * 主构造函数, 初始化视图大小
     */
    public ShapeImageView(Context context, Bitmap mask, ShapeInfo template, PhotoItem item,
                          int width, int height, boolean rounded, int layoutWidth, int layoutHeight, int index) {
        super(context);

        if (Build.VERSION.SDK_INT > 10) {
            HardwareLayerHelper.disableHardwareAcceleration(this);
        }
        this.context = context;
        this.maskBitmap = mask;
        this.shapeInfo = template;
        this.item = item;
        // The width and height arguments become the measured view size; the layoutWidth and
        // layoutHeight arguments become the layout size that template points are scaled by.
        this.viewWidth = width;
        this.viewHeight = height;

        this.rounded = rounded;

        this.layoutHeight = layoutHeight;
        this.layoutWidth = layoutWidth;

        this.index = index;

        // Screen density
        float d = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds: 2 × 2.625 = 5.25 becomes 5.
        gridSpacing = (int) (gridSpacing * d + 0.5f);

        strokeWidth *= d;
        snapDistance = 6 * d;

        // Clears no flags and forces anti-aliasing and bitmap filtering on any canvas it is set
        // on.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        offsetX = 0;
        offsetY = 0;
        rotationAngle = 0;

        userScale = 1;

        gridPaint = null;

        // Modes 5, 9 and 10 turn on the grid. fitInside usually follows item.fitToView, but mode 5
        // takes it only when the settings mode is 1, and mode 9 forces false when the settings
        // mode is 4.
        switch (AppConfig.mode) {
            case 5:
                hasGrid = true;
                switch (CollageSettings.getInstance().getMode()) {
                    case 1:
                        fitInside = item.fitToView;
                        break;
                    default:
                        break;
                }
                gridPaint = new Paint();
                break;
            case 9:
                hasGrid = true;
                fitInside = item.fitToView;

                if (CollageSettings.getInstance().getMode() == 4) {
                    fitInside = false;
                }

                gridPaint = new Paint();
                break;
            case 10:
                hasGrid = true;
                fitInside = item.fitToView;
                gridPaint = new Paint();
                break;
            default:
                fitInside = item.fitToView;
                break;
        }

        if (gridPaint != null) {
            gridPaint.setColor(this.getResources().getColor(R.color.sudoku_line));
            // 229 of 255 makes the grid lines about 90% opaque.
            gridPaint.setAlpha(229);
            gridPaint.setStrokeWidth(1.0f);
            gridPaint.setShadowLayer(1.5f, 0.7f, 0.7f, this.getResources().getColor(R.color.sudoku_line_shadow));
        }

        // A fit-inside photo on a non-fixed template takes the whole-bitmap branch of onDraw.
        if (fitInside && !template.fixed) {
            useBitmapClip = true;
        }

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setAntiAlias(true);

        // Intervals are a zero dash and zero gap, then a 2·density dash and a 2·density gap.
        dashEffect = new DashPathEffect(new float[]{0, 0, 2 * d, d * 2}, 0);
        // Alpha byte 0xff makes the border fully opaque.
        borderPaint.setColor(0xff2196f3);
    }

    /**
     * 计算基础缩放比
     */
    public void computeBaseScale(float w, float h, Bitmap source) {
        // A missing or recycled source leaves baseScale unchanged.
        if (source == null || source.isRecycled()) return;
        float viewRatio = viewWidth * 1.0f / viewHeight;
        float bitmapRatio = source.getWidth() * 1.0f / source.getHeight();

        // Records orientation 1 for portrait or square photos and 2 for landscape ones.
        if (hasGrid) {
            if (bitmapRatio <= 1) {
                CollageSettings.getInstance().setOrientation(1);
            } else {
                CollageSettings.getInstance().setOrientation(2);
            }
        }

        // View 300×200 (ratio 1.5) with bitmap 1000×1000 (ratio 1): fit gives 200/1000 = 0.2 so
        // the whole photo shows, cover gives 300/1000 = 0.3 and the top and bottom are cropped.
        if (fitInside) {
            if (viewRatio > bitmapRatio) {
                baseScale = viewHeight * 1.0f / source.getHeight();
            } else {
                baseScale = viewWidth * 1.0f / source.getWidth();
            }
        } else {
            if (viewRatio > bitmapRatio) {
                baseScale = viewWidth * 1.0f / source.getWidth();
            } else {
                baseScale = viewHeight * 1.0f / source.getHeight();
            }
        }
    }

    /**
     * 把模板的大小改掉， 位置不改
     */
    public void setLayout(ShapeInfo template, int width, int height, int layoutWidth, int layoutHeight) {
        // Changes only stored sizes and template; baseScale, maskMatrix and layout are not
        // recomputed here.
        shapeInfo = template;
        viewWidth = width;
        viewHeight = height;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view is always the size it was given.
        super.setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing of the cell is drawn until the view is ready and holds a live source bitmap.
        if (!ready) {
            return;
        }

        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }

        // Post-concatenation order matters. Example: bitmap 1000×800, scale×baseScale 0.3 and a
        // 300×200 view move the center (500,400) to (150,120), and the translate of (0, −20) lands
        // it at the view center (150,100).
        imageMatrix.reset();
        float w = sourceBitmap.getWidth();
        float h = sourceBitmap.getHeight();

        //设置翻转操作
        imageMatrix.postScale(item.scaleX, item.scaleY, w / 2.0f, h / 2.0f);

        //设置旋转操作
        imageMatrix.postRotate(item.rotationDegrees, w / 2.0f, h / 2.0f);
        imageMatrix.postRotate(rotationAngle, w / 2.0f, h / 2.0f);

        //设置额外的缩放
        imageMatrix.postScale(item.scale * baseScale, item.scale * baseScale);
        imageMatrix.postScale(userScale, userScale);

        //设置偏移操作，先放到(0,0)点，然后移到view的中心, 再移到真实的位置
        imageMatrix.postTranslate(item.translateX - sourceBitmap.getWidth() * item.scale * baseScale / 2.0f + viewWidth / 2.0f,
                item.translateY - sourceBitmap.getHeight() * item.scale * baseScale / 2.0f + viewHeight / 2.0f);

        imageMatrix.postTranslate(offsetX, offsetY);

        //拿到当前的图片的平移锚点
        anchorX = item.translateX;
        anchorY = item.translateY;

        // Restricted to multiples of 90° so the two mapped corners bound an axis-aligned box.
        if (snapping && !shapeInfo.fixed && item.rotationDegrees % 90 == 0 ) {

            float[] src = { 0, 0, w, h };
            float[] dst = new float[4];

            imageMatrix.mapPoints(dst, src);

            // min and max are needed because flips and rotations can swap which mapped corner is
            // top-left.
            float left = Math.min(dst[0], dst[2]);
            float top = Math.min(dst[1], dst[3]);

            float right = Math.max(dst[0], dst[2]);
            float bottom = Math.max(dst[1], dst[3]);

            float dx = 0;
            float dy = 0;

            // Only a gap inside the view snaps, and the left or top side is checked first: with
            // snapDistance 18 and left at 10, dx = −10 moves the image flush to the view's left
            // edge.
            if (left > 0 && left < snapDistance) {
                dx = -left;
            } else if (right < viewWidth && viewWidth - right < snapDistance) {
                dx = viewWidth - right;
            }

            if (top > 0 && top < snapDistance) {
                dy = -top;
            } else if (bottom < viewHeight && viewHeight - bottom < snapDistance) {
                dy = viewHeight - bottom;
            }

            //吸附到边上的偏移
            anchorX += dx;
            anchorY += dy;

            imageMatrix.postTranslate(dx, dy);
        }

        canvas.setDrawFilter(drawFilter);


        // Read on every draw, so settings changes show on the next invalidate.
        cornerRadius = CollageSettings.getInstance().getCornerRadius();
        CornerPathEffect cornerEffect = new CornerPathEffect(cornerRadius);

        Bitmap shape = null;
        try {
            // Draws the whole photo at its own size through a rectangle with rounded corners into
            // a pooled bitmap, then places it with imageMatrix; no mask or template clip is
            // applied.
            if (useBitmapClip || (fitInside && !shapeInfo.fixed)) {
                Bitmap source = sourceBitmap;

                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                int width = source.getWidth();
                int height = source.getHeight();

                shape = BitmapPool.getInstance().obtain(width, height, Bitmap.Config.ARGB_8888);
                Canvas dc = new Canvas(shape);

                clipPath.reset();
                clipPath.moveTo(0, 0);
                clipPath.lineTo(width, 0);
                clipPath.lineTo(width, height);
                clipPath.lineTo(0, height);
                clipPath.close();

                shapeDrawable.setShape(new PathShape(clipPath, source.getWidth(), source.getHeight()));

                shapeDrawable.getPaint().setPathEffect(cornerEffect);
                shapeDrawable.getPaint().setShader(shader);
                shapeDrawable.setBounds(0, 0, width, height);
                shapeDrawable.draw(dc);

                canvas.drawBitmap(shape, imageMatrix, null);
            }
            else {
                int viewWidth = this.viewWidth;

                int viewHeight = this.viewHeight;//像素

                boolean resample = false;

                shape = BitmapPool.getInstance().obtain(viewWidth, viewHeight, AppConfig.bitmapConfig);

                // A null from the pool retries at half size and sets resample.
                if (shape == null) {//分配不下来时改用一半的大小
                    viewWidth = this.viewWidth / 2;
                    viewHeight = this.viewHeight / 2;
                    shape = BitmapPool.getInstance().obtain(viewWidth, viewHeight, AppConfig.bitmapConfig);
                    resample = true;
                }

                Canvas dc = new Canvas(shape);
                dc.setDrawFilter(drawFilter);
                // Halves the image and the mask to match the half-size bitmap. The canvas is scaled,
                // so imageMatrix keeps the view coordinates that onDetachedFromWindow reads.
                if (resample) {
                    dc.scale(0.5f, 0.5f);
                }

                bitmapPaint.reset();
                bitmapPaint.setAntiAlias(true);
                bitmapPaint.setFilterBitmap(true);

                dc.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);

                dc.save();

                if (maskBitmap != null) {
                    // DST_IN keeps the drawn photo only where the mask has alpha; maskMatrix, from
                    // updateMaskMatrix, stretches the mask to the view size.
                    bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                    //用蒙版裁掉图片
                    dc.drawBitmap(maskBitmap, maskMatrix, bitmapPaint);
                }

                // The shader reads the masked offscreen bitmap, so the template shape is filled
                // with exactly what was drawn there.
                BitmapShader shader = new BitmapShader(shape, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                // The template path is built at the layout size, which gives the view's own size
                // (the cell less the spacing), or at half of it to match the smaller bitmap.
                if (resample) {
                    shapeDrawable.setShape(
                            new PathShape(buildShapePath(shapeInfo, layoutWidth / 2.0f, layoutHeight / 2.0f), viewWidth, viewHeight));
                } else {
                    shapeDrawable.setShape(new PathShape(buildShapePath(shapeInfo, layoutWidth, layoutHeight), viewWidth, viewHeight));
                }

                shapeDrawable.getPaint().setPathEffect(cornerEffect);
                //用画好的图片填充模板的形状
                shapeDrawable.getPaint().setShader(shader);
                // With resample the PathShape standard size is half of these bounds, so PathShape
                // scales path and shader by 2 back to full view size.
                shapeDrawable.setBounds(0, 0, this.viewWidth, this.viewHeight);
                shapeDrawable.draw(canvas);

            }

            if (showBorder) {
                // drawGrid draws only when a grid paint was created in the constructor.
                drawGrid(canvas);

                if (fitInside && !shapeInfo.fixed) {
                    borderPaint.setPathEffect(null);
                } else {
                    borderPaint.setPathEffect(cornerEffect);
                }

                // Vertices are inset by half the stroke so the border stays inside the shape.
                Path path = buildOffsetShapePath(shapeInfo, strokeWidth, layoutWidth, layoutHeight);
                canvas.drawPath(path, borderPaint);

            }

            // The pooled bitmap is recycled only after the shape and border are drawn, because the
            // shader reads it until then.
            recycleBitmap(shape);

        } catch (OutOfMemoryError out) {
            // A failed draw recycles the bitmap and, in a CollageActivity, sends message 44052;
            // arg1 is 201 for out-of-memory and 202 for any other exception.
            recycleBitmap(shape);
            if (context instanceof CollageActivity) {
                Message m = Message.obtain();
                m.what = 44052;
                m.arg1 = 201;
                ((CollageActivity)context).handler.sendMessage(m);
            }
        } catch (Exception e) {
            recycleBitmap(shape);
            if (context instanceof CollageActivity) {
                Message m = Message.obtain();
                m.what = 44052;
                m.arg1 = 202;
                ((CollageActivity)context).handler.sendMessage(m);
            }
        }
        // super.onDraw runs before and after the cell drawing, so anything it paints also lands
        // above the photo.
        super.onDraw(canvas);
    }



    private void drawGrid(Canvas canvas) {
        if (gridPaint != null) {
            // Integer division: height 200 puts the lines at 66 and 132.
            canvas.drawLine(0, viewHeight / 3, viewWidth, viewHeight / 3, gridPaint);
            canvas.drawLine(0, viewHeight / 3 * 2, viewWidth, viewHeight / 3 * 2, gridPaint);
            canvas.drawLine(viewWidth / 3, 0, viewWidth / 3, viewHeight, gridPaint);
            canvas.drawLine(viewWidth / 3 * 2, 0, viewWidth / 3 * 2, viewHeight, gridPaint);
        }
    }

    /**
     * 得到这个规格下面的shape
     */
    private Path buildShapePath(ShapeInfo shape, float width, float height) {
        Path path = new Path();
        // Points are percentages of the given size: (50,100) in 300×200 becomes (150,200); at
        // least one point is required.
        List<PointF> coord = shape.relativePoints;

        path.moveTo(coord.get(0).x * width / 100.0f, coord.get(0).y * height / 100.0f);

        int len = coord.size();
        for(int i = 1; i < len; i++) {
            float x0 = coord.get(i).x * width / 100.0f;
            float y0 = coord.get(i).y * height / 100.0f;

            path.lineTo(x0, y0);
        }
        path.close();
        return path;
    }

    /**
     * 用来画外边框的shape, 各顶点向中心移动半个边框宽度
     */
    private Path buildOffsetShapePath(ShapeInfo shape, float edge, float width, float height) {
        Path path = new Path();
        List<PointF> coord = shape.relativePoints;
        PointF center = shape.center;
        float centerX = center.x;
        float centerY = center.y;

        // The first point moves toward the centre like the others. Centre and points share
        // percentage units.
        PointF first = coord.get(0);
        path.moveTo((first.x > centerX ? -edge / 2 : edge / 2) + first.x * width / 100.0f,
                first.y * height / 100.0f + (first.y > centerY ? -edge / 2 : edge / 2));

        int len = coord.size();
        for(int i = 1; i < len; i++) {
            PointF p = coord.get(i);
            // Each axis moves half the stroke toward the center; a coordinate equal to the center
            // moves in the positive direction. With stroke 6, center (50,50) and width 300, point
            // (100,0) becomes (297,3).
            float dx = edge / 2;
            float dy = edge / 2;
            if (p.x > centerX) {
                dx = -dx;
            }
            if (p.y > centerY) {
                dy = -dy;
            }
            path.lineTo(dx + p.x * width / 100.0f, p.y * height / 100.0f + dy);
        }
        path.close();
        return path;
    }

    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    public float getBaseScale() {
        return baseScale;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    /** Turns the photo in its cell by the given degrees (cell edit panel). */
    public void rotate(float degrees) {
        // Degrees are rounded and wrapped with Java's sign-keeping %: 350 + 30 gives 20, while 0 −
        // 90 gives −90, which still passes the % 90 checks.
        item.rotationDegrees = (item.rotationDegrees + Math.round(degrees)) % 360;
        invalidate();
    }

    /** Mirrors the photo left to right; scaleX is the horizontal flip factor (1 or -1). */
    public void flipHorizontal() {
        // onDraw applies scaleX as a scale around the bitmap center, so −1 mirrors in place.
        item.scaleX = -item.scaleX;
        invalidate();
    }

    public void flipVertical() {
        item.scaleY = -item.scaleY;
        invalidate();
    }

    public void setMaskBitmap(Bitmap mask) {
        // The view takes over the previous mask and recycles it; maskMatrix stays identity until
        // updateMaskMatrix runs.
        if (maskBitmap != null && !maskBitmap.isRecycled())
            maskBitmap.recycle();
        maskMatrix.reset();
        maskBitmap = mask;
    }

    public void updateMaskMatrix() {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskMatrix.reset();
            // View 300×200 with mask 600×400 gives a scale of 0.5 on each axis.
            maskMatrix.postScale(
                    viewWidth * 1.0f / maskBitmap.getWidth(),
                    viewHeight * 1.0f / maskBitmap.getHeight()
            );
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        if (item != null && shapeInfo != null && sourceBitmap != null) {

            // Flags are cleared first, so a rotated or fixed-template photo ends with none set.
            item.edgeLeft = item.edgeTop = item.edgeRight = item.edgeBottom = false;

            if (! shapeInfo.fixed && item.rotationDegrees % 90 == 0 ) {

                float w = sourceBitmap.getWidth();
                float h = sourceBitmap.getHeight();

                float[] src = { 0, 0, w, h };
                float[] dst = new float[4];

                // imageMatrix is the one from the last onDraw, snap shift included.
                imageMatrix.mapPoints(dst, src);

                int left = (int) Math.min(dst[0], dst[2]);
                int top = (int) Math.min(dst[1], dst[3]);

                int right = (int) Math.max(dst[0], dst[2]);
                int bottom = (int) Math.max(dst[1], dst[3]);

                // Uses >= and <= with truncated ints, unlike onDraw, so an edge already flush at 0
                // or at the view size is marked.
                if (left >= 0 && left < snapDistance) {
                    item.edgeLeft = true;
                } else if (right <= viewWidth && viewWidth - right < snapDistance) {
                    item.edgeRight = true;
                }

                if (top >= 0 && top < snapDistance) {
                    item.edgeTop = true;
                } else if (bottom <= viewHeight && viewHeight - bottom < snapDistance) {
                    item.edgeBottom = true;
                }
            }
        }
        super.onDetachedFromWindow();
    }
}
