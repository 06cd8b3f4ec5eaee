/*
 * Shows one filter set as a horizontal strip of filter items and handles taps on them. showFilters
 * asks the provider for an adapter, finds the set's current filter, marks it and scrolls to it,
 * and then installs the adapter. A tap on a different item moves the highlight, makes the tapped
 * filter the set's current one, notifies the select listener and calls the provider's
 * onAdjustReset. The adapter's selectedId field holds the selection for both paths.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.fendaro.base.hlistview.AdapterView;
import com.fendaro.base.hlistview.HListView;
import com.fendaro.collage.R;
import com.fendaro.image.data.FilterSetData;
import com.fendaro.image.data.IFilterInfo;

import java.util.List;

/**
 * 滤镜列表
 */
public class FilterBarView extends RelativeLayout implements AdapterView.OnItemClickListener {
    /**
     * Supplies the adapter in showFilters and gets onAdjustReset after each new selection. When it
     * is null, showFilters returns at once.
     */
    private final FilterAdapterProvider filterProvider;
    private final HListView filterList;
    private final String TAG = FilterBarView.class.getSimpleName();
    private FilterListView.FilterSelectListener selectListener;
    private int alphaProgress = 100;
    private boolean globalUsed = false;


    public FilterBarView(Context context, FilterAdapterProvider filterProvider) {
        super(context);

        this.filterProvider = filterProvider;

        RelativeLayout layout = new RelativeLayout(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(layout, lp);

        RelativeLayout filterRl = new RelativeLayout(context);
        filterRl.setId(R.id.filter_list);
        filterRl.setBackgroundResource(R.drawable.bg_merge_repeat);
        // Both the row and the list use this dimension as their height, so the strip is one filter
        // row high.
        int height = (int) getResources().getDimension(com.fendaro.image.R.dimen.filter_layout_height);
        layout.addView(filterRl, new LayoutParams(
                LayoutParams.MATCH_PARENT, height));

        filterList = new HListView(context);
        filterRl.addView(filterList, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // A transparent selector hides the list's own press highlight. The selected item shows
        // only through its icon background colour, set here in onItemClick and in
        // FilterItemAdapter.getView.
        filterList.setSelector(R.drawable.transparent);
        filterList.setOnItemClickListener(this);
    }

    public int getAlphaProgress() {
        return alphaProgress;
    }

    public void setGlobalUsed(boolean globalUsed) {
        this.globalUsed = globalUsed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilterItemAdapter fadapter = (FilterItemAdapter) filterList.getAdapter();
        final int old = fadapter.selectedId;
        IFilterInfo filterInfo = (IFilterInfo) parent.getItemAtPosition(position);
        // Tapping the filter that is already selected does nothing: no listener call, no reset and
        // no scroll.
        if (old != filterInfo.getId()) {
            // FilterItemAdapter.getView tags each row's name view with its filter id, so this
            // finds the old row while it is on screen. findViewWithTag compares with equals, so
            // the boxed id matches. If the old row is off screen, v is null and getView repaints
            // it from selectedId when it is bound again.
            View v = filterList.findViewWithTag(old);
            if (v != null) {
                View parentView = (View) v.getParent();
                View oldIcon = parentView.findViewById(R.id.filter_icon);
                oldIcon.setBackgroundColor(Color.TRANSPARENT);
            }
            // selectedId must change before any rebind, so that recycled rows draw the highlight
            // only on the new filter.
            fadapter.selectedId = filterInfo.getId();
            View currentIcon = view.findViewById(R.id.filter_icon);
            currentIcon.setBackgroundColor(getResources().getColor(com.fendaro.lib.R.color.blue));
            FilterSetData filterSetData = fadapter.getFilterSet();
            filterSetData.setCurrentFilter(filterInfo);
            if (selectListener != null) {
                selectListener.onFilterSelected(filterSetData);
            }
            // The provider resets its adjustment values whenever a different filter is picked.
            if (filterProvider != null) {
                filterProvider.onAdjustReset();
            }
            // Scrolls one step toward the side the tap is near, so the neighbouring item stays in
            // view. Example: with first visible position 3, a tap at 3 or 4 scrolls to 2 or 3,
            // while a tap at 6 scrolls to 7.
            if (filterList.getFirstVisiblePosition() + 1 == position || filterList.getFirstVisiblePosition() == position) {
                filterList.smoothScrollToPosition(position - 1);
            } else {
                filterList.smoothScrollToPosition(position + 1);
            }
        }
    }

    public void setFilterSelectListener(FilterListView.FilterSelectListener listener) {
        this.selectListener = listener;
    }

    public void showFilters(final FilterSetData filterSetData, final int progress) {
        if (filterProvider == null) return;
        filterList.setVisibility(VISIBLE);
        FilterItemAdapter itemAdapter = filterProvider.createAdapter(filterSetData, getContext());
        // `filterSetData` must not be null.
        IFilterInfo filter = filterSetData.getCurrentFilter();
        // Falls back to the first item when the set has no current filter or the filter is not in
        // the list. selectedId then keeps the new adapter's own value, which is -1 by default in
        // FilterItemAdapter, so nothing is highlighted.
        int index = 0;
        if (filter != null && filterSetData.getFilters() != null) {
            List<IFilterInfo> filters = filterSetData.getFilters();
            outloop:
            for (int i = 0, len = filters.size(); i < len; i++) {
                // Filters are matched by id, not by object. Example: a current filter with id
                // 11371 at list index 1 gives index 1 and selectedId 11371.
                if (filters.get(i).getId() == filter.getId()) {
                    itemAdapter.selectedId = filters.get(i).getId();
                    index = i;
                    break outloop;
                }
            }
        }

        // The adapter is set before setSelection, so the index refers to the new list.
        filterList.setAdapter(itemAdapter);
        filterList.setSelection(index);
    }

    public FilterSetData getCurrentDisplayData() {
        FilterItemAdapter filterItemAdapter = (FilterItemAdapter) filterList.getAdapter();

        // Yields null while the list has no adapter.
        return filterItemAdapter != null ? filterItemAdapter.getFilterSet() : null;
    }
}
