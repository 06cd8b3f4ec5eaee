/*
 * Offers a strip of aspect-ratio choices for the collage, FULL plus eleven fixed width:height
 * ratios, and writes the chosen one into CollageSettings. The stored proportion index and
 * orientation are read when the fragment is constructed. onAttach decides from AppConfig.mode
 * whether FULL is hidden, and onCreateView builds one checkable thumb per entry. A click turns the
 * entry into a ratio, saves it with the index and orientation, asks the activity to rebuild the
 * collage, and then moves the check mark.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.List;

public class ProportionFragment extends Fragment implements View.OnClickListener {

    /**
     * Index of the checked thumb. Field initialisers run in declaration order, so this 0 is
     * replaced at once by the stored index assigned together with currentIndex below.
     */
    private int selectedIndex = 0;
    private int previousIndex = 0;

    /**
     * One ratio entry. A width of -1 marks the FULL entry; landscape is true only when width
     * exceeds height, so 1:1 and FULL count as portrait.
     */
    private static class ProportionItem {
        private boolean fullSize;
        private int width;
        private int height;
        private boolean landscape;

        private ProportionItem(int width, int height) {
            this.width = width;
            this.height = height;
            this.landscape = width > height;
            this.fullSize = (width == -1);
        }
    };

    /**
     * Position in this array is the proportion index saved in CollageSettings and carried in each
     * thumb's tag.
     */
    private static final ProportionItem[] proportions = {new ProportionItem(-1, -1),
        new ProportionItem(1, 1), new ProportionItem(3, 4), new ProportionItem(4, 3),new ProportionItem(4, 5),new ProportionItem(5, 4),
        new ProportionItem(9, 16), new ProportionItem(16, 9), new ProportionItem(2, 3),
        new ProportionItem(3, 2), new ProportionItem(5, 7), new ProportionItem(7, 5)};

    private CollageActivity activity;
    private boolean landscape = CollageSettings.getInstance().isLandscape();
    /**
     * Both indices start from the stored proportion index, which buildThumbs uses directly as a
     * position in thumbViews, so a non-negative value must be below 12.
     */
    private int currentIndex = selectedIndex = CollageSettings.getInstance().getProportionIndex();
    private boolean hideFull;
    private List<Checkable> thumbViews;
    private HorizontalScrollView scrollView;

    @Override
    public void onAttach(Activity activity) {
        StatsLogger.log("f");
        this.activity = (CollageActivity) activity;
        // FULL is offered only in mode 1. This is set here so that buildThumbs, run later from
        // onCreateView, sees it.
        if(AppConfig.mode==1)
            hideFull = false;
        else
            hideFull = true;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        StatsLogger.log("36");
        View v = inflater.inflate(R.layout.fragment_proportion, container, false);

        buildThumbs(v, inflater);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void buildThumbs(View parent, LayoutInflater inflater) {
        ViewGroup thumbPanel = (ViewGroup)parent.findViewById(R.id.proportionthumb_panel);
        scrollView = (HorizontalScrollView)parent.findViewById(R.id.cb_right_panel);
        thumbViews = new ArrayList<Checkable>(proportions.length);
        // With no photos on the activity no thumbs are built and thumbViews stays empty.
        if (activity.photos != null) {
            CheckedTextView thumb;
            ProportionItem item;
            int len = proportions.length;
            for (int i = 0; i < len; i++) {
                thumb = (CheckedTextView) inflater.inflate(R.layout.thumbnail_proportion_item,
                        thumbPanel, false);
                item = proportions[i];
                if (item.fullSize) {
                    thumb.setText("FULL");
                } else {
                    thumb.setText("" + item.width + ":" + item.height);
                }
                // The index goes into a keyed tag so onClick can read it back.
                thumb.setTag(com.fendaro.lib.R.id.tagID_int, i);
                thumbPanel.addView(thumb);
                thumbViews.add(thumb);
                // When hideFull is true the FULL thumb is hidden, and a stored index of 0 moves
                // to 1 (1:1).
                if(item.fullSize&&hideFull){
                    thumb.setVisibility(View.GONE);
                    if(i==currentIndex)
                    currentIndex = selectedIndex = i+1;
                }
                if (thumb != null) {
                   thumb.setOnClickListener(this);
                }
            }
            // A negative stored index leaves every thumb unchecked.
            if (currentIndex >= 0) {
                thumbViews.get(currentIndex).setChecked(true);
            }
        }
    }

    /**
     * Saves everything about the entry at index into CollageSettings, then marks the layout
     * changed and refreshes the collage.
     */
    private void selectProportion(int index) {
        currentIndex = index;
        
        ProportionItem item = proportions[index];
        float scaleRatio = 0.0f;
        if(item.fullSize){
            int height = getResources().getDisplayMetrics().heightPixels;
            int width = getResources().getDisplayMetrics().widthPixels;
            // height holds the shorter screen side, width the longer one
            if(height >= width){
                int temp = height;
                height=width;
                width=temp;
            }
            // Shorter side divided by what is left of the longer side after the title bar and the
            // top bar; getDimension returns a float, so the division is done in float.
            scaleRatio = height/(width - getResources().getDimension(com.fendaro.lib.R.dimen.image_merger_title_height) - AppConfig.topBarHeight);
        }
        
        landscape = item.landscape;
        // When FULL is hidden, modes 5 and 10 outside grid mode 4 make the first photo fit the
        // view and switch to grid mode 1 before the activity applies the grid mode.
        if(hideFull){
            if((AppConfig.mode==5||AppConfig.mode==10)&&CollageSettings.getInstance().getGridMode()!=4){
                PhotoItem[] photos = CollageSettings.getInstance().getPhotoItems();
                if(photos!=null&&photos.length!=0){
                    photos[0].fitToView=true;
                }
                CollageSettings.getInstance().setGridMode(1);
            }
            if((AppConfig.mode==5||AppConfig.mode==10)&&CollageSettings.getInstance().getGridMode()!=4){
                activity.applyGridMode();
            }
        }
        boolean full = false;
        float ratio = 1.0f;
        if(item.fullSize){
            full = true;
            // FULL snaps scaleRatio up to the next listed bound; the bounds include 1:1, 4:5, 3:4,
            // 5:7, 2:3 and 9:16 as floats. Example: a 1080×1920 screen with a 96 px title and a
            // 144 px top bar gives 1080 / 1680 ≈ 0.643, which falls in (0.6, 0.667] and yields
            // 0.6666667. Values above 1, or NaN, reach the final else and use 1.0.
            if(0.8f< scaleRatio && scaleRatio<=1.0f){
                ratio = 1.0f;
            }else if(0.75f<scaleRatio && scaleRatio<=0.8f){
                ratio = 0.8f;
            }else if(0.71428573f<scaleRatio && scaleRatio<=0.75f){
                ratio = 0.75f;
            }else if(0.6666667f<scaleRatio && scaleRatio<=0.71428573f){
                ratio = 0.71428573f;
            }else if(0.6f<scaleRatio && scaleRatio<=0.6666667f){
                ratio = 0.6666667f;
            }else if(0.5625f<scaleRatio && scaleRatio<=0.6f){
                ratio = 0.6f;
            }else if(0.5235602f<scaleRatio && scaleRatio<=0.5625f){
                ratio = 0.5625f;
            }else if(0.5235602f>=scaleRatio){
                ratio = 0.5235602f;
            }else{
                ratio = 1.0f;
            }
        }else{
            full = false;
            // Fixed entries use width over height, for example 16:9 gives 1.7777778 and 3:4 gives
            // 0.75.
            ratio = item.width / (float) item.height;
        }
        CollageSettings.getInstance().setFullScreen(full);
        CollageSettings.getInstance().setRatio(ratio);
        CollageSettings.getInstance().setProportionIndex(currentIndex);
        CollageSettings.getInstance().setLandscape(landscape);
        CollageSettings.getInstance().setRatioValues(null);
        // layoutChanged is set before refreshCollage is called.
        activity.layoutChanged = true;
        activity.refreshCollage(false, false);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the activity is busy.
        if (activity.busy) {
            return;
        }

        int index = ((Integer) v.getTag(com.fendaro.lib.R.id.tagID_int)).intValue();

        // Tapping the already checked thumb does nothing. The old check is cleared before
        // selectedIndex moves, because selectedIndex names the view to uncheck.
        if (index >= 0 && selectedIndex != index) {
            selectProportion(index);
            
            if (selectedIndex >= 0) {
                thumbViews.get(selectedIndex).setChecked(false);
            }
            selectedIndex = index;
            thumbViews.get(selectedIndex).setChecked(true);
        }
    }
}
