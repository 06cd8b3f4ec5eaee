/*
 * execute() pins the output width to `mode` whatever the aspect ratio, builds an ImageCompressor
 * from the canvas layout and the shared CollageSettings singleton, and on out-of-memory lowers
 * `mode` through a fixed list of sizes and sends message 1 for a retry. runSizeTest() first sets
 * the aspect ratio from the page index, pins the side that ratio selects to the requested size,
 * and reports the result for that size as message 2760. Both clear photoView.busy when their
 * thread ends.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

/**
 * Renders the collage to a file at the output size in `mode`, or at an explicit size in
 * runSizeTest. The compression itself runs on a background thread, and results come back as
 * handler messages.
 */
public class ScaledPhotoTask extends CollageTask {
	/**
	 * Canvas whose layout params give the output proportions; its shapeIndex also decides the
	 * extra padding in execute.
	 */
	private CollageLayoutBase panel;

	public ScaledPhotoTask(Activity activity, PhotoItem[] photos, ProgressHandler uiHandler, PhotoView photoView, CollageLayoutBase panel, DoodleView doodleView) {
		super();
		this.activity = activity;
		this.photos = photos;
		this.uiHandler = uiHandler;
		this.photoView = photoView;
		this.panel = panel;
		this.doodleView = doodleView;
	}

