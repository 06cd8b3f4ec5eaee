/*
 * Binds the filters of one set to the items of the strip. Each item shows the filter's name and an
 * icon filled by the subclass's bindIcon, and the filter whose id equals selectedId gets a blue
 * icon background. The filters are taken into an array when the adapter is built. Each name view
 * is tagged with its filter id, so FilterBarView can find the selected item.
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

import com.fendaro.image.R;
import com.fendaro.image.data.FilterSetData;
import com.fendaro.image.data.IFilterInfo;

import java.util.List;

/**
 * 滤镜配置适配器
 */
public abstract class FilterItemAdapter extends BaseAdapter {
    /**
     * -1 marks no selection. FilterBarView writes this field directly, both on taps and in
     * showFilters.
     */
    public int selectedId = -1;
    private IFilterInfo[] filterInfos = new IFilterInfo[]{};
    private final Context context;
    private final int iconSize;
    private FilterSetData filterSet;

    public FilterItemAdapter(FilterSetData filterSet, Context context) {
        iconSize = (int) context.getResources().getDimension(R.dimen.filter_icon);
        this.filterSet = filterSet;
        List<? extends IFilterInfo> infos = filterSet != null ? filterSet.getFilters() : null;
        if (infos != null) {
            // Takes a snapshot of the list into an array, so later changes to the set's list do
            // not reach this adapter.
            filterInfos = infos.toArray(filterInfos);
        }
        this.context = context;
    }

    public FilterSetData getFilterSet() {
        return filterSet;
    }

    @Override
    public int getCount() {
        return filterInfos == null ? 0 : filterInfos.length;
    }

    @Override
    public Object getItem(int position) {
        return filterInfos[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holderView;
        if (convertView == null) {
            holderView = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(com.fendaro.collage.R.layout.shamble_filter_adapter_item, parent, false);
            holderView.iconView = convertView.findViewById(com.fendaro.collage.R.id.filter_icon);
            holderView.nameView = convertView.findViewById(com.fendaro.collage.R.id.name);
            convertView.setTag(holderView);
        } else {
            holderView = (ViewHolder) convertView.getTag();
        }
        IFilterInfo filterInfo = (IFilterInfo) getItem(position);
        final int fid = filterInfo.getId();
        if (fid == selectedId) {
            // 被选中了
            holderView.iconView.setBackgroundColor(context.getResources().getColor(com.fendaro.lib.R.color.blue));
        } else {
            holderView.iconView.setBackgroundColor(Color.TRANSPARENT);
        }
        bindIcon(holderView.iconView, filterInfo);
        // FilterBarView.onItemClick finds the old selection through this tag. It must stay the
        // filter id, on the name view, which shares a parent with the icon.
        holderView.nameView.setTag(fid);
        holderView.nameView.setText(filterInfo.getName());
        return convertView;
    }

    /**
     * Called on every bind, recycled views included, so an implementation must replace any earlier
     * image.
     */
    public abstract void bindIcon(final ImageView imageView, IFilterInfo filterInfo);

    private static class ViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
