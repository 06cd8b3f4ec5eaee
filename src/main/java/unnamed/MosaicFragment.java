/*
 * Drives a mosaic brush panel for a DoodleView, with pencil and eraser modes, six line-weight
 * buttons, clear-all, undo and redo. The DoodleView comes from setDoodleView, not from the layout;
 * until it is set, clicks do nothing and the undo/redo buttons keep their initial alpha.
 * onCreateView inflates the panel, bindViews looks up the views, and setupListeners, which must
 * run after it, wires every button to onClick, colours the weight buttons and checks the stored
 * weight. Pencil shows weights 1 and 2 and hides 6, eraser does the reverse, and each mode sends
 * its own colour to the DoodleView.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendaro.base.common.DeviceInfo;
import com.fendaro.collage.R;

public class MosaicFragment extends Fragment implements View.OnClickListener {
    /**
     * 1-based number of the checked weight button, from 1 to 6; selectLineWeight takes the 0-based
     * position and stores position + 1. Starts at 3, which setupListeners checks without sending a
     * width to the DoodleView.
     */
    private int lineWeightIndex = 3;
    /**
     * Opaque ARGB colour used for the checked and pressed backgrounds of the weight buttons, and
     * handed to the DoodleView when pencil is chosen.
     */
    private int lineColor = 0xFF3255B8;
    private View pencilButton, eraserButton;
    private TextView clearAllButton;
    /**
     * True after the eraser button and false after pencil; weight 6 responds only while it is
     * true.
     */
    private boolean eraserMode = false;
    private DoodleView doodleView;
    private View divider1, divider2;
    private ImageView undoButton, redoButton;
    private int screenWidth;
    
    /**
     * Positions 0 to 5 match the line_weight_1 to line_weight_6 views and the widths 2, 4, 6, 9,
     * 12 and 15 sent on click.
     */
    private CheckedTextView[] weightButtons;
    
    private int buttonSize;
    
    private RelativeLayout weightLayout1, weightLayout2, weightLayout3, weightLayout4, weightLayout5, weightLayout6;
    private String modeTag;
    
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(this.activity);
    }
    
    private Activity activity;

    /**
     * Must be called before the buttons are used: onClick returns at once while this is null, and
     * setupListeners reads the undo/redo lists only if it is already set.
     */
    public void setDoodleView(DoodleView doodleView) {
        this.doodleView = doodleView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_doodle, container, false);

        buttonSize = (int) getResources().getDimension(R.dimen.grid_thumbnail_bg_item);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        
        bindViews(root);
        // setupListeners dereferences the views bindViews stores, so the two calls must stay in
        // this order.
        setupListeners();

        return root;
    }

    private void bindViews(View root) {
        pencilButton = root.findViewById(R.id.btn_pencil);
        ((ImageView)root.findViewById(R.id.btn_pencil_icon)).setImageResource(R.drawable.masaic);
        eraserButton = root.findViewById(R.id.btn_eraser);
        divider1 = root.findViewById(com.fendaro.lib.R.id.line1);
        divider2 = root.findViewById(R.id.line2);
        clearAllButton = (TextView)root.findViewById(R.id.btn_clearall);
        weightButtons = new CheckedTextView[6];
        weightButtons[0] = (CheckedTextView) root.findViewById(R.id.line_weight_1);
        weightButtons[1] = (CheckedTextView) root.findViewById(R.id.line_weight_2);
        weightButtons[2] = (CheckedTextView) root.findViewById(R.id.line_weight_3);
        weightButtons[3] = (CheckedTextView) root.findViewById(R.id.line_weight_4);
        weightButtons[4] = (CheckedTextView) root.findViewById(R.id.line_weight_5);
        weightButtons[5] = (CheckedTextView) root.findViewById(R.id.line_weight_6);
        weightLayout1 = (RelativeLayout) root.findViewById(R.id.line_weight1_layout);
        weightLayout2 = (RelativeLayout) root.findViewById(R.id.line_weight2_layout);
        weightLayout3 = (RelativeLayout) root.findViewById(R.id.line_weight3_layout);
        weightLayout4 = (RelativeLayout) root.findViewById(R.id.line_weight4_layout);
        weightLayout5 = (RelativeLayout) root.findViewById(R.id.line_weight5_layout);
        weightLayout6 = (RelativeLayout) root.findViewById(R.id.line_weight6_layout);
        
        redoButton = (ImageView)root.findViewById(R.id.btn_redo);
        undoButton = (ImageView)root.findViewById(R.id.btn_undo);
    }

    private void setupListeners() {
        pencilButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);

        clearAllButton.setOnClickListener(this);
        
        weightLayout1.setOnClickListener(this);
        weightLayout2.setOnClickListener(this);
        weightLayout3.setOnClickListener(this);
        weightLayout4.setOnClickListener(this);
        weightLayout5.setOnClickListener(this);
        weightLayout6.setOnClickListener(this);
        
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        
        // Colour first, then the stored weight is checked; both need weightButtons filled by
        // bindViews.
        applyLineColor(lineColor);
        selectLineWeight(lineWeightIndex - 1);
        
        // Mode 5 picks InFit only for grid mode 1 and Orig for every other grid mode; unlisted
        // modes fall back to "CP".
        switch (AppConfig.mode) {
        case 0:
            modeTag = "CP";
            break;
        case 1:
            modeTag = "FreeP";
            break;
        case 4:
            modeTag = "CP/Temp";
            break;
        case 5:
            if(CollageSettings.getInstance().getGridMode()==1){
                modeTag =  "CP/SG/InFit";
            }else{
                modeTag = "CP/SG/Orig";
            }
            break;
        case 9:
            modeTag = "VP/SG";
            break;
        case 10:
            modeTag = "CamP/SG";
            break;
        default:
            modeTag = "CP";
            break;
    }
        // The initial alpha reflects whatever strokes and redo entries the DoodleView already
        // holds.
        if(doodleView!=null){
            boolean hasRedo = doodleView.getRedoDoodleList().size()>0;
            boolean hasUndo = doodleView.getCurrentDoodleList().size()>0;
            updateUndoRedoAlpha(hasRedo, hasUndo);
        }
    }
    
    /**
     * Full opacity (255) when the action is available and half (128) otherwise; only the look
     * changes, and clicks still reach onClick.
     */
    public void updateUndoRedoAlpha(boolean hasRedo, boolean hasUndo){
        redoButton.setAlpha(hasRedo?255:128);
        undoButton.setAlpha(hasUndo?255:128);
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyLineColor(int color) {
        for (CheckedTextView button : weightButtons) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setShape(GradientDrawable.OVAL);
            bgDrawable.setColor(color);
            GradientDrawable bgDrawable2 = new GradientDrawable();
            bgDrawable2.setShape(GradientDrawable.OVAL);
            bgDrawable2.setColor(Color.WHITE);
            int[] checkedState = { android.R.attr.state_checked };
            int[] pressedState = { android.R.attr.state_pressed };
            int[] defaultState = new int[] {};
            stateListDrawable.addState(checkedState, bgDrawable);
            stateListDrawable.addState(pressedState, bgDrawable);
            stateListDrawable.addState(defaultState, bgDrawable2);
            // setBackground exists from API 16; on older devices setBackgroundDrawable is used
            // instead.
            if(DeviceInfo.hasJellyBean()){
                button.setBackground(stateListDrawable);
            }else{
                button.setBackgroundDrawable(stateListDrawable);
            }
        }
    }

    /**
     * Checks exactly the button at newIndex and unchecks the rest; an index outside 0..5 unchecks
     * all of them and leaves lineWeightIndex unchanged.
     */
    private void selectLineWeight(int newIndex) {
        for (int i = 0; i < weightButtons.length; ++i) {
            if (i == newIndex) {
                weightButtons[i].setChecked(true);
                lineWeightIndex = newIndex + 1;
            } else {
                weightButtons[i].setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (doodleView == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_pencil:
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.VISIBLE);
                clearAllButton.setVisibility(View.GONE);
                weightLayout1.setVisibility(View.VISIBLE);
                weightLayout2.setVisibility(View.VISIBLE);
                weightLayout6.setVisibility(View.GONE);
                eraserMode = false;
                // Weight 6 is hidden in pencil mode, so a checked 6 falls back to 3 and a 6f line.
                if(lineWeightIndex == 6){
                    lineWeightIndex = 3;
                    doodleView.setLineWeight(6f);
                }
                selectLineWeight(lineWeightIndex - 1);
                doodleView.setLineColor(lineColor);
                doodleView.invalidate();
                break;

            case R.id.btn_eraser:
                divider1.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.GONE);
                clearAllButton.setVisibility(View.VISIBLE);
                //enable and disable clear all
                if(doodleView.getDoodleList().size()>0){
                    // With strokes present the icon is drawn at full opacity. Otherwise a mutated
                    // copy at alpha 165 (255 × 0.65, truncated) makes it look disabled without
                    // changing the drawable shared through resources.
                    clearAllButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gallery_recycle, 0, 0);
                }else{
                    Drawable d = getResources().getDrawable(R.drawable.icon_gallery_recycle).mutate();
                    d.setAlpha((int)(255*0.65));
                    clearAllButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }
                weightLayout1.setVisibility(View.GONE);
                weightLayout2.setVisibility(View.GONE);
                weightLayout6.setVisibility(View.VISIBLE);
                eraserMode = true;
                // Weights 1 and 2 are hidden in eraser mode, so a checked 1 or 2 falls back to 3
                // and a 6f line.
                if(lineWeightIndex == 1 ||lineWeightIndex == 2){
                    lineWeightIndex = 3;
                    doodleView.setLineWeight(6f);
                }
                selectLineWeight(lineWeightIndex - 1);
                // Eraser strokes use Color.TRANSPARENT in place of lineColor.
                doodleView.setLineColor(Color.TRANSPARENT);
                doodleView.invalidate();
                break;

            case R.id.btn_clearall:
                // Clear-all does nothing on an empty list, which matches the faded icon set when
                // the eraser was chosen.
                if(doodleView.getDoodleList().size()>0){
                    doodleView.saveAndClear();
                    doodleView.invalidate();
                }
                break;

            case R.id.line_weight1_layout:
                
                if (eraserMode);
                selectLineWeight(0);
                doodleView.setLineWeight(2f);
                break;

            case R.id.line_weight2_layout:
                if (eraserMode);
                selectLineWeight(1);
                doodleView.setLineWeight(4f);
                break;

            case R.id.line_weight3_layout:
                if (eraserMode);
                selectLineWeight(2);
                doodleView.setLineWeight(6f);
                break;

            case R.id.line_weight4_layout:
                if (eraserMode);
                selectLineWeight(3);
                doodleView.setLineWeight(9f);
                break;

            case R.id.line_weight5_layout:
                if (eraserMode);
                selectLineWeight(4);
                doodleView.setLineWeight(12f);
                break;

            case R.id.line_weight6_layout:
                // Weight 6 (15f) is applied only in eraser mode; in pencil mode its layout is
                // hidden and a click changes nothing.
                if (eraserMode) {
                    selectLineWeight(5);
                    doodleView.setLineWeight(15f);
                }
                break;
            case R.id.btn_redo:
                // The undo/redo alpha is refreshed only when redo reports success.
                if(doodleView.redo()){
                    boolean hasRedo = doodleView.getRedoDoodleList().size()>0;
                    boolean hasUndo = doodleView.getCurrentDoodleList().size()>0;
                    updateUndoRedoAlpha(hasRedo, hasUndo);
                }
                break;
            case R.id.btn_undo:
                // After undo, both alphas are refreshed from the list sizes whatever undo did.
                doodleView.undo();
                boolean hasRedo = doodleView.getRedoDoodleList().size()>0;
                boolean hasUndo = doodleView.getCurrentDoodleList().size()>0;
                updateUndoRedoAlpha(hasRedo, hasUndo);
                break;
        }
    }
}
