package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The app's configuration: config.json in the app's files folder, one JSON object per section
 * holding string values. Without the file every value is null.
 */
public class ConfigStore {
    private static ConfigStore instance;
    private JSONObject config;

    private ConfigStore(Context context) {
        File file = new File(context.getFilesDir(), "config.json");
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                in.close();
                config = new JSONObject(new String(data, 0, read, "UTF-8"));
            } catch (Exception e) {
                config = null;
            }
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
