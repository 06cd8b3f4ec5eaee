package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fendaro.collage.R;

import java.math.BigDecimal;

/**
 * A single-thumb slider over an integer range. The position is kept as a fraction from 0 to 1 in
 * normalizedValue and converted to a value only when reported.
 */
public class RangeSlider extends View {

    // data

    private double minDouble;
    private double maxDouble;

    private final float bgHeight;

    private final float paddingX;

    private final float thumbWidth;

    private final float halfThumbWidth;

    private final float halfThumbHeight;

    private final float trackHeight;

    private final ValueType numberType;


    // touch

    private boolean tracking;

    // wether the user started to drag on the thumb.
    private boolean startedOnThumb;

    // on down event xpos
    private float lastTouchX;

    // get raw threshold
    private int touchSlop;

    private int activePointerId;

    private float barWidth;

    // draw
    private final Paint paint;

    // drawables

    private final Bitmap thumbBitmap;

    private final Bitmap thumbPressedBitmap;

    private final Drawable trackNormal;

    private final Drawable trackSelected;

    public final int highlightColor;


    private Integer minValue;

    private Integer maxValue;

    // fraction for middle element, normilised
    private double normalizedValue;

    public interface OnRangeChangeListener {

        /**
         * Notification that the progress level has changed.
         *
         * @param seekBar  The SeekBar whose progress has changed
         * @param progress The current progress level.
         * @param fromUser True if the progress change was initiated by the user.
         */
        public void onProgressChanged(RangeSlider seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture. Clients may want to use this
         * to disable advancing the seekbar.
         *
         * @param seekBar The RangeSlider in which the touch gesture began
         */
        public void onStartTrackingTouch(RangeSlider seekBar);

        /**
         * Notification that the user has finished a touch gesture. Clients may want to use this
         * to re-enable advancing the seekbar.
         *
         * @param seekBar The RangeSlider in which the touch gesture began
         */
        public void onStopTrackingTouch(RangeSlider seekBar);
    }

    private OnRangeChangeListener listener;

    // Should we update the progress while the user drags?
    private boolean notifyWhileDragging;


    /**
     * Constructor used to create a SeekBar instance at runtime.
     *
     * @param context   The Context the view is running in, through which it can access the current
     *                  theme, resources, etc.
     * @param minValue  The minimum value of the number range
     * @param maxValue  The maximum value of the number range
     */
    public RangeSlider(
            Integer minValue, Integer maxValue, Context context) {
        super(context);


        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The thumb starts at the middle of the range until setProgress or a touch moves it.
        this.normalizedValue = 0.5;
        this.barWidth = 3F;
        this.notifyWhileDragging = true;
        this.highlightColor = Color.argb(0xff, 0x33, 0xb5, 0xe5);
        // This placeholder is replaced on the first ACTION_DOWN, before any pointer lookup uses
        // it.
        this.activePointerId = 255;
        this.thumbBitmap = BitmapUtils.fromDrawable(getResources().getDrawable(R.drawable.shamble_btn_slidebar));
        this.thumbPressedBitmap = BitmapUtils.fromDrawable(getResources().getDrawable(R.drawable.shamble_btn_slidebar_pressed));

        trackNormal = context.getResources().getDrawable(R.drawable.shamble_bg_slidebar_normal);
        trackSelected = context.getResources().getDrawable(R.drawable.shamble_bg_slidebar_selected);

        this.minValue = minValue;
        this.maxValue = maxValue;
        minDouble = minValue.doubleValue();
        maxDouble = maxValue.doubleValue();

        // The type comes from minValue, which is always an Integer here, so convert yields an
        // Integer and the cast in normalizedToValue holds.
        numberType = ValueType.forNumber(minValue);

        thumbWidth = thumbBitmap.getWidth();
        halfThumbWidth = 0.5f * thumbWidth;

        halfThumbHeight = 0.5f * thumbBitmap.getHeight();

        // The track is 0.3 of half the thumb height. For a 40 px thumb, half is 20 and the track
        // is 6 px.
        trackHeight = 0.3f * halfThumbHeight;

        // Insetting by half a thumb keeps the thumb fully inside the view at both ends.
        paddingX = halfThumbWidth;

        bgHeight = trackNormal.getIntrinsicHeight();

        // barWidth starts as 3 dp and becomes pixels here. At density 2 it is 6 px.
        barWidth *= context.getResources().getDisplayMetrics().density;

        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();
    }

    /**
     * Registers a callback to be invoked when the progress level changes.
     *
     * @param l The callback that will run
     */
    public void setOnSeekBarChangeListener(OnRangeChangeListener l) {
        listener = l;
    }

    private final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Sets the min and max values for the number range.
     *
     * @param minValue The minimum value of the number range.
     * @param maxValue The maximum value of the number range.
     */
    public void setRange(Integer minValue, Integer maxValue) {
        // Neither the stored fraction nor the drawing changes, so the same thumb position now
        // reports a value from the new range.
        this.minValue = minValue;
        this.maxValue = maxValue;
        minDouble = minValue.doubleValue();
        maxDouble = maxValue.doubleValue();
    }

