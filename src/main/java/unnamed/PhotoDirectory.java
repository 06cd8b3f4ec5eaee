/*
 * Works out the folder where photos are saved. The folder is kept under a single key in the
 * default shared preferences and defaults to a "Photo Editor Collage" subfolder of
 * PictureFolder.getPictureDir(). The class also builds a test-file path and a temp-data path under
 * that folder. getPhotoDirectory creates the folder on disk before returning it, and
 * setPhotoDirectoryIfChanged relies on that read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class PhotoDirectory {
    public static String getPhotoDirectory(Context context) {

        String defaultPictureDir = PictureFolder.getPictureDir();
        defaultPictureDir += "/Photo Editor Collage";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = preferences.getString("0ZoCcwvT", defaultPictureDir);

        // The folder is created on every read, and the path is returned whether or not mkdirs
        // succeeds.
        File file = new File(value);
        if(!file.exists())
        {
            file.mkdirs();
        }

        return preferences.getString("0ZoCcwvT", defaultPictureDir);
    }

    public static void setPhotoDirectory(Context context, String path) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("0ZoCcwvT", path);
        editor.apply();
    }

    public static boolean setPhotoDirectoryIfChanged(Context context, String path) {
        boolean ret = false;
        if (path != null) {
            // The comparison ignores case, so "/sdcard/Photos" against a saved "/SDCARD/photos"
            // returns false and writes nothing; the read above also creates the current folder.
            if (!path.equalsIgnoreCase(getPhotoDirectory(context))) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("0ZoCcwvT", path).apply();
                ret = true;
            }
        }
        return ret;
    }

    public static String getTestFilePath(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = preferences.getString("0ZoCcwvT", "");

        // With nothing saved, the default folder gets ".test.tmp"; a saved folder gets ".hdtest"
        // appended instead.
        if (value == null || value.equals("")) {
            String defaultPictureDir = PictureFolder.getPictureDir();
            defaultPictureDir += "/Photo Editor Collage/.test.tmp";

            return defaultPictureDir;
        }

        return value + "/.hdtest";
    }

    /**
     * Always under the default picture folder; the saved preference is ignored here.
     */
    public static String getTempDataPath() {
        String temp = PictureFolder.getPictureDir();
        temp += "/Photo Editor Collage/.tmpdata";

        return temp;
    }
}
