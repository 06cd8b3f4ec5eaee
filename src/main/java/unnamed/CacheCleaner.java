package unnamed;

import android.provider.MediaStore;

import com.fendaro.adlib.AppContext;

/**
 * Drops a deleted output from the media index, so the gallery no longer lists it.
 */
public class CacheCleaner {
    private static CacheCleaner instance;

    public static synchronized CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    public void clean(String path) {
        AppContext.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }
}
