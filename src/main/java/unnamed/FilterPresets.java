/*
 * Holds the fixed, bundled list of filters and builds the default filter set from it. The
 * processing fragment starts from that set when its arguments bring none.
 */
package unnamed;

import com.fendaro.collage.R;
import com.fendaro.image.data.FilterSetData;
import com.fendaro.image.data.LocalFilterInfo;

/**
 * 声明滤镜
 */
public class FilterPresets {
    /**
     * Thirty-three entries. Each has a number, a drawable from a0 to a32, a display name, and a
     * last argument that counts from 1 to 33 in array order. The first entry, named None, has 7230
     * as its first argument, the same value that FilterState.hasChanges compares filter keys with.
     */
    public static final LocalFilterInfo[] PRESETS = new LocalFilterInfo[]{
            new LocalFilterInfo(7230, R.drawable.a0, "None", 1),
            new LocalFilterInfo(11371, R.drawable.a1, "A1", 2),
            new LocalFilterInfo(16553, R.drawable.a2, "A2", 3),
            new LocalFilterInfo(34240, R.drawable.a3, "A3", 4),
            new LocalFilterInfo(29007, R.drawable.a4, "A4", 5),
            new LocalFilterInfo(42094, R.drawable.a5, "A5", 6),
            new LocalFilterInfo(44693, R.drawable.a6, "A6", 7),
            new LocalFilterInfo(5797, R.drawable.a7, "A7", 8),
            new LocalFilterInfo(44983, R.drawable.a8, "A8", 9),
            new LocalFilterInfo(6915, R.drawable.a9, "A9", 10),
            new LocalFilterInfo(29837, R.drawable.a10, "A10", 11),
            new LocalFilterInfo(50532, R.drawable.a11, "A11", 12),
            new LocalFilterInfo(38774, R.drawable.a12, "A12", 13),
            new LocalFilterInfo(43073, R.drawable.a13, "A13", 14),
            new LocalFilterInfo(12221, R.drawable.a14, "A14", 15),
            new LocalFilterInfo(31987, R.drawable.a15, "A15", 16),
            new LocalFilterInfo(38838, R.drawable.a16, "A16", 17),
            new LocalFilterInfo(43824, R.drawable.a17, "A17", 18),
            new LocalFilterInfo(25541, R.drawable.a18, "A18", 19),
            new LocalFilterInfo(22988, R.drawable.a19, "A19", 20),
            new LocalFilterInfo(18516, R.drawable.a20, "A20", 21),
            new LocalFilterInfo(10164, R.drawable.a21, "A21", 22),
            new LocalFilterInfo(28270, R.drawable.a22, "A22", 23),
            new LocalFilterInfo(30289, R.drawable.a23, "A23", 24),
            new LocalFilterInfo(58095, R.drawable.a24, "A24", 25),
            new LocalFilterInfo(22691, R.drawable.a25, "A25", 26),
            new LocalFilterInfo(51574, R.drawable.a26, "A26", 27),
            new LocalFilterInfo(62508, R.drawable.a27, "A27", 28),
            new LocalFilterInfo(10514, R.drawable.a28, "A28", 29),
            new LocalFilterInfo(39204, R.drawable.a29, "A29", 30),
            new LocalFilterInfo(28328, R.drawable.a30, "A30", 31),
            new LocalFilterInfo(5532, R.drawable.a31, "A31", 32),
            new LocalFilterInfo(37991, R.drawable.a32, "A32", 33),
    };

    /**
     * Returns a new FilterSetData on each call, built from the PRESETS entries.
     */
    public static final FilterSetData createDefaultFilterSet() {
        return new FilterSetData(PRESETS);
    }
}
