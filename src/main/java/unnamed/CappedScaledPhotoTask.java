/*
 * Renders the collage to an image file on a new thread, sizing the output from the canvas layout
 * params and the inherited `mode` target, with the long side held to 4096 pixels when `mode` is
 * 2560. execute() and runSizeTest() both read the canvas size and the shared CollageSettings
 * singleton, configure an ImageCompressor with background, scale, border and padding, then start a
 * thread that calls compress and turns its status array into messages on uiHandler or the
 * inherited handler. execute() lowers `mode` on out-of-memory and sends message 1 for a retry,
 * while runSizeTest() reports the outcome for the given size.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

public class CappedScaledPhotoTask extends CollageTask {
	/**
	 * Canvas whose layout params give the output proportions; runSizeTest also saves its state and
	 * renders its images.
	 */
	private CollageLayoutBase panel;

	/**
	 * Fills the inherited fields that execute and runSizeTest read; mode, handler and pageIndex
	 * are not set here.
	 */
	public CappedScaledPhotoTask(Activity activity, PhotoItem[] photos, ProgressHandler uiHandler, PhotoView photoView, CollageLayoutBase panel, DoodleView doodleView) {
		this.activity = activity;
		this.photos = photos;
		this.uiHandler = uiHandler;
		this.photoView = photoView;
		this.panel = panel;
		this.doodleView = doodleView;
	}

    @Override
	public void execute() {
		// The layout params width and height serve as the canvas size, so they must be explicit
		// positive pixel sizes for the scale factor to mean anything.
		ViewGroup.LayoutParams lp = panel.canvasLayout.getLayoutParams();
		int viewWidth = lp.width;
		int viewHeight = lp.height;
		float factor;
		int height;
		int width;
		// Above 1 the height is pinned to mode; otherwise, including a square ratio, the width is.
		// Example: a 1600x800 canvas at mode 2560 gives factor 3.2 and width 5120, which the cap
		// below replaces with width 4096, factor 2.56 and height 2048.
		if (CollageSettings.getInstance().getAspectRatio() > 1) {
            factor = ((float)mode) / ((float)viewHeight);
            width = (int) (viewWidth * factor);
			height = mode;
			
			// Limit the width to 4096 pixels at the 2560 size
			if( mode == 2560 && width > 4096 ) {
			    // The factor is rederived from the width so the proportions hold, and mode becomes
			    // the reduced height so an out-of-memory step-down starts there, 2048 going to
			    // 1920.
			    factor = ((float)4096) / ((float)viewWidth);
			    height = (int) (viewHeight * factor);
			    mode = height;
			    width = 4096;
			}
            
		} else {
			width = mode;
			factor = ((float)mode) / ((float)viewWidth);
			height = (int) (viewHeight * factor);
			
			// Limit the height to 4096 pixels at the 2560 size
            if( mode == 2560 && height > 4096 ) {
                // Portrait counterpart: an 800x1600 canvas at 2560 would be 5120 tall, so the
                // factor becomes 2.56, the width 2048 and mode 2048.
                factor = ((float)4096) / ((float)viewHeight);
                width = (int) (viewWidth * factor);
                mode = width;
                height = 4096;
            }
		}
        uiHandler.updateProgress(8, 1);
		final ImageCompressor compressor = new ImageCompressor(activity, width, height, photos,
				getDeviceClass(), uiHandler, photoView, doodleView);
		compressor.setBackground(CollageSettings.getInstance().isFreeFormWallpaperStyle(), CollageSettings.getInstance().getBackgroundType(), CollageSettings.getInstance().getBackgroundValue(), CollageSettings.getInstance().getBackgroundSource());
		compressor.setScale(factor);
		compressor.setPreviewMode(false);

		// The overlay is attached whenever it is not optional, and when it is optional only for
		// collage type 4.
		if (!CollageSettings.getInstance().isOverlayOptional()) {
			compressor.setOverlay(CollageSettings.getInstance().getOverlay());
		}else if (CollageSettings.getInstance().getCollageType() == 4) {
			compressor.setOverlay(CollageSettings.getInstance().getOverlay());
		}

		if (!CollageSettings.getInstance().isFreeFormWallpaperStyle()) {
			compressor.setBorder(CollageSettings.getInstance().getBorderFactor(),
					CollageSettings.getInstance().getLeftPadding(),
					CollageSettings.getInstance().getTopPadding(),
					CollageSettings.getInstance().getRightPadding());
		}

		// The padding base is the width when the ratio is below 1, otherwise the height. Example:
		// border size 2 on a 2560-wide portrait output gives 51.2 for both padding values.
		float divideAmount = CollageSettings.getInstance().getAspectRatio() < 1 ? width
				: height;

		float borderSize = CollageSettings.getInstance().getBorderSize();
		compressor.setPadding(borderSize / 100 * divideAmount, borderSize / 100 * divideAmount, factor);

		uiHandler.updateProgress(21, 1);
		// compress runs on a new thread, so outcomes reach the UI as messages; mode, savedPath and
		// photoView.busy are written from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
		            String[] results = compressor.compress();
		            if (results != null) {
		            	// results[0] is a status string and results[1] its path or payload; a
		            	// status other than "0", "1" or "2" sends no message.
		            	if(results[0] != null && results[0].equals("0")) {
			            	savedPath = results[1];
			                // A success with a null or empty path is reported as error 144 on
			                // uiHandler, while a null array is error 145.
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
							// Statuses "1" and "2" send 1792 and 1793 to the inherited handler
							// with results[1] as the message object.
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
					// Each listed size steps down one level and message 1 requests a retry. A
					// capped mode above 2048, such as 2457, drops to 2048; one between two listed
					// sizes drops as the larger one does. 320 and below show error 146.
					System.gc();
					System.gc();
					if(mode > 320 && mode <= 480) {
						mode = 320;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode > 480 && mode <= 540) {
						mode = 480;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode > 540 && mode <= 720) {
						mode = 540;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode > 720 && mode <= 1024) {
						mode = 720;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode > 1024 && mode <= 1080) {
						mode = 1024;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode > 1080 && mode <= 1660) {
						mode = 1080;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode > 1660 && mode <= 1920) {
						mode = 1080;
						// try again with resize
						handler.sendEmptyMessage(1);
					}
					else if(mode > 1920 && mode <= 2048) {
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

					// Prefixing an empty string turns a null message into the text "null", so
					// contains never sees null; a message containing "No space" sends 1794 without
					// a report, anything else sends 1792 and is reported as CP/2.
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
		// Records the size and saves the panel before measuring; the cast throws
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
		// height-pinned branch below.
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
		float factor;
		boolean isFreeFormWallpaperStyle = CollageSettings.getInstance().isFreeFormWallpaperStyle();
		int borderFactor = CollageSettings.getInstance().getBorderFactor();
		int leftPadding = CollageSettings.getInstance().getLeftPadding();
		int topPadding = CollageSettings.getInstance().getTopPadding();
		int rightPadding = CollageSettings.getInstance().getRightPadding();
        // No 4096 cap applies and mode is untouched: the requested size itself is pinned.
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
		// The test renders panel.images with device class 1, sets neither preview mode nor
		// overlay, and calls compress(true) below.
		final ImageCompressor compressor = new ImageCompressor(activity, width, height, panel.images,
				1, uiHandler, photoView, doodleView);
		compressor.setBackground(isFreeFormWallpaperStyle, CollageSettings.getInstance().getBackgroundType(), CollageSettings.getInstance().getBackgroundValue(), CollageSettings.getInstance().getBackgroundSource());

        compressor.setScale(factor);
		if(!isFreeFormWallpaperStyle) {
			compressor.setBorder(borderFactor, leftPadding, topPadding, rightPadding);
		}
		float divideAmount = CollageSettings.getInstance().getAspectRatio() < 1 ? width
				: height;

		float borderSize = CollageSettings.getInstance().getBorderSize();
		float topPaddingFactor = 0;
		float leftPaddingFactor = 0;
		// With a border outside free-form style, 0.0115 of the pinned side is added. Example:
		// border size 2 on a 1080-wide output gives (0.02 + 0.0115) × 1080 = 34.02 for both
		// padding values.
		if( borderFactor != 0 && !isFreeFormWallpaperStyle ) {
			leftPaddingFactor = borderSize / 100 + 0.0115f;
			topPaddingFactor = borderSize / 100 + 0.0115f;
		}
		else {
			leftPaddingFactor = borderSize / 100;
			topPaddingFactor = borderSize / 100;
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
		            	// Success sends 2760 with arg2 = 1. Statuses "1" and "2" send 2760 with
		            	// arg2 = 0. errorCode holds 147 or 148 when an error is sent.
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
					// Out of memory, or any other failure of the render, is reported like a failed
					// result (2760, arg2 = 0) with no smaller retry.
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
