/*
 * Describes a filter shipped with the app by its code, a drawable resource for the icon, a name
 * and its list id; the Parcel form stores exactly these four.
 */
package com.fendaro.image.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A built-in filter: its code, its icon resource, its name and its id in the list.
 */
public class LocalFilterInfo extends BaseFilterInfo {
    private final int icon;

    public LocalFilterInfo(int code, int icon, String name, int id) {
        super(id, name, code);
        this.icon = icon;
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(icon);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in constructor argument order, because createFromParcel passes the reads
        // straight into the constructor and Java evaluates arguments left to right.
        dest.writeInt(getFilterId());
        dest.writeInt(icon);
        dest.writeString(getName());
        dest.writeInt(getId());
    }

    public static final Parcelable.Creator<LocalFilterInfo> CREATOR = new Parcelable.Creator<LocalFilterInfo>() {
        @Override
        public LocalFilterInfo createFromParcel(Parcel in) {
            return new LocalFilterInfo(in.readInt(), in.readInt(), in.readString(), in.readInt());
        }

        @Override
        public LocalFilterInfo[] newArray(int size) {
            return new LocalFilterInfo[size];
        }
    };
}
