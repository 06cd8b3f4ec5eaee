/*
 * Blurs 0xAARRGGBB pixel data and returns the result as a new ARGB_8888 bitmap. blur reads the
 * bitmap's pixels and sends a string of size, row bytes, radius, config and extension to
 * ImageTracker. It then calls blurPixels, which records width and height and runs
 * blurPixelsInPlace with the radius field. That method does a horizontal pass from the int pixels
 * into three short channel arrays, then a vertical pass back into the pixels. Each output channel
 * is a weighted mean over 2*radius+1 neighbours, with weights falling linearly from the centre.
 * The public fields currentRow, currentColumn and horizontalPass change as it runs, so they show
 * how far a run got.
 */
package unnamed;

import android.graphics.Bitmap;

import com.fendaro.image.ImageTracker;

public class BoxBlurFilter extends BaseFilter {

    public int width;
    public int height;
    public Bitmap.Config config;
    public String extension;
    /**
     * Default radius; a value below 1 makes blurPixelsInPlace return with the pixels unchanged.
     */
    int radius = 3;
    public boolean horizontalPass = true;
    public int currentColumn = 0;

    public int currentRow = 0;

    public void setRadius(int value) {

        radius = value;
    }

    public void setExtension(String extension) {

        if (extension != null) {
            // "/a/b.jpg" gives "jpg"; with no dot, lastIndexOf returns -1, so the whole string is
            // kept.
            this.extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
        }
    }

    public Bitmap blur(Bitmap source) {

        int w = source.getWidth();
        int h = source.getHeight();
        int rowBytes = source.getRowBytes();
        config = source.getConfig();
        int[] pix = new int[w * h];
        source.getPixels(pix, 0, w, 0, 0, w, h);

        String info = "BlurExp:/" + w + "/" + h + "/" + rowBytes + "/" + rowBytes * h + "/" + radius + "/" + config
                + "/" + extension;
        ImageTracker.getInstance().track("44" + info);
        // The blurred result is written back into pix, because null is passed for the second
        // array.
        blurPixels(pix, null, w, h);
        // The output is ARGB_8888 whatever the source config was, and it is fully opaque because
        // the vertical pass sets alpha to 0xff.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pix, 0, w, 0, 0, w, h);
        return result;
    }

    public void blurPixels(int[] pixels, int[] blurredPixels, int width, int height) {

        System.currentTimeMillis();
        this.width = width;
        this.height = height;

        // The blurredPixels argument is not passed on; the work happens in pixels, using the
        // radius field.
        blurPixelsInPlace(pixels, width, height, radius);

        System.currentTimeMillis();
    }

