package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Releases the image loader's (Glide's) memory cache for a screen.
 */
public class CacheManager {
    private final Context context;

    private CacheManager(Context context) {
        this.context = context;
    }

    public static CacheManager getInstance(Context context) {
        return new CacheManager(context);
    }

    /**
     * Drops the loader's memory cache (main thread only).
     */
    public void release() {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
