package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.fendaro.image.data.IFilterInfo;

/**
 * A Glide transformation that renders a loaded thumbnail with a filter.
 */
public class FilterTransformation extends BitmapTransformation {
    private final FilterParams params;
    private final FilterTask.FilterProcessor processor;

    public FilterTransformation(FilterParams params, FilterTask.FilterProcessor processor, Context context) {
        super(context);
        this.params = params;
        this.processor = processor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Centre-cropped to the icon size first, so the filter runs on a small bitmap.
        Bitmap cropped = com.bumptech.glide.load.resource.bitmap.TransformationUtils.centerCrop(null, toTransform, outWidth, outHeight);
        Bitmap result = processor.process(cropped, params);
        return result != null ? result : cropped;
    }

    @Override
    public String getId() {
        return "FilterTransformation" + ((IFilterInfo) params.data).getId();
    }
}
