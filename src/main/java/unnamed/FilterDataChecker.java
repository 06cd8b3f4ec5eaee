/*
 * Returns true only for a non-null filter set whose getFile() is non-null.
 */
package unnamed;

import com.fendaro.image.data.FilterSetData;

public class FilterDataChecker {

    public static boolean hasContent(FilterSetData enter) {

        if (enter == null || enter.getFile() == null) {
            return false;
        } else {
            return true;
        }
    }
}
