/*
 * Maps the orientation tag onto 0, 90, 180 or 270 in one static call. A missing tag defaults to
 * ORIENTATION_NORMAL, and mirrored or transposed orientations fall to the default, so both give 0.
 */
package unnamed;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the EXIF orientation of a photo file as clockwise degrees (0 when absent or unreadable).
 */
public class ExifUtil {

    public static int getRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
