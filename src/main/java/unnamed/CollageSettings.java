package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's collage state, kept for the whole process (SettingsStore is this class under
 * another name).
 */
public class CollageSettings {

    private static CollageSettings instance;

    public static CollageSettings getInstance() {
        if (instance == null) {
            instance = new CollageSettings();
        }
        return instance;
    }

    // ---- grid and layouts ----
    // One value per field; the several names the layouts use for it are aliases below.

    private PhotoItem[] photos;
    private float ratio = 1f;
    private int ratioIndex;
    private int layoutMode;
    private int modeValue;
    private int layoutIndex, savedLayoutIndex;
    private boolean keepParams;
    private int shapeIndex;
    // Background colour (-1 white, -20 pattern) and the pattern's row and column.
    private int backgroundColor = -1, patternRow, patternColumn;
    // Outer border, inner spacing and corner radius, in percent of the canvas's shorter side
    // (the radius in px).
    private float borderWidth, marginWidth, cornerRadius;
    private int backgroundType, backgroundIndex, blurLevel = 12;
    private List<Integer> backgroundTypes;
    private String backgroundPath, framePath, filterPath, pendingPath;
    private boolean patternBackground, noBackground, frameBorderEnabled, mirrored, edited, defaultLayout;
    private boolean autoFit, fillFrame, backgroundChanged, snap, wrapEnabled, showGrid;
    private int borderMode, borderMargin, innerMargin, cellCount, orientation, shadowColor;
    private float cornerScale, roundness, padding, zoom = 1f, shadowRadius, shadowDx, shadowDy;
    private List<CollageItem> pendingItems;
    private List<ShapeInfo> shapes;
    private List<String> stickerKeys;
    private List<java.util.Map<String, Float>> stickerMatrices;

    public PhotoItem[] getPhotoItems() { return photos; }
    public PhotoItem[] getPhotos() { return photos; }
    public void setPhotos(PhotoItem[] photos) { this.photos = photos; }

    public float getRatio() { return ratio; }
    public void setRatio(float ratio) { this.ratio = ratio; }
    public float getCanvasRatio() { return ratio; }
    public float getScale() { return ratio; }
    public void setScale(float ratio) { this.ratio = ratio; }
    public float getAspectRatio() { return ratio; }
    public void setAspectRatio(float ratio) { this.ratio = ratio; }
    public void setRatioIndex(int ratioIndex) { this.ratioIndex = ratioIndex; }

    // Layout mode, one value under all these names: 0 as first built, 1 fitted in the ratio, 2 one
    // photo at its own aspect, 4 shape.
    public int getLayoutMode() { return layoutMode; }
    public void setLayoutMode(int layoutMode) { this.layoutMode = layoutMode; }
    public int getGenre() { return layoutMode; }
    public int getGridMode() { return layoutMode; }
    public void setGridMode(int layoutMode) { this.layoutMode = layoutMode; }
    public int getFitMode() { return layoutMode; }
    public int getGridStyle() { return layoutMode; }
    public int getCollageType() { return layoutMode; }
    public int getMode() { return layoutMode; }
    public void setMode(int layoutMode) { this.layoutMode = layoutMode; }
    public void setLayoutStyle(int layoutMode) { this.layoutMode = layoutMode; }
    public int getModeValue() { return modeValue; }
    public int getRawMode() { return modeValue; }
    public int getModeRaw() { return modeValue; }

    public int getLayoutIndex() { return layoutIndex; }
    public void setLayoutIndex(int layoutIndex) { this.layoutIndex = layoutIndex; }
    public void setSavedLayoutIndex(int savedLayoutIndex) { this.savedLayoutIndex = savedLayoutIndex; }
    public void setKeepParams(boolean keepParams) { this.keepParams = keepParams; }
    public boolean isDefaultLayout() { return defaultLayout; }
    public String getPendingPath() { return pendingPath; }
    public void setPendingPath(String path) { pendingPath = path; }
    public String getLayoutPath() { return pendingPath; }
    public void setLayoutPath(String path) { pendingPath = path; }

