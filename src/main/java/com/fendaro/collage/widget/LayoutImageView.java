/*
 * Marks a picker thumbnail as checked in two ways: setChecked stores the flag, rebuilds the
 * drawable state so state_checked selectors apply, and redraws so onDraw adds a 3dp frame over the
 * image. toggle just inverts the flag through setChecked.
 */
package com.fendaro.collage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Layout thumbnail of the layout picker: an ImageView that can be checked. The checked thumb
 * gets a frame.
 */
public class LayoutImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;
    private final Paint framePaint = new Paint();

    public LayoutImageView(Context context) {
        this(context, null);
    }

    public LayoutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        // 3dp converted to pixels, e.g. 6 px at density 2.
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns early, so repeated calls cost no state rebuild or redraw.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            // The stroke is centred on the rectangle's edge, so insetting by half its width keeps
            // the whole frame inside the view: at 6 px the lines run from 3 to width minus 3.
            float half = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
        }
    }
}
