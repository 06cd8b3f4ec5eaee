package com.fendaro.image.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A built-in filter: its code, its icon resource, its name and its id in the list.
 */
public class LocalFilterInfo implements IFilterInfo {
    private final int code;
    private final int icon;
    private final String name;
    private final int id;

    public LocalFilterInfo(int code, int icon, String name, int id) {
        this.code = code;
        this.icon = icon;
        this.name = name;
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(icon);
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public int getKey() {
        return code;
    }

    @Override
    public int getFilterId() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(icon);
        dest.writeString(name);
        dest.writeInt(id);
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
