/*
 * Lazily created singleton cache of filter sets, built on DataCache. The constructor gives the
 * base a list file name, keeps one default filter set as the built-in array, and sets listAsset
 * and listMode. getListUrl reads the list address from the "filter_list_url" preference and falls
 * back to a string resource. getDownloadedList parses the cache file's JSON with Gson once into
 * items and then returns that same list. The add and isCached overrides cast BaseData to
 * FilterSetData and route to addFilter and validate. Keys combine the name and id through
 * FilterUtils.createKey.
 */
package unnamed;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fendaro.base.common.ContextHolder;
import com.fendaro.base.data.BaseData;
import com.fendaro.collage.R;
import com.fendaro.image.data.FilterSetData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

public class DownloadedFilters extends DataCache {

    private static DownloadedFilters instance;

    protected String buildKey(FilterSetData data) {

        return FilterUtils.createKey(data.name, data.id);
    }

    @Override
    protected String buildKey(BaseData data) {

        // Any BaseData that is not a FilterSetData throws ClassCastException here.
        return buildKey((FilterSetData) data);
    }

    @Override
    protected boolean isCached(BaseData entry, boolean checkFile) {

        return validate((FilterSetData) entry, checkFile);
    }

    private FilterSetData[] builtInFilters;


    public static DownloadedFilters getInstance() {

        if (instance == null) {
            synchronized (DownloadedFilters.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new DownloadedFilters();
                }
            }
        }
        return instance;
    }

    private DownloadedFilters() {

        super("filter_downloaded_list_file");
        builtInFilters = new FilterSetData[]{FilterPresets.createDefaultFilterSet()};
        listAsset = "filter_list.json";
        listMode = 2;
    }

    /**
     * The group list's address: the "filter_list_url" preference, else the string resource.
     */
    @Override
    protected String getListUrl() {
        return PreferenceManager.getDefaultSharedPreferences(ContextHolder.getContext())
                .getString("filter_list_url", ContextHolder.getContext().getString(R.string.filter_list_url));
    }

    public LinkedList<FilterSetData> getDownloadedList() {

        LinkedList<FilterSetData> list = null;
        // Returns null when the base has no file or the file text is empty; items then stays null,
        // so a later call reads the file again.
        if (getFile() != null) {
            if (this.items == null) {
                synchronized (this) {
                    if (this.items == null) {
                        String string = FileUtils.readString(getFile(), "UTF-8");
                        if (TextUtils.isEmpty(string)) {
                            return list;
                        }
                        // An anonymous TypeToken subclass keeps the generic element type so Gson
                        // builds FilterSetData elements.
                        items = new Gson().fromJson(string, new TypeToken<LinkedList<FilterSetData>>() {
                        }.getType());
                        Logger.log("" + items.size());
                    }
                }
            }
            list = items;
        }
        return list;

    }

    public boolean addFilter(FilterSetData filter) {

        // Goes to DataCache.add, not to this class's add(BaseData), which itself calls here; this
        // avoids endless recursion.
        return super.add(filter);
    }

    protected boolean validate(FilterSetData entry, boolean checkFile) {

        return FilterUtils.isValid(entry);
    }

    @Override
    public boolean add(BaseData entry) {

        return addFilter((FilterSetData) entry);
    }

    public FilterSetData[] getBuiltInFilters() {

        return builtInFilters;
    }
}
