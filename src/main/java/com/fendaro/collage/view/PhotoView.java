package com.fendaro.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.fendaro.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseItem;
import unnamed.CollageItem;
import unnamed.TextSticker;

/**
 * The canvas of items (free photos, stickers, texts). It draws them in order, selects the topmost
 * one under a touch, moves the selected one with one finger and scales and rotates it with two, and
 * reports the selection to the CollageActivity that hosts it. Touches on empty canvas pass through.
 */
public class PhotoView extends View {
    private final List<CollageItem> items = new ArrayList<CollageItem>();
    private CollageItem selectedItem;
    public boolean textMode;
    // Set while the collage is saved; the canvas then takes no touches.
    public boolean busy;
    private float lastX, lastY, lastDistance, lastAngle;

    public PhotoView(Context context) {
        super(context);
    }

    public List<CollageItem> getItems() {
        return items;
    }

    /** The photo items of the free collage, in the order they were added. */
    public List<CollageItem> getPicItems() {
        List<CollageItem> pics = new ArrayList<CollageItem>();
        for (CollageItem item : items) {
            if (item instanceof BaseItem) {
                pics.add(item);
            }
        }
        return pics;
    }

    /** Removes the photo items; stickers and texts stay. */
    public void clearItems() {
        items.removeAll(getPicItems());
        if (selectedItem instanceof BaseItem) {
            selectedItem = null;
        }
        invalidate();
    }

    public void addItem(CollageItem item) {
        item.owner = this;
        item.listener = this;
        if (item.boundsWidth <= 0 && getLayoutParams() != null) {
            item.setCanvasSize(getLayoutParams().width, getLayoutParams().height);
        }
        items.add(item);
        invalidate();
    }

    public void removeItem(CollageItem item) {
        items.remove(item);
        if (item == selectedItem) {
            selectedItem = null;
        }
        invalidate();
    }

    public CollageItem getSelectedItem() {
        return selectedItem;
    }

    public void selectItem(CollageItem item) {
        if (selectedItem != null) {
            selectedItem.selected = false;
        }
        selectedItem = item;
        if (item != null) {
            item.selected = true;
        }
        invalidate();
    }

    public void clearSelection() {
        selectItem(null);
    }

    /** Index of the selected photo among the photo items, or -1. */
    public int getFreePicSelectId() {
        return getPicItems().indexOf(selectedItem);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (CollageItem item : items) {
            if (item instanceof TextSticker) {
                ((TextSticker) item).drawTextToBitmap(canvas);
            } else {
                item.draw(canvas);
            }
        }
    }

    private CollageItem findItem(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (busy) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                CollageItem hit = findItem(x, y);
                if (hit == null) {
                    // Empty canvas: the selection goes and the touch passes to the views below.
                    if (selectedItem != null) {
                        clearSelection();
                        notifySelection();
                    }
                    return false;
                }
                selectItem(hit);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastDistance = spacing(event);
                    lastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedItem == null || selectedItem instanceof TextSticker && ((TextSticker) selectedItem).isLocked()) {
                    break;
                }
                if (event.getPointerCount() >= 2) {
                    float distance = spacing(event), angle = angle(event);
                    if (lastDistance > 0 && distance > 0) {
                        selectedItem.scaleBy(distance / lastDistance);
                        selectedItem.rotate(angle - lastAngle);
                    }
                    lastDistance = distance;
                    lastAngle = angle;
                } else if (event.getPointerCount() == 1) {
                    selectedItem.translate(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays keeps dragging from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP:
                if (selectedItem != null && selectedItem.pendingSnap) {
                    selectedItem.restoreCorners();
                    selectedItem.pendingSnap = false;
                    selectedItem.outOfBounds = false;
                }
                notifySelection();
                invalidate();
                break;
        }
        return true;
    }

    private void notifySelection() {
        if (getContext() instanceof CollageActivity) {
            ((CollageActivity) getContext()).onItemSelected(selectedItem);
        }
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
