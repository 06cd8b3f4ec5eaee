/*
 * A horizontal list of filter groups that starts empty and fills once the downloaded-filters
 * loader returns. A tap on a group ends in one of three ways. The store row sends
 * onProgressChanged(2) to the action listener. An external group that is not installed opens an
 * install prompt, and one that is not yet downloaded starts a download. Any other group goes to
 * onFilterChosen, after an external group's current filter is resolved. A finished download
 * refreshes the adapter from filterSets and then chooses that group.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.fendaro.base.common.InstallHelper;
import com.fendaro.base.common.ToastUtil;
import com.fendaro.base.hlistview.AdapterView;
import com.fendaro.base.hlistview.HListView;
import com.fendaro.collage.R;
import com.fendaro.image.ImageTracker;
import com.fendaro.image.data.FilterSetData;

import java.util.ArrayList;
import java.util.List;

public class FilterListView extends HListView implements AdapterView.OnItemClickListener {
    /**
     * The load callback and the download callback both refresh the adapter from this list through
     * setFilters.
     */
    private List<FilterSetData> filterSets;
    private FragmentActivity activity;
    private FilterSelectListener selectListener;
    private FilterActionListener actionListener;
    public FilterSelectListener getFilterSelectListener() {
        return selectListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilterSetData filterSetData = (FilterSetData) parent.getItemAtPosition(position);
        // Logs the tap as "b" followed by the position, for example b3 for the fourth row.
        ImageTracker.getInstance().track("b" + String.valueOf(position));
        if (filterSetData.isStoreEntry()) {
            if (actionListener != null) {
                actionListener.onProgressChanged(2);
            }
        } else {
            if (filterSetData.isExternal()) {
                // Returns after showing the prompt, so the group is not chosen on this tap.
                if(!filterSetData.isInstalled()){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.tip);
                    builder.setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.base_install, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InstallHelper.install();
                        }
                    });
                    builder.show();
                    return;
                }
                // Returns here as well; for a download, the group is chosen later by the success
                // handler.
                if (!FilterUtils.isDownloaded(filterSetData)) {
                    downloadFilterSet(filterSetData);
                    return;
                }
                // Only external groups have their current filter resolved here. Internal groups
                // are passed on as they are.
                filterSetData.setCurrentFilter(FilterUtils.resolveFilter(filterSetData));
            }
            if (filterSetData != null && actionListener != null) {
                actionListener.onFilterChosen(filterSetData);
            }
        }
    }

    /**
     * 获取当前滤镜组信息
     */
    public FilterSetData getCurrentGroupInfo() {
        FilterGroupAdapter adapter = (FilterGroupAdapter) getAdapter();
        return adapter == null ? null : adapter.selectedFilter;
    }

    private void downloadFilterSet(final FilterSetData filterSet) {
        // Without a network, only the dialog is shown and nothing is fetched.
        if (!NetworkDialogs.isNetworkConnected(activity)) {
            NetworkDialogs.showNoNetworkDialog(activity);
        } else {
            // Uses the activity's fragment manager, so activity must be set, which the public
            // constructor does.
            DownloadedFilters.getInstance().fetch(filterSet, activity.getSupportFragmentManager(), new LoadCallback<String>() {
                @Override
                public void onSuccess(String folder) {
                    FilterGroupAdapter adapter = (FilterGroupAdapter) getAdapter();
                    // The set is marked with status 2 and its unpacked folder before it is recorded
                    // in the downloaded list and the list is refreshed.
                    filterSet.status = 2;
                    filterSet.path = folder;
                    DownloadedFilters.getInstance().addFilter(filterSet);
                    // The adapter is refilled from filterSets and redrawn before the group is
                    // chosen.
                    adapter.setFilters(filterSets);
                    adapter.notifyDataSetChanged();
                    filterSet.setCurrentFilter(FilterUtils.resolveFilter(filterSet));
                    if (filterSet != null && actionListener != null) {
                        actionListener.onFilterChosen(filterSet);
                    }
                }

                @Override
                public void onFailure(int code, Exception e) {
                    // A failed download only shows a toast, and the group stays unchosen.
                    ToastUtil.show(activity, R.string.base_download_failed);
                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    protected FilterListView() {
        super(null);
    }

    /**
     * Lists the filter groups: the server's list (or the last one fetched, or the bundled one),
     * the downloaded groups and the store entry.
     */
    public FilterListView(FragmentActivity activity, FilterActionListener actionListener) {
        super(activity);
        this.activity = activity;
        this.actionListener = actionListener;
        filterSets = new ArrayList<FilterSetData>();
        // The adapter starts empty, because the list stays empty until the load succeeds.
        setAdapter(new FilterGroupAdapter(activity, filterSets));
        setOnItemClickListener(this);
        DownloadedFilters.getInstance().load(0, 100, 0, true, FilterSetList.class, new LoadCallback<FilterSetList>() {
            @Override
            public void onSuccess(FilterSetList list) {
                // The whole contents are replaced, so a repeated success does not append
                // duplicates.
                filterSets.clear();
                filterSets.addAll(list);
                FilterGroupAdapter adapter = (FilterGroupAdapter) getAdapter();
                adapter.setFilters(filterSets);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, Exception e) {
                // A failed load leaves the row empty and shows a toast.
                ToastUtil.show(FilterListView.this.activity, R.string.base_download_failed);
            }
        });
    }

    public interface FilterSelectListener {
        void onFilterSelected(FilterSetData filterSetData);
    }

    /**
     * onProgressChanged also reports the store row, with the value 2.
     */
    public interface FilterActionListener {
        void onFilterChosen(FilterSetData filterSetData);

        void onProgressChanged(int adjustValue);
    }
}
