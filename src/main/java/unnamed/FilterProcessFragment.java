/*
 * Lets the user pick filters or adjust colour values, and reports each change to the host activity
 * through FilterProcessListener. In filter mode it stacks the group row above a container holding
 * the filter bar. Choosing a group shows that group's filters in the bar, and a filter tap resets
 * the adjustments and sends the group, the values and the bar's alpha to the host. In adjust mode
 * the container holds an AdjustView instead: its callbacks edit adjustParams, and a finished seek
 * sends the same report. A touch-blocking wrapper lets the host switch off all input.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendaro.collage.R;
import com.fendaro.image.data.FilterSetData;
import com.fendaro.image.data.IFilterInfo;
import com.fendaro.image.view.AdjustView;

/**
 * 处理滤镜
 */
public class FilterProcessFragment extends FilterFragment implements View.OnClickListener, AdjustView.OnFilterColorListener, FilterAdapterProvider, FilterListView.FilterActionListener {
    public static final String TAG = FilterProcessFragment.class.getSimpleName();
    private FilterBarView filterBar;
    private FilterProcessListener listener;
    private ViewGroup container;
    //当前选中的滤镜
    private IFilterInfo filterInfo;
    /**
     * The group that the bar shows. Every onFilterChanged report sends this object, and the bar
     * sets its current filter on each tap.
     */
    private FilterSetData filterSet;
    /**
     * Decides which panel `onCreateView` shows first. It is read from the arguments, else from
     * saved state.
     */
    private boolean showAdjust;
    /**
     * TouchBlockLayout reads this on every touch; false swallows all input to the fragment's
     * views.
     */
    private boolean touchEnabled = true;

    protected AdjustView.AdjustType adjustType = AdjustView.AdjustType.LIGHTNESS;
    /**
     * The AdjustView callbacks edit this object in place, resets replace it, and the reports carry
     * it.
     */
    private FilterOptionsHolder.AdjustParams adjustParams = new FilterOptionsHolder.AdjustParams();

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onTypeChanged(AdjustView.AdjustType adjustType) {
        this.adjustType = adjustType;
    }

    @Override
    public void onBrightnessChanged(int progress) {
        // The value is stored without a report; the host hears of it when a seek finishes.
        adjustParams.setBrightness(progress);
    }

    @Override
    public void onContrastChanged(int progress) {
        adjustParams.setContrast(progress);
    }

    @Override
    public void onSaturationChanged(int progress) {
        adjustParams.setSaturation(progress);
    }

    @Override
    public void onWarmthChanged(int progress) {
        adjustParams.setWarmth(progress);
    }