    public int getShapeIndex() { return shapeIndex; }
    public int getSplitMode() { return shapeIndex; }
    public void setSplitMode(int shapeIndex) { this.shapeIndex = shapeIndex; }

    public int getBorderSize() { return backgroundColor; }
    public void setBorderSize(int color) { backgroundColor = color; }
    public int getMarginX() { return patternRow; }
    public void setMarginX(int row) { patternRow = row; }
    public int getMarginY() { return patternColumn; }
    public void setMarginY(int column) { patternColumn = column; }

    public float getBorderWidth() { return borderWidth; }
    public void setBorderWidth(float width) { borderWidth = width; }
    public void setScaleY(float width) { borderWidth = width; }
    public float getMarginWidth() { return marginWidth; }
    public void setMarginWidth(float width) { marginWidth = width; }
    public void setScaleX(float width) { marginWidth = width; }
    public float getCornerRadius() { return cornerRadius; }
    public void setCornerRadius(float radius) { cornerRadius = radius; }
    public void setGap(float radius) { cornerRadius = radius; }

    // The background type (1 colour/pattern, 2 blur, 3 photo, 4 tiled photo) under another name.
    public int getBackgroundMode() { return backgroundType; }
    public int getBackgroundType() { return backgroundType; }
    public void saveBackgroundType(int type) { backgroundType = type; }
    public void setBackgroundType(int type) { backgroundType = type; }
    public void saveBackgroundTypes(List<Integer> types) { backgroundTypes = types; }
    public void setBackgroundIndex(int index) { backgroundIndex = index; }
    public String getBackgroundPath() { return backgroundPath; }
    public void setBackgroundPath(String path) { backgroundPath = path; }
    public boolean isPatternBackground() { return patternBackground; }
    public void setPatternBackground(boolean pattern) { patternBackground = pattern; }
    public boolean isNoBackground() { return noBackground; }
    public void setNoBackground(boolean none) { noBackground = none; }
    public int getBlurLevel() { return blurLevel; }
    public boolean isFrameBorderEnabled() { return frameBorderEnabled; }

    public void setFramePath(String path) { framePath = path; }
    public void setFilterPath(String path) { filterPath = path; }
    public void setMirrored(boolean mirrored) { this.mirrored = mirrored; }
    public void resetEffects() { framePath = null; filterPath = null; mirrored = false; }
    public void setShadowColor(int color) { shadowColor = color; }
    public void setShadowRadius(float radius) { shadowRadius = radius; }
    public void setShadowDx(float dx) { shadowDx = dx; }
    public void setShadowDy(float dy) { shadowDy = dy; }

    public void setEdited(boolean edited) { this.edited = edited; }
    public void setInitialized(boolean edited) { this.edited = edited; }
    public void setAutoAdjust(boolean edited) { this.edited = edited; }