    @Override
	public void execute() {
		ViewGroup.LayoutParams lp = panel.canvasLayout.getLayoutParams();
		int viewWidth = lp.width;
		int viewHeight = lp.height;
        // The width is pinned to mode with no cap. Example: a 1000x1500 canvas at mode 1080 gives
        // factor 1.08 and height 1620.
        int width = mode;
		float factor = ((float)mode) / ((float)viewWidth);
		int height = (int) (viewHeight * factor);
		uiHandler.updateProgress(8, 1);
		final ImageCompressor compressor = new ImageCompressor(activity, width, height, photos,
				getDeviceClass(), uiHandler, photoView, doodleView);
		compressor.setBackground(CollageSettings.getInstance().isFreeFormWallpaperStyle(), CollageSettings.getInstance().getBackgroundType(), CollageSettings.getInstance().getBackgroundValue(), null);
		compressor.setScale(factor);
		compressor.setPreviewMode(false);

		// The overlay is attached only for collage type 4, which also switches it on once padding
		// is set.
		if (CollageSettings.getInstance().getCollageType() == 4) {
			compressor.setOverlay(CollageSettings.getInstance().getOverlay());
		}

		if (!CollageSettings.getInstance().isFreeFormWallpaperStyle()) {
			compressor.setBorder(CollageSettings.getInstance().getBorderFactor(),
					CollageSettings.getInstance().getLeftPadding(),
					CollageSettings.getInstance().getTopPadding(),
					CollageSettings.getInstance().getRightPadding());
		}

		// The padding base is the width when the ratio is below 1, otherwise the height, although
		// the width is the pinned side in both cases.
		float divideAmount = CollageSettings.getInstance().getAspectRatio() < 1 ? width
				: height;

		float borderSize = CollageSettings.getInstance().getBorderSize();
		float topPaddingFactor = 0;
		float leftPaddingFactor = 0;
		// The extra 0.009583333 of the padding base applies only to a shaped panel, outside
		// free-form style, with an outer or inner border. Example: border size 0 and inner border
		// 3 on a 1080-wide output give about 10.35 for both padding values.
		if( panel.shapeIndex != 0 && !CollageSettings.getInstance().isFreeFormWallpaperStyle() && (borderSize != 0 || CollageSettings.getInstance().getInnerBorderSize() != 0) ) {
			leftPaddingFactor = borderSize / 100 + 0.009583333f;
			topPaddingFactor = borderSize / 100 + 0.009583333f;
		}
		else {
			leftPaddingFactor = borderSize / 100;
			topPaddingFactor = borderSize / 100;
		}

		compressor.setPadding(leftPaddingFactor * divideAmount, topPaddingFactor * divideAmount, factor);

		if (CollageSettings.getInstance().getCollageType() == 4) {
			compressor.setOverlayEnabled(true);
		}
        uiHandler.updateProgress(21, 1);
		// compress runs on a new thread; outcomes reach the UI only as messages, and mode,
		// savedPath and photoView.busy are written from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
		            String[] results = compressor.compress();
		            if (results != null) {
		            	// Status "0" with a nonempty path is scanned; an empty path sends 2759
		            	// with 144, statuses "1" and "2" send 1792 and 1793 carrying results[1], a
		            	// null array sends 2759 with 145, and any other status sends nothing.
		            	if(results[0] != null && results[0].equals("0")) {
			            	savedPath = results[1];
			                if(savedPath != null && !savedPath.equals("")) {
								uiHandler.updateProgress(95, 1);
								scanFile(activity, savedPath);
			                }
			                else {
								Message message = Message.obtain();
								message.what = 2759;
								message.arg1 = 144;
								uiHandler.sendMessage(message);
			                }
		            	}
		            	else if(results[0] != null && results[0].equals("1")) {
							Message message = Message.obtain();
							message.what = 1792;
							message.obj = results[1];
							handler.sendMessage(message);
		            	}
		            	else if(results[0] != null && results[0].equals("2")) {
							Message message = Message.obtain();
							message.what = 1793;
							message.obj = results[1];
							handler.sendMessage(message);
		            	}
		            }
					else {
						Message message = Message.obtain();
						message.what = 2759;
						message.arg1 = 145;
						uiHandler.sendMessage(message);
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					System.gc();
					// Only exact listed sizes step down; 1660 and 1920 both go to 1080 and
					// anything above 2048 to 2048. A mode matching no case, such as 320 or 800,
					// shows error 146 with no retry.
					if(mode == 480) {
						mode = 320;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode == 540) {
						mode = 480;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode == 720) {
						mode = 540;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode == 1024) {
						mode = 720;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode == 1080) {
						mode = 1024;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode == 1660) {
						mode = 1080;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode == 1920) {
						mode = 1080;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode == 2048) {
						mode = 1920;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode > 2048) {
						mode = 2048;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else {
						uiHandler.showError(146);
					}
				} catch (Exception e) {

					// The empty-string prefix makes a null message read "null", so contains never
					// sees null; texts with "No space" send 1794 unreported, others send 1792 and
					// are reported as CP/2.
					String msg = "" + e.getMessage();
					if(msg.contains("No space")) {
						handler.sendEmptyMessage(1794);
					}
					else {
						handler.sendEmptyMessage(1792);
						ErrorReporter.report(activity, handler, e, "CP/2");
					}
				} finally {
					// Runs on every outcome, so the view is released even while a retry is queued.
					if (photoView != null) photoView.busy = false;
				}
			}
		}).start();
	}
    
	@Override
	public void runSizeTest(int size) {
		// Saves the panel and prepares the activity before measuring; the cast throws
		// ClassCastException unless the activity is a CollageActivity.
		testSize = size;
		postTestProgress(5);
		panel.saveState();
		((CollageActivity) activity).prepareForSave();
		ViewGroup.LayoutParams lp = panel.canvasLayout.getLayoutParams();
		int viewWidth = lp.width;
		int viewHeight = lp.height;
		// Pages 0 to 5 overwrite the shared aspect ratio with a value of at most 1, and it stays
		// after the test; only another page index with a stored ratio above 1 reaches the
		// height-pinned branch.
		switch (pageIndex) {
			case 0:
				CollageSettings.getInstance().setAspectRatio(1);
				break;
			case 1:
				CollageSettings.getInstance().setAspectRatio(0.75f);
				break;
			case 2:
				CollageSettings.getInstance().setAspectRatio(5f / 7f);
				break;
			case 3:
				CollageSettings.getInstance().setAspectRatio(2f / 3f);
				break;
			case 4:
				CollageSettings.getInstance().setAspectRatio(0.6f);
				break;
			case 5:
				CollageSettings.getInstance().setAspectRatio(9f / 16f);
				break;
		}
		int width, height;
		boolean isFreeFormWallpaperStyle = CollageSettings.getInstance().isFreeFormWallpaperStyle();
		int borderFactor = CollageSettings.getInstance().getBorderFactor();
		int leftPadding = CollageSettings.getInstance().getLeftPadding();
		int topPadding = CollageSettings.getInstance().getTopPadding();
		int rightPadding = CollageSettings.getInstance().getRightPadding();
		float factor;
        if (CollageSettings.getInstance().getAspectRatio() > 1) {
            factor = ((float)size) / ((float)viewHeight);
            height = size;
            width = (int) (viewWidth * factor);
        } else {
            factor = ((float)size) / ((float)viewWidth);
            width = size;
            height = (int) (viewHeight * factor);
        }
		postTestProgress(8);
		// The test renders panel.images with device class 1, no preview mode and no overlay, and
		// calls compress(true) below.
		final ImageCompressor compressor = new ImageCompressor(activity, width, height, panel.images,
				1, uiHandler, photoView, doodleView);
		compressor.setBackground(isFreeFormWallpaperStyle, CollageSettings.getInstance().getBackgroundType(), CollageSettings.getInstance().getBackgroundValue(), null);
        compressor.setScale(factor);
		if(!isFreeFormWallpaperStyle) {
			compressor.setBorder(borderFactor, leftPadding, topPadding, rightPadding);
		}
		float divideAmount = CollageSettings.getInstance().getAspectRatio() < 1 ? width
				: height;

		float borderSize = CollageSettings.getInstance().getBorderSize();
		float topPaddingFactor = 0;
		float leftPaddingFactor = 0;
		// With a border outside free-form style, 0.0115 of the padding base is added. Example:
		// border size 2 at width 1080 gives 34.02.
		if( borderFactor != 0 && !isFreeFormWallpaperStyle ) {
			leftPaddingFactor = borderSize / 100 + 0.0115f;
			topPaddingFactor = borderSize / 100 + 0.0115f;
		}
		else {
			leftPaddingFactor = borderSize / 100;
			topPaddingFactor = borderSize / 100;
			// Without that border the factor is divided by 0.975, so 1.35 becomes about 1.3846;
			// setScale has already received the unadjusted value, so only setPadding sees the
			// change.
			factor = factor / 0.975f;
		}

		compressor.setPadding(leftPaddingFactor * divideAmount, topPaddingFactor * divideAmount, factor);
        postTestProgress(21);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Read before the try so the catch can send it as the message object too.
				boolean large = PrefsStore.isLargeScreen(activity);
				try {
		            String[] results = compressor.compress(true);
		            if (results != null) {
		            	// Success sends 2760 with the size in arg1 and arg2 = 1; statuses "1" and
		            	// "2" send 2760 with arg2 = 0, and an empty path or a null array sends
		            	// 2759 with error 147 or 148, also stored in errorCode.
		            	if(results[0] != null && results[0].equals("0")) {
			            	testPath = results[1];
			                if(testPath != null && !testPath.equals("")) {
								postTestProgress(95);
								Message message = Message.obtain();
								message.what = 2760;
								message.arg1 = size;
								message.arg2 = 1;
								message.obj = large;
								handler.sendMessage(message);
			                }
			                else {
			                	errorCode = 147;
								Message message = Message.obtain();
								message.what = 2759;
								message.arg1 = errorCode;
								uiHandler.sendMessage(message);
			                }
		            	}
		            	else if(results[0] != null && results[0].equals("1")) {
							Message message = Message.obtain();
							message.what = 2760;
							message.arg1 = size;
							message.arg2 = 0;
							message.obj = large;
							handler.sendMessage(message);
		            	}
		            	else if(results[0] != null && results[0].equals("2")) {
							Message message = Message.obtain();
							message.what = 2760;
							message.arg1 = size;
							message.arg2 = 0;
							message.obj = large;
							handler.sendMessage(message);
		            	}
		            }
					else {
						errorCode = 148;
						Message message = Message.obtain();
						message.what = 2759;
						message.arg1 = errorCode;
						uiHandler.sendMessage(message);
					}
				} catch (OutOfMemoryError | Exception e) {
					// Unlike execute(), an out-of-memory error here does not step down the size.
					// It is reported as 2760 with arg2 = 0, as is any other failure of the render.
					System.gc();
					System.gc();
					Message message = Message.obtain();
					message.what = 2760;
					message.arg1 = size;
					message.arg2 = 0;
					message.obj = large;
					handler.sendMessage(message);
				} finally {
					if (photoView != null) photoView.busy = false;
				}
			}
		}).start();
	}
}
