/*
 * Bottom toolbar for editing the text sticker selected in CollageActivity. Each button either
 * opens text entry or swaps a child fragment into R.id.layout_fragment through the activity's
 * replaceFragment. The child fragments cover colour, font, background, alignment, border and
 * shadow, and the matching indicator line is highlighted. Every action first requires the fragment
 * to be attached to a running CollageActivity, to have a view, and to find a TextSticker selected;
 * otherwise the tap does nothing. The ok button clears the selection, leaves text mode and closes
 * the toolbar.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

public class TextToolbarFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only when the host is a CollageActivity and cleared on detach; the guards in selectTab
     * and onClick return early while it is null.
     */
    private CollageActivity activity;
    // 各选项对应的指示线
    private View[] lineViews = null;
    private int selectedTab = 0; // 记录当前点击的是哪个TAB

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CollageActivity) {
            activity = (CollageActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_text, container, false);
        view.findViewById(R.id.textEdit).setOnClickListener(this);
        view.findViewById(R.id.textColor).setOnClickListener(this);
        view.findViewById(R.id.textAlign).setOnClickListener(this);
        view.findViewById(R.id.textBg).setOnClickListener(this);
        view.findViewById(R.id.textFont).setOnClickListener(this);
        view.findViewById(R.id.textBorder).setOnClickListener(this);
        view.findViewById(R.id.textShadow).setOnClickListener(this);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);

        // Index i must match tab position i in selectTab: 0 colour, 1 font, 2 background, 3 align,
        // 4 border, 5 shadow, so lineViews[3] is shown for the align tab.
        lineViews = new View[]{
                view.findViewById(com.fendaro.lib.R.id.line1),
                view.findViewById(R.id.line2),
                view.findViewById(com.fendaro.lib.R.id.line3),
                view.findViewById(R.id.line4),
                view.findViewById(R.id.line5),
                view.findViewById(R.id.line6),
        };
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the colour tab by default; if no text sticker is selected at this point the guard
        // returns, leaving the child container empty and no line highlighted.
        selectTab(0);
    }

    /**
     * 高亮当前的选项线
     */
    private void highlightLine(int position) {
        // Before onCreateView the array is still null, so the call is a no-op; for a valid
        // position exactly one line is visible, and any position outside 0-5 hides all six.
        if(null != lineViews)
            for (int i = 0; i < lineViews.length; i++) {
                lineViews[i].setVisibility(position == i ? View.VISIBLE : View.GONE);
            }
    }

    private void selectTab(int position) {
        // The activity must be alive and the view created, because the child fragment manager and
        // the layout container are used below.
        if (activity == null || getActivity() == null || getActivity().isFinishing() || getView() == null) {
            return;
        }
        CollageItem sticker = activity.getStickerView().getSelectedItem();
        if (!(sticker instanceof TextSticker)) {
            return;
        }

        // Stored only after the guards pass, so it always names a tab that was actually shown.
        selectedTab = position;
        // Positions 0, 4 and 5 share TextColorFragment and differ only by the argument 0, 1 or 2
        // and by the tag.
        switch (selectedTab) {
            case 0:
                this.activity.replaceFragment(getChildFragmentManager(), R.id.layout_fragment, TextColorFragment.newInstance(0), "textColor");
                break;
            case 1:
                this.activity.replaceFragment(getChildFragmentManager(), R.id.layout_fragment,new TextFontFragment(), "textFont");
                break;
            case 2: {
                    BgColorFragment bgColorFragment = new BgColorFragment();
                    // The background picker is configured before it is handed to replaceFragment.
                    bgColorFragment.setFlags(true, true, false);
                    this.activity.replaceFragment(getChildFragmentManager(), R.id.layout_fragment, bgColorFragment, "textBg");
                }
                break;
            case 3:
                this.activity.replaceFragment(getChildFragmentManager(), R.id.layout_fragment,new AlignFragment(), "textAlign");
                break;
            case 4:
                this.activity.replaceFragment(getChildFragmentManager(), R.id.layout_fragment,TextColorFragment.newInstance(1), "textBorder");
                break;
            case 5:
                this.activity.replaceFragment(getChildFragmentManager(), R.id.layout_fragment,TextColorFragment.newInstance(2), "textShadow");
                break;
        }

        // Runs only after a fragment swap, so the highlighted line always matches the visible
        // child.
        highlightLine(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (activity == null || getActivity() == null || getActivity().isFinishing() || getView() == null) {
            return;
        }
        
        CollageItem sticker = activity.getStickerView().getSelectedItem();
        if (!(sticker instanceof TextSticker)) {
            return;
        }

        switch (view.getId()) {
            case R.id.textEdit: {
                final TextSticker textSticker = (TextSticker) sticker;
                // Locking after opening the input means a second tap does nothing while the
                // sticker stays locked; the doodle layer is hidden during typing.
                if (!textSticker.isLocked()) {
                    activity.showTextInput(textSticker);
                    textSticker.lock();
                    DoodleView doodleView = activity.getDoodleView();
                    if (doodleView != null)
                        doodleView.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.textColor:
                selectTab(0);
                break;
            case R.id.textFont:
                selectTab(1);
                break;
            case R.id.textBg:
                selectTab(2);
                break;
            case R.id.textAlign:
                selectTab(3);
                break;
            case R.id.textBorder:
                selectTab(4);
                break;
            case R.id.textShadow:
                selectTab(5);
                break;
            case R.id.ok_btn:
                activity.getStickerView().clearSelection();
                // The sticker view's text mode is reset directly through its public field before
                // the toolbar closes.
                activity.getStickerView().textMode = false;
                activity.closeTextToolbar();
                break;
        }
    }
}
