package com.fendaro.image;

import android.util.Log;

/**
 * Breadcrumbs of the image screens, written to the log.
 */
public class ImageTracker {
    private static ImageTracker instance;

    public static synchronized ImageTracker getInstance() {
        if (instance == null) {
            instance = new ImageTracker();
        }
        return instance;
    }

    public void track(String code) {
        Log.d("ImageTracker", code);
    }

    /**
     * Folder of the edited photos, inside the app's private files.
     */
    public String getSaveDir(android.content.Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    public String getSaveSubDir() {
        return "edit/";
    }
}
