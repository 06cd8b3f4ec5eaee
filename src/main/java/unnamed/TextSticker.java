/*
 * Draws a text sticker on an Android canvas as up to three layers: a background (a solid rectangle
 * or a bitmap tiled from a pattern resource or an image file), an outline copy of the text, and
 * the text itself. The constructor loads the last chosen style from the app's shared preferences,
 * and most style setters write back to them, so each new sticker starts with the previous choices.
 * rebuildTextLayout must run before any drawing; it builds the paints and layouts, then relayout
 * derives width and height, resets the corner arrays and rebuilds the selection frame. buildTiles
 * then fills the background bitmap. The superclass baseMatrix places the box, textMatrix places
 * the text, tileMatrix places the background and bitmapMatrix places the fill bitmap; translate,
 * rotate and scaleBy keep them in step, and the nine-point corner arrays (center at indices 16 and
 * 17) drive scaling limits and the off-screen snap.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.fendaro.base.common.DeviceInfo;
import com.fendaro.base.common.PatternTable;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Width and height follow the text and are set by relayout, not by callers. textPaint and
 * textLayout stay null until rebuildTextLayout runs, so draw and drawTextToBitmap depend on that
 * call coming first.
 */
public class TextSticker extends CollageItem {
    /**
     * When editable this is a DynamicLayout over the Editable content, so edits reflow it;
     * otherwise it is a StaticLayout that setText replaces.
     */
    public Layout textLayout;

    /**
     * tileBitmap is the single decoded and scaled tile; fillBitmap is the background area covered
     * by repeated copies of it, drawn only when bgColor is 1.
     */
    protected Bitmap tileBitmap, fillBitmap;
    /**
     * A frame the size of the sticker, built by rebuildBuffer and drawn over the sticker while it
     * is selected.
     */
    public Bitmap bufferBitmap;
    private CharSequence content;
    /**
     * The same text drawn with outlinePaint beneath the main text; it is only built and drawn
     * while strokeColor differs from noStrokeColor.
     */
    public Layout outlineLayout;
    private TextPaint textPaint, outlinePaint;
    private Paint bitmapPaint;
    protected Layout.Alignment alignment;
    /**
     * layoutWidth is the wrap width shared by both layouts; spaceWidth is the measured width of a
     * fixed sample string and serves as the horizontal margin unit.
     */
    private float layoutWidth, spaceWidth;
    protected Typeface typeface = Typeface.DEFAULT;

    public Matrix bitmapMatrix, tileMatrix, textMatrix;
    /**
     * Scratch arrays that draw uses to compare where tileMatrix and bitmapMatrix put the local
     * corners.
     */
    float[] baseCorners, transformedCorners;

    public String label = "";
    /**
     * 1 draws the tiled fill bitmap, 2 draws nothing, and any other value is the ARGB color of a
     * solid rectangle, so the color ints 1 and 2 can never act as rectangle colors.
     */
    protected int bgColor = 2;
    protected float strokeWidth = 1.0f;
    /**
     * Factor applied to every decoded tile before tiling; fitTileScale derives it from two sizes.
     */
    protected float tileScale;

    protected int textColor = Color.BLACK;
    /**
     * Number of tiles across and down needed to cover the fill bitmap, rounded up.
     */
    private int tilesPerRow, tilesPerCol;

    /**
     * Row and column into PatternTable.patterns, used unless sourceType is 3 with a non-null
     * imagePath.
     */
    protected int patternRow;
    protected int patternCol;
    public String imagePath;
    /**
     * 3 makes buildTiles decode imagePath; setPattern stores 1, setBgColor stores 2 for non-tile
     * colors, and both of those use the pattern table.
     */
    public int sourceType;
    /**
     * With a file source, 1 decodes the file at full size; any other value subsamples it and
     * stretches it to the fill size.
     */
    public int sampleMode;
    /**
     * When 1, initCorners copies the first computed width into maxWidth.
     */
    public int mode;
    /**
     * Turns on bitmap filtering and anti-aliasing for every canvas this class draws into.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public float textOffsetX = 16f;
    public float textSize = 30;
    private boolean editable;
    /**
     * Marker stored in strokeColor meaning no outline; compared with == in the build and draw
     * paths.
     */
    private final int noStrokeColor = -21;
    protected int strokeColor = noStrokeColor;

    protected boolean shadowEnabled = false;
    public float shadowDx, shadowDy, shadowRadius = 2.5f;
    public int shadowColor = Color.BLACK;

    /**
     * Stays -1 until drawTextToBitmap reads the canvas limit; relayout only caps the size once
     * this is positive.
     */
    private int maxBitmapWidth = -1;
    /**
     * Ratio by which relayout shrank width and height to fit maxBitmapWidth; drawTextToBitmap
     * scales its text drawing by the same ratio so it fits the smaller bitmap.
     */
    private float scaleFactor = 1.0f;
    private float scaledDensity;
    private float density = 1.5f;
    /**
     * True before Honeycomb; on those versions the shadow color is drawn with the sticker alpha in
     * its top byte.
     */
    private boolean legacyShadow = false;
    private boolean locked;
    private SharedPreferences prefs;

    /**
     * Extra text inset added to padding on both sides of the box; offsetY is 3 dp and offsetX is
     * 0.
     */
    public float offsetY;
    public float offsetX;

    /**
     * Preference keys for the saved style; the constructor reads each key and the setters write
     * them.
     */
    private final String prefTextColor = "Mcygtx6k";
    private final String prefFontIndex = "vO2tpzT0";
    private final String prefStrokeColor = "Edl9yJlK";
    private final String prefBgColor = "08c4bqMo";
    private final String prefSourceType = "gwqfWzok";
    private final String prefSampleMode = "NQ8iNXgE";
    private final String prefImagePath = "uepkKK4M";
    private final String prefPatternRow = "DdOQFAAt";
    private final String prefPatternCol = "IfHXmWNg";
    private final String prefAlpha = "Q2SeIP6H";
    private final String prefStrokeWidth = "Z5sUYrJg";
    private final String prefShadowColor = "TP9olqpA";
    private final String prefShadowRadius = "wrqYMurq";
    private final String prefShadowOffset = "4r1li0GU";
    private final String prefShadowEnabled = "59z8OXrF";

    /**
     * Given in dp here and converted to pixels in the constructor; it is the inset on every side
     * between the box edge and the background and text.
     */
    public float padding = 2;
    protected int alpha = 255;
    /**
     * fixedPosition stops the first rebuildBuffer call from shifting tileMatrix by padding.
     */
    public boolean fixedPosition = false, fallback = false, lowMemory = false, recovering = false;
    protected boolean clipped = false;
    /**
     * Any value other than 1 replaces bgColor as the rectangle color.
     */
    public int overrideColor = 1;
    public float maxWidth = 0;

