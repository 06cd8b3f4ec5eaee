/*
 * Keeps the ad settings that arrive as a string map in private SharedPreferences named "adEx". The
 * stored settings are replaced wholesale only when the map's "ad1" version is newer than the
 * stored one. update clears the stored settings and writes the version and the recognised keys
 * through saveFields. It then starts a background download of the "ad4" URL into the cache file
 * that SelfAdBanner later reads. The constructor reads AppContext, so AppContext.setContext must
 * run before the first getInstance call.
 */
package com.fendaro.adlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Map;

public class AdConfig {
    private static AdConfig inst = null;
    private SharedPreferences prefs;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static AdConfig getInstance() {
        if (inst == null) {
            inst = new AdConfig();
        }
        return inst;
    }

    private AdConfig() {
        prefs = AppContext.getContext().getSharedPreferences("adEx", Context.MODE_PRIVATE);
    }

    public void update(Map<String, String> store) {
        if (store == null || store.isEmpty()) {
            return;
        }
        String str = store.get("ad1");
        if (str == null) {
            return;
        }
        // A missing "ad1" returns early above, and a non-numeric one stays -1, which never beats
        // the stored default of 0, so such a map changes nothing.
        int version = -1;
        try {
            version = Integer.parseInt(str);
        } catch (NumberFormatException ex) {
        }
        int currentVersion = prefs.getInt("ad1", 0);
        // Example: with 3 stored, an incoming "4" rewrites everything, while "3" or "2" is
        // ignored, so resending the same map does nothing.
        if (version > currentVersion) {
            SharedPreferences.Editor editor = prefs.edit();
            // clear() is applied before the puts, so keys absent from the new map are dropped
            // rather than kept from the older version.
            editor.clear();
            editor.putInt("ad1", version);
            saveFields(store, editor);
            editor.apply();

            // Read after apply(), which updates the in-memory values at once, so this sees the new
            // "ad4".
            String adIconUrl = getString("ad4");
            if (adIconUrl != null) {
                File file = SelfAdBanner.getCacheFile(adIconUrl);
                if (file != null) {
                    DownloadService.start(AppContext.getContext(), adIconUrl, file.getAbsolutePath());
                }
            }
        }
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Reads a value that saveFields stored as an int; returns the given default when the key is
     * absent.
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Copies only the listed keys: "ad2" to "ad8" as strings and "ad9" to "ad11" as ints. An int
     * value that fails to parse is left out, so getInt then returns the caller's default.
     */
    private void saveFields(Map<String, String> store, SharedPreferences.Editor editor) {
        String value = store.get("ad2");
        if (value != null) {
            editor.putString("ad2", value);
        }

        value = store.get("ad3");
        if (value != null) {
            editor.putString("ad3", value);
        }

        value = store.get("ad4");
        if (value != null) {
            editor.putString("ad4", value);
        }

        value = store.get("ad5");
        if (value != null) {
            editor.putString("ad5", value);
        }

        value = store.get("ad6");
        if (value != null) {
            editor.putString("ad6", value);
        }

        value = store.get("ad7");
        if (value != null) {
            editor.putString("ad7", value);
        }

        value = store.get("ad8");
        if (value != null) {
            editor.putString("ad8", value);
        }

        value = store.get("ad9");
        if (value != null) {
            try {
                editor.putInt("ad9", Integer.parseInt(value));
            } catch (NumberFormatException ignore) {
            }
        }

        value = store.get("ad10");
        if (value != null) {
            try {
                editor.putInt("ad10", Integer.parseInt(value));
            } catch (NumberFormatException ignore) {
            }
        }

        value = store.get("ad11");
        if (value != null) {
            try {
                editor.putInt("ad11", Integer.parseInt(value));
            } catch (NumberFormatException ignore) {
            }
        }
    }
}
