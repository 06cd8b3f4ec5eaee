/*
 * Binds a list of filter sets to the rows of the group strip. Each row is either a store row or an
 * icon row with the set's name on the set's own colour. The set whose id matches selectedFilter is
 * highlighted. The adapter keeps its own copy of the list, and callers refresh it with setFilters
 * followed by notifyDataSetChanged, as the group list does after a load or a download.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaro.collage.R;
import com.fendaro.image.data.FilterSetData;

import java.util.List;

/**
 * 滤镜组配置适配器
 */
public class FilterGroupAdapter extends BaseAdapter {
    /**
     * getView compares this by id, and no row is highlighted while it is null. A change shows only
     * after notifyDataSetChanged.
     */
    public FilterSetData selectedFilter;
    private List<FilterSetData> filters;
    private Context context;
    private LayoutInflater inflater;

    public FilterGroupAdapter(Context context, List<FilterSetData> filters) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Copies the list, so later changes to the caller's list appear only after setFilters.
        this.filters = new java.util.ArrayList<FilterSetData>(filters);
    }

    @Override
    public Object getItem(int i) {
        return getFilter(i);
    }

    public void setFilters(List<FilterSetData> filters) {
        // This copies into the adapter's own list, which the constructor makes.
        if (this.filters != null) {
            // clear runs before addAll, so the argument must be a list other than the adapter's
            // own, or the result is empty.
            this.filters.clear();
            this.filters.addAll(filters);
        }
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    public FilterSetData getFilter(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0. Rows are told apart by position and by the set's getId.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated once and then recycled through the ViewHolder kept in the tag, so
        // every field below is set again on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.shamble_filter_group_item, parent, false);
            viewHolder.nameView = convertView.findViewById(R.id.name);
            viewHolder.iconView = convertView.findViewById(com.fendaro.lib.R.id.icon);
            viewHolder.hatView = convertView.findViewById(R.id.shamble_filter_hat);
            viewHolder.iconLayout = convertView.findViewById(R.id.icon_layout);
            viewHolder.storeLayout = convertView.findViewById(R.id.store_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FilterSetData filterSet = getFilter(i);
        // Both layouts are set in each branch, because a recycled row may still carry the other
        // state.
        if (filterSet.isStoreEntry()) {
            viewHolder.iconLayout.setVisibility(View.GONE);
            viewHolder.storeLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconLayout.setVisibility(View.VISIBLE);
            viewHolder.storeLayout.setVisibility(View.GONE);
        }
        viewHolder.iconLayout.setTag(i);
        // Ids are compared, so a different object for the same set still shows as selected.
        if (selectedFilter == null || selectedFilter.getId() != filterSet.getId()) {
            viewHolder.iconLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            viewHolder.iconLayout.setBackgroundColor(context.getResources().getColor(com.fendaro.lib.R.color.blue));
        }

        viewHolder.nameView.setText(filterSet.getName(context));
        viewHolder.nameView.setBackgroundColor(filterSet.getColor(context));
        // Only internal sets with an icon get one here; other rows are cleared, as rows are
        // recycled. For those sets, `getIcon()` must return an `Integer` drawable resource id.
        if (!filterSet.isExternal() && filterSet.getIcon() != null) {
            int iconRes = (Integer) filterSet.getIcon();
            viewHolder.iconView.setImageResource(iconRes);
        } else {
            viewHolder.iconView.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Caches the row's views, so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView hatView;
        View iconLayout;
        View storeLayout;
    }
}
