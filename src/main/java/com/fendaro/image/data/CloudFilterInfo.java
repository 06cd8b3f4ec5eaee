/*
 * Describes a filter backed by an image file: the filter's code is set equal to its id, the icon
 * is a downsampled decode of that file, and the Parcel form carries id, name and path, from which
 * the creator rebuilds the same object.
 */
package com.fendaro.image.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A downloaded filter: a colour lookup image (a 512x512 LUT) in the unpacked group folder. Its
 * code is its id.
 */
public class CloudFilterInfo extends BaseFilterInfo {
    /**
     * Path of the lookup image.
     */
    public final String lutPath;

    public CloudFilterInfo(int id, String name, String lutPath) {
        super(id, name, id);
        this.lutPath = lutPath;
    }

    @Override
    public Drawable getIcon(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each side is cut to an eighth, so a 512x512 lookup image decodes as a 64x64 icon.
        options.inSampleSize = 8;
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(lutPath, options));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: id, then name, then path.
        dest.writeInt(getId());
        dest.writeString(getName());
        dest.writeString(lutPath);
    }

    public static final Parcelable.Creator<CloudFilterInfo> CREATOR = new Parcelable.Creator<CloudFilterInfo>() {
        @Override
        public CloudFilterInfo createFromParcel(Parcel in) {
            return new CloudFilterInfo(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public CloudFilterInfo[] newArray(int size) {
            return new CloudFilterInfo[size];
        }
    };
}