    @Override
    public void onReset() {
        // Nothing is replaced or reported when the values are still unchanged.
        if (adjustParams.isChanged()) {
            adjustParams = new FilterOptionsHolder.AdjustParams();
            notifyFilterChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the filter info and the panel flag are saved, and `onCreate` reads back only the
        // flag. After recreation, `filterSet`, `adjustParams` and the image path come again from
        // the arguments, which a recreated fragment keeps.
        outState.putParcelable("gtiM92kppp", filterInfo);
        outState.putBoolean("MgziF1FTNy", showAdjust);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the listener; attaching to any other activity throws.
        if (activity instanceof FilterProcessListener) {
            listener = (FilterProcessListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet FilterProcessListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundled preset set is the fallback, and a set in the arguments replaces it.
        filterSet = FilterPresets.createDefaultFilterSet();
        if (savedInstanceState != null) {
            showAdjust = savedInstanceState.getBoolean("MgziF1FTNy");
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            FilterSetData fs = bundle.getParcelable("4axrWBI6cp");
            if (fs != null) {
                filterSet = fs;
            }
            // The argument flag wins, with the saved flag as its default. Saved true with no flag
            // in the arguments stays true, while an argument of false overrides it.
            showAdjust = bundle.getBoolean("MgziF1FTNy", showAdjust);
            // Values missing from the arguments fall back to these defaults, and the result
            // replaces the adjustParams created with the field.
            int brightness = bundle.getInt("lrL93ZpDiI", 150);
            int contrast = bundle.getInt("1BisDpsxHi", 100);
            int saturation = bundle.getInt("BD3o27EZ8z", 100);
            int warmth = bundle.getInt("ezavIJeqwc", 180);
            adjustParams = new FilterOptionsHolder.AdjustParams(brightness, contrast, saturation, warmth);
            imagePath = bundle.getString("hWHoz9Kbfn");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shamble_filter_process_bar, container, false);
        view.findViewById(R.id.shamble_cb_left_panel).setOnClickListener(this);
        // container must be set before showAdjustView or onFilterChosen below, since both replace
        // its children.
        this.container = view.findViewById(R.id.container);
        if (filterSet != null && filterSet.isCustom()) {
        }
        // The bar is built in both modes, because notifyFilterChanged reads its alpha progress.
        filterBar = new FilterBarView(getActivity(), this);
        filterBar.setGlobalUsed(true);
        filterBar.setTag("fXkTIf3BjY");
        if (showAdjust) {
            showAdjustView();
        } else {
            onFilterChosen(filterSet);
        }
        // The wrapper around everything lets setTouchEnabled block touches to the whole panel.
        TouchBlockLayout layout = new TouchBlockLayout(getActivity());
        // The filter groups (served, downloaded, store entry) in a row above the filter bar.
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        // The group row appears only in filter mode. In adjust mode the panel holds just the
        // inflated layout with the AdjustView.
        if (!showAdjust) {
            panel.addView(new FilterListView(getActivity(), this));
        }
        panel.addView(view);
        layout.addView(panel);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shamble_cb_left_panel:
                if (listener != null) {
                    listener.onApplyClicked();
                }
                break;
        }
    }

    private void showAdjustView() {
        // Returns before touching container when the fragment is not attached.
        if (!isAdded()) return;
        container.removeAllViews();
        AdjustView adjustView = new AdjustView(getActivity());
        adjustView.setOnFilterColorListener(this);
        adjustView.setTag("hzZLNF8H5h");
        adjustView.setSeekBarListener(new AdjustView.SeekBarListener() {
            @Override
            public void onSeekFinished() {
                // Reports once per finished seek, not once per step.
                notifyFilterChanged();
            }
        });

        // The text of adjustType must parse as a whole number, or parseInt throws
        // NumberFormatException.
        adjustView.setParams(adjustParams, Integer.parseInt(adjustType.toString()));
        container.addView(adjustView);
    }

    private void notifyFilterChanged() {
        // Skipped when there is no host or the fragment is detached. filterBar must exist, which
        // onCreateView ensures.
        if (listener != null && isAdded()) {
            listener.onFilterChanged(filterSet, adjustParams, filterBar.getAlphaProgress());
        }
    }

    @Override
    public void onAdjustReset() {
        // Unlike onReset, this always replaces the values and reports, even when nothing had
        // changed.
        adjustParams = new FilterOptionsHolder.AdjustParams();
        notifyFilterChanged();
    }

    @Override
    public void onProgressChanged(int progress) {
        // The group row calls this with 2 for the store row, and the value is passed on unchanged.
        if (listener != null) {
            listener.onAlphaChanged(progress);
        }
    }

    public void setTouchEnabled(boolean touchable) {
        touchEnabled = touchable;
    }

    @Override
    public FilterItemAdapter createAdapter(FilterSetData filterSetData, Context context) {
        return new FilterItemAdapter(filterSetData, context) {
            @Override
            public void bindIcon(ImageView imageView, IFilterInfo filterInfo) {
                // A filtered preview is built only when there is an image path and the device is
                // not low on memory; otherwise the filter's static icon is shown.
                if (FilterProcessFragment.this.imagePath != null && !DeviceState.getInstance().isLowMemory()) {
                    FilterParams fp = FilterParams.create(null, filterProcessor, filterInfo, null);
                    // The filter id goes into the URI query, so each filter makes a different
                    // request URI for the same file. Disk caching is off, and the filter's icon
                    // shows until the transform has run.
                    Glide.with(FilterProcessFragment.this).load(
                            new Uri.Builder().scheme("file").path(FilterProcessFragment.this.imagePath).query(String.valueOf(filterInfo.getId())).build()
                    ).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).transform(
                            new FilterTransformation(fp, filterProcessor, getContext())
                    ).placeholder(
                            filterInfo.getIcon(imageView.getContext()))
                            .into(imageView);
                } else {
                    imageView.setImageDrawable(filterInfo.getIcon(imageView.getContext()));
                }
            }
        };
    }

    @Override
    public void onFilterChosen(FilterSetData filterSetData) {
        // The group chosen in the group row is the one whose filter the listener hears about.
        filterSet = filterSetData;
        // The bar's alpha comes from FilterState, not from this fragment.
        filterBar.showFilters(filterSetData, FilterState.getInstance().getAlphaProgress());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Clearing first keeps one child in the container, so a second choice or a switch away
        // from the AdjustView does not stack views.
        container.removeAllViews();
        container.addView(filterBar, lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resources are released together with the view, not in onDestroy.
        releaseResources();
    }

    public boolean isAdjustShown() {
        // True only when the fragment is attached, the container has children, no child carries
        // the first tag checked below, and the tag that showAdjustView gives the AdjustView is
        // present.
        if (!isAdded()) {
            return false;
        }
        if (container.getChildCount() == 0) {
            return false;
        }
        if (container.findViewWithTag("57gVuDCGG3") != null) {
            return false;
        }
        if (container.findViewWithTag("hzZLNF8H5h") == null) {
            //调节列表
            return false;
        }
        return true;
    }

    public interface FilterProcessListener {
        void onFilterChanged(FilterSetData filterSetData, FilterOptionsHolder.AdjustParams adjustParams, int alpha);

        void onAlphaChanged(int progress);

        void onApplyClicked();
    }

    /**
     * 用于拦截触摸事件
     */
    public class TouchBlockLayout extends FrameLayout {
        public TouchBlockLayout(Context context) {
            this(context, null);
        }

        public TouchBlockLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TouchBlockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // As an inner class, this reads the fragment's touchEnabled. Returning true claims the
            // event, so no child receives it.
            if (!touchEnabled) {
                //消耗掉事件
                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
    }
}