    /**
     * This bypasses setNormalizedValue, so the fraction is not clamped to [0, 1]. If min equals
     * max it becomes 0.
     */
    public void setProgress(Integer value) {

        this.normalizedValue = valueToNormalized(value);
        invalidate();

    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The view falls back to 200 px wide when the parent gives no width constraint.
        int width = 200;

        if (android.view.View.MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // The height is the thumb bitmap height, capped by the parent's limit when there is one.
        int height = thumbBitmap.getHeight();

        if (android.view.View.MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!isEnabled()) {
            return false;
        }

        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            // Only one pointer is down at this point, so index getPointerCount() - 1 is that
            // pointer.
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                int pointerIndex = ev.findPointerIndex(activePointerId);

                lastTouchX = ev.getX(pointerIndex);
                // This is tested against the old thumb position, before updateValueFromEvent moves
                // it. It also picks the pressed bitmap in onDraw.
                startedOnThumb = isTouchOnThumb(lastTouchX);
                setPressed(true);

                invalidate();
                onStartTracking();
                // A touch anywhere on the track jumps the thumb there straight away.
                updateValueFromEvent(ev);
                // This keeps a scrolling parent from taking over the gesture once it moves.
                requestParentDisallowIntercept();

                if (listener != null) {
                    listener.onProgressChanged(this, normalizedToValue(normalizedValue)
                            .intValue(), true);
                }

                break;
            // The newest pointer becomes the active one. The thumb does not move until that
            // pointer moves.
            case MotionEvent.ACTION_POINTER_DOWN: {

                //takeover
                final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:

                // Moves are ignored unless the gesture began within half a thumb width of the
                // thumb.
                if (startedOnThumb) {
                    if (tracking) {
                        // Scroll to follow the motion event
                        updateValueFromEvent(ev);
                    } else {
                        // Check if the user has moved far enough for this to be a drag
                        final float x = ev.getX(ev.findPointerIndex(activePointerId));
                        // The drag starts only after the finger travels more than the system touch
                        // slop from lastTouchX.
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            onStartTracking();
                            updateValueFromEvent(ev);
                            requestParentDisallowIntercept();

                        }
                    }
                    // Listeners are notified on every move, even when the value has not changed.
                    if (notifyWhileDragging && listener != null) {
                        listener.onProgressChanged(this,
                                normalizedToValue(normalizedValue).intValue(), true);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:

                // Without tracking, a start/stop pair is still sent, so listeners always see both
                // calls around the final update.
                if (tracking) {
                    updateValueFromEvent(ev);
                    onStopTracking();
                    setPressed(false);
                } else {
                    onStartTracking();
                    updateValueFromEvent(ev);
                    onStopTracking();
                }
                // Clearing this switches the thumb back to the normal bitmap on the next draw.
                startedOnThumb = false;
                invalidate();
                if (listener != null) {

                    listener.onProgressChanged(this,
                            normalizedToValue(normalizedValue).intValue(), true);
                }
                break;
            // Cancel keeps the last value and sends no progress callback.
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    onStopTracking();
                    setPressed(false);
                }
                startedOnThumb = false;
                invalidate();

                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                invalidate();
                break;
        }
        return true;

    }

    private final void onSecondaryPointerUp(MotionEvent ev) {

        // The pointer index is taken from the action bits, not from a pointer id.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);

        // Lifting a pointer other than the active one changes nothing.
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }

    }


    private void requestParentDisallowIntercept() {

        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

    }


    /**
     * The x of the active pointer is used, not index 0, so a takeover pointer drives the thumb.
     */
    private final void updateValueFromEvent(MotionEvent ev) {

        int pointerIndex = ev.findPointerIndex(activePointerId);
        setNormalizedValue(xToNormalized(ev.getX(pointerIndex)));

    }

