package com.fendaro.base.common;

import com.fendaro.collage.R;

/**
 * The background palette: solid colours (ARGB) and pattern tiles (drawable ids, [row][col]).
 * Row 1 holds the default tile, row 2 the tiles a user can pick. BackgroundResources and
 * PatternTable are this table under other names.
 */
public class ColorPalette {

    public static final int[] colors = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63};

    public static final int[][] patterns = {
            {R.drawable.pattern_0_0},
            {R.drawable.pattern_1_0},
            {R.drawable.pattern_2_0, R.drawable.pattern_2_1, R.drawable.pattern_2_2,
                    R.drawable.pattern_2_3, R.drawable.pattern_2_4, R.drawable.pattern_2_5}};
}
