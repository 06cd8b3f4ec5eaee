/*
 * Builds a horizontal strip of layout thumbnails for the collage activity's current photo count
 * and keeps one of them marked as selected. onCreateView reads the attached activity's photos and
 * the shared CollageSettings. With exactly one photo it adds a no-mask entry, and with at most 20
 * photos it adds one thumbnail per drawable in that count's row of
 * CollageConstants.gridThumbnails. A click scrolls the tapped thumb away from the strip's edges,
 * unchecks the previous thumb found by its tag, and pushes the new index into the activity's
 * collage view. refreshRatioTint can be called afterwards to restyle a thumb tagged "ratio".
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.widget.LayoutImageView;

public class LayoutThumbFragment extends Fragment {

    /**
     * Index of the checked layout, and also the Integer tag of its thumbnail view, so
     * findViewWithTag(selectedIndex) finds the view to uncheck. With one photo, 0 means the
     * no-mask entry, which carries a string tag instead.
     */
    private int selectedIndex;
    private ViewGroup thumbPanel;
    private int thumbSize;
    private int screenWidth;
    private CollageActivity activity;
    private int itemCount;
    private int thumbCount;
    private HorizontalScrollView scrollView;
    /**
     * Starts false and is set false again in onCreateView; refreshRatioTint is the only place that
     * can turn it true.
     */
    private boolean ratioEnabled = false;
    private String modeLabel = "CP";
    private boolean previewShown = false;

    @Override
    public void onAttach(Activity activity) {
        // The cast means the host must be a CollageActivity; any other activity throws
        // ClassCastException here.
        this.activity = (CollageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_layout, container, false);

        // Without an activity or photos, the bare layout is returned and thumbPanel, scrollView
        // and the sizes stay unset, so refreshRatioTint relies on this setup having completed.
        if (activity == null || activity.photos == null) {
            return view;
        }

        thumbPanel = (ViewGroup) view.findViewById(R.id.bgthumb_panel);
        scrollView = (HorizontalScrollView)view.findViewById(R.id.cb_right_panel);
        // getDimension returns pixels as a float and the cast truncates. thumbSize is both the
        // side of each square grid thumb and the margin the click handlers keep between a tapped
        // thumb and the strip's edges.
        thumbSize = (int) getResources().getDimension(R.dimen.grid_thumbnail_layout_item);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        
        // Modes not listed here, and mode 5 with grid mode 0 or an unlisted grid mode, keep the
        // label the field already holds.
        switch (AppConfig.mode) {
            case 0:
                modeLabel = "CP";
                break;
            case 1:
                modeLabel = "FreeP";
                break;
            case 4:
                modeLabel = "CP/Temp";
                break;
            case 5:
                switch(CollageSettings.getInstance().getGridMode()) {
                    case 0:
                        break;
                    case 1:
                        modeLabel = "CP/SG/InFit";
                        break;
                    case 2:
                        modeLabel = "CP/SG/Orig";
                        break;
                    case 4:
                        modeLabel = "CP/SG/Shape";
                        break;
                }
                break;
            case 9:
                modeLabel = "VP/SG";
                break;
            case 10:
                modeLabel = "CamP/SG";
                break;
        }
        
        // Every branch below only ever assigns false, so ratioEnabled always leaves this method
        // false. refreshRatioTint starts from true, so its first call reports a change whenever
        // the mode allows the ratio.
        ratioEnabled = false;
        switch(AppConfig.mode){
            case 0:
                if(CollageSettings.getInstance().getGridMode()==4){
                    ratioEnabled = false;
                }
                break;
            case 1:
                break;
            case 4:
                if(!CollageSettings.getInstance().hasTemplate()||CollageSettings.getInstance().getGridMode()==4){
                    ratioEnabled = false;
                }
                break;
            case 5:
                if(CollageSettings.getInstance().getGridMode()==4){
                    ratioEnabled = false;
                }
                break;
            case 9:
                ratioEnabled = false;
                break;
            case 10:
                if(CollageSettings.getInstance().getGridMode()==4){
                    ratioEnabled = false;
                }
                break;
            default:
                break;
        }

        // The photo count picks the row of CollageConstants.gridThumbnails; above 20 no grid
        // thumbs are built.
        itemCount = activity.photos.length;
        // Read before any thumb is built, so each thumb can be checked against it.
        selectedIndex = CollageSettings.getInstance().getLayoutIndex();

        // add none item
        if (itemCount == 1) {
            View v = inflater.inflate(R.layout.thumbnail_proportion_item_text, container, false);
            TextView thumb = (TextView)v.findViewById(R.id.bgthumb_text);
            thumb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_nomask, 0, 0);
            thumb.setText(activity.getResources().getString(R.string.no_mask));
            
            // The marker shows only when index 0 is stored and the grid mode is 0 or 1; otherwise
            // it is left as inflated.
            if(selectedIndex == 0&&(CollageSettings.getInstance().getGridMode()==1 || CollageSettings.getInstance().getGridMode() == 0))
                v.findViewById(R.id.gridselected).setVisibility(View.VISIBLE);
            // A string tag keeps this entry out of lookups by Integer index, and lets grid clicks
            // find it to hide its marker.
            v.setTag("mZ1j");
            thumbPanel.addView(v);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the activity reports busy.
                    if (activity.busy) {
                        return;
                    }
                    if(scrollView!=null){
                        // Distance from the strip's visible left edge to this thumb. If it is less
                        // than one thumb, the strip scrolls left by the shortfall: with thumbSize
                        // 100, left 250 and scrollX 200, diff is 50 and the strip scrolls by -50.
                        int diff = v.getLeft()-scrollView.getScrollX();
                        if(diff<thumbSize){
                            scrollView.smoothScrollBy(diff-thumbSize, 0);
                        }
                    }
                    // Nothing changes if index 0 is already selected in grid mode 0 or 1. In other
                    // grid modes a selected 0 still goes through the reset and clearMask.
                    if(selectedIndex == 0&&(CollageSettings.getInstance().getGridMode()==1 || CollageSettings.getInstance().getGridMode() == 0))
                        return;
                    
                    // Uses the old selectedIndex to find the grid thumb to uncheck; when that
                    // index was 0, no view has Integer tag 0 and the lookup returns null.
                    View lastView = thumbPanel.findViewWithTag(selectedIndex);
                    if (lastView != null) {
                        ((LayoutImageView) lastView.findViewById(R.id.bgthumb)).setChecked(false);
                    }
                    v.findViewById(R.id.gridselected).setVisibility(View.VISIBLE);
                    selectedIndex = 0;
                    // Layout 0 is sent to the collage view and masks are then cleared; this path
                    // neither sets layoutChanged nor calls refreshCollage.
                    activity.collageView.resetLayout(selectedIndex, false);
                    
                    activity.clearMask(false, false);
                }
            });
        }

        if (itemCount > 20) {
            thumbCount = 0;
        } else {
            // One thumb per drawable in the row for this photo count.
            thumbCount = CollageConstants.gridThumbnails[itemCount].length;
            for (int i = 0; i < thumbCount; i++) {
                View v = inflater.inflate(R.layout.thumbnail_grid_layout_item, container, false);
                // Forces a square thumbSize by thumbSize cell, whatever size the inflated layout
                // declares.
                v.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
                LayoutImageView thumb = (LayoutImageView) v.findViewById(R.id.bgthumb);
                
                thumb.setImageResource(CollageConstants.gridThumbnails[itemCount][i]);

                // add item with empty mask
                int index = i;
                // With one photo, grid thumbs are numbered from 1 so that 0 stays with the no-mask
                // entry; drawable i then maps to layout index i+1.
                if (itemCount == 1) {
                    index++;
                }
                v.setTag(index); // use tag as the mask index
                // Only the thumb whose index equals the stored one starts checked.
                thumb.setChecked(index == selectedIndex);
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (activity.busy) {
                            return;
                        }
                        if(scrollView!=null){
                            // Space between the thumb's right edge and the screen's right edge,
                            // offset by the scroll view's left. Example: screenWidth 1080, scroll
                            // view at 0, thumb right 1000 and scrollX 0 give 80, so with thumbSize
                            // 100 the strip scrolls right by 20. Only when the right side has room
                            // is the left margin checked, in the same way as for the no-mask
                            // entry.
                            int diff = screenWidth - scrollView.getLeft()-(v.getRight() - scrollView.getScrollX());
                            if(diff<thumbSize){
                                scrollView.smoothScrollBy(thumbSize-diff, 0);
                            }else{
                                diff = v.getLeft()-scrollView.getScrollX();
                                if(diff<thumbSize){
                                    scrollView.smoothScrollBy(diff-thumbSize, 0);
                                }
                            }
                        }
                        // The tag is the layout index set at creation, already shifted by one when
                        // there is a single photo.
                        int i = ((Integer) v.getTag()).intValue();
                        if (selectedIndex == i) {
                            return;
                        }

                        // The collage is reset and refreshed before the thumbs are restyled, and
                        // layoutChanged is set just before refreshCollage runs.
                        activity.collageView.resetLayout(i, false);
                        activity.layoutChanged = true;
                        activity.refreshCollage(false, false);

                        // This lookup needs the old selectedIndex, so it must stay before the
                        // assignment at the end of this handler.
                        View lastView = thumbPanel.findViewWithTag(selectedIndex);
                        if (lastView != null) {
                            ((LayoutImageView) lastView.findViewById(R.id.bgthumb)).setChecked(false);
                        }

                        // If the previous selection was the no-mask entry, the Integer lookup
                        // above found nothing, so its marker is hidden through its string tag.
                        if (itemCount == 1) {
                            // unselect no_mask
                            View temp = thumbPanel.findViewWithTag("mZ1j");
                            if (temp != null) {
                                temp.findViewById(R.id.gridselected).setVisibility(View.GONE);
                            }
                        }
                        ((LayoutImageView) v.findViewById(R.id.bgthumb)).setChecked(true);

                        // Assigned last, so a repeat tap on this thumb hits the early return.
                        selectedIndex = i;
                    }
                });

                thumbPanel.addView(v);
            }
        }
        
        return view;
    }
    
    /**
     * Recomputes whether the ratio option applies. It is true unless the mode is 9, the grid mode
     * is 4 in modes 0, 5 and 10, or mode 4 has no template or grid mode 4; mode 1 and unlisted
     * modes stay true. The "ratio"-tagged view is restyled only when the value changes: white text
     * when enabled, faded text when not. Needs thumbPanel from a completed onCreateView.
     */
    public void refreshRatioTint(){
        boolean enabledBefore = ratioEnabled;
        ratioEnabled = true;
        switch(AppConfig.mode){
            case 0:
                if(CollageSettings.getInstance().getGridMode()==4){
                    ratioEnabled = false;
                }
                break;
            case 1:
                break;
            case 4:
                if(!CollageSettings.getInstance().hasTemplate()||CollageSettings.getInstance().getGridMode()==4){
                    ratioEnabled = false;
                }
                break;
            case 5:
                if(CollageSettings.getInstance().getGridMode()==4){
                    ratioEnabled = false;
                }
                break;
            case 9:
                ratioEnabled = false;
                break;
            case 10:
                if(CollageSettings.getInstance().getGridMode()==4){
                    ratioEnabled = false;
                }
                break;
            default:
                break;
        }
        if(enabledBefore!=ratioEnabled){
            // If no child carries the "ratio" tag, the new value is kept in ratioEnabled but
            // nothing is restyled.
            View v = thumbPanel.findViewWithTag("ratio");
            if(v!=null){
                if(ratioEnabled){
                    ((TextView)v.findViewById(R.id.bgthumb_text)).setTextColor(getResources().getColor(com.fendaro.lib.R.color.text_white));
                    getResources().getDrawable(R.drawable.i_ratio).setAlpha(255);
                }else{
                    ((TextView)v.findViewById(R.id.bgthumb_text)).setTextColor(getResources().getColor(com.fendaro.lib.R.color.text_white_alpha));
                    getResources().getDrawable(R.drawable.i_ratio).setAlpha(50);
                }
            }
        }
    }

    public void setPreviewShown(boolean shown) {
        previewShown = shown;
    }
    public void setLabel(String label) {
    }
}