    private double xToNormalized(float xVal) {

        int width = getWidth();

        // If the view is too narrow for the padding, every x maps to 0. This also avoids a zero or
        // negative divisor.
        if (width <= paddingX * 2) {
            return 0;
        } else {
            // Clamped to [0, 1]. For example, width 300, paddingX 20 and x 160 give 140 / 260 ≈
            // 0.54.
            return Math.min(1, Math.max(0, (xVal - paddingX) / (width - 2 * paddingX)));
        }

    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     */
    private Integer normalizedToValue(double normalized) {

        // The int cast truncates toward zero. With a range of 0..10, a fraction of 0.55 gives 5.5,
        // which becomes 5. With a range of -10..0, a fraction of 0.75 gives -2.5, which becomes
        // -2.
        return (Integer) numberType.convert(minDouble + normalized * (maxDouble - minDouble));

    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize
     * @return The normalized double
     */
    private double valueToNormalized(Integer value) {

        if (0 == (maxDouble - minDouble)) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            return (value.doubleValue() - this.minDouble) / (this.maxDouble - this.minDouble);
        }

    }

    /**
     * Same mapping as valueToNormalized but for a raw double. It is used to place value 0 on the
     * track, and the result may fall outside [0, 1].
     */
    private double doubleToNormalized(double value) {

        if (0 == (maxDouble - minDouble)) {
            return 0d;
        }
        return (value - this.minDouble) / (this.maxDouble - this.minDouble);
    }

    /**
     * Set normalized seekbar positions
     *
     * @param normalizedCenter
     */
    public void setNormalizedValue(double normalizedCenter) {

        // Only the lower bound is clamped here. Touch input is already capped at 1 by
        // xToNormalized.
        normalizedValue = Math.max(0, normalizedCenter);
        invalidate();

    }


    /**
     * This is called when the user has started touching this widget.
     */
    void onStartTracking() {

        // tracking is set before the callback, so the listener already sees the tracking state.
        tracking = true;

        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }

    }

    /*
     * This is called when the user either releases his touch or the touch is canceled.
     */

    void onStopTracking() {

        tracking = false;

        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }

    }

    private boolean isTouchOnThumb(
            float xPos
            ) {

        return isThumbNear(xPos, normalizedValue);

    }

    private boolean isThumbNear(float xPos, double normalizedThumbValue) {

        // A touch counts as on the thumb within half the thumb width on either side of its centre.
        return Math.abs(xPos - normalizedToX(normalizedThumbValue)) <= halfThumbWidth;

    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCenter The normalized center value
     * @return The x-coordinate in screen space that represents the provided center value.
     */
    private float normalizedToX(double normalizedCenter
    ) {

        // This is the inverse of xToNormalized: 0 maps to paddingX and 1 maps to width - paddingX.
        return (float) (paddingX + normalizedCenter * (getWidth() - 2 * paddingX));

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // temp rect for drawing
        RectF rect;

        // draw bg

        rect = new RectF(paddingX, (getHeight() - trackHeight) * 0.5f, getWidth() - paddingX, (getHeight() + trackHeight) * 0.5f);
        // The track is centred vertically and inset by paddingX. rect keeps its top and bottom for
        // the selected span below.
        trackNormal.setBounds(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        trackNormal.draw(canvas);

        // draw selected bg

        if (normalizedToX(doubleToNormalized(0)) < normalizedToX(normalizedValue)) {
            rect.left = normalizedToX(doubleToNormalized(0));
            rect.right = normalizedToX(normalizedValue);
        } else {
            rect.right = normalizedToX(doubleToNormalized(0));
            rect.left = normalizedToX(normalizedValue);
        }

        // The highlighted span runs between the point for value 0 and the thumb, on whichever side
        // of zero the thumb is. If 0 lies outside the range, that end lies outside the track.
        trackSelected.setBounds(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        trackSelected.draw(canvas);

        // Draws a fixed black marker at the midpoint fraction 0.5, as tall as the track drawable's
        // intrinsic height.
        drawCenterMark(canvas);

        drawThumb(normalizedToX(normalizedValue), startedOnThumb, canvas);

    }

    private void drawCenterMark(Canvas canvas) {

        RectF rect;
        float top;
        float left;
        float right;
        float bottom;

        // The marker is centred on the midpoint, barWidth pixels wide.
        left = normalizedToX(0.5) - (barWidth / 2);
        right = left + barWidth;
        top = getHeight() * 0.5f - bgHeight / 2;
        bottom = getHeight() * 0.5f + bgHeight / 2;

        rect = new RectF(left, top, right, bottom);
        this.paint.setColor(Color.rgb(0, 0, 0));
        canvas.drawRect(rect, this.paint);
    }

    private void drawThumb(
            float xPos, boolean pressed, Canvas canvas
    ) {
        Bitmap buttonToDraw;
        // The pressed bitmap is shown only while a gesture that began on the thumb is in progress.
        buttonToDraw = pressed ? thumbPressedBitmap : thumbBitmap;

        // Draw the button ----------------------------------------------------
        canvas.drawBitmap(buttonToDraw, xPos - halfThumbWidth, getHeight() * 0.5f - halfThumbHeight, null);

    }


    private enum ValueType {
        LONG,
        DOUBLE,
        INTEGER,
        FLOAT,
        SHORT,
        BYTE,
        BIG_DECIMAL;

        /**
         * Checks run in this order. A Number of any other class throws IllegalArgumentException,
         * and a null value throws NullPointerException at getClass.
         */
        public static <E extends Number> ValueType forNumber(E value) {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }

            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * Integer types truncate toward zero. SHORT and BYTE narrow through int and wrap, so
         * 70000.0 becomes the short 4464.
         */
        public Number convert(double value) {
            switch (this) {
                case LONG:
                    return new Long((long) value);
                case DOUBLE:
                    return new Double(value);
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            // Never reached, because every constant has a case above.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }
}
