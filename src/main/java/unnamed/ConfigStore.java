package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The app's configuration: config.json in the app's files folder, one JSON object per section
 * holding string values. Without the file every value is null.
 */
public class ConfigStore {
    private static ConfigStore instance;
    private JSONObject config;

    private ConfigStore(Context context) {
        String json = FileUtils.readFile(new File(context.getFilesDir(), "config.json"), "UTF-8");
        try {
            config = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            config = null;
        }
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    public String getValue(String section, String key) {
        if (config == null) {
            return null;
        }
        JSONObject values = config.optJSONObject(section);
        return values == null ? null : values.optString(key, null);
    }
}
