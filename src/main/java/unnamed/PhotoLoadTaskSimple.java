/*
 * Renders the collage to an image on a background thread, either as an export sized by the
 * inherited mode field or as a trial at a given size, and the export never enables storage. Each
 * path takes the canvas layout size and values from the CollageSettings singleton, computes output
 * size, scale and border offsets, and configures an ImageCompressor before starting the thread.
 * Outcomes are reported as messages to uiHandler or to the inherited handler. An export that runs
 * out of memory lowers mode and sends message 1, while a failed trial is reported as failed at
 * that size.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

/**
 * The layout supplies the canvas size, shape index, images and saved state, and the remaining
 * inputs are inherited fields.
 */
public class PhotoLoadTaskSimple extends CollageTask {
  private CollageLayoutBase holder;

  /**
   * The handler argument becomes uiHandler, which is separate from the inherited handler field
   * used for outcomes.
   */
  public PhotoLoadTaskSimple(Activity activity, PhotoItem[] images, ProgressHandler handler,
                       PhotoView photoView, CollageLayoutBase holder, DoodleView doodleView) {

    this.activity = activity;
    this.photos = images;
    this.uiHandler = handler;
    this.photoView = photoView;
    this.holder = holder;

    this.doodleView = doodleView;
  }

  @Override
  public void execute() {
    // The canvas layout-params width and height are the template size that the output scales from.
    ViewGroup.LayoutParams l = holder.canvasLayout.getLayoutParams();
    int templateW = l.width;
    int templateH = l.height;
    int outputWT;
    int outputHT;
    float scale;

    // The largest output size is capped at 4096 on its long side
    if (CollageSettings.getInstance().getAspectRatio() > 1f) {
      // A landscape ratio lets mode fix the height, e.g. a 1600x900 template at mode 1080 gives
      // scale 1.2 and 1920x1080.
      scale = (float)mode / (float)templateH;
      outputWT = (int)((float)templateW * scale);
      outputHT = mode;
      // At 2560 only, a width above 4096 is clamped, so 2000x1000 becomes 4096x2048 with scale
      // 2.048, and mode is overwritten with 2048.
      if (mode == 2560 && outputWT > 4096) {
        scale = (float)4096 / (float)templateW;
        mode = (int)((float)templateH * scale);
        outputHT = mode;
        outputWT = 4096;
      }
    } else {
      // A ratio of 1 or less lets mode fix the width.
      outputWT = mode;
      scale = (float)mode / (float)templateW;
      outputHT = (int)((float)templateH * scale);
      // A 900x1600 template at 2560 would be about 4551 high, so scale becomes 2.56 and mode and
      // the width become 2304.
      if (mode == 2560 && outputHT > 4096) {
        scale = (float)4096 / (float)templateH;
        mode = (int)((float)templateW * scale);
        outputWT = mode;
        outputHT = 4096;
      }
    }
    uiHandler.updateProgress(8, 1);
    // The device class comes from getDeviceClass() for the export.
    ImageCompressor compressor = new ImageCompressor(activity, outputWT,
        outputHT, photos, getDeviceClass(), uiHandler, photoView, doodleView);
    compressor.setFrame(CollageSettings.getInstance().isFullFrame(), CollageSettings.getInstance().getFrameColor(),
      CollageSettings.getInstance().getFramePattern(), null);
    compressor.setScale(scale);
    // Storage is off whatever the preview mode, yet a non-empty path with status 0 is still passed
    // to scanFile below.
    compressor.setStoreEnabled(false);
    // Frame type 4 needs both the shape data set here and shape mode set after the offsets.
    if (CollageSettings.getInstance().getFrameType() == 4)
      compressor.setShapeData(CollageSettings.getInstance().getShapeData());

    // Insets apply only when the layout is not full frame.
    if (!CollageSettings.getInstance().isFullFrame()) {
      compressor.setInsets(CollageSettings.getInstance().getInsetLeft(), CollageSettings.getInstance().getInsetTop(),
        CollageSettings.getInstance().getInsetRight(), CollageSettings.getInstance().getInsetBottom());
    }

    float base;
    // base is the side that mode controls for non-square ratios; a ratio of exactly 1 falls to the
    // height.
    if (CollageSettings.getInstance().getAspectRatio() < 1f) base = outputWT;
    else base = outputHT;

    float offsetX;
    float offsetY;
    float borderSize = CollageSettings.getInstance().getBorderSize();

    // Shaped, framed layouts with a border or spacing get an extra fixed fraction, e.g. base 1080
    // with border 1 gives about 21.15 instead of 10.8.
    if (!(holder.shapeIndex == 0 || CollageSettings.getInstance().isFullFrame()) &&
      (borderSize != 0f || CollageSettings.getInstance().getSpacing() != 0f)) {
      offsetX = base * ((borderSize/100f) + 0.009583333f);
      offsetY = base * ((borderSize/100f) + 0.009583333f);
    } else {
      offsetX = base * (borderSize / 100f);
      offsetY = base * (borderSize / 100f);
    }

    compressor.setOffsets(offsetX, offsetY, scale);
    if (CollageSettings.getInstance().getFrameType() == 4) compressor.setShapeMode(true);
    uiHandler.updateProgress(21, 1);

    // Compression runs on a new thread, and results reach the UI only through the handlers.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The result holds a status in element 0 and a path or detail in element 1; unknown
          // statuses produce no message.
          String[] outcome = compressor.compress();
          if (outcome != null) {
            if (outcome[0] != null && outcome[0].equals("0")) {
              savedPath = outcome[1];
              // Status 0 without a usable path is error 144.
              if (savedPath == null || savedPath.equals("")) {
                Message msg = Message.obtain();
                msg.what = 2759;
                msg.arg1 = 144;
                uiHandler.sendMessage(msg);
              } else {
                uiHandler.updateProgress(95, 1);
                // Only a non-empty path reaches scanFile, after progress 95 is posted.
                scanFile(activity, savedPath);
              }
            } else if (outcome[0] != null && outcome[0].equals("1")) {
              // Statuses 1 and 2 become 1792 and 1793 on the inherited handler, with element 1
              // attached.
              Message msg = Message.obtain();
              msg.what = 1792;
              msg.obj = outcome[1];
              handler.sendMessage(msg);
            } else if (outcome[0] != null && outcome[0].equals("2")) {
              Message msg = Message.obtain();
              msg.what = 1793;
              msg.obj = outcome[1];
              handler.sendMessage(msg);
            }
          } else {
            // A null result is error 145.
            Message msg = Message.obtain();
            msg.what = 2759;
            msg.arg1 = 145;
            uiHandler.sendMessage(msg);
          }
        } catch (OutOfMemoryError e) {
          // After two collection requests, message 1 asks handler for another attempt at the mode
          // just lowered.
          System.gc();
          System.gc();
          // Retry with the next lower output size
          if (mode > 320 && mode <= 480) {
            mode = 320;
            handler.sendEmptyMessage(1);
          } else if (mode > 480 && mode <= 540) {
            mode = 480;
            handler.sendEmptyMessage(1);
          } else if (mode > 540 && mode <= 720) {
            mode = 540;
            handler.sendEmptyMessage(1);
          } else if (mode > 720 && mode <= 1024) {
            mode = 720;
            handler.sendEmptyMessage(1);
          } else if (mode > 1024 && mode <= 1080) {
            mode = 1024;
            handler.sendEmptyMessage(1);
          } else if (mode > 1080 && mode <= 1660) {
            mode = 1080;
            handler.sendEmptyMessage(1);
          } else if (mode > 1660 && mode <= 1920) {
            // A size such as 1800 falls to 1080, and a size of 1080 falls to 1024 on its next
            // failure.
            mode = 1080;
            handler.sendEmptyMessage(1);
          } else if (mode > 1920 && mode <= 2048) {
            mode = 1920;
            handler.sendEmptyMessage(1);
          } else if (mode > 2048) {
            // Sizes above 2048 restart from 2048, and the chain ends with error 146 once mode is
            // 320 or less.
            mode = 2048;
            handler.sendEmptyMessage(1);
          } else {
            // 320 and below end the retries with error 146; a size between two listed ones
            // drops as the larger one does.
            uiHandler.showError(146);
          }
        } catch (Exception e) {
          // Prefixing the empty string keeps contains from being called on a null message.
          String msg = "" + e.getMessage();
          // Storage-full failures send 1794; all others send 1792 and are reported with the tag
          // "CP/2".
          if (msg.contains("No space")) {
            handler.sendEmptyMessage(1794);
          } else {
            handler.sendEmptyMessage(1792);
            ErrorReporter.report(activity, handler, e, "CP/2");
          }
        } finally {
          // busy is reset whether the export succeeded, failed or threw.
          if (photoView != null) photoView.busy = false;
        }
      }
    });
    thread.start();
  }

  /**
   * Runs a compressMedium trial at the given size and reports it as message 2760, with arg1
   * holding the size and arg2 set to 1 only for a success with a path.
   */
  @Override
  public void runSizeTest(int size) {
    // The size is also kept as testSize.
    this.testSize = size;
    postTestProgress(5);
    // The state is saved and the controls are hidden before pageIndex overwrites the aspect ratio.
    holder.saveState();
    ((CollageActivity) activity).hideControls();

    // The canvas size is taken before the ratio change, so it reflects the current layout.
    ViewGroup.LayoutParams l = holder.canvasLayout.getLayoutParams();

    // Each listed pageIndex sets a ratio of 1 or less, and any other value leaves the ratio as it
    // was.
    switch (pageIndex) {
      case 0: CollageSettings.getInstance().setAspectRatio(1f); break;
      case 1: CollageSettings.getInstance().setAspectRatio(3f/4f); break;
      case 2: CollageSettings.getInstance().setAspectRatio(5f/7f); break;
      case 3: CollageSettings.getInstance().setAspectRatio(2f/3f); break;
      case 4: CollageSettings.getInstance().setAspectRatio(3f/5f); break;
      case 5: CollageSettings.getInstance().setAspectRatio(9f/16f); break;
    }

    boolean fullFrame = CollageSettings.getInstance().isFullFrame();
    final int offset[] = new int[] {CollageSettings.getInstance().getInsetLeft(), CollageSettings.getInstance().getInsetTop(),
          CollageSettings.getInstance().getInsetRight(), CollageSettings.getInstance().getInsetBottom()};

    float scale;
    final int outputW;
    final int outputH;
    if (CollageSettings.getInstance().getAspectRatio() > 1f) {
      scale = (float)size / (float)(l.height);
      outputW = (int)((float)(l.width) * scale);
      outputH = size;
    } else {
      // With no cap here, size 720 on a 480x640 canvas gives scale 1.5 and output 720x960.
      scale = (float)size / (float)(l.width);
      outputH = (int)((float)(l.height) * scale);
      outputW = size;
    }
    postTestProgress(8);
    // The trial uses holder.images and device class 1.
    final ImageCompressor compressor = new ImageCompressor(activity, outputW, outputH,
      holder.images, 1, uiHandler, photoView, doodleView);
    compressor.setFrame(fullFrame, CollageSettings.getInstance().getFrameColor(),
      CollageSettings.getInstance().getFramePattern(), null);
    compressor.setScale(scale);
    if (!fullFrame) compressor.setInsets(offset[0], offset[1], offset[2], offset[3]);

    float base;
    if (CollageSettings.getInstance().getAspectRatio() < 1f) base = outputW;
    else base = outputH;

    float offsetX;
    float offsetY;
    float borderSize = CollageSettings.getInstance().getBorderSize();

    // A non-zero left inset in a framed layout adds 0.0115 to the border fraction; otherwise the
    // border alone applies.
    if (!(offset[0] == 0 || fullFrame) ) {
      offsetX = base * ((borderSize / 100f) + 0.0115f);
      offsetY = base * ((borderSize / 100f) + 0.0115f);
    } else {
      offsetX = base * (borderSize / 100f);
      offsetY = base * (borderSize / 100f);
      // The divided scale goes only to setOffsets, e.g. 1.5 becomes about 1.538 while setScale
      // keeps 1.5.
      scale /= 0.975f;
    }

    compressor.setOffsets(offsetX, offsetY, scale);

    postTestProgress(21);
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // The large-screen flag is read off the UI thread and attached to each 2760 message.
        final boolean largeScreen = PrefsStore.isLargeScreen(activity);
        try {
          String[] outcome = compressor.compressMedium(true);
          if (outcome != null) {
            if (outcome[0] != null && outcome[0].equals("0")) {
              // testPath keeps the trial output, and an empty one sets errorCode 147 for
              // uiHandler.
              testPath = outcome[1];
              if (testPath == null || testPath.equals("")) {
                errorCode = 147;
                Message msg = Message.obtain();
                msg.what = 2759;
                msg.arg1 = errorCode;
                uiHandler.sendMessage(msg);
              } else {
                postTestProgress(95);
                Message msg = Message.obtain();
                msg.what = 2760;
                msg.arg1 = size;
                msg.arg2 = 1;
                msg.obj = largeScreen;
                handler.sendMessage(msg);
              }
            } else if (outcome[0] != null && outcome[0].equals("1")) {
              // Statuses 1 and 2 count as a failed trial at this size, with arg2 set to 0.
              Message msg = Message.obtain();
              msg.what = 2760;
              msg.arg1 = size;
              msg.arg2 = 0;
              msg.obj = largeScreen;
              handler.sendMessage(msg);
            } else if (outcome[0] != null && outcome[0].equals("2")) {
              Message msg = Message.obtain();
              msg.what = 2760;
              msg.arg1 = size;
              msg.arg2 = 0;
              msg.obj = largeScreen;
              handler.sendMessage(msg);
            }
          }
          else {
            // A null result sets errorCode 148.
            errorCode = 148;
            Message msg = Message.obtain();
            msg.what = 2759;
            msg.arg1 = errorCode;
            uiHandler.sendMessage(msg);
          }
        }
        catch (OutOfMemoryError | Exception e) {
          // Any throwable the catch covers, including running out of memory, yields a 2760 failure
          // for this size with no smaller retry.
          System.gc();
          System.gc();
          Message msg = Message.obtain();
          msg.what = 2760;
          msg.arg1 = size;
          msg.arg2 = 0;
          msg.obj = largeScreen;
          handler.sendMessage(msg);
        } finally {
          // photoView is released on every path out of the trial.
          if (photoView != null) photoView.busy = false;
        }
      }
    });
    thread.start();
  }
}
