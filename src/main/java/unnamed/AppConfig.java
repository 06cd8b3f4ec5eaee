package unnamed;

/**
 * Process-wide state of the editor: the collage mode (0 grid, 1 free, 5 single photo).
 */
public class AppConfig {
    public static int mode = 0;
    // The store the build is for; channels 9 and 10 do not tell the gallery of a saved collage.
    public static int channel;
    // Ad-free: the banner area is hidden and its height goes to the canvas.
    public static boolean adsDisabled;
    // Height (px) kept free under the canvas besides the bottom menu.
    public static int bottomOffset;
    public static boolean backgroundEdited;
    public static int canvasWidth, canvasHeight;
    public static int renderMode;
    // Height (px) of a bar over the canvas besides the title, taken off the FULL ratio's height.
    public static int topBarHeight;
    // A blur panel asked for while the bottom menu was away; it opens when the menu resumes.
    public static boolean pendingBlur;
    public static android.graphics.Bitmap.Config bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
}
