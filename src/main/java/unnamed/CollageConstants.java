/*
 * Static tables of grid template XML resources and their picker thumbnails, keyed by photo count.
 * patterns(count) resolves the grid templates through GRID_TABLES at index count - 1.
 * gridThumbnails is indexed by the count itself, with an empty row 0, and GRID_SPACING by count -
 * 1. The same position in a template row and in its thumbnail row names the same layout, and the
 * free-collage LAYOUTS_n reuse the grid arrays for 1 to 9 photos.
 */
package unnamed;

import com.fendaro.collage.R;

/**
 * Template tables. PATTERN_n lists the grid templates (res/xml) for n photos; LAYOUTS_n the
 * templates the free collage places n photos by. gridThumbnails[n] are their picker thumbnails.
 */
public class CollageConstants {
    /**
     * The array position is the template index shown in the picker: PATTERN_3[1] is grid_3_2,
     * drawn by gridThumbnails[3][1].
     */
    public static final int[] PATTERN_1 = {R.xml.grid_1_1};
    public static final int[] PATTERN_2 = {R.xml.grid_2_1, R.xml.grid_2_2, R.xml.grid_2_3};
    public static final int[] PATTERN_3 = {R.xml.grid_3_1, R.xml.grid_3_2, R.xml.grid_3_3, R.xml.grid_3_4};
    public static final int[] PATTERN_4 = {R.xml.grid_4_1, R.xml.grid_4_2, R.xml.grid_4_3};
    public static final int[] PATTERN_5 = {R.xml.grid_5_1, R.xml.grid_5_2, R.xml.grid_5_3};
    public static final int[] PATTERN_6 = {R.xml.grid_6_1, R.xml.grid_6_2};
    public static final int[] PATTERN_7 = {R.xml.grid_7_1, R.xml.grid_7_2};
    public static final int[] PATTERN_8 = {R.xml.grid_8_1, R.xml.grid_8_2};
    public static final int[] PATTERN_9 = {R.xml.grid_9_1, R.xml.grid_9_2};
    public static final int[] PATTERN_10 = {R.xml.grid_10_1, R.xml.grid_10_2};
    public static final int[] PATTERN_11 = {R.xml.grid_11_1, R.xml.grid_11_2};
    public static final int[] PATTERN_12 = {R.xml.grid_12_1, R.xml.grid_12_2};
    public static final int[] PATTERN_13 = {R.xml.grid_13_1, R.xml.grid_13_2};
    public static final int[] PATTERN_14 = {R.xml.grid_14_1, R.xml.grid_14_2};
    public static final int[] PATTERN_15 = {R.xml.grid_15_1, R.xml.grid_15_2};
    public static final int[] PATTERN_16 = {R.xml.grid_16_1, R.xml.grid_16_2};
    public static final int[] PATTERN_17 = {R.xml.grid_17_1, R.xml.grid_17_2};
    public static final int[] PATTERN_18 = {R.xml.grid_18_1, R.xml.grid_18_2};
    public static final int[] PATTERN_19 = {R.xml.grid_19_1, R.xml.grid_19_2};
    public static final int[] PATTERN_20 = {R.xml.grid_20_1, R.xml.grid_20_2};
    /**
     * These are the same array objects as PATTERN_n, not copies, so free and grid layouts share
     * one list and a change to any element shows in both.
     */
    public static final int[] LAYOUTS_1 = PATTERN_1;
    public static final int[] LAYOUTS_2 = PATTERN_2;
    public static final int[] LAYOUTS_3 = PATTERN_3;
    public static final int[] LAYOUTS_4 = PATTERN_4;
    public static final int[] LAYOUTS_5 = PATTERN_5;
    public static final int[] LAYOUTS_6 = PATTERN_6;
    public static final int[] LAYOUTS_7 = PATTERN_7;
    public static final int[] LAYOUTS_8 = PATTERN_8;
    /**
     * The tables stop at 9, matching CollageSettings.getMaxPhotos, which allows 9 photos in mode 1
     * and 20 otherwise.
     */
    public static final int[] LAYOUTS_9 = PATTERN_9;

    // Layout tables of the variants that pick the template by count inside LayoutBuilder.
    public static final int[] layoutIndexes = {};

    // Border spacing for "fit to border", indexed by photo count - 1.
    public static final int[] GRID_SPACING = {4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1};

    /**
     * Row 0 is empty so the row index equals the photo count, unlike GRID_SPACING and GRID_TABLES,
     * which start at count 1.
     */
    public static final int[][] gridThumbnails = {
            {},
            {R.drawable.thumb_grid_1_1},
            {R.drawable.thumb_grid_2_1, R.drawable.thumb_grid_2_2, R.drawable.thumb_grid_2_3},
            {R.drawable.thumb_grid_3_1, R.drawable.thumb_grid_3_2, R.drawable.thumb_grid_3_3, R.drawable.thumb_grid_3_4},
            {R.drawable.thumb_grid_4_1, R.drawable.thumb_grid_4_2, R.drawable.thumb_grid_4_3},
            {R.drawable.thumb_grid_5_1, R.drawable.thumb_grid_5_2, R.drawable.thumb_grid_5_3},
            {R.drawable.thumb_grid_6_1, R.drawable.thumb_grid_6_2},
            {R.drawable.thumb_grid_7_1, R.drawable.thumb_grid_7_2},
            {R.drawable.thumb_grid_8_1, R.drawable.thumb_grid_8_2},
            {R.drawable.thumb_grid_9_1, R.drawable.thumb_grid_9_2},
            {R.drawable.thumb_grid_10_1, R.drawable.thumb_grid_10_2},
            {R.drawable.thumb_grid_11_1, R.drawable.thumb_grid_11_2},
            {R.drawable.thumb_grid_12_1, R.drawable.thumb_grid_12_2},
            {R.drawable.thumb_grid_13_1, R.drawable.thumb_grid_13_2},
            {R.drawable.thumb_grid_14_1, R.drawable.thumb_grid_14_2},
            {R.drawable.thumb_grid_15_1, R.drawable.thumb_grid_15_2},
            {R.drawable.thumb_grid_16_1, R.drawable.thumb_grid_16_2},
            {R.drawable.thumb_grid_17_1, R.drawable.thumb_grid_17_2},
            {R.drawable.thumb_grid_18_1, R.drawable.thumb_grid_18_2},
            {R.drawable.thumb_grid_19_1, R.drawable.thumb_grid_19_2},
            {R.drawable.thumb_grid_20_1, R.drawable.thumb_grid_20_2},
    };

    /**
     * The grid templates for a photo count (empty above 20).
     */
    public static int[] patterns(int count) {
        // A count of 3 gives GRID_TABLES[2], the four PATTERN_3 templates; 0, negatives or 21 give
        // a fresh empty array, never null.
        return count >= 1 && count <= 20 ? GRID_TABLES[count - 1] : new int[0];
    }

    /**
     * Static fields initialize in textual order, so this table, placed below every PATTERN_n, sees
     * them filled; moved above them, it would hold nulls. Class initialization finishes before any
     * call to patterns can run.
     */
    private static final int[][] GRID_TABLES = {PATTERN_1, PATTERN_2, PATTERN_3, PATTERN_4, PATTERN_5, PATTERN_6, PATTERN_7, PATTERN_8, PATTERN_9, PATTERN_10, PATTERN_11, PATTERN_12, PATTERN_13, PATTERN_14, PATTERN_15, PATTERN_16, PATTERN_17, PATTERN_18, PATTERN_19, PATTERN_20};
}
