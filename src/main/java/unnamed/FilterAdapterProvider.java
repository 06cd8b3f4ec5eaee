/*
 * Lets a filter bar get its item adapter and report adjustment resets.
 */
package unnamed;

import android.content.Context;

import com.fendaro.image.data.FilterSetData;

public interface FilterAdapterProvider {
    FilterItemAdapter createAdapter(FilterSetData filterSetData, Context context);

    void onAdjustReset();
}
