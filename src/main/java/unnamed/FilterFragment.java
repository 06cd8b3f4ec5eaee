/*
 * Base fragment that renders a bitmap through a GPUImage filter offscreen. filterProcessor reads
 * the filter description from FilterParams.data, builds the matching GPUImageFilter through
 * createGpuFilter, and renders into a PixelBuffer of the bitmap's size. It reads the result back
 * and then frees the texture and the buffer. Subclasses can override onValueChanged, which
 * receives the filter's value just before the filter is applied.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendaro.image.data.CloudFilterInfo;
import com.fendaro.image.data.IFilterInfo;
import com.fendaro.image.ImageTracker;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class FilterFragment extends Fragment{
    protected String imagePath;

    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
    }

    /**
     * 释放Fragment 占用的资源
     */
    protected void releaseResources() {
        // Releases the CacheManager instance obtained through the host activity.
        CacheManager.getInstance(getActivity()).release();
    }

    /**
     * 创建指定的滤镜
     */
    public GPUImageFilter createGpuFilter(final IFilterInfo modelFilter, int w, int h) {
        // Returns null when the fragment is not attached, because getActivity could then be null.
        // CloudFilterInfo descriptions take their own factory path; all others are built from
        // getValue, each with default AdjustParams.
        if (!isAdded())
            return null;
        GpuFilterFactory gpuFilterFactory = new GpuFilterFactory(getActivity());
        if (modelFilter instanceof CloudFilterInfo) {
            return gpuFilterFactory.createCloudFilter((CloudFilterInfo) modelFilter, w, h, new FilterOptionsHolder.AdjustParams());
        } else {
            return gpuFilterFactory.createFilter(modelFilter.getValue(), w, h,
                    new FilterOptionsHolder.AdjustParams(), true);
        }
    }

    /**
     * 处理滤镜时以滤镜的值调用
     */
    protected void onValueChanged(final int progress) {

    }


	/**
	 * Returns null for null input, for a detached fragment, or when the PixelBuffer cannot be
	 * created; that last case is tracked with the requested size.
	 */
	protected final FilterTask.FilterProcessor filterProcessor = new FilterTask.FilterProcessor(){

		@Override
		public Bitmap process(final Bitmap originalBitmap, final FilterParams fp) {
			if(originalBitmap == null)
				return null;
            final IFilterInfo modelFilter = (IFilterInfo) fp.data;
			final int width = originalBitmap.getWidth();
			final int height = originalBitmap.getHeight();
            final GPUImageFilter filter = createGpuFilter(modelFilter, width, height);
			if(filter == null)
				return null;
			PixelBuffer renderer;
			try {
				renderer = new PixelBuffer(width, height);
			} catch(Exception ex){
                String size="w:" + width + " h:" + height;
                ImageTracker.getInstance().track("5e" + size);
				return null;
			}
			// The renderer starts with a pass-through GPUImageFilter, and the real filter is
			// swapped in after the bitmap and renderer are set up.
			final GPUImageRenderer gpuRenderer = new GPUImageRenderer(new GPUImageFilter());
            gpuRenderer.setImageBitmap(originalBitmap, true);
            renderer.setRenderer(gpuRenderer);
            onValueChanged(modelFilter.getValue());
			gpuRenderer.setFilter(filter);
            // This call renders into the offscreen buffer and reads the pixels back into a new
            // bitmap.
            final Bitmap bmp = renderer.getBitmap();

			// Cleanup failures are swallowed, so the already-read bitmap is still returned.
			try {
				// 清除纹理。
				gpuRenderer.deleteImage();
			} catch(Exception exx) {
			}
			try {
                renderer.destroy();
			} catch(Exception ex) {
			}

			return bmp;
		}
	};
}
