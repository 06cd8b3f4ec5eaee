/*
 * Fetches a JSON document through ResponseHandler, fills a new instance of the model class from
 * it, and reports to a LoadCallback. After a model is filled, the JSON text is written to the
 * cache file. On request failure, state 1 reports the error at once, and any other state falls
 * back to the cache file and then to the asset. start must run before the listener methods,
 * because it sets the fields they read.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.fendaro.base.common.ContextHolder;

import java.io.File;

import org.json.JSONObject;

public class JsonLoader<T extends JsonListSource> implements ResponseHandler.Listener {

    private File cacheFile;
    private LoadCallback<T> callback;
    private int mode, state;
    private String prefKey, assetPath;
    private final Class<T> modelClass;

    public JsonLoader(Class<T> clazz) {
        modelClass = clazz;
    }

    /**
     * Requests url; its JSON, or on failure the cache file's or else the asset's, fills a new
     * model for the callback.
     */
    public void start(String url, File cacheFile, String assetPath, int mode, int state, LoadCallback<T> callback) {
        this.cacheFile = cacheFile;
        this.assetPath = assetPath;
        this.mode = mode;
        this.state = state;
        this.callback = callback;
        // callback must be non-null here, though later paths check it for null.
        callback.onStart();
        new ResponseHandler(url, this).start();
    }

    @Override
    public void onSuccess(Object data) {
        // The response is taken to be a String; anything else fails the cast.
        parseJson((String) data);
    }

    public void parseJson(String json) {
        // Network JSON is parsed with store false; only the asset fallback passes true.
        parseAndStore(json, false);
    }

    @Override
    public void onFailure(int statusCode, Exception error) {
        switch (state) {
            default:
                loadFromCacheOrAsset();
                break;

            case 1:
                callback.onFailure(statusCode, error);
                break;
        }
    }

    /**
     * Fails with code 100 when the text is not a JSON object, and 101 when the model class can't
     * be built through its no-arg constructor. Otherwise the same text is written back to the
     * cache file, including text that came from the cache or the asset.
     */
    private void parseAndStore(String json, boolean store) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (Exception e) {
        }

        if (obj == null) {
            if (callback != null) {
                callback.onFailure(100, new NullPointerException("JSONException"));
            }
        } else {
            T model = null;
            try {
                model = modelClass.newInstance();
            } catch (InstantiationException | IllegalAccessException ignored) {
            }
            if (model == null) {
                if (callback != null) {
                    callback.onFailure(101, new NullPointerException("constructor exception"));
                }
            } else {
                model.addFromJson(obj, true, store, mode);
                FileUtils.writeFile(json, cacheFile, "UTF-8");
                switch (state) {
                    default:
                        break;

                    case 3:
                        PreferenceManager.getDefaultSharedPreferences(ContextHolder.getContext()).edit()
                                .putLong(prefKey, System.currentTimeMillis()).apply();
                        break;
                }
                if (callback != null) {
                    callback.onSuccess(model);
                }
            }
        }
    }

    /**
     * A valid cache is parsed with store false. Otherwise the asset is parsed with store true, and
     * an empty path or unreadable asset gives code 101.
     */
    private void loadFromCacheOrAsset() {
        String json = null;
        // A missing, empty or corrupt cache file falls through to the asset.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            json = FileUtils.readFile(cacheFile, "UTF-8");
            try {
                new JSONObject(json);
            } catch (Exception e) {
                json = null;
            }
            if (json != null) {
                parseAndStore(json, false);
                return;
            }
        }
        json = ResourceUtils.readAsset(assetPath);
        if (json == null) {
            if (callback != null) {
                callback.onFailure(101, new NullPointerException("Asset exception"));
            }
        } else {
            parseAndStore(json, true);
        }
    }
}
