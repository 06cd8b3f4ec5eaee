/*
 * Holds one filter group, which is parsed from a server JSON entry, built from a fixed array of
 * filters, or made as a list entry from a name resource. A downloaded group's filters are found
 * lazily by scanning its folder for images, and the chosen filter is kept beside them. The whole
 * object, filters and current filter included, travels through a Parcel, and writeToParcel and the
 * Parcel constructor must list the fields in the same order.
 */
package com.fendaro.image.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fendaro.adlib.AppContext;
import com.fendaro.base.data.BaseData;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A group of filters with its current filter.
 */
public class FilterSetData extends BaseData implements Parcelable {
    /**
     * Folder of the unpacked group; null for a group that carries no files.
     */
    public String path;
    public int id;
    public String key;
    public String name;
    /**
     * -1 not checked yet, 1 not downloaded, 2 downloaded and valid.
     */
    public int status = -1;
    public int type;
    /**
     * Name resource and icon resource of a built-in group; 0 for a downloaded one.
     */
    public int nameRes;
    public int iconRes;
    public String iconUrl;
    public int color;
    /**
     * Package of the companion app a group needs, or null.
     */
    public String packageName;
    public boolean builtIn;

    /**
     * transient keeps these out of Java serialization; the Parcel code writes them explicitly.
     */
    private transient List<IFilterInfo> filters;
    private transient IFilterInfo currentFilter;

    public FilterSetData() {
    }

    /**
     * A built-in group made of the given filters.
     */
    public FilterSetData(IFilterInfo[] infos) {
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list.
        filters = new ArrayList<IFilterInfo>(Arrays.asList(infos));
        builtIn = true;
        // Status 2: a built-in group counts as downloaded and valid from the start.
        status = 2;
    }

    /**
     * An entry of the group list shown by its name resource (id -1 is the store entry).
     */
    public FilterSetData(int id, int nameRes) {
        this.id = id;
        this.nameRes = nameRes;
    }

    /**
     * Reads one group of the server list: id, name, type, url, fileName, icon, color, package.
     */
    public static FilterSetData fromJson(JSONObject json, String baseUrl, boolean manualAdd) {
        FilterSetData data = new FilterSetData();
        data.id = json.optInt("id");
        data.name = json.optString("name", null);
        // A missing type falls back to 2 for a manually added group, else 0.
        data.type = json.optInt("type", manualAdd ? 2 : 0);
        data.url = json.optString("url", null);
        // A relative url gets baseUrl prepended, so "3.zip" becomes baseUrl + "3.zip"; a url
        // already starting with "http" is kept as it is.
        if (data.url != null && baseUrl != null && !data.url.startsWith("http")) {
            data.url = baseUrl + data.url;
        }
        // Without a fileName, id 12 gives "12.zip".
        data.fileName = json.optString("fileName", data.id + ".zip");
        data.iconUrl = json.optString("icon", null);
        String color = json.optString("color", null);
        // An empty or missing colour leaves color at 0; a non-empty one that Color.parseColor
        // cannot read throws IllegalArgumentException.
        if (!TextUtils.isEmpty(color)) {
            data.color = android.graphics.Color.parseColor(color);
        }
        data.packageName = json.optString("package", null);
        return data;
    }

    public boolean isCustom() {
        return path != null;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public boolean isStoreEntry() {
        return id == -1;
    }

    public boolean isExternal() {
        return !builtIn && !isStoreEntry();
    }

    public boolean isInstalled() {
        // A group that names no companion package needs none, so it counts as installed.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        try {
            // Only the lookup's success matters; NameNotFoundException means the package is
            // absent.
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isCloudFilter() {
        // True only when a current filter is set and it came from a downloaded lookup image.
        return getCurrentFilter() instanceof CloudFilterInfo;
    }

    public int getId() {
        return id;
    }

    public CharSequence getName(Context context) {
        return nameRes != 0 ? context.getString(nameRes) : name;
    }

    public int getColor(Context context) {
        return color;
    }

    /**
     * An Integer drawable id for a built-in group, else the icon url.
     */
    public Object getIcon() {
        // Callers must check the type: an Integer for a resource, or a String (possibly null) for
        // a url.
        return iconRes != 0 ? Integer.valueOf(iconRes) : iconUrl;
    }

    public File getFile() {
        return path == null ? null : new File(path);
    }

    /**
     * The filters of the group. A downloaded group lists the lookup images of its folder.
     */
    public List<IFilterInfo> getFilters() {
        // The list is built once and then cached, so images added to the folder later are not
        // seen. A null listFiles result (folder missing or unreadable) leaves filters null, so the
        // scan is retried on the next call. A group with neither a list nor a path returns null.
        if (filters == null && path != null) {
            File[] files = new File(path).listFiles();
            if (files != null) {
                // Sorting by path fixes the order, and so the ids.
                Arrays.sort(files);
                filters = new ArrayList<IFilterInfo>();
                for (File f : files) {
                    String n = f.getName();
                    if (n.toLowerCase().endsWith(".png") || n.toLowerCase().endsWith(".jpg")) {
                        // Ids are 1-based in list order and names drop the extension: a folder
                        // holding b.jpg, a.png and notes.txt gives a (id 1) and b (id 2).
                        filters.add(new CloudFilterInfo(filters.size() + 1, n.substring(0, n.lastIndexOf('.')), f.getAbsolutePath()));
                    }
                }
            }
        }
        return filters;
    }

    public IFilterInfo getCurrentFilter() {
        return currentFilter;
    }

    public IFilterInfo getFilterInfo() {
        return getCurrentFilter();
    }

    public void setCurrentFilter(IFilterInfo currentFilter) {
        this.currentFilter = currentFilter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(path);
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeInt(nameRes);
        dest.writeInt(iconRes);
        dest.writeString(iconUrl);
        dest.writeInt(color);
        dest.writeString(packageName);
        dest.writeInt(builtIn ? 1 : 0);
        // -1 marks a null list so that it stays null after reading, distinct from an empty list,
        // which is written as 0.
        dest.writeInt(filters == null ? -1 : filters.size());
        if (filters != null) {
            for (IFilterInfo info : filters) {
                dest.writeParcelable(info, flags);
            }
        }
        dest.writeParcelable(currentFilter, flags);
    }

    protected FilterSetData(Parcel in) {
        url = in.readString();
        fileName = in.readString();
        path = in.readString();
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        status = in.readInt();
        type = in.readInt();
        nameRes = in.readInt();
        iconRes = in.readInt();
        iconUrl = in.readString();
        color = in.readInt();
        packageName = in.readString();
        builtIn = in.readInt() == 1;
        int count = in.readInt();
        if (count >= 0) {
            filters = new ArrayList<IFilterInfo>();
            for (int i = 0; i < count; i++) {
                filters.add((IFilterInfo) in.readParcelable(IFilterInfo.class.getClassLoader()));
            }
        }
        currentFilter = in.readParcelable(IFilterInfo.class.getClassLoader());
        // The current filter is kept as the list's own entry when the list holds it.
        if (currentFilter != null && filters != null) {
            for (IFilterInfo info : filters) {
                // There is no break: with duplicate ids the last matching entry wins.
                if (info.getId() == currentFilter.getId()) {
                    currentFilter = info;
                }
            }
        }
    }

    public static final Parcelable.Creator<FilterSetData> CREATOR = new Parcelable.Creator<FilterSetData>() {
        @Override
        public FilterSetData createFromParcel(Parcel in) {
            return new FilterSetData(in);
        }

        @Override
        public FilterSetData[] newArray(int size) {
            return new FilterSetData[size];
        }
    };
}
