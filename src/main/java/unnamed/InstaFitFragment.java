/*
 * Hosts a three-tab bottom panel (background, ratio, border) whose tab content goes into
 * insta_fit_container. Each tab click moves the underline in lineViews and replaces the container
 * content, unless a fragment with that tab's tag is already present. The ratio and border tabs are
 * dimmed and disabled while BgColorFragment reports the aspect locked. This check runs at view
 * creation and again whenever the activity calls the stateListener installed here, which
 * onDestroyView removes. The activity comes from onAttach and is cleared in onDetach, and the
 * close button swaps the whole panel back for a BottomMenuFragment.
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

public class InstaFitFragment extends Fragment
        implements View.OnClickListener
{

    public static final String TAG = InstaFitFragment.class.getSimpleName();

    private View backgroundButton;
    private View ratioButton;
    private View borderButton;

    /**
     * Underlines for the three tabs, indexed 0 for background, 1 for ratio and 2 for border,
     * matching highlightTab.
     */
    private View[] lineViews;

    private CollageActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_insta_fit, container, false);

        backgroundButton = view.findViewById(R.id.background);
        backgroundButton.setOnClickListener(this);
        ratioButton = view.findViewById(R.id.ratio);
        ratioButton.setOnClickListener(this);
        borderButton = view.findViewById(R.id.border);
        borderButton.setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);

        lineViews = new View[]{
                view.findViewById(com.fendaro.lib.R.id.line1),
                view.findViewById(R.id.line2),
                view.findViewById(com.fendaro.lib.R.id.line3)
        };

        refreshOptionState();

        // Replaces any listener the activity already held. It refreshes only the enabled state of
        // the tabs, not which tab is selected.
        activity.stateListener = new CollageActivity.StateListener() {
            @Override
            public void onStateChanged() {
                refreshOptionState();
            }
        };

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the activity stops calling refreshOptionState once these views are gone.
        activity.stateListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Background is the default tab every time the view is created.
        showBackgroundTab();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // activity is set only when the host is a CollageActivity.
        if (context instanceof CollageActivity) {
            activity = (CollageActivity) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId()) {
            case R.id.close_btn: {
                activity.removeFragment(TAG);
                activity.replaceFragment(R.id.fragment_bottom, new BottomMenuFragment(), "fishingxd");
                break;
            }

            case R.id.background: {
                showBackgroundTab();
                break;
            }

            case R.id.ratio: {
                showRatioTab();
                break;
            }

            case R.id.border: {
                showBorderTab();
                break;
            }
        }
    }

    private void refreshOptionState()
    {

        if (BgColorFragment.isAspectLocked()) {
            setOptionEnabled(ratioButton, false);
            setOptionEnabled(borderButton, false);
        } else {
            setOptionEnabled(ratioButton, true);
            setOptionEnabled(borderButton, true);
        }
    }

    private static void setOptionEnabled(View view, boolean enabled)
    {

        // Acts only on a real change of state, so repeated calls leave alpha and enabled
        // untouched. Enabled views fade to alpha 0.5 and stop taking clicks, and disabled views
        // return to alpha 1.
        if (view.isEnabled() && !enabled) {
            view.setAlpha(0.5f);
            view.setEnabled(false);
        } else if (!view.isEnabled() && enabled) {
            view.setAlpha(1f);
            view.setEnabled(true);
        }
    }

    private void showBackgroundTab()
    {
        highlightTab(0);
        // The early return keeps the current child when its tag is present, so reselecting a tab
        // does not reset it, though the underline still moves.
        if (activity.hasFragment("fishingx8")) return;

        BgColorFragment bgColorFragment = new BgColorFragment();
        bgColorFragment.setFlags(false, true, true);
        activity.replaceFragment(R.id.insta_fit_container, bgColorFragment, "fishingx8");
    }

    private void showRatioTab()
    {
        highlightTab(1);
        if (activity.hasFragment("fishingxm")) return;

        // The activity's current ratio is applied again each time the ratio tab is freshly opened.
        activity.applyRatio(activity.ratio);
        ProportionFragment proportionFragment = new ProportionFragment();
        activity.replaceFragment(R.id.insta_fit_container, proportionFragment, "fishingxm");
    }

    private void showBorderTab()
    {
        highlightTab(2);
        if (activity.hasFragment("fishingxc")) return;

        BorderAdjustFragment borderAdjustFragment = new BorderAdjustFragment();
        activity.replaceFragment(R.id.insta_fit_container, borderAdjustFragment, "fishingxc");
    }

    private void highlightTab(int index)
    {
        // lineViews is null before onCreateView has run, so highlighting a tab then does nothing.
        if (lineViews == null) return;
        int count = lineViews.length;
        for (int i = 0; i < count; i++) {
            lineViews[i].setVisibility(index == i ? View.VISIBLE : View.GONE);
        }
    }
}
