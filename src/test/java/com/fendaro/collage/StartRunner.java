/*
 * Robolectric test that drives CollageActivity end to end: it builds the launch intent from system
 * properties, pumps the main looper until the activity is idle and has a layout, draws the decor
 * view into a bitmap and writes it as a PNG. With -Dsave=true it also grants storage permission,
 * presses the save menu item and copies the file named by the next started activity into target.
 */
package com.fendaro.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.fendaro.collage.activities.CollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Starts the app the way the launcher does (the real MyApplication, then CollageActivity) on the
 * photo files given in -Dphotos=a.jpg,b.jpg,... (or three photos made from -Dseed, default 1) in
 * the mode given in -Dmode (default 0, grid),
 * lets it lay out and load, and writes what the screen shows to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        String list = System.getProperty("photos");
        // An empty photos property counts as absent, so the seeded photos are used.
        String[] paths = list != null && !list.isEmpty() ? list.split(",") : seededPhotos(Long.getLong("seed", 1L));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra(CollageActivity.EXTRA_PHOTOS, paths).putExtra(CollageActivity.EXTRA_MODE, Integer.getInteger("mode", 0));
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Waits at most 1000 rounds of 10 ms, about ten seconds, for busy to clear and
        // collageLayout to exist; on timeout it goes on and captures whatever is shown.
        for (int i = 0; i < 1000 && (activity.busy || activity.collageLayout == null); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted during the last round.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size in pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File out = new File("target/screenshot.png");
        // Creates target, relative to the working directory, if it is not there yet.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("screenshot: " + out.getAbsolutePath() + " (" + paths.length + " photos)");

        if (Boolean.getBoolean("save")) {
            // Presses the title bar's save, as a user who allows storage, and waits for the share
            // screen, which names the file written.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);
            Intent share = null;
            // Up to 6000 rounds of 10 ms, about a minute, for the save to finish and start the
            // share screen.
            for (int i = 0; i < 6000 && share == null; i++) {
                Thread.sleep(10);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                share = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            if (share == null) {
                System.out.println("saved: nothing");
            } else {
                File saved = new File(share.getStringExtra("image_path"));
                File copy = new File("target", saved.getName());
                // Overwrites an earlier copy of the same name in target.
                java.nio.file.Files.copy(saved.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                System.out.println("saved: " + saved + " (copied to " + copy.getAbsolutePath() + ")");
            }
        }
    }

    /** Three photos of random colours with a stripe each, from the seed. */
    private static String[] seededPhotos(long seed) throws Exception {
        // A fixed seed gives the same colours on every run, so screenshots can be compared.
        Random random = new Random(seed);
        String[] paths = new String[3];
        for (int i = 0; i < paths.length; i++) {
            // Each photo is 640x480: a background colour, then an 80-pixel horizontal band from y
            // 200 to 280 in a second colour.
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            Paint paint = new Paint();
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            new Canvas(bitmap).drawRect(0, 200, 640, 280, paint);
            // Written as JPEG at quality 90 into the app's cache directory, so the activity reads
            // them as ordinary files.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seed" + i + ".jpg");
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            paths[i] = file.getAbsolutePath();
        }
        return paths;
    }
}
