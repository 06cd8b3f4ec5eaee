package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.fendaro.base.common.ContextHolder;
import com.fendaro.base.data.BaseData;
import com.google.gson.Gson;

import java.io.File;
import java.util.LinkedList;

/**
 * Newest-first list of items, saved as JSON to a file in the app's private files directory.
 */
public abstract class DataCache<T extends BaseData, E extends JsonListSource> {

    protected LinkedList<T> items = null;
    private File file;
    /**
     * Bundled fallback of the list, and the mode its model is filled in.
     */
    protected String listAsset;
    protected int listMode;

    protected DataCache(String filename) {
        Context context = ContextHolder.getContext();
        file = context.getFileStreamPath(filename);
    }

    /**
     * Fetches the list; with cache set, a failed request falls back to the last list fetched,
     * then to the bundled asset.
     */
    public void load(int offset, int count, int size, boolean cache, Class<E> clazz, LoadCallback<E> callback) {
        JsonLoader<E> loader = new JsonLoader<E>(clazz);
        String url = getListUrl() + "?offset=" + offset + "&count=" + count + "&size=" + size;
        loader.start(url, new File(file.getPath() + "_list"), listAsset, listMode, cache ? 0 : 1, callback);
    }

    protected abstract String getListUrl();

    /**
     * A cached item reports its key at once. Otherwise the key is used as the
     * download target path.
     */
    public void fetch(T data, FragmentManager fm, final LoadCallback<String> callback) {
        if (isCached(data, true)) {
            if (callback != null) {
                callback.onSuccess(buildKey(data));
            }
        } else {
            ResourceUtils.downloadAndUnzip(data.url, buildKey(data), data.fileName, fm, callback);
        }
    }

    protected abstract String buildKey(T data);

    protected abstract boolean isCached(T data, boolean checkFile);

    protected File getFile() {
        return file;
    }

    /**
     * Returns false only for null. An item that is already present (by equals) is not added again
     * but still returns true. New items go to the front, and the whole list is rewritten to the
     * file.
     */
    public synchronized boolean add(T item) {
        if (item != null) {
            if (items == null) {
                items = new LinkedList<>();
            }
            if (items.contains(item)) {
                return true;
            } else {
                synchronized (this) {
                    items.add(0, item);
                    String str = new Gson().toJson(items);
                    Logger.log(items.size() + "");
                    FileUtils.writeFile(str, getFile(), "UTF-8");
                    return true;
                }
            }
        }
        return false;
    }
}
