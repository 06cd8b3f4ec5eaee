/*
 * Loads one image off the UI thread, lets the user pick a crop aspect ratio, and saves the crop,
 * optionally with a GPU filter, reporting each outcome to the host activity's crop listener.
 * onCreate reads the arguments and, for crop types other than 0 and 1 on supported devices, builds
 * the filter factory and possibly a GPUImageView. onCreateView wires the ratio buttons and starts
 * a loader thread. Worker threads post to uiHandler, whose codes 0 to 4 drive load retries,
 * display, save start and completion. The bitmap fields are shared between those threads and the
 * handler, and busy blocks ratio clicks while a save is running.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.fendaro.collage.R;
import com.fendaro.image.ImageTracker;
import com.fendaro.image.data.CloudFilterInfo;
import com.fendaro.image.data.FilterSetData;
import com.fendaro.image.data.IFilterInfo;
import com.fendaro.image.view.PhotoCropView;

import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class CropEditFragment extends Fragment implements View.OnClickListener {
    /**
     * SaveTask fills this and the handler reads it for code 3: originalUri is the saved crop, and
     * editedUri is the filtered or GPU-rendered file when filterEnabled is set, otherwise the same
     * crop.
     */
    public static class SaveResult {
        Uri editedUri;
        Uri originalUri;
    }

    protected String imagePath;
    protected String originalPath;
    protected String editPath;
    /**
     * Starts as imagePath in onCreate; every load task and retry reads the path from here.
     */
    protected String currentPath;

    /**
     * Decode size steps indexed by LoadBitmapTask; each failed attempt moves one entry further.
     */
    Integer[] loadLengths;

    // workers
    private PhotoCropView cropView;
    /**
     * The parent of cropView; showInGpuView attaches gpuView here at save time.
     */
    private ViewGroup photoContainer;

    private CropController cropController;

    private GpuFilterFactory filterProcessor;

    private HorizontalScrollView cropScroll;

    // resources
    private Bitmap sourceBitmap;
    private Bitmap croppedBitmap;

    private final int stateIdle = 0;
    private final int stateLoading = 1;
    private final int stateReady = 2;
    private final int statePending = 3;
    private final int stateDone = 4;

    /**
     * Set by startSave and cleared by handler codes 1, 3 and 4; while it is true, onClick ignores
     * every ratio button.
     */
    private volatile boolean busy;
    /**
     * -1 means no button has been checked yet, so setCheckedRatio has nothing to uncheck.
     */
    private int checkedId = -1;

    /**
     * The last ratio passed to applyCropRatio; setRatioLayoutStyle resets it to 0,0 (free) before
     * loading, and handler code 1 reapplies it once the bitmap arrives.
     */
    private int[] aspectRatio = new int[]{-1, -1};
    protected View rootView;
    protected Uri resultUri = null;
    FilterOptionsHolder.AdjustParams adjustParams = new FilterOptionsHolder.AdjustParams();
    protected FilterSetData filterSet;
    private int jpegQuality;
    private final int defaultIndex = 0;
    /**
     * Set only on GPU-capable devices when cropType is neither 0 nor 1; it turns on the filtered
     * copy in SaveTask and the larger memory probe in LoadBitmapTask.
     */
    private boolean filterEnabled = false;

    /**
     * When true, startSave routes targets other than 0 and 1 through showInGpuView instead of
     * cropping on a worker thread.
     */
    private boolean gpuEnabled = false;
    private GPUImageView gpuView = null;
    private boolean useCloudFilter = false;
    private boolean pendingFlag = false;
    /**
     * Kept so onBitmapRendered, which runs on the capture thread, can pass the same destination on
     * to SaveTask.
     */
    private int saveTarget;

    /**
     * Types 0 and 1 load a thumbnail, hide the ratio bar and force 1:1; type 1 also crops as a
     * circle and saves at 200x200. Any other value uses the full decode and filter path, and
     * onCreate sets -1 when the argument is absent.
     */
    private int cropType = 0;
    // the horizontal scroll view holding the ratio buttons, used to scroll a clicked ratio into view
    private HorizontalScrollView scrollContainer = null;
    /**
     * The screen width in pixels, cached by the first scrollIntoView call.
     */
    private int viewportWidth = -1;
    /**
     * The capture rendered by gpuView, saved by SaveTask when target is non-zero.
     */
    private Bitmap cropBitmap;

    public CropEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageTracker.getInstance().track("8e");
        Bundle args = getArguments();
        if (args != null) {
            imagePath = args.getString("4FIe6HwlIg");
            originalPath = args.getString("lKfgpuTFEf");
            editPath = args.getString("9BUmNjsiDH");
            currentPath = imagePath;

            // These fallbacks apply only when the arguments lack the keys: 150, 100, 100 and 180.
            int brightness = args.getInt("DfiBtmJXwq", 150);
            int contrast = args.getInt("6DvCZVbdAg", 100);
            int saturation = args.getInt("7z39KnUB7d", 100);
            int warmth = args.getInt("81Zv2Xu3K7", 180);
            useCloudFilter = args.getBoolean("l1iQ5H1eEM");
            // The -1 fallback is neither 0 nor 1, so a missing crop type selects the filter path.
            cropType = args.getInt("KgPriFEWHq", -1);
            adjustParams = new FilterOptionsHolder.AdjustParams(brightness, contrast, saturation, warmth);

            filterSet = args.getParcelable("CSwN6KEIBI");
            jpegQuality = args.getInt("pLy4VxOaE5", 100);

            Activity activity = getActivity();
            // Both conditions must hold; for types 0 and 1 the filter processor and GPU view stay
            // null and filterEnabled stays false.
            if (GpuSupport.getInstance().isSupported(activity) && cropType != 0 && cropType != 1) {
                filterEnabled = true;
                filterProcessor = new GpuFilterFactory(activity);
                // With filter data, the processor gets the params with the filter id plus the
                // filter info; without it, it gets only the params and is enabled.
                if ((filterProcessor != null) && FilterDataChecker.hasContent(filterSet)) {
                    IFilterInfo filter = filterSet.getFilterInfo();
                    filterProcessor.setParams(adjustParams, filter.getFilterId());
                    filterProcessor.setFilterInfo(filter);
                    filterProcessor.setQuality(jpegQuality);
                    filterProcessor.setEnabled(filterEnabled);
                } else {
                    filterProcessor.setParams(adjustParams);
                    filterProcessor.setQuality(jpegQuality);
                    filterProcessor.setEnabled(true);
                }
                // The view is built and given its filter here, but it is attached to the layout
                // only at save time in showInGpuView.
                if (GpuSupport.getInstance().needsGpuView()) {
                    gpuEnabled = true;
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    gpuView = new GPUImageView(activity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    gpuView.setLayoutParams(params);

                    // create the gl filter for the chosen filter set, falling back to the default one
                    GPUImageFilter glFilter = null;
                    if (filterSet != null && filterSet.getFilterInfo() != null) {
                        // Cloud filters need the CloudFilterInfo cast and their own factory
                        // method; both kinds are sized to the screen's pixel dimensions.
                        if (filterSet.isCloudFilter()) {
                            glFilter = filterProcessor.createCloudFilter((CloudFilterInfo) filterSet.getFilterInfo(), dm.widthPixels, dm.heightPixels, filterProcessor.getParams());
                        } else {
                            glFilter = filterProcessor.createFilter(filterSet.getFilterInfo().getFilterId(), dm.widthPixels, dm.heightPixels, filterProcessor.getParams(), false);
                        }
                    }
                    // This also covers a factory call above that returned null, so gpuView always
                    // ends up with a filter.
                    if (glFilter == null) {
                        glFilter = filterProcessor.createFilter(7230, dm.widthPixels, dm.heightPixels, filterProcessor.getParams(), false);
                    }
                    gpuView.setFilter(glFilter);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ImageTracker.getInstance().track("38");
        // setRatioLayoutStyle must run before initViews, because initViews starts the load and
        // handler code 1 then applies aspectRatio, which must already be 0,0.
        rootView = inflater.inflate(R.layout.shamble_crop_edit_layout, container, false);
        // init and load all resources.
        setRatioLayoutStyle(rootView);
        initViews(rootView);
        setCheckedRatio(R.id.shamble_crop_layout_ratiofree);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the crop listener; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            listener = (ImageEditCallbacks.OnImageEditCropListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet ImageEditCallbacks.OnImageEditCropListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Handler cases and reportError check listener for null, so results that arrive after
        // detach are dropped.
        listener = null;
    }

    @Override
    public void onDestroyView() {
        // Frees the loaded source and detaches the GPU view together with the fragment's views.
        BitmapUtils.recycle(sourceBitmap);
        releaseGpuView();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // GPUImageView renders on a GL surface that needs the fragment's resume and pause
        // forwarded to it.
        if (gpuView != null) {
            gpuView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gpuView != null) {
            gpuView.onPause();
        }
    }

    /**
     * Detaches the GPUImageView from its parent and releases it.
     */
    private void releaseGpuView() {
        // Nulling gpuView afterwards makes onResume, onPause and startSave skip the GPU path from
        // then on.
        if (gpuView != null) {
            ImageTracker.getInstance().track("2f");
            ViewGroup parentView = (ViewGroup) gpuView.getParent();
            if (parentView != null) {
                parentView.removeView(gpuView);
            }
            // Clears the view's own children before the reference is dropped.
            gpuView.removeAllViews();
            gpuView = null;
        }
    }

    /**
     * Starts a save for the given destination. Targets 0 and 1 both crop sourceBitmap on a worker
     * thread with destination 1. Other targets go through the GPU capture when a GPU view exists,
     * and otherwise crop on a worker thread with the target as destination.
     */
    public void startSave(int target) {
        ImageTracker.getInstance().track("2");
        // The crop view's edit is finished before any cropping reads the crop area.
        if (cropView != null) cropView.finishEdit();
        busy = true;

        saveTarget = target;
        if ((target == 0)
                || (target == 1)) {
            new Thread(new SaveTask(0, 1, CompressFormat.JPEG)).start();
        } else if (gpuEnabled && gpuView != null) {
            showInGpuView(sourceBitmap);
        } else {
            new Thread(new SaveTask(0, target, CompressFormat.JPEG)).start();
        }
    }

    /**
     * Crops the source, shows the crop in gpuView attached to photoContainer, then captures it on
     * a background thread at 360 pixels wide. The capture ends in onBitmapRendered and then
     * SaveTask; any failure goes through reportError.
     */
    private void showInGpuView(Bitmap source) {
        try {
            if ((gpuView != null) && (source != null) && (!source.isRecycled())) {
                croppedBitmap = cropController.cropBitmap(source);
                int cropWidth = croppedBitmap.getWidth();
                int cropHeight = croppedBitmap.getHeight();
                // NOTE: setImage must be invoked before addView.
                gpuView.getGPUImage().deleteImage();
                gpuView.setImage(croppedBitmap);
                // Index -1 appends gpuView after the crop view in the container.
                photoContainer.addView(gpuView, -1);
                gpuView.setVisibility(View.VISIBLE);

                // Keeps the crop's aspect at width 360; for example, a 1200x800 crop gives 360 /
                // 1.5 = 240.
                int h = Math.round(360 / ((float) cropWidth / cropHeight));
                // The attached view is shrunk to one pixel, while capture is still asked
                // explicitly for 360 x h.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
                gpuView.setLayoutParams(params);
                gpuView.forceLayout();

                // the rendered bitmap arrives in the callback onBitmapRendered(Bitmap)
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // capture is called on this worker thread, never the UI thread, and
                            // its result goes straight to onBitmapRendered.
                            onBitmapRendered(gpuView.capture(360, h));
                        } catch (Exception e) {
                            reportError(e, "");
                        }
                    }
                }).start();
            }
        } catch (Exception ex) {
            reportError(ex, "");
        }
    }

    /**
     * Reports completion without saving anything, passing editPath when it is set and the original
     * image path otherwise.
     */
    public void confirmCrop() {
        ImageTracker.getInstance().track("18");
        if (listener != null) {
            if (editPath != null) {
                listener.onCropFinished(0, editPath, adjustParams, filterSet, jpegQuality);
            } else {
                listener.onCropFinished(0, imagePath, adjustParams, filterSet, jpegQuality);
            }
        }
    }

    /**
     * Unchecks the previous ratio button and checks the new one; each id must name a
     * CheckedTextView inside rootView.
     */
    protected void setCheckedRatio(int id) {
        ImageTracker.getInstance().track("62");
        int preId = checkedId;
        checkedId = id;
        if (-1 != preId) {
            ((CheckedTextView) (rootView.findViewById(preId))).setChecked(false);
        }
        ((CheckedTextView) (rootView.findViewById(checkedId))).setChecked(true);
    }

    /**
     * Every ratio button does the same three steps: scroll it into view, mark it checked, and
     * apply its horizontal:vertical pair; free is 0,0.
     */
    @Override
    public void onClick(View v) {
        if (!busy) {
            int id = v.getId();
                if (R.id.shamble_crop_layout_ratiofree == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(0, 0);
            } else if (R.id.shamble_crop_layout_1to1 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(1, 1);
            } else if (R.id.shamble_crop_layout_2to3 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(2, 3);
            } else if (R.id.shamble_crop_layout_3to2 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(3, 2);
            } else if (R.id.shamble_crop_layout_3to4 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(3, 4);
            } else if (R.id.shamble_crop_layout_3to5 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(3, 5);
            } else if (R.id.shamble_crop_layout_4to3 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(4, 3);
            } else if (R.id.shamble_crop_layout_5to3 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(5, 3);
            } else if (R.id.shamble_crop_layout_5to7 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(5, 7);
            } else if (R.id.shamble_crop_layout_7to5 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(7, 5);
            } else if (R.id.shamble_crop_layout_9to16 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(9, 16);
            } else if (R.id.shamble_crop_layout_16to9 == id) {
                scrollIntoView(v);
                setCheckedRatio(id);
                applyCropRatio(16, 9);
            }
        }
    }

    private void scrollIntoView(View child) {
        // Returns early once the fragment has no activity or view, since both are needed to find
        // the scroll view and the metrics.
        if (child == null || getActivity() == null || getView() == null) {
            return;
        }
        // Brings the ratio view into the display range if it is not shown completely
        // or lies just behind the window edge: if it is out of range on one side, scroll
        // to that side by (box width - distance from the edge).
        if (scrollContainer == null) {
            scrollContainer = getView().findViewById(R.id.shamble_crop_horizontalScrollCropView);
        }
        if (viewportWidth == -1) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            viewportWidth = displayMetrics.widthPixels;
        }
        if (scrollContainer == null) {
            return;
        }
        final int width = child.getWidth();
        HorizontalScrollView h = scrollContainer;
        // Child edges are shifted by the scroll offset so that they are relative to the visible
        // part of the strip.
        final int offsetLeft = child.getLeft() - h.getScrollX();
        final int offsetRight = child.getRight() - h.getScrollX();

        // Example: viewport 1080, strip left 0, child right edge at 1100, width 200 gives -20, so
        // it scrolls right by 220. A left offset of 50 instead scrolls by 50 - 200 = -150.
        final int distanceOffRight = viewportWidth - h.getLeft() - offsetRight;
        final int distanceOffLeft = offsetLeft;

        // calc and apply the horizontal offset
        if (distanceOffRight < width) {
            h.smoothScrollBy(width - distanceOffRight, 0);
        } else if (distanceOffLeft < width) {
            h.smoothScrollBy(distanceOffLeft - width, 0);
        }
    }


    /**
     * Registers this fragment as the click listener for all twelve ratio buttons and sets
     * aspectRatio to free (0,0).
     */
    private void setRatioLayoutStyle(View v) {
        ImageTracker.getInstance().track("77");
        v.findViewById(R.id.shamble_crop_layout_ratiofree).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_1to1).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_2to3).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_3to2).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_3to4).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_3to5).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_4to3).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_5to3).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_5to7).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_7to5).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_9to16).setOnClickListener(this);
        v.findViewById(R.id.shamble_crop_layout_16to9).setOnClickListener(this);

        aspectRatio[0] = 0;
        aspectRatio[1] = 0;
    }

    /**
     * Finds the crop and ratio views, creates the crop controller and starts the loader thread.
     * Types 0 and 1 use the thumbnail loader with the ratio bar hidden, and other types use the
     * stepped full decode starting at defaultIndex.
     */
    private void initViews(View v) {
        ImageTracker.getInstance().track("2c");
        cropView = v.findViewById(R.id.shamble_imageCropPhoto);

        cropScroll = v.findViewById(R.id.shamble_crop_horizontalScrollCropView);
        // the container of cropView, used to host the GPUImageView
        photoContainer = (ViewGroup) cropView.getParent();

        // The controller wraps cropView; applyCropRatio and both save paths use it to crop.
        cropController = new CropController(getActivity(), cropView);

        // loadLengths must be filled before LoadBitmapTask runs, since the task indexes into it.
        loadLengths = ImageFileUtils.getLoadLengths(getActivity(), imagePath);

        // Type 1 alone makes the crop circular; both 0 and 1 skip the stepped decode.
        if (1 == cropType) {
            cropController.setCircular(true);
            cropScroll.setVisibility(View.GONE);
            new Thread(new ThumbnailTask(currentPath)).start();
        } else if (cropType == 0) {
            cropScroll.setVisibility(View.GONE);
            new Thread(new ThumbnailTask(currentPath)).start();
        } else {
            new Thread(new LoadBitmapTask(currentPath, defaultIndex)).start();
        }
    }

    /**
     * On the first call there is no overlay yet, so the ratio is set before the bitmap and the
     * overlay is built with it; later calls only update the crop area. sourceBitmap must already
     * be loaded.
     */
    private void applyCropRatio(int hRate, int vRate) {
        ImageTracker.getInstance().track("2d");
        if (cropController.cropOverlay == null) {
            cropController.setAspectRatio(hRate, vRate);
            cropController.setBitmap(sourceBitmap);
        } else {
            cropController.updateCropArea(hRate, vRate);
        }
        aspectRatio[0] = hRate;
        aspectRatio[1] = vRate;
    }


    /**
     * Workers call this from their own threads; posting to uiHandler makes the listener run on the
     * handler's thread, and it is skipped if the fragment has detached by then.
     */
    private void reportError(final Throwable t, final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCropError(t, message);
                }
            }
        });
    }

    /**
     * Runs on the capture thread; target 1 makes SaveTask save croppedBitmap and this capture,
     * both as PNG.
     */
    public void onBitmapRendered(Bitmap bitmap) {
        cropBitmap = bitmap;
        new Thread(new SaveTask(1, saveTarget, CompressFormat.PNG)).start();
    }

    /**
     * Created with the fragment and bound to the Looper of the thread that constructs it. Code 0
     * retries a load, 1 shows a loaded bitmap, 2 starts a save, 3 reports a save with a result
     * pair, and 4 reports a save with a single Uri.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // arg2 carries the next loadLengths index chosen by a failed LoadBitmapTask.
                    new Thread(new LoadBitmapTask(currentPath, msg.arg2)).start();
                    break;

                case 1:
                    if (listener != null) {
                        if (msg.obj != null) {
                            // The listener check comes first, so a bitmap that arrives after
                            // detach is neither shown nor used to clear busy.
                            sourceBitmap = (Bitmap) msg.obj;
                            cropView.setImageBitmap(sourceBitmap);
                            cropView.initBitmap(sourceBitmap, true);
                            // Thumbnail types are always cropped square; other types reuse the
                            // last chosen ratio.
                            if ((cropType == 0) || (cropType == 1)) {
                                applyCropRatio(1, 1);
                            } else {
                                applyCropRatio(aspectRatio[0], aspectRatio[1]);
                            }
                            listener.onImageLoaded();
                        } else {
                            listener.onCropError((Throwable) msg.obj, "");
                        }
                        busy = false;
                    }
                    break;

                case 2:
                    new Thread(new SaveTask(msg.arg1, msg.arg2, CompressFormat.JPEG)).start();
                    break;

                case 3:
                    // arg1 1 reports PNG and any other value reports JPEG; the original path is
                    // sent as a file path, not a Uri.
                    SaveResult r = (SaveResult) msg.obj;
                    CompressFormat format = CompressFormat.JPEG;
                    if (msg.arg1 == 1) {
                        format = CompressFormat.PNG;
                    }
                    if (listener != null) {
                        listener.onCropSaved(r.editedUri, r.originalUri.getPath(), adjustParams, filterSet, jpegQuality, format);
                    }
                    busy = false;
                    break;

                case 4:
                    busy = false;
                    // When the save produced no Uri, the listener gets the input image path
                    // instead.
                    resultUri = (Uri) msg.obj;
                    if (null != listener) {
                        if (null != resultUri) {
                            listener.onCropFinished(0, resultUri.getPath(), adjustParams, filterSet, jpegQuality);
                        } else {
                            listener.onCropFinished(0, imagePath, adjustParams, filterSet, jpegQuality);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Saves the crop on a worker thread. A target of 0 crops sourceBitmap here; any other target
     * saves the bitmaps prepared by the GPU path. Destination 1 reports through handler code 3
     * with a result pair, and any other destination reports through code 4 with one Uri.
     */
    public class SaveTask implements Runnable {
        protected String outputDir = "";
        private int target = 0;
        private int destination = 0;
        private SaveResult result;
        private CompressFormat format;

        public SaveTask(int target, int destination, CompressFormat format) {
            this.target = target;
            this.destination = destination;
            this.format = format;
        }


        @Override
        public void run() {
            Uri uri = null;
            Bitmap bitmap = null;

            // A detached fragment has no context for the save directory, so the task reports an
            // error and stops.
            if (getActivity() == null) {
                reportError(new Exception("activity is finish"), "");
                return;
            }

            outputDir = ImageTracker.getInstance().getSaveDir(getActivity());
            outputDir += ImageTracker.getInstance().getSaveSubDir();
            String output;
            // File names carry the current time in milliseconds, and the extension follows the
            // format.
            if (format == CompressFormat.PNG) {
                output = ".PhotoEditorPro_" + Calendar.getInstance().getTimeInMillis() + ".png";
            } else {
                output = ".PhotoEditorPro_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            }

            result = new SaveResult();
            Uri savedUri;
            try {
                // A non-zero target means the GPU view path, which saves croppedBitmap from
                // showInGpuView and cropBitmap from onBitmapRendered(Bitmap). Target 0 crops
                // sourceBitmap here.
                if (target != 0) {
                    // save the cropped source and the bitmap rendered by the GPUImageView
                    savedUri = ImageFileUtils.saveBitmap(getActivity(), croppedBitmap, outputDir, output, format);
                    String cropOutput = ".PhotoEditorPro_crop_" + Calendar.getInstance().getTimeInMillis() + ".png";
                    uri = ImageFileUtils.saveBitmap(getActivity(), cropBitmap, outputDir, cropOutput, format);
                } else {
                    // cropBitmap on the controller returns a new bitmap from the current crop
                    // area.
                    bitmap = cropController.cropBitmap(sourceBitmap);
                    // Once an overlay exists, the source is recycled after cropping, so
                    // sourceBitmap cannot be used for another save.
                    if (cropController.cropOverlay != null) {
                        BitmapUtils.recycle(sourceBitmap);
                    }

                    if (1 == cropType) {
                        // Circular crops are stored at a fixed 200x200 size, unfiltered.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
                    }

                    savedUri = ImageFileUtils.saveBitmap(getActivity(), bitmap, outputDir, output, format);
                    // The filtered copy is made only for destination 1 on the filter path; without
                    // it, uri stays null.
                    if ((destination == 1) && filterEnabled && filterProcessor != null &&
                            (cropType != 0) && (cropType != 1)) {
                        output = ".PhotoEditorPro_crop_" + Calendar.getInstance().getTimeInMillis() + ".png";
                        bitmap = filterProcessor.applyFilter(bitmap);
                        uri = ImageFileUtils.saveBitmap(getActivity(), bitmap, outputDir, output, format);
                    }
                }
            } catch (OutOfMemoryError e) {
                // On either failure the task returns before posting a result, so no completion
                // message is sent.
                BitmapUtils.recycle(bitmap);
                System.gc();
                reportError(e, outputDir);
                return;
            } catch (Exception e) {
                reportError(e, outputDir);
                return;
            } finally {
                // This runs on every exit, including the early returns, so all three bitmaps are
                // recycled once their files are written or the save has failed.
                BitmapUtils.recycle(bitmap);
                BitmapUtils.recycle(croppedBitmap);
                BitmapUtils.recycle(cropBitmap);
                System.gc();
            }

            // With filterEnabled, editedUri is the second file written: the filtered copy on
            // target 0, or the GPU capture on any other target.
            if (destination == 1) {
                result.originalUri = savedUri;
                if (filterEnabled) {
                    result.editedUri = uri;
                } else {
                    result.editedUri = savedUri;
                }
                Message msg = Message.obtain(uiHandler, 3, 0, 0, result);
                uiHandler.sendMessage(msg);
            } else {
                Message msg = Message.obtain(uiHandler, 4, 0, 0, savedUri);
                uiHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Decodes the image at loadLengths[mIndex] on a worker thread and then test-allocates extra
     * memory. Success posts the bitmap as handler code 1. Memory, argument and null failures post
     * code 0 with the next index, so the load steps down loadLengths until it succeeds or runs
     * out.
     */
    private class LoadBitmapTask implements Runnable {
        private int mIndex = 0;
        private final String mFilePath;
        private String mExtra = "";

        public LoadBitmapTask(String filePath, int index) {
            mFilePath = filePath;
            mIndex = index;
        }

        @Override
        public void run() {
            Bitmap probe = null;

            // An empty step list cannot be retried, so it is reported at once.
            if (loadLengths.length == 0) {
                ImageTracker.getInstance().track("3f");
                reportError(new Exception("The load length array is 0."), mExtra);
                return;
            }

            // Passing the last step ends the retries and is reported as out of memory.
            if (mIndex >= loadLengths.length) {
                ImageTracker.getInstance().track("42");
                reportError(new OutOfMemoryError("oom"), mExtra);
                return;
            }

            Bitmap tmp = null;
            try {
                // Each attempt decodes with the current entry of loadLengths, passing that value
                // and its square. For an entry of 1024 that is 1024 and 1048576. On failure the
                // handler retries with the next entry, and once the index passes the end the load
                // is reported as out of memory.
                tmp = ImageFileUtils.decodeBitmap(getActivity(), mFilePath, loadLengths[mIndex], loadLengths[mIndex] * loadLengths[mIndex]);

                // allocate a probe bitmap to check that enough memory is left for the later processing
                if (filterEnabled && filterProcessor != null) {
                    // A pixel buffer of the decoded size is created and destroyed at once, so only
                    // a failure while creating it has any effect.
                    PixelBuffer renderer = new PixelBuffer(tmp.getWidth(), tmp.getHeight());
                    if (renderer != null) {
                        renderer.destroy();
                    }
                    // Doubling each side means four times the pixels; a 1000x750 decode probes
                    // 2000x1500 ARGB_8888, 12,000,000 bytes. The other branch probes 1.2 times
                    // each side, 1200x900.
                    probe = Bitmap.createBitmap(tmp.getWidth() * 2, tmp.getHeight() * 2, Config.ARGB_8888);
                } else {
                    probe = Bitmap.createBitmap((int) (tmp.getWidth() * 1.2), (int) (tmp.getHeight() * 1.2), Config.ARGB_8888);
                }
                // Reached only after the probe succeeds; the probe is recycled in finally, and tmp
                // goes to the handler.
                uiHandler.obtainMessage(1, tmp).sendToTarget();
            } catch (OutOfMemoryError e) {
                BitmapUtils.recycle(tmp);
                System.gc();
                // Posting what 0 with arg2 = mIndex + 1 makes the handler start a fresh
                // LoadBitmapTask one step further down loadLengths.
                Message msg = Message.obtain(uiHandler, 0, 0, mIndex + 1);
                uiHandler.sendMessage(msg);
            } catch (IllegalArgumentException e) {
                BitmapUtils.recycle(tmp);
                System.gc();
                Message msg = Message.obtain(uiHandler, 0, 0, mIndex + 1);
                uiHandler.sendMessage(msg);
            } catch (NullPointerException e) {
                BitmapUtils.recycle(tmp);
                System.gc();
                Message msg = Message.obtain(uiHandler, 0, 0, mIndex + 1);
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                // Any other exception is reported without a retry.
                BitmapUtils.recycle(tmp);
                reportError(e, mExtra);
            } finally {
                if (probe != null && !probe.isRecycled()) {
                    probe.recycle();
                }
                System.gc();
            }
        }

    }

    /**
     * Loads a thumbnail scaled to the screen width for crop types 0 and 1; there is no stepping,
     * so a null result is reported as out of memory straight away.
     */
    private class ThumbnailTask implements Runnable {
        private final String mFilePath;

        public ThumbnailTask(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public void run() {
            // Without an activity there are no display metrics to size the thumbnail.
            if (getActivity() == null) {
                reportError(new Exception("activity is finish"), "");
                return;
            }

            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            // The screen width in pixels is the only size hint passed to the thumbnail loader.
            Bitmap bm = ThumbnailLoader.getInstance().loadBitmap(mFilePath, dm.widthPixels);
            if (bm == null) {
                reportError(new OutOfMemoryError("oom"), "");
            } else {
                uiHandler.obtainMessage(1, bm).sendToTarget();
            }
        }

    }

    // listener
    private ImageEditCallbacks.OnImageEditCropListener listener;

}
