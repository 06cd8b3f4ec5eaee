/*
 * Turns a filter choice and the adjust values into one GPUImage filter and renders a bitmap with
 * it. The settings sit in mutable fields set through the setters, and applyFilter reads them at
 * call time. A CloudFilterInfo takes the lookup-image path. Any other filter takes the built-in
 * code path, and the code field is used only when no filter info is set. Both paths build a list
 * of filters, append the adjust filters and collapse the list into a single filter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fendaro.image.data.CloudFilterInfo;
import com.fendaro.image.data.IFilterInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Builds the GPUImage filter chain of a filter and the adjust values, and applies it to a bitmap.
 * The looks of the built-in codes are plain placeholders: eight base looks at four strengths,
 * picked by the code's place in FilterPresets.PRESETS.
 */
public class GpuFilterFactory {
    private final Context context;
    /**
     * Starts at the neutral defaults, so no adjust filters are added until setParams supplies
     * changed values.
     */
    private FilterOptionsHolder.AdjustParams params = new FilterOptionsHolder.AdjustParams();
    private int code = 7230;
    private IFilterInfo filterInfo;
    private int quality = 100;
    private boolean enabled = true;

    public GpuFilterFactory(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's object itself, so later changes to it show up in the next applyFilter.
     */
    public void setParams(FilterOptionsHolder.AdjustParams params, int code) {
        this.params = params;
        this.code = code;
    }

    public void setParams(FilterOptionsHolder.AdjustParams params) {
        this.params = params;
    }

    public void setFilterInfo(IFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FilterOptionsHolder.AdjustParams getParams() {
        return params;
    }

    /**
     * The look of a built-in filter code followed by the adjust values. preview is true for the
     * filter bar's thumbnails.
     */
    public GPUImageFilter createFilter(int code, int w, int h, FilterOptionsHolder.AdjustParams adjust, boolean preview) {
        List<GPUImageFilter> chain = new ArrayList<GPUImageFilter>();
        int index = -1;
        // The loop never breaks, so when a code appears more than once the last match wins; an
        // unknown code leaves index at -1.
        for (int i = 0; i < FilterPresets.PRESETS.length; i++) {
            if (FilterPresets.PRESETS[i].getValue() == code) {
                index = i;
            }
        }
        // Index 0 and unknown codes get no look. From index 1 on, the remainder picks one of eight
        // looks, and integer division raises the strength once per full cycle of eight: index 10
        // gives 9 / 8 = 1, so level 0.6, and 9 % 8 = 1, the monochrome look.
        if (index > 0) {
            float level = 0.4f + 0.2f * ((index - 1) / 8);
            switch ((index - 1) % 8) {
                case 0:
                    chain.add(new GPUImageSepiaToneFilter(level));
                    break;
                case 1:
                    chain.add(new GPUImageMonochromeFilter(level, new float[]{0.6f, 0.45f, 0.3f, 1f}));
                    break;
                case 2:
                    // A stronger level starts the darkening nearer the centre: level 0.4 gives
                    // start 0.4 and end 0.85.
                    chain.add(new GPUImageVignetteFilter(new android.graphics.PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.2f + level / 2, 0.75f + level / 4));
                    break;
                case 3:
                    chain.add(new GPUImageHueFilter(60f * level));
                    break;
                case 4:
                    // Keeps red and cuts blue twice as much as green: at level 0.4 the factors are
                    // 1, 0.9 and 0.8. The next case mirrors this onto red.
                    chain.add(new GPUImageRGBFilter(1f, 1f - level / 4, 1f - level / 2));
                    break;
                case 5:
                    chain.add(new GPUImageRGBFilter(1f - level / 2, 1f - level / 4, 1f));
                    break;
                case 6:
                    chain.add(new GPUImageVibranceFilter(level * 1.5f));
                    break;
                default:
                    chain.add(new GPUImageGammaFilter(1f + level / 2));
                    break;
            }
        }
        // The adjust filters come after the look, so they act on the already styled image.
        addAdjust(chain, adjust);
        return toFilter(chain);
    }

    /**
     * A downloaded filter: its lookup image followed by the adjust values.
     */
    public GPUImageFilter createCloudFilter(CloudFilterInfo info, int w, int h, FilterOptionsHolder.AdjustParams adjust) {
        List<GPUImageFilter> chain = new ArrayList<GPUImageFilter>();
        // When the lookup image can't be decoded, the look is dropped and only the adjust filters
        // remain.
        Bitmap lut = BitmapFactory.decodeFile(info.lutPath);
        if (lut != null) {
            GPUImageLookupFilter lookup = new GPUImageLookupFilter();
            lookup.setBitmap(lut);
            chain.add(lookup);
        }
        addAdjust(chain, adjust);
        return toFilter(chain);
    }

    private void addAdjust(List<GPUImageFilter> chain, FilterOptionsHolder.AdjustParams adjust) {
        // Either none or all four are added: once any value moves, the neutral ones are added too.
        if (adjust == null || !adjust.isChanged()) {
            return;
        }
        // Maps 0..300 to about -0.5..0.5 around 150, so 225 gives 75 / 300 = 0.25. Contrast and
        // saturation are plain ratios, with 100 giving 1.0.
        chain.add(new GPUImageBrightnessFilter((adjust.brightness - 150) / 300f));
        chain.add(new GPUImageContrastFilter(adjust.contrast / 100f));
        chain.add(new GPUImageSaturationFilter(adjust.saturation / 100f));
        // Warmth moves the temperature by 10 per step from 5000 at 180, so 0 gives 3200 and 360
        // gives 6800; the tint stays 0.
        chain.add(new GPUImageWhiteBalanceFilter(5000f + (adjust.hue - 180) * 10f, 0f));
    }

    private GPUImageFilter toFilter(List<GPUImageFilter> chain) {
        // An empty chain becomes a pass-through filter, so callers always get a filter. A single
        // filter is returned without a group around it.
        if (chain.isEmpty()) {
            return new GPUImageFilter();
        }
        return chain.size() == 1 ? chain.get(0) : new GPUImageFilterGroup(chain);
    }

    /**
     * The bitmap with the set filter and adjust values applied (needs OpenGL ES 2.0); the bitmap
     * itself when disabled.
     */
    public Bitmap applyFilter(Bitmap bitmap) {
        // When disabled, or given null, nothing is built.
        if (!enabled || bitmap == null) {
            return bitmap;
        }
        GPUImageFilter filter;
        if (filterInfo instanceof CloudFilterInfo) {
            filter = createCloudFilter((CloudFilterInfo) filterInfo, bitmap.getWidth(), bitmap.getHeight(), params);
        } else {
            filter = createFilter(filterInfo != null ? filterInfo.getFilterId() : code, bitmap.getWidth(), bitmap.getHeight(), params, false);
        }
        // Builds a new GPUImage on each call, so no renderer state carries over between calls.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
