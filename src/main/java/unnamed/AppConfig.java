package unnamed;

/**
 * Process-wide state of the editor: the collage mode (0 grid, 1 free, 5 single photo).
 */
public class AppConfig {
    public static int mode = 0;
}
