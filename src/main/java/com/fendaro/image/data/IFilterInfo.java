package com.fendaro.image.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

/**
 * One filter of a filter group. getValue, getKey and getFilterId all return the filter's code
 * (7230 is "None"); getId is its place in the list.
 */
public interface IFilterInfo extends Parcelable {
    int getId();

    String getName();

    Drawable getIcon(Context context);

    int getValue();

    int getKey();

    int getFilterId();
}