    /**
     * Key of the current typeface in the TypefaceCache map, or -1 when the typeface is not a value
     * there.
     */
    protected int fontIndex;

    /**
     * Reads the saved style, converts dp values to pixels and wraps the text. With editable true
     * the content becomes an Editable carrying a TextChangeWatcher span over its whole length; the
     * inclusive-inclusive flags keep text typed at either end inside the span. No layout is built
     * here.
     */
    public TextSticker(Context context, String text, boolean editable) {
        super(context);
        this.editable = editable;

        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        density = context.getResources().getDisplayMetrics().density;
        // For example, density 2 gives a 6 px inset above and below the text.
        offsetY = 3 * density;

        offsetX = density * 0;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // reload cached properties
        textColor = prefs.getInt(prefTextColor, Color.BLACK);
        // An index missing from the cache falls back to Typeface.DEFAULT; fontIndex is then looked
        // up again from the result, so it holds the key actually found, or -1 when the fallback is
        // not a cache value.
        typeface = getTypefaceByIndex(prefs.getInt(prefFontIndex, 0));
        fontIndex = getTypefaceIndex(typeface);
        // The default is white rather than the no-stroke marker, so a sticker with no saved stroke
        // choice draws an outline.
        strokeColor = prefs.getInt(prefStrokeColor, Color.WHITE);
        sourceType = prefs.getInt(prefSourceType, 1);
        sampleMode = prefs.getInt(prefSampleMode, 1);
        imagePath = prefs.getString(prefImagePath, null);
        bgColor = prefs.getInt(prefBgColor, 2);
        patternRow = prefs.getInt(prefPatternRow, 2);
        patternCol = prefs.getInt(prefPatternCol, 1);
        alpha = prefs.getInt(prefAlpha, 255);
        shadowColor = prefs.getInt(prefShadowColor, Color.BLACK);
        strokeWidth = prefs.getFloat(prefStrokeWidth, 1.0f);
        shadowRadius = prefs.getFloat(prefShadowRadius, 1);
        // One saved value serves as both the x and the y shadow offset.
        shadowDx = shadowDy = prefs.getFloat(prefShadowOffset, 0);
        shadowEnabled = prefs.getBoolean(prefShadowEnabled, false);

        // For example, 2 dp at density 3 becomes 6 px.
        padding = padding * context.getResources().getDisplayMetrics().density;
        legacyShadow = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

        bitmapPaint = new Paint();
        alignment = Layout.Alignment.ALIGN_NORMAL;
        label = "";

        if (this.editable) {
            this.content = Editable.Factory.getInstance().newEditable(text);
            ((Editable) this.content).setSpan(new TextChangeWatcher(), 0, this.content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            this.content = text;
        }

        // Each matrix starts as a copy of the baseMatrix left by the superclass constructor, so
        // all four begin aligned.
        bitmapMatrix = new Matrix(baseMatrix);
        textMatrix = new Matrix(baseMatrix);
        tileMatrix = new Matrix(baseMatrix);

    }

    public TextSticker(Context context) {
        this(context, "");
    }

    public TextSticker(Context context, String text) {
        this(context, text, false);
    }

    /**
     * Text size is in sp, so the paint uses textSize times scaledDensity, e.g. 30 at scaledDensity
     * 2 gives 60 px. Paints and layouts are replaced, not updated, so every color, size or font
     * change goes through here.
     */
    public void rebuildTextLayout() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(multiply(textSize, scaledDensity));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The sample width becomes the margin used by the wrap width, the alignment offset and the
        // draw translation.
        spaceWidth = textPaint.measureText("\u3002.");

        // Editable text wraps to the bounds width less two margins; fixed text takes its widest
        // line plus one margin so no line wraps, e.g. a 200 px line with a 20 px margin gives 220.
        layoutWidth = editable ? boundsWidth - 2 * spaceWidth : measureMaxLine(textPaint, content.toString()) + spaceWidth;

        // Draw adds half of textOffsetX to the x translation, so left alignment shifts text right
        // by half a margin, right alignment shifts it left by half, and center leaves it.
        if (alignment.equals(Layout.Alignment.ALIGN_NORMAL)) {
            textOffsetX = spaceWidth;
        } else if (alignment.equals(Layout.Alignment.ALIGN_CENTER)) {
            textOffsetX = 0;
        } else if (alignment.equals(Layout.Alignment.ALIGN_OPPOSITE)) {
            textOffsetX = -spaceWidth;
        }

        // The outline layout is built with the same wrap width and alignment so its lines fall
        // under the text lines.
        if (strokeColor != noStrokeColor) {
            rebuildOutlineLayout();
        }

        textLayout = editable ? buildLayout(content, textPaint, Math.round(layoutWidth), alignment, 1.0f, 0.0f, true) : new StaticLayout(content, textPaint, Math.round(
                layoutWidth), alignment, 1.0f, 0.0f, true);

        // relayout reads textLayout, so it has to run after the layout is built.
        relayout();

        StatsLogger.log("34" + width + "/" + height + "Max:" + layoutWidth);

    }

    /**
     * Strokes are centered on the glyph edges, so the width is doubled to get strokeWidth times
     * density outside the glyphs: strokeWidth 1 at density 2 gives a 4 px stroke, 2 px of it
     * outside.
     */
    private void rebuildOutlineLayout() {
        outlinePaint = new TextPaint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(strokeColor);
        outlinePaint.setTypeface(typeface);
        outlinePaint.setTextSize(multiply(textSize, scaledDensity));
        outlinePaint.setStrokeWidth(strokeWidth * 2 * density);
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        outlineLayout = editable ? buildLayout(content, outlinePaint, Math.round(layoutWidth), alignment, 1.0f, 0.0f, true) : new StaticLayout(content, outlinePaint, Math
                .round(layoutWidth), alignment, 1.0f, 0.0f, true);

        StatsLogger.log("84" + width + "/" + height + "Max:" + layoutWidth);

    }

    /**
     * Nine local points as x,y pairs: top-left, top-middle, top-right, right-middle, bottom-right,
     * bottom-middle, bottom-left, left-middle and the center at indices 16 and 17. corners stays
     * in local space; mappedCorners holds the same points through baseMatrix.
     */
    private void initCorners() {
        corners = new float[]{0, 0, width / 2, 0, width, 0, width, height / 2, width, height, width / 2, height, 0, height, 0, height / 2, width / 2, height / 2};

        mappedCorners = corners.clone();
        baseMatrix.mapPoints(mappedCorners, corners);

        // Fresh copies keep the draw scratch arrays the same length as corners.
        baseCorners = corners.clone();
        transformedCorners = corners.clone();
        if (mode == 1 && maxWidth == 0) {
            maxWidth = width;
        }
    }