    public void blurPixelsInPlace(int[] pixels, int width, int height, int radius) {

        System.currentTimeMillis();
        if (radius < 1) {// radius must be greater than 0
            return;
        }
        int widthMinus1 = width - 1;
        int heightMinus1 = height - 1;
        int size = width * height;
        // Window length; radius 3 gives 7.
        final int div = radius + radius + 1;

        short r[] = new short[size];
        short g[] = new short[size];
        short b[] = new short[size];

        // Caches the clamped index of the pixel that enters the window. It is filled on the first
        // row (or first column) and reused for every later one, so it must be sized for the larger
        // side.
        int[] minTable = new int[Math.max(width, height)];

        final int divHalf = (div + 1) >> 1;
        // divHalf equals radius+1, so divsum is (radius+1)^2, the sum of the weights: for radius 3
        // the weights are 1,2,3,4,3,2,1, giving 16.
        final int divsum = divHalf * divHalf;
        // Maps a weighted sum to sum/divsum; the largest sum, 255*divsum, stays below the length
        // divsum*256.
        short[] divisum_table = new short[divsum * 256];
        for (int i = 0; i < divsum * 256; i++) {
            divisum_table[i] = (short) (i / divsum);
        }

        // Ring buffer of the div pixels now in the window, one row of r,g,b each; stackpointer
        // marks the centre slot.
        int[][] stack = new int[div][3];

        final int radiusPlus1 = radius + 1;
        int rowStart = 0;
        int offset = 0;

        // horizontal pass: pixels -> r, g, b
        for (int y = 0; y < height; y++) {
            currentRow = y;
            int rsum = 0, gsum = 0, bsum = 0;
            int rinsum = 0, ginsum = 0, binsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0;

            // Primes the window for x=0: outsum holds the centre and left half (i<=0), and insum
            // holds the right half.
            for (int i = -radius; i <= radius; i++) {

                // Math.max repeats the first pixel for positions left of the edge; Math.min clamps
                // when the row is shorter than the radius.
                int p = pixels[Math.min(widthMinus1, Math.max(i, 0)) + offset];
                int[] sir = stack[i + radius];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                int rbs = radiusPlus1 - Math.abs(i);

                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }

            int stackpointer = radius;

            for (int x = 0; x < width; x++) {
                currentColumn = x;
                // sums outside the lookup table leave the pixel untouched
                if (rsum < divisum_table.length && gsum < divisum_table.length && bsum < divisum_table.length) {
                    r[offset] = divisum_table[rsum];
                    g[offset] = divisum_table[gsum];
                    b[offset] = divisum_table[bsum];
                    // Slides the weights one step. With radius 1 over a,b,c, the sum is a+2b+c,
                    // out is a+b and in is c. Subtracting out gives b+c. Adding the new pixel d to
                    // in gives c+d, and adding in gives b+2c+d. Then c moves from in to out.
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;

                    // The slot radius before the centre holds the leftmost pixel, which leaves the
                    // window; its slot is reused for the entering pixel.
                    int[] sir = stack[(stackpointer - radius + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];

                    if (y == 0) {
                        // The entering pixel is radius+1 to the right, clamped to the last column.
                        minTable[x] = Math.min(x + radius + 1, widthMinus1);
                    }

                    int p = pixels[minTable[x] + rowStart];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = (p & 0x0000ff);
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];

                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;

                    stackpointer = (stackpointer + 1) % div;
                    // The new centre pixel moves from the right-half sums to the left-half sums.
                    sir = stack[stackpointer];

                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];

                    ++offset;
                }

            }
            // rowStart is used to read entering pixels, while offset advances as outputs are
            // written.
            rowStart += width;
        }

        horizontalPass = false;

        // vertical pass: r, g, b -> pixels
        for (int x = 0; x < width; x++) {
            currentColumn = x;
            int rsum = 0, gsum = 0, bsum = 0;
            int rinsum = 0, ginsum = 0, binsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0;
            // Starts radius rows above row 0; Math.max(0, yp) below repeats row 0 for those
            // positions.
            int yp = -radius * width;

            for (int i = -radius; i <= radius; i++) {
                int index = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];

                sir[0] = r[index];
                sir[1] = g[index];
                sir[2] = b[index];

                int rbs = radiusPlus1 - Math.abs(i);

                rsum += r[index] * rbs;
                gsum += g[index] * rbs;
                bsum += b[index] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                // Stops yp at the last row, so on images shorter than the window the bottom row is
                // repeated.
                if (i < heightMinus1) {
                    yp += width;
                }
            }

            // Output index walks down the column in steps of width.
            offset = x;
            int stackpointer = radius;
            for (int y = 0; y < height; y++) {
                currentRow = y;
                if (rsum < divisum_table.length && gsum < divisum_table.length && bsum < divisum_table.length) {
                    pixels[offset] = 0xff000000 | (divisum_table[rsum] << 16) | (divisum_table[gsum] << 8) | divisum_table[bsum];

                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;

                    int[] sir = stack[(stackpointer - radius + div) % div];

                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];

                    if (x == 0) {
                        // Stores a row start, the clamped row times width, so minTable[y]+x
                        // indexes the channel arrays directly.
                        minTable[y] = Math.min(y + radiusPlus1, heightMinus1) * width;
                    }
                    int p = minTable[y] + x;

                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];

                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];

                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;

                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer];

                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];

                    offset += width;
                }

            }
        }

        System.gc();
        System.currentTimeMillis();

    }
}
