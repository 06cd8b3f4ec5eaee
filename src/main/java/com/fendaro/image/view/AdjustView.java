/*
 * Edits four colour values with one shared SeekBar: a tab picks which value the slider shows and
 * sets, each with its own maximum. Slider moves by the user update the view's AdjustParams copy
 * and call the matching listener method. The reset tab replaces that copy with a new AdjustParams
 * and reports onReset. Tabs and slider are both ignored while the listener says it is locked, and
 * lifting a finger off the slider calls onSeekFinished.
 */
package com.fendaro.image.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendaro.collage.R;

import unnamed.FilterOptionsHolder;

/**
 * The adjust panel: a tab per value (brightness, contrast, saturation, warmth), a reset tab and
 * one slider for the chosen value.
 */
public class AdjustView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * toString gives the tab index.
     */
    public enum AdjustType {
        /**
         * The second value is the slider maximum, so lightness runs from 0 to 300 and warmth from
         * 0 to 360.
         */
        LIGHTNESS(R.string.adjust_brightness, 300), CONTRAST(R.string.adjust_contrast, 200),
        SATURATION(R.string.adjust_saturation, 200), WARMTH(R.string.adjust_warmth, 360);

        final int label;
        final int max;

        AdjustType(int label, int max) {
            this.label = label;
            this.max = max;
        }

        @Override
        public String toString() {
            // E.g. SATURATION gives "2", the same index that setParams takes.
            return String.valueOf(ordinal());
        }
    }

    public interface OnFilterColorListener {
        boolean isLocked();

        void onTypeChanged(AdjustType type);

        void onBrightnessChanged(int value);

        void onContrastChanged(int value);

        void onSaturationChanged(int value);

        void onWarmthChanged(int value);

        void onReset();
    }

    public interface SeekBarListener {
        void onSeekFinished();
    }

    private final SeekBar seekBar;
    /**
     * Holds only the four value tabs; the reset tab is not stored, so selectType never highlights
     * it.
     */
    private final TextView[] tabs = new TextView[AdjustType.values().length];
    private OnFilterColorListener colorListener;
    private SeekBarListener seekBarListener;
    private FilterOptionsHolder.AdjustParams params = new FilterOptionsHolder.AdjustParams();
    private AdjustType type = AdjustType.LIGHTNESS;

    public AdjustView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.adjust_panel_bg));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        // Added before the tab row, so in this vertical layout the slider sits above the tabs.
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout tabRow = new LinearLayout(context);
        for (AdjustType t : AdjustType.values()) {
            tabs[t.ordinal()] = addTab(tabRow, t.label, t);
        }
        // A null tag is what onClick takes as the reset tab.
        addTab(tabRow, R.string.adjust_reset, null);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addTab(LinearLayout tabRow, int label, AdjustType t) {
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setGravity(Gravity.CENTER);
        // The text size is in sp, while the padding below is in raw pixels.
        tab.setTextSize(12);
        tab.setPadding(0, 20, 0, 20);
        tab.setTextColor(getResources().getColor(R.color.adjust_tab_text));
        tab.setTag(t);
        tab.setOnClickListener(this);
        // Zero width with weight 1 gives all five tabs equal shares of the row.
        tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    public void setOnFilterColorListener(OnFilterColorListener listener) {
        colorListener = listener;
    }

    public void setSeekBarListener(SeekBarListener listener) {
        seekBarListener = listener;
    }

    /**
     * Shows the values and selects the tab at typeIndex.
     */
    public void setParams(FilterOptionsHolder.AdjustParams params, int typeIndex) {
        this.params = params;
        // typeIndex must be 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
        selectType(AdjustType.values()[typeIndex]);
    }

    private void selectType(AdjustType t) {
        type = t;
        for (TextView tab : tabs) {
            // Tags are enum constants, so comparing them by identity is exact.
            tab.setSelected(tab.getTag() == t);
            tab.setBackgroundColor(tab.getTag() == t ? getResources().getColor(R.color.adjust_tab_selected) : Color.TRANSPARENT);
        }
        // The maximum is set before the progress, so a value above the old maximum is not clipped.
        seekBar.setMax(t.max);
        seekBar.setProgress(valueOf(t));
    }

    private int valueOf(AdjustType t) {
        switch (t) {
            case LIGHTNESS:
                return params.brightness;
            case CONTRAST:
                return params.contrast;
            case SATURATION:
                return params.saturation;
            default:
                // WARMTH reads params.hue.
                return params.hue;
        }
    }

    @Override
    public void onClick(View v) {
        if (colorListener != null && colorListener.isLocked()) {
            return;
        }
        AdjustType t = (AdjustType) v.getTag();
        if (t == null) {
            // The current tab is reselected so the slider jumps to the new copy's value for it.
            params = new FilterOptionsHolder.AdjustParams();
            selectType(type);
            if (colorListener != null) {
                colorListener.onReset();
            }
        } else {
            selectType(t);
            if (colorListener != null) {
                colorListener.onTypeChanged(t);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // setProgress calls from selectType arrive with fromUser false, so showing a value never
        // reports a change.
        if (!fromUser || colorListener == null || colorListener.isLocked()) {
            return;
        }
        // The view's own copy follows too, so a tab switch after a reset shows the moved value.
        switch (type) {
            case LIGHTNESS:
                params.setBrightness(progress);
                colorListener.onBrightnessChanged(progress);
                break;
            case CONTRAST:
                params.setContrast(progress);
                colorListener.onContrastChanged(progress);
                break;
            case SATURATION:
                params.setSaturation(progress);
                colorListener.onSaturationChanged(progress);
                break;
            default:
                params.setWarmth(progress);
                colorListener.onWarmthChanged(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Fired once per drag, when the finger leaves the slider, unlike the per-step value
        // callbacks.
        if (seekBarListener != null) {
            seekBarListener.onSeekFinished();
        }
    }
}