    /**
     * Splits on the platform line separator and returns the widest measured line; empty text
     * yields a single empty line and so 0.
     */
    private float measureMaxLine(TextPaint paint, String contents) {
        float maxLine = 0;

        String[] lines = contents.split(System.getProperty("line.separator", "\n"));

        for (String line : lines) {
            if (line != null) {
                float lineWidth = paint.measureText(line);
                if (lineWidth > maxLine) {
                    maxLine = lineWidth;
                }
            }
        }
        return maxLine;
    }

    /**
     * Tries by reflection a constructor with one extra boolean, passing true; any exception,
     * including a missing constructor, falls back to the public seven-argument constructor.
     */
    private DynamicLayout buildLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment align, float spacingMult, float spacingAdd, boolean includePad) {
        DynamicLayout layout;

        // prefer the constructor taking an extra boolean flag, fall back to the public one
        try {
            Constructor layoutConstructor = DynamicLayout.class.getConstructor(CharSequence.class, TextPaint.class, int.class, Layout.Alignment.class, float.class,
                    float.class, boolean.class, boolean.class);

            layout = (DynamicLayout) layoutConstructor.newInstance(text, paint, width, align, spacingMult, spacingAdd, includePad, true);
        } catch (Exception e) {
            layout = new DynamicLayout(text, paint, width, align, spacingMult, spacingAdd, includePad);
        }

        return layout;
    }

    /**
     * Only afterTextChanged acts, so layout and tiles are updated once per edit after the Editable
     * has changed.
     */
    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The old center and height are captured before relayout so the shift can be measured
            // against the new ones.
            float[] previousBounds = getCornerArray();
            float previousHeight = getScaledHeight();

            // relayout resizes the box and the buffer, then refreshTiles rebuilds the fill for the
            // new size; the watcher then shifts the box by the negative change, e.g. center x 100
            // to 130 and height 50 to 70 gives translate(-30, -20).
            relayout();
            refreshTiles();

            // Shifts the box by the change in height and by the horizontal difference between the
            // earlier center and the new one.
            dragBy(new PointF(previousBounds[16], previousHeight), new PointF(mappedCorners[16], getScaledHeight()));
        }
    }


    /**
     * Draws background, outline and text, each between save and restore so their matrices don't
     * stack. Empty content draws nothing. Unlike drawTextToBitmap it draws straight to the canvas
     * and never touches bufferBitmap or the out-of-bounds state.
     */
    @Override
    public void draw(Canvas canvas) {
        if (content == null || content.length() == 0) {
            return;
        }

        canvas.setDrawFilter(drawFilter);

        canvas.save();
        // bgColor 1 draws the tiled fill bitmap and 2 draws no background. Any other value draws
        // a solid rectangle.
        if (bgColor == 1) {

            // Pins the fill bitmap to where tileMatrix puts the background: if tileMatrix maps the
            // origin to (12, 8) and bitmapMatrix maps it to (10, 8), bitmapMatrix is moved by (2,
            // 0).
            tileMatrix.mapPoints(baseCorners, corners);
            bitmapMatrix.mapPoints(transformedCorners, corners);

            bitmapMatrix.postTranslate(baseCorners[0] - transformedCorners[0], baseCorners[1] - transformedCorners[1]);

            if (fillBitmap != null && !fillBitmap.isRecycled()) {
                bitmapPaint.setAlpha(getAlpha());
                canvas.drawBitmap(fillBitmap, bitmapMatrix, bitmapPaint);

            }

        } else if (bgColor != 2) {

            canvas.concat(tileMatrix);
            if (overrideColor != 1) {
                bitmapPaint.setColor(overrideColor);
            } else {
                // With overrideColor left at 1, bgColor itself serves as the rectangle color.
                bitmapPaint.setColor(bgColor);
            }
            bitmapPaint.setAlpha(getAlpha());
            // The rectangle is inset by padding at both ends; the leading padding comes from the
            // translation already held in tileMatrix.
            canvas.drawRect(0, 0, width - padding * 2, height - padding * 2, bitmapPaint);
        }
        canvas.restore();

        canvas.save();

        canvas.concat(textMatrix);

        // The outline is drawn first so the text paints over its inner part.
        if (strokeColor != noStrokeColor) {

            if (shadowEnabled) {

                if (legacyShadow) {
                    // Keeps the RGB of shadowColor and takes alpha from the sticker, e.g.
                    // 0x80112233 with alpha 200 becomes 0xC8112233.
                    int shadowColorCopy = shadowColor & 16777215;
                    int alphaValue = alpha << 24;
                    shadowColorCopy = shadowColorCopy | alphaValue;
                    outlinePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorCopy);

                } else {
                    outlinePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }

            } else {
                // A radius of 0 removes the shadow layer from the paint.
                outlinePaint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
            }
            // With offsetX 0, padding 4, a 20 px margin and left alignment, x is 0 + 4 + 10 + 5 =
            // 19; y is offsetY plus padding.
            canvas.translate(offsetX + padding + textOffsetX / 2 + spaceWidth / 4, offsetY + padding);
            outlinePaint.setAlpha(alpha);
            outlineLayout.draw(canvas);
        }

        canvas.restore();
        canvas.save();

        canvas.concat(textMatrix);

        // Text gets the shadow only when there is no outline; with an outline the shadow is
        // already on the outline pass and the text's is cleared.
        if (shadowEnabled) {
            if (strokeColor == noStrokeColor) {
                if (legacyShadow) {
                    int shadowColorCopy = shadowColor & 16777215;
                    int alphaValue = alpha << 24;
                    shadowColorCopy = shadowColorCopy | alphaValue;
                    textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorCopy);

                } else {
                    textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }
            } else {
                textPaint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
            }
        } else {
            textPaint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
        }

        canvas.translate(offsetX + padding + textOffsetX / 2 + spaceWidth / 4, offsetY + padding);

        textPaint.setAlpha(alpha);
        textLayout.draw(canvas);

        canvas.restore();
    }

    /**
     * Same background pass as draw, but the outline and text are drawn into a temporary bitmap
     * scaled by scaleFactor and then composited; afterwards it draws the selection frame and
     * updates the out-of-bounds flags. The first call records the canvas bitmap limit, which only
     * takes effect at the next relayout.
     */
    @TargetApi(14)
    public void drawTextToBitmap(Canvas canvas) {
        if (content == null || content.length() == 0) {
            return;
        }
        if (maxBitmapWidth < 0 && DeviceInfo.hasIceCreamSandwich()) {
            maxBitmapWidth = canvas.getMaximumBitmapWidth();

        }

        canvas.setDrawFilter(drawFilter);

        canvas.save();
        if (bgColor == 1) {

            tileMatrix.mapPoints(baseCorners, corners);
            bitmapMatrix.mapPoints(transformedCorners, corners);

            bitmapMatrix.postTranslate(baseCorners[0] - transformedCorners[0], baseCorners[1] - transformedCorners[1]);

            if (fillBitmap != null && !fillBitmap.isRecycled()) {
                bitmapPaint.setAlpha(getAlpha());
                canvas.drawBitmap(fillBitmap, bitmapMatrix, bitmapPaint);
            }

        } else if (bgColor != 2) {
            canvas.concat(tileMatrix);

            if (overrideColor != 1) {
                bitmapPaint.setColor(overrideColor);
            } else {
                bitmapPaint.setColor(bgColor);
            }

            bitmapPaint.setAlpha(getAlpha());
            canvas.drawRect(0, 0, width - padding * 2, height - padding * 2, bitmapPaint);
        }

        canvas.restore();
        canvas.save();

        canvas.concat(textMatrix);

        Bitmap textBitmap = null;

        try {
            // On an out-of-memory error, asks for garbage collection and retries once; a second
            // error propagates, and a null result is turned into an OutOfMemoryError.
            textBitmap = BitmapPool.getInstance().obtain(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.gc();
            textBitmap = BitmapPool.getInstance().obtain(width, height, Bitmap.Config.ARGB_8888);
        }

        if (textBitmap == null) {
            throw new OutOfMemoryError("oom");
        }

        Canvas tempCanvas = new Canvas(textBitmap);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleFactor, scaleFactor);
        tempCanvas.concat(scaleMatrix);

        tempCanvas.setDrawFilter(drawFilter);

        if (strokeColor != noStrokeColor) {
            // The outline layout may not exist yet if strokeColor was set directly, so it is built
            // on demand.
            if (outlineLayout == null) {
                rebuildOutlineLayout();
            }

            outlinePaint.setAlpha(alpha);

            tempCanvas.save();

            if (shadowEnabled) {
                if (legacyShadow) {
                    int shadowColorCopy = shadowColor & 16777215;
                    int alphaValue = alpha << 24;
                    shadowColorCopy = shadowColorCopy | alphaValue;
                    outlinePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorCopy);

                } else {
                    outlinePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }
            } else {
                outlinePaint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
            }

            tempCanvas.translate(offsetX + padding + textOffsetX / 2 + spaceWidth / 4, offsetY + padding);
            outlineLayout.draw(tempCanvas);

            tempCanvas.restore();
        }

        textPaint.setAlpha(alpha);

        tempCanvas.save();

        if (shadowEnabled) {
            if (strokeColor == noStrokeColor) {
                if (legacyShadow) {
                    int shadowColorCopy = shadowColor & 16777215;
                    int alphaValue = alpha << 24;
                    shadowColorCopy = shadowColorCopy | alphaValue;
                    textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorCopy);

                } else {
                    textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }
            } else {
                textPaint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
            }
        } else {
            textPaint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
        }

        tempCanvas.translate(offsetX + padding + textOffsetX / 2 + spaceWidth / 4, offsetY + padding);
        textLayout.draw(tempCanvas);

        tempCanvas.restore();

        // Drawn at the local origin under textMatrix, so the bitmap lands where draw would have
        // put the text.
        canvas.drawBitmap(textBitmap, 0, 0, null);

        canvas.translate(-10, 0);

        canvas.restore();

        // The frame sits under baseMatrix alone, and is skipped in render mode 8, where
        // rebuildBuffer never builds it.
        if (selected && AppConfig.renderMode != 8 && bufferBitmap != null && !bufferBitmap.isRecycled()) {
            canvas.drawBitmap(bufferBitmap, baseMatrix, null);
        }
        // The temporary bitmap is recycled only after it has been drawn onto the canvas.
        textBitmap.recycle();

        baseMatrix.mapPoints(mappedCorners, corners);

        // On the first frame off screen with a listener set, the center is stored and pendingSnap
        // is raised; a later frame back on screen clears both flags.
        if (isOutOfBounds(mappedCorners)) {
            if (outOfBounds == false && listener != null) {
                pendingSnap = true;
                saveCorners();
                outOfBounds = true;
            }

        } else {

            outOfBounds = false;
            pendingSnap = false;
        }

    }

    /**
     * Uses the unscaled size times scale when forced, else the current scaled size, each less
     * padding on both sides. Only the forced path throws when the fill bitmap can't be allocated;
     * the other leaves the background unchanged. The frame buffer is rebuilt for every background
     * type.
     */
    private void buildTiles(boolean forceRegenerate) {
        if (bgColor == 1) {

            int tileViewWidth = (int) ((width - padding * 2) * scale);
            int tileViewHeight = (int) ((height - padding * 2) * scale);

            if (!forceRegenerate) {
                tileViewWidth = (int) (getScaledWidth() - padding * 2 * scale);
                tileViewHeight = (int) (getScaledHeight() - padding * 2 * scale);
            }

            // A box with no area after padding gets no fill and no frame rebuild.
            if (tileViewWidth <= 0 || tileViewHeight <= 0) {
                return;
            }

            // An existing tile is reused, so updateTiles(true) only re-tiles, while refreshTiles
            // recycles it first and forces a fresh decode.
            if (tileBitmap == null || tileBitmap.isRecycled()) {

                if (sourceType == 3 && imagePath != null) {

                    // An empty path leaves the background without a fill.
                    if (imagePath.equals("")) {
                        return;
                    } else if (sampleMode == 1) {
                        tileBitmap = BitmapFactory.decodeFile(imagePath);

                        if (tileBitmap == null) {
                            return;
                        }

                    } else {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(imagePath, opts);

                        // Sample size is the smaller whole ratio of image to fill size: a
                        // 2000x1000 image for a 400x300 fill gives 5 and 3, so 3. The decoded
                        // bitmap is then stretched to exactly the fill size on each axis, without
                        // keeping its aspect ratio.
                        int ideal = opts.outWidth / tileViewWidth;
                        if (ideal > (opts.outHeight / tileViewHeight)) {
                            ideal = opts.outHeight / tileViewHeight;
                        }

                        opts.inSampleSize = ideal >= 1 ? ideal : 1;
                        opts.inJustDecodeBounds = false;

                        Bitmap sampleBitmap = BitmapFactory.decodeFile(imagePath, opts);

                        float scaleX = tileViewWidth / (float) opts.outWidth;
                        float scaleY = tileViewHeight / (float) opts.outHeight;

                        tileBitmap = BitmapPool.getInstance().scale(sampleBitmap, scaleX, scaleY);

                    }
                } else {
                    BitmapFactory.Options adjOpts = new BitmapFactory.Options();

                    adjOpts.inJustDecodeBounds = false;

                    try {
                        tileBitmap = BitmapPool.getInstance().decodeFromResource(context, PatternTable.patterns[patternRow][patternCol], adjOpts, tileBitmap);

                    } catch (ArrayIndexOutOfBoundsException e) {
                        patternRow = 2;
                        patternCol = 0;

                        tileBitmap = BitmapPool.getInstance().decodeFromResource(context, PatternTable.patterns[patternRow][patternCol], adjOpts, tileBitmap);

                    }

                }

                // tileScale applies to file and pattern tiles alike.
                tileBitmap = BitmapPool.getInstance().scale(tileBitmap, tileScale);
            }

            if (tileBitmap == null) {
                return;
            }

            // Ceiling division: a 250 px fill with 100 px tiles needs 3 tiles, and the last one is
            // clipped at the bitmap edge.
            if (tileViewWidth % tileBitmap.getWidth() != 0) {
                tilesPerRow = (tileViewWidth / tileBitmap.getWidth()) + 1;

            } else {
                tilesPerRow = tileViewWidth / tileBitmap.getWidth();
            }

            if (tileViewHeight % tileBitmap.getHeight() != 0) {
                tilesPerCol = (tileViewHeight / tileBitmap.getHeight()) + 1;
            } else {
                tilesPerCol = tileViewHeight / tileBitmap.getHeight();
            }

            // The previous fill is recycled only after its replacement is fully drawn.
            Bitmap oldBitmap = fillBitmap;

            try {
                fillBitmap = BitmapPool.getInstance().obtain(tileViewWidth, tileViewHeight, AppConfig.bitmapConfig);
            } catch (OutOfMemoryError e) {
                fillBitmap = null;
            }

            if (fillBitmap == null) {
                if (forceRegenerate) {
                    throw new OutOfMemoryError("oom");
                } else {
                    return;
                }
            }

            Canvas tileCanvas = new Canvas(fillBitmap);
            tileCanvas.setDrawFilter(drawFilter);

            for (int i = 0; i < tilesPerCol; i++) {
                for (int j = 0; j < tilesPerRow; j++) {
                    tileCanvas.drawBitmap(tileBitmap, tileBitmap.getWidth() * j, tileBitmap.getHeight() * i, null);
                }
            }

            recycleBitmap(oldBitmap);
            tileCanvas.save();
        }

        rebuildBuffer();
    }

    /**
     * Ignores null and already recycled bitmaps, so it can be called on any field.
     */
    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public CollageItem duplicate(Context context) {
        return this.copyWithContext(context);
    }

    /**
     * Tile and fill are cleared so the next build decodes again. The frame keeps its recycled
     * reference, so rebuildBuffer makes a new one without adding the padding shift to tileMatrix a
     * second time.
     */
    @Override
    public void releaseBitmaps() {
        if (tileBitmap != null && !tileBitmap.isRecycled()) {
            tileBitmap.recycle();
            tileBitmap = null;

        }

        if (fillBitmap != null && !fillBitmap.isRecycled()) {
            fillBitmap.recycle();
            fillBitmap = null;
        }

        if (bufferBitmap != null) {
            bufferBitmap.recycle();
        }

    }

    public void refreshLayout() {
        rebuildTextLayout();
    }

    /**
     * Drops the tile so it is decoded again from its source before tiling.
     */
    public void refreshTiles() {
        updateTiles(false);
    }

    /**
     * preserve true keeps the decoded tile and only redraws the fill at the new size.
     */
    private void updateTiles(boolean preserve) {
        if (!preserve) {
            recycleBitmap(tileBitmap);
        }
        buildTiles(false);
    }

    /**
     * Forced build: sizes come from the unscaled dimensions and a failed allocation throws.
     */
    public void buildTilesOrThrow() {
        buildTiles(true);
    }

    public void buildTilesStrict() {
        buildTiles(true);
    }

    /**
     * Does nothing in render mode 8 or while a live frame exists. It draws a frame whose border
     * equals padding: the whole bitmap is filled with a fixed color, then SRC_OUT with a fully
     * transparent color clears the inner rectangle.
     */
    public void rebuildBuffer() {
        if (AppConfig.renderMode == 8) {
            return;
        }

        if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
            return;
        }

        if (width > 0 && height > 0) {
            // Only the first frame ever built shifts tileMatrix by padding, which is the leading
            // inset the background rectangle relies on.
            if (bufferBitmap == null && !fixedPosition) {
                tileMatrix.postTranslate(padding, padding);

            }

            Bitmap old = bufferBitmap;
            try {
                // After an out-of-memory error it retries once at ARGB_4444, half the bytes per
                // pixel, and leaves the frame null if that fails too.
                bufferBitmap = BitmapPool.getInstance().obtain(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                StatsLogger.log("8b" + width + "/" + height);

                System.gc();
                System.gc();

                try {
                    bufferBitmap = BitmapPool.getInstance().obtain(width, height, Bitmap.Config.ARGB_4444);

                } catch (OutOfMemoryError e2) {
                    bufferBitmap = null;

                }
            }

            if (bufferBitmap != null) {
                Paint drawPaint = new Paint();
                drawPaint.setAntiAlias(true);
                drawPaint.setColor(-14575885);

                Canvas canvas = new Canvas(bufferBitmap);

                canvas.drawRect(0, 0, width, height, drawPaint);

                PorterDuffXfermode model = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
                drawPaint.setColor(0x00FFFFFF);
                drawPaint.setXfermode(model);

                canvas.drawRect(padding, padding, width - padding, height - padding, drawPaint);

                canvas.save();

                if (old != null && !old.isRecycled()) {
                    old.recycle();
                }

            }
        }

    }

    /**
     * All four matrices move by the same amount so text and background stay on the box.
     */
    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        textMatrix.postTranslate(dx, dy);
        tileMatrix.postTranslate(dx, dy);
        bitmapMatrix.postTranslate(dx, dy);
    }

    /**
     * Pivots on the center from mappedCorners, so mappedCorners has to match baseMatrix when this
     * is called.
     */
    @Override
    public void rotate(float degrees) {
        super.rotate(degrees);
        tileMatrix.postRotate(degrees, mappedCorners[16], mappedCorners[17]);
        textMatrix.postRotate(degrees, mappedCorners[16], mappedCorners[17]);
        bitmapMatrix.postRotate(degrees, mappedCorners[16], mappedCorners[17]);

    }

    /**
     * Applies the scale only if the scaled box's longer side stays above 0 and within 90% of the
     * larger bounds side, or when shrinking. For example, bounds 1000x1600 allow up to 1440 px.
     * The translate fields always change by half the size change, negative when growing.
     */
    @Override
    public boolean scaleBy(float scaleFactor) {
        float oldWidth = (getScaledWidth() + padding);
        float oldHeight = (getScaledHeight() + padding);

        Matrix proposed = new Matrix(baseMatrix);
        proposed.postScale(scaleFactor, scaleFactor, mappedCorners[16], mappedCorners[17]);

        float[] vertices = corners.clone();
        proposed.mapPoints(vertices, corners);

        // Despite their names these are the left edge length (top-left to bottom-left) and the top
        // edge length (top-left to top-right).
        float horizontalGap = distance(vertices[0], vertices[1], vertices[12], vertices[13]);
        float verticalGap = distance(vertices[0], vertices[1], vertices[4], vertices[5]);

        float longestAxis = horizontalGap > verticalGap ? horizontalGap : verticalGap;

        float boundaryMetric = boundsHeight >= boundsWidth ? boundsHeight : boundsWidth;

        boolean acceptedScaling = false;

        if (longestAxis <= (boundaryMetric * 0.9f) && longestAxis > 0 || scaleFactor < 1.0f) {

            scale *= scaleFactor;

            baseMatrix.postScale(scaleFactor, scaleFactor, mappedCorners[16], mappedCorners[17]);
            textMatrix.postScale(scaleFactor, scaleFactor, mappedCorners[16], mappedCorners[17]);
            tileMatrix.postScale(scaleFactor, scaleFactor, mappedCorners[16], mappedCorners[17]);

            // Re-tiles at the new size but keeps the decoded tile.
            updateTiles(true);

            acceptedScaling = true;
        }

        // For example, width 200 growing to 220 with padding 4 adds (204 - 224) / 2 = -10.
        translateX += ((int) oldWidth - (getScaledWidth() + padding)) / 2;
        translateY += ((int) oldHeight - (getScaledHeight() + padding)) / 2;

        return acceptedScaling;
    }

    /**
     * Replaces all transforms with a pure scale, then applies the rotation from zero and the
     * translation. bitmapMatrix ends as identity plus those steps, and tileMatrix also gets the
     * padding inset at the new scale.
     */
    public void setTransform(float proposedScale, float initRotation, float dx, float dy) {
        scale = proposedScale;

        baseMatrix.setScale(scale, scale);
        baseMatrix.mapPoints(mappedCorners, corners);
        bitmapMatrix = new Matrix(baseMatrix);

        bitmapMatrix.setScale(1.0f, 1.0f);
        textMatrix.setScale(scale, scale);
        tileMatrix.setScale(scale, scale);
        tileMatrix.postTranslate(padding * scale, padding * scale);

        rotation = 0;
        rotate(initRotation);
        translate(dx, dy);

    }

    /**
     * draw reads bgColor directly, so a solid color shows on the next frame, while a switch to
     * tiles needs a tile rebuild.
     */
    public void setBgColor(int color) {
        // Any value other than 1 switches the source to 2, which is not the file source, so a later
        // tile build uses the pattern table. Source and colour are saved together.
        if (color != 1) {
            sourceType = 2;
        }

        bgColor = color;

        prefs.edit().putInt(prefSourceType, sourceType).putInt(prefBgColor, color).apply();
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Saves source type 1 and the indices, then setBgColor(1), which leaves source type 1 because
     * only other colors reset it.
     */
    public void setPattern(int row, int col) {
        sourceType = 1;
        patternRow = row;
        patternCol = col;

        prefs.edit().putInt(prefSourceType, sourceType).putInt(prefPatternRow, patternRow).putInt(prefPatternCol, patternCol).apply();

        setBgColor(1);
    }

    public int[] getPattern() {
        return new int[]{patternRow, patternCol};
    }

    /**
     * Returns Typeface.DEFAULT when the cache has no entry for the index.
     */
    public Typeface getTypefaceByIndex(int index) {
        return TypefaceCache.getInstance(context).getTypefaces().get(index) == null ? Typeface.DEFAULT : TypefaceCache.getInstance(context).getTypefaces().get(index);
    }

    /**
     * Compares typefaces by identity and returns the first matching key, or -1.
     */
    public int getTypefaceIndex(Typeface proposed) {
        for (Map.Entry<Integer, Typeface> item : TypefaceCache.getInstance(context).getTypefaces().entrySet()) {
            if (item.getValue() == proposed) {
                return item.getKey();
            }
        }

        return -1;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    /**
     * Looks up the typeface and applies it only if it is a different object.
     */
    public void setFontIndex(int fontIndex) {
        Typeface proposed = getTypefaceByIndex(fontIndex);

        if (typeface != proposed) {
            setTypeface(proposed);
        }
    }

    /**
     * Saves the new index, which may be -1, then rebuilds the layout and re-tiles with the same
     * tile.
     */
    public void setTypeface(Typeface newType) {
        if (typeface != newType) {
            typeface = newType;
            fontIndex = getTypefaceIndex(newType);

            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt(prefFontIndex, fontIndex);

            editor.apply();

            rebuildTextLayout();
            updateTiles(true);

        }
    }


    public Layout.Alignment getAlignment() {
        return alignment;
    }

    /**
     * Only replaces layouts that already exist, using the current paints and wrap width; width,
     * height and the buffer are left as they were.
     */
    public void setAlignment(Layout.Alignment newAlign) {
        if (alignment != newAlign) {
            alignment = newAlign;

            if (newAlign.equals(Layout.Alignment.ALIGN_NORMAL)) {
                textOffsetX = spaceWidth;
            } else if (newAlign.equals(Layout.Alignment.ALIGN_CENTER)) {
                textOffsetX = 0;
            } else if (newAlign.equals(Layout.Alignment.ALIGN_OPPOSITE)) {
                textOffsetX = -spaceWidth;
            }

            if (textLayout != null) {
                textLayout = editable ? buildLayout(content, textPaint, (int) layoutWidth, newAlign, 1.0f, 0.0f, true) : new StaticLayout(content, textPaint, (int)
                        layoutWidth, newAlign, 1.0f, 0.0f, true);
                if (outlineLayout != null) {
                    outlineLayout = editable ? buildLayout(content, outlinePaint, (int) layoutWidth, newAlign, 1.0f, 0.0f, true) : new StaticLayout(content,
                            outlinePaint, (int) layoutWidth, newAlign, 1.0f, 0.0f, true);

                }

            }
        }
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Values outside 0 to 255 are ignored.
     */
    public void setAlpha(int value) {
        if (value >= 0 && value <= 255) {
            alpha = value;
        }
    }

    public String getText() {
        return content.toString();
    }

    /**
     * Editable text is changed in place, which fires the watcher's relayout and tile rebuild;
     * fixed text drops all bitmaps and rebuilds the layout and tiles.
     */
    public void setText(String proposedText) {
        if (editable) {
            ((Editable) this.content).replace(0, this.content.length(), proposedText);

        } else {
            this.content = proposedText;

            releaseBitmaps();
            refreshLayout();
            refreshTiles();
        }
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Frees the bitmaps, then rebuilds the layout and tiles at the new size.
     */
    public void setTextSize(float sz) {
        textSize = sz;

        releaseBitmaps();

        refreshLayout();
        refreshTiles();
    }

    public TextSticker copyWithContext(Context ctx) {
        // The copy gets fresh identity matrices but shares this sticker's paints and layouts. A
        // paint change affects both until the copy rebuilds its layout.
        TextSticker dolly = new TextSticker(ctx, content.toString(), editable);

        // The copy's matrices start as identity; its placement travels only in the translate,
        // rotation, scale and saved-bounds fields.
        dolly.baseMatrix = new Matrix();
        dolly.tileMatrix = new Matrix(dolly.baseMatrix);
        dolly.textMatrix = new Matrix(dolly.baseMatrix);
        dolly.bitmapMatrix = new Matrix(dolly.baseMatrix);

        dolly.editable = editable;

        dolly.owner = owner;

        dolly.translateX = translateX;
        dolly.translateY = translateY;
        dolly.rotation = rotation;
        dolly.savedHeight = getScaledHeight();
        dolly.savedWidth = getScaledWidth();
        dolly.scale = scale;
        dolly.savedBounds = getCornerArray();

        dolly.width = width;
        dolly.height = height;
        dolly.boundsWidth = boundsWidth;
        dolly.boundsHeight = boundsHeight;

        dolly.textPaint = textPaint;
        dolly.bitmapPaint = bitmapPaint;
        dolly.bgColor = bgColor;
        dolly.patternRow = patternRow;
        dolly.patternCol = patternCol;
        dolly.textLayout = textLayout;
        dolly.outlinePaint = outlinePaint;
        dolly.outlineLayout = outlineLayout;
        dolly.context = context;
        dolly.tileScale = tileScale;
        dolly.offsetY = offsetY;
        dolly.offsetX = offsetX;
        dolly.textSize = textSize;
        dolly.scaledDensity = scaledDensity;
        dolly.alignment = alignment;
        dolly.textColor = textColor;
        dolly.strokeColor = strokeColor;
        dolly.typeface = typeface;
        dolly.strokeWidth = strokeWidth;
        dolly.textOffsetX = textOffsetX;
        dolly.imagePath = imagePath;
        dolly.sampleMode = sampleMode;
        dolly.sourceType = sourceType;
        dolly.overrideColor = overrideColor;
        dolly.mode = mode;
        dolly.maxWidth = maxWidth;
        dolly.shadowColor = shadowColor;
        dolly.shadowDx = shadowDx;
        dolly.shadowDy = shadowDy;
        dolly.alpha = alpha;

        dolly.shadowRadius = shadowRadius;
        dolly.shadowEnabled = shadowEnabled;

        return dolly;

    }

    public float multiply(float a, float b) {
        return a * b;
    }

    /**
     * textPaint is recreated with the color, so the whole layout is rebuilt.
     */
    public void setTextColor(int color) {
        if (textColor != color) {
            textColor = color;
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt(prefTextColor, textColor);
            editor.apply();

            rebuildTextLayout();

        }
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Saves the color and rebuilds the outline with the current wrap width; passing noStrokeColor
     * still builds a layout, which draw then skips.
     */
    public void setStrokeColor(int proposed) {
        if (strokeColor != proposed) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefStrokeColor, proposed);
            editor.apply();

            strokeColor = proposed;


            rebuildOutlineLayout();
        }
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Setting a color also turns the shadow on and saves that.
     */
    public void setShadowColor(int proposed) {
        if (!shadowEnabled) {
            shadowEnabled = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefShadowEnabled, true);
            editor.apply();
        }

        if (shadowColor != proposed) {
            shadowColor = proposed;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefShadowColor, shadowColor);
            editor.apply();

        }
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Turning the shadow on is saved; the radius is kept only on this sticker.
     */
    public void setShadowRadius(float radius) {
        if (!shadowEnabled) {
            shadowEnabled = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefShadowEnabled, true);
            editor.apply();
        }

        shadowRadius = radius;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    /**
     * Turning the shadow on is saved; the offsets are kept only on this sticker.
     */
    public void setShadowOffset(float dx, float dy) {
        if (!shadowEnabled) {
            shadowEnabled = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefShadowEnabled, true);
            editor.apply();
        }

        shadowDx = dx;
        shadowDy = dy;
    }

    /**
     * Does nothing before the first layout build. The saved marker makes later stickers start
     * without an outline; the old outline layout remains but draw skips it.
     */
    public void clearStroke() {
        if (textLayout != null) {
            strokeColor = noStrokeColor;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefStrokeColor, strokeColor);
            editor.apply();
        }
    }

    /**
     * Does nothing before the first layout build; the saved flag carries over to later stickers.
     */
    public void disableShadow() {
        if (textLayout != null) {
            shadowEnabled = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefShadowEnabled, shadowEnabled);
            editor.apply();
        }
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setTileScale(float proposedScale) {
        tileScale = proposedScale;
    }

    public float getTileScale() {
        return tileScale;
    }

    /**
     * Takes the larger of the two values over 1280 times density, e.g. 1920 and 1080 at density
     * 1.5 give 1920 / 1920 = 1.0.
     */
    public void fitTileScale(int tileMaxValue, int newMaxValue) {
        if (tileMaxValue > newMaxValue) {
            tileScale = tileMaxValue / (1280 * context.getResources().getDisplayMetrics().density);
        } else {
            tileScale = newMaxValue / (1280 * context.getResources().getDisplayMetrics().density);
        }
    }

    /**
     * On API 19 only, when the scaled stroke would reach 15 px or more it uses floor(newStroke /
     * ratio) instead: newStroke 6, ratio 2 and scale 1.5 give 18, so 3 rather than 12. The paint
     * is not updated here.
     */
    public void setStrokeScale(float newStroke, float ratio) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && Math.ceil(newStroke * ratio * scale) >= 15) {
            strokeWidth = (float) Math.floor(newStroke / ratio);
        } else {
            strokeWidth = newStroke * ratio;
        }
    }

    /**
     * A width of 0 turns the outline off once a layout exists. Otherwise the saved stroke color is
     * restored, with the marker replaced by -1 (opaque white), and the existing outline paint is
     * updated in place, or a new outline is built if none exists.
     */
    public void setStrokeWidth(float sw) {
        strokeWidth = sw;

        if (strokeWidth == 0) {
            if (textLayout != null) {
                strokeColor = noStrokeColor;
            }
        } else if (outlinePaint != null) {

            strokeColor = prefs.getInt(prefStrokeColor, Color.WHITE);

            if (strokeColor == noStrokeColor) {
                strokeColor = -1;
            }

            outlinePaint.setStrokeWidth(sw * 2 * density);
            outlinePaint.setColor(strokeColor);

        } else {
            rebuildOutlineLayout();

        }
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Box width is the layout width plus half the truncated margin plus twice offsetX plus
     * padding: 220 + 21/2 = 10 + 8 gives 238. If either side exceeds the bitmap limit less 10,
     * both shrink by one factor: with a limit of 2048, 3000x500 becomes 2038x339.
     */
    private void relayout() {
        width = textLayout.getWidth() + (int) spaceWidth / 2 + (int) ((offsetX + padding) * 2);
        height = textLayout.getHeight() + (int) ((offsetY + padding) * 2);

        if ((width > maxBitmapWidth - 10 || height > maxBitmapWidth - 10) && maxBitmapWidth > 0) {
            float artwork = width > height ? width : height;
            scaleFactor = (maxBitmapWidth - 10) / artwork;
            width = (int) (width * scaleFactor);
            height = (int) (height * scaleFactor);
        } else {
            scaleFactor = 1.0f;
        }

        // The old frame is recycled so rebuildBuffer builds one at the new size.
        recycleBitmap(bufferBitmap);
        initCorners();
        rebuildBuffer();
    }

    public boolean isTextEmpty() {
        return TextUtils.isEmpty(content);
    }

    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    /**
     * Moves the box by the negative of finalPoint minus startPoint. If the center then leaves the
     * bounds, each offending axis is moved so the center lands at (bounds - scaled size) / 2
     * horizontally or / 4 vertically: bounds width 1080, width 200 and center x -50 move it by
     * 490.
     */
    public void dragBy(PointF startPoint, PointF finalPoint) {
        float horizontalDistance = finalPoint.x - startPoint.x;
        float verticalDistance = finalPoint.y - startPoint.y;

        translate(-horizontalDistance, -verticalDistance);

        baseMatrix.mapPoints(mappedCorners, corners);

        // bring back TextSticker onto screen if slides out of screen
        if (isOutOfBounds(mappedCorners)) {
            float outboundX = 0, outboundY = 0;

            if (mappedCorners[16] < 0 || mappedCorners[16] > boundsWidth) {
                outboundX = (boundsWidth - getScaledWidth()) / 2 - mappedCorners[16];
            }

            if (mappedCorners[17] < 0 || mappedCorners[17] > boundsHeight) {
                outboundY = (boundsHeight - getScaledHeight()) / 4 - mappedCorners[17];
            }

            translate(outboundX, outboundY);
        }

    }

    /**
     * Unlike the shadow setters, this is not saved to preferences.
     */
    public void setShadowEnabled(boolean enable) {
        shadowEnabled = enable;
    }

    public boolean isClipped() {
        return clipped;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    /**
     * In bounds if the center lies strictly inside. Otherwise the eight outer points are pulled
     * toward the center by 0.7, reduced for small stickers and never below 0.1, and the box counts
     * as in bounds if any pulled point lies inside. For example, with a smaller bounds side of
     * 1000, width 200 gives 0.7 / 5 = 0.14 and width 50 gives 0.035, raised to 0.1.
     */
    public boolean isOutOfBounds(float[] vertices) {
        boolean result;

        if (vertices[16] > 0 && vertices[16] < boundsWidth && vertices[17] > 0 && vertices[17] < boundsHeight) {
            result = false;
        } else {
            float currentWidth = getScaledWidth();
            float currentHeight = getScaledHeight();

            float shrinkX = 0.7f;
            float shrinkY = 0.7f;

            float minBoundsMetric = boundsWidth > boundsHeight ? boundsHeight : boundsWidth;

            if (minBoundsMetric > currentWidth) {
                shrinkX = 0.7f / (minBoundsMetric / currentWidth);
            }

            if (minBoundsMetric > currentHeight) {
                shrinkY = 0.7f / (minBoundsMetric / currentHeight);
            }

            shrinkX = shrinkX < 0.1f ? 0.1f : shrinkX;
            shrinkY = shrinkY < 0.1f ? 0.1f : shrinkY;

            float[] shrunkenCoords = new float[18];

            scratchMatrix.reset();
            scratchMatrix.postScale(shrinkX, shrinkY, vertices[16], vertices[17]);
            scratchMatrix.mapPoints(shrunkenCoords, vertices);

            if (shrunkenCoords[0] > 0 && shrunkenCoords[0] < boundsWidth && shrunkenCoords[1] > 0 && shrunkenCoords[1] < boundsHeight) {
                result = false;
            } else if (shrunkenCoords[2] > 0 && shrunkenCoords[2] < boundsWidth && shrunkenCoords[3] > 0 && shrunkenCoords[3] < boundsHeight) {
                result = false;
            } else if (shrunkenCoords[4] > 0 && shrunkenCoords[4] < boundsWidth && shrunkenCoords[5] > 0 && shrunkenCoords[5] < boundsHeight) {
                result = false;
            } else if (shrunkenCoords[6] > 0 && shrunkenCoords[6] < boundsWidth && shrunkenCoords[7] > 0 && shrunkenCoords[7] < boundsHeight) {
                result = false;
            } else if (shrunkenCoords[8] > 0 && shrunkenCoords[8] < boundsWidth && shrunkenCoords[9] > 0 && shrunkenCoords[9] < boundsHeight) {
                result = false;
            } else if (shrunkenCoords[10] > 0 && shrunkenCoords[10] < boundsWidth && shrunkenCoords[11] > 0 && shrunkenCoords[11] < boundsHeight) {
                result = false;
            } else if (shrunkenCoords[12] > 0 && shrunkenCoords[12] < boundsWidth && shrunkenCoords[13] > 0 && shrunkenCoords[13] < boundsHeight) {
                result = false;
            } else if (shrunkenCoords[14] > 0 && shrunkenCoords[14] < boundsWidth && shrunkenCoords[15] > 0 && shrunkenCoords[15] < boundsHeight) {
                result = false;
            } else {
                result = true;
            }

        }

        return result;

    }

    /**
     * Stores the current center, truncated to whole pixels, as the snap target.
     */
    public void saveCorners() {
        if (mappedCorners != null) {
            savedX = (int) mappedCorners[16];
            savedY = (int) mappedCorners[17];
        }
    }

    /**
     * Moves the box so its center returns to the point stored by saveCorners.
     */
    @Override
    public void restoreCorners() {
        if (mappedCorners != null) {
            translate(savedX - mappedCorners[16], savedY - mappedCorners[17]);
        }
    }
}
