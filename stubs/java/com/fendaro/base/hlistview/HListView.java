/*
 * Stand-in for the repackaged horizontal list view library (no registry serves it): lays out
 * every view of its adapter in one scrolling row, reports item clicks, and scrolls to items.
 * It keeps no view recycling.
 */
package com.fendaro.base.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;
    private int selectorRes;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setSelector(int resId) {
        selectorRes = resId;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    private void populate() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View child = adapter.getView(i, null, row);
            // The stub applies the selector only as the background of item views that have none,
            // when populate builds them, so a later setSelector call changes nothing until the
            // adapter is set again or reports a change; the library's list view instead draws its
            // selector itself behind the pressed item.
            if (selectorRes != 0 && child.getBackground() == null) {
                child.setBackgroundResource(selectorRes);
            }
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(child, position, adapter.getItemId(position));
                }
            });
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            row.addView(child, new LinearLayout.LayoutParams(lp != null ? lp.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The item view at the position, or null.
     */
    public View getItemView(int position) {
        return position >= 0 && position < row.getChildCount() ? row.getChildAt(position) : null;
    }

    public int getFirstVisiblePosition() {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getRight() > getScrollX()) {
                return i;
            }
        }
        return 0;
    }

    public int getLastVisiblePosition() {
        for (int i = row.getChildCount() - 1; i >= 0; i--) {
            if (row.getChildAt(i).getLeft() < getScrollX() + getWidth()) {
                return i;
            }
        }
        return row.getChildCount() - 1;
    }

    /**
     * Scrolls the least distance that shows the item whole.
     */
    public void smoothScrollToPosition(int position) {
        View child = getItemView(Math.max(0, Math.min(position, row.getChildCount() - 1)));
        if (child == null) {
            return;
        }
        if (child.getLeft() < getScrollX()) {
            smoothScrollTo(child.getLeft(), 0);
        } else if (child.getRight() > getScrollX() + getWidth()) {
            smoothScrollTo(child.getRight() - getWidth(), 0);
        }
    }

    /**
     * Scrolls the item to the row's start, once the row is laid out.
     */
    public void setSelection(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                View child = getItemView(position);
                if (child != null) {
                    scrollTo(child.getLeft(), 0);
                }
            }
        });
    }
}
