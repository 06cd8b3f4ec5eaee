package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The image loader: Glide, by the name the screens use.
 */
public class CacheManager {
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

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