    // Start-up choices of the grid: fit the border to the photo count, or fill the frame.
    public boolean isAutoFit() { return autoFit; }
    public boolean isFitToBorder() { return autoFit; }
    public boolean isLayoutFixed() { return autoFit; }
    public boolean isUniformGrid() { return autoFit; }
    public boolean isFillFrame() { return fillFrame; }
    public void setBorderMode(int borderMode) { this.borderMode = borderMode; }
    public void setGridType(int borderMode) { this.borderMode = borderMode; }
    public void setBorderMargin(int margin) { borderMargin = margin; }
    public void setColumns(int margin) { borderMargin = margin; }
    public void setColumnCount(int margin) { borderMargin = margin; }
    public void setInnerMargin(int margin) { innerMargin = margin; }
    public void setRows(int margin) { innerMargin = margin; }
    public void setRowCount(int margin) { innerMargin = margin; }
    public void setCornerScale(float scale) { cornerScale = scale; }
    public void setRoundness(float roundness) { this.roundness = roundness; }
    public void setInset(float roundness) { this.roundness = roundness; }
    // The outer border (CanvasGridController sets it where CanvasController sets setScaleY).
    public float getSpacing() { return borderWidth; }
    public void setSpacing(float spacing) { borderWidth = spacing; }
    public void setPadding(float padding) { this.padding = padding; }
    public void setBackgroundChanged(boolean changed) { backgroundChanged = changed; }
    public void setBorderHidden(boolean changed) { backgroundChanged = changed; }
    public void setSnap(boolean snap) { this.snap = snap; }
    public void setSnapEnabled(boolean snap) { this.snap = snap; }
    public void setWrapEnabled(boolean wrap) { wrapEnabled = wrap; }
    public void setZoom(float zoom) { this.zoom = zoom; }
    public void setShowGrid(boolean showGrid) { this.showGrid = showGrid; }
    public void setCellCount(int count) { cellCount = count; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public float getDensity() { return android.content.res.Resources.getSystem().getDisplayMetrics().density; }

    // Stickers/texts and doodles kept while the canvas is rebuilt.
    public List<CollageItem> getPendingItems() { return pendingItems; }
    public void setPendingItems(List<CollageItem> items) { pendingItems = items; }
    public void saveItems(List<CollageItem> items) { pendingItems = items; }
    public List<CollageItem> getSavedItems() { return pendingItems; }
    public void setSavedItems(List<CollageItem> items) { pendingItems = items; }
    public void saveShapes(List<ShapeInfo> shapes) { this.shapes = shapes; }
    public List<String> getStickerKeys() { return stickerKeys; }
    public List<java.util.Map<String, Float>> getStickerMatrices() { return stickerMatrices; }

    // ---- borders, ratio, backgrounds, blur ----

    private boolean borderChanged, landscape, fullScreen, photoMode, solidBackground;
    private float[] ratioValues;

    /**
     * The slider range of the borders (percent of the canvas's shorter side, twice the top): 40,
     * the value BorderAdjustFragment's corner comment gives.
     */
    public float getMaxBorder() { return 40f; }
    /** Template mode's photo page; nothing sets it outside templates. */
    public boolean isPhotoMode() { return photoMode; }
    public void setBorderChanged(boolean changed) { borderChanged = changed; }
    public float getOuterBorder() { return borderWidth; }
    public void setOuterBorder(float width) { borderWidth = width; }
    public float getInnerBorder() { return marginWidth; }
    public void setInnerBorder(float width) { marginWidth = width; }
    /** A frame border is on while the outer border is wider than 0. */
    public void updateBorder() { frameBorderEnabled = borderWidth > 0; }

    public int getProportionIndex() { return ratioIndex; }
    public void setProportionIndex(int index) { ratioIndex = index; }
    public boolean isLandscape() { return landscape; }
    public void setLandscape(boolean landscape) { this.landscape = landscape; }
    public void setFullScreen(boolean full) { fullScreen = full; }
    public void setRatioValues(float[] values) { ratioValues = values; }
    // The ratio choice as BgColorFragment snapshots it around insta-fit: ratio, proportion index,
    // landscape and the per-cell ratio values under other names.
    public float getOpacity() { return ratio; }
    public void setOpacity(float ratio) { this.ratio = ratio; }
    public int getColorIndex() { return ratioIndex; }
    public void setColorIndex(int index) { ratioIndex = index; }
    public boolean isEnabled() { return landscape; }
    public void setEnabled(boolean landscape) { this.landscape = landscape; }
    public float[] getValues() { return ratioValues; }
    public void setValues(float[] values) { ratioValues = values; }

    /** The blur slider's progress is the blur level on another scale: level = progress / 5 + 5. */
    public int getBlurProgress() { return (blurLevel - 5) * 5; }
    public void setBlurProgress(int progress) { blurLevel = progress / 5 + 5; }
    public int getCurrentBackground() { return backgroundType; }
    public void setColorBackground(boolean solid) { solidBackground = solid; }
    public void setSolidBackground(boolean solid) { solidBackground = solid; }

    // ---- grid editing ----

    /** Template mode (4) gates: what the template lets the user change. Open outside mode 4. */
    private boolean backgroundEnabled = true, ratioEnabled = true, layoutEnabled = true, template;
    private boolean[] disabledItems = new boolean[0];
    /** Scroll position of the bottom menu row, kept while the menu is rebuilt. */
    private int scrollX;

    public boolean isItemDisabled(int index) { return index < disabledItems.length && disabledItems[index]; }
    public boolean isBackgroundEnabled() { return backgroundEnabled; }
    public boolean isRatioEnabled() { return ratioEnabled; }
    public boolean isLayoutEnabled() { return layoutEnabled; }
    public boolean hasTemplate() { return template; }
    public int getScrollX() { return scrollX; }
    public void setScrollX(int scrollX) { this.scrollX = scrollX; }
    /** Template cells the user may edit (mode 4): all outside templates. */
    public boolean isEditable() { return !template; }
    public boolean isLocked(int index) { return isItemDisabled(index); }
    /** Photos a collage holds in the mode in force: free layouts exist for 1..9, grid ones for 1..20. */
    public int getMaxPhotos() { return AppConfig.mode == 1 ? 9 : 20; }

    // ---- save and share ----
    // The export tasks' names. The canvas has no side insets besides the border: 0 px each side.

    public boolean isFitMode() { return autoFit; }
    public boolean isFreeFormWallpaperStyle() { return autoFit; }
    public boolean isFullFrame() { return autoFit; }
    public int getBackgroundColor() { return backgroundColor; }
    public int getFrameColor() { return backgroundColor; }
    /** The drawable of the pattern background, 0 for a colour. */
    public int getBackgroundPattern() {
        return backgroundColor == -20 ? com.fendaro.base.common.BackgroundResources.patterns[patternRow][patternColumn] : 0;
    }
    public int getBackgroundValue() { return getBackgroundPattern(); }
    public int getFramePattern() { return getBackgroundPattern(); }
    public String getBackgroundSource() { return backgroundPath; }
    public int getLayoutType() { return layoutMode; }
    public int getFrameType() { return layoutMode; }
    /** Layout type 4's overlay: the frame image. */
    public String getFreeformLayout() { return framePath; }
    public String getOverlay() { return framePath; }
    public String getShapeData() { return framePath; }
    public boolean isOverlayOptional() { return framePath == null; }
    public float getInnerBorderSize() { return marginWidth; }
    public int getPaddingLeft() { return 0; }
    public int getPaddingTop() { return 0; }
    public int getPaddingRight() { return 0; }
    public int getPaddingBottom() { return 0; }
    public int getInsetLeft() { return 0; }
    public int getInsetTop() { return 0; }
    public int getInsetRight() { return 0; }
    public int getInsetBottom() { return 0; }
    public int getBorderFactor() { return 0; }
    public int getLeftPadding() { return 0; }
    public int getTopPadding() { return 0; }
    public int getRightPadding() { return 0; }

    // ---- doodle ----

    /** Doodle strokes moved out of the doodle layer while the canvas is rebuilt. */
    private List<Doodle> pendingDoodles = new ArrayList<Doodle>();

    public List<Doodle> getPendingDoodles() {
        return pendingDoodles;
    }

    public void setPendingDoodles(List<Doodle> pendingDoodles) {
        this.pendingDoodles = pendingDoodles;
    }

    // ---- free collage ----

    private boolean freeMode, freeShadow, roundCorners, piecesFixed, hasBorder, adFree;

    public void setFreeMode(boolean free) { freeMode = free; }
    public void setShadowEnabled(boolean enabled) { freeShadow = enabled; }
    public void setRoundCorners(boolean round) { roundCorners = round; }
    public boolean isPiecesFixed() { return piecesFixed; }
    public boolean hasBorder() { return hasBorder; }
    public void setHasBorder(boolean border) { hasBorder = border; }
    /** No purchase is known to this build, so the ad-free state stays off. */
    public boolean isAdFree() { return adFree; }
}
