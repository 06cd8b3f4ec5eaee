/*
 * Shows three alignment buttons for the text sticker selected on the host activity's canvas and
 * applies the one tapped. onAttach keeps the activity. onCreateView reads the selected item once
 * and marks the button that matches its current alignment. onClick moves the selection to the
 * tapped button, sets the sticker's alignment and asks the canvas to redraw. Later clicks always
 * edit the sticker read when the view was created, even if the canvas selection changes
 * afterwards.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout.Alignment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

public class AlignFragment extends Fragment implements View.OnClickListener
{
    private CollageActivity activity;
    /**
     * Set in onCreateView. It is null when the selection was not a TextSticker, and then no
     * buttons or listeners are set up.
     */
    private TextSticker item;
    private View leftButton;
    private View centerButton;
    private View rightButton;

    @Override
    public void onAttach(Activity activity)
    {
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        this.activity = (CollageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        CollageItem canvasItem = activity.getCanvasView().getSelectedItem();
        item = (canvasItem instanceof TextSticker) ? ((TextSticker)canvasItem) : null;
        // Without a selected TextSticker, view stays null, so the fragment shows no view at all.
        if (item != null)
        {
            view = inflater.inflate(R.layout.fragment_align_list, container, false);
            leftButton = view.findViewById(R.id.btn_left_align);
            centerButton = view.findViewById(R.id.btn_center_align);
            rightButton = view.findViewById(R.id.btn_right_align);

            // An alignment that matches none of the three leaves every button unselected.
            if (item.getAlignment() == Alignment.ALIGN_NORMAL)
            {
                leftButton.setSelected(true);
            }
            else if (item.getAlignment() == Alignment.ALIGN_CENTER)
            {
                centerButton.setSelected(true);
            }
            else if (item.getAlignment() == Alignment.ALIGN_OPPOSITE)
            {
                rightButton.setSelected(true);
            }

            leftButton.setOnClickListener(this);
            centerButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View view)
    {
        if (activity != null && !activity.isFinishing())
        {
            // Each case sets all three selected states by hand, so only the tapped button stays
            // selected. The canvas is invalidated only when the alignment really changes, so
            // tapping the active button redraws nothing.
            switch (view.getId()) {
                case R.id.btn_left_align:
                    leftButton.setSelected(true);
                    centerButton.setSelected(false);
                    rightButton.setSelected(false);
                    if (item.getAlignment() != Alignment.ALIGN_NORMAL) {
                        item.setAlignment(Alignment.ALIGN_NORMAL);
                        activity.getCanvasView().invalidate();
                    }
                    break;

                case R.id.btn_center_align:
                    leftButton.setSelected(false);
                    centerButton.setSelected(true);
                    rightButton.setSelected(false);
                    if (item.getAlignment() != Alignment.ALIGN_CENTER) {
                        item.setAlignment(Alignment.ALIGN_CENTER);
                        activity.getCanvasView().invalidate();
                    }
                    break;

                case R.id.btn_right_align:
                    leftButton.setSelected(false);
                    centerButton.setSelected(false);
                    rightButton.setSelected(true);
                    if (item.getAlignment() != Alignment.ALIGN_OPPOSITE) {
                        item.setAlignment(Alignment.ALIGN_OPPOSITE);
                        activity.getCanvasView().invalidate();
                    }
                    break;
            }
        }
    }
}
