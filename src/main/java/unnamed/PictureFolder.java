package unnamed;

import android.os.Environment;

public class PictureFolder {
    /**
     * The shared pictures folder, without a trailing separator.
     */
    public static String getPictureDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }
}
