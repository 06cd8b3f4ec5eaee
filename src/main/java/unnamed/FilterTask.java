package unnamed;

import android.graphics.Bitmap;

/**
 * Applying a filter to a bitmap.
 */
public class FilterTask {

    public interface FilterProcessor {
        /**
         * Returns the filtered bitmap, or null when it can't be made.
         */
        Bitmap process(Bitmap bitmap, FilterParams params);
    }
}
