package unnamed;

import android.os.Environment;

public class JFileUtl {
    /**
     * The shared pictures folder, without a trailing separator.
     */
    public static String getPictureDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }
}
