/*
 * Holds, for the whole process, the current filter set, its current filter, the adjustment values
 * and an alpha progress. Each access is locked on the single instance. hasChanges tells whether
 * the held state differs from the plain state.
 */
package unnamed;

import com.fendaro.image.data.FilterSetData;
import com.fendaro.image.data.IFilterInfo;

public class FilterState {
    private int alphaProgress = 100;
    private IFilterInfo currentFilterInfo;
    private static final FilterState instance = new FilterState();
    private FilterSetData currentFilterSet;
    private FilterOptionsHolder.AdjustParams currentParams = new FilterOptionsHolder.AdjustParams();

    private FilterState() {
    }

    public static FilterState getInstance() {
        return instance;
    }

    public int getAlphaProgress() {
        synchronized (this) {
            return alphaProgress;
        }
    }

    public void setAlphaProgress(int alphaProgress) {
        synchronized (this) {
            this.alphaProgress = alphaProgress;
        }
    }

    public IFilterInfo getFilterInfo() {
        synchronized (this) {
            return currentFilterInfo;
        }
    }

    public FilterSetData getFilterSet() {
        synchronized (this) {
            return currentFilterSet;
        }
    }

    public void setFilterSet(FilterSetData currentFilterSet) {
        synchronized (this) {
            this.currentFilterSet = currentFilterSet;
            // The filter is read from the set at call time. A later setCurrentFilter on the set
            // shows here only after setFilterSet is called again.
            this.currentFilterInfo = currentFilterSet != null ? currentFilterSet.getCurrentFilter() : null;
        }

    }

    public FilterOptionsHolder.AdjustParams getParams() {
        synchronized (this) {
            return currentParams;
        }

    }

    public void setParams(FilterOptionsHolder.AdjustParams params) {
        synchronized (this) {
            this.currentParams = params;
        }
    }

    public void reset() {
        synchronized (this) {
            synchronized (this) {
                // alphaProgress is left as it is.
                currentFilterSet = null;
                currentFilterInfo = null;
                currentParams = new FilterOptionsHolder.AdjustParams();
            }
        }
    }

    public boolean hasChanges() {
        synchronized (this) {
            // True if the values changed, or the set has content and its current filter's key is
            // not 7230, or the held filter exists and its key is not 7230.
            return currentParams.isChanged()
                    || (FilterDataChecker.hasContent(currentFilterSet) && currentFilterSet.getCurrentFilter().getKey() != 7230)
                    || (currentFilterInfo != null && currentFilterInfo.getKey() != 7230);
        }
    }
}
