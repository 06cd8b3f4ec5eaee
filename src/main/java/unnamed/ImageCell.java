package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * One cell of a grid collage (also called BitmapHolder): its template shape and the photo bitmap
 * decoded for it. canvasWidth/canvasHeight are the canvas size (px) the bitmap was decoded for.
 */
public class ImageCell {
    public ShapeInfo shape;
    public Bitmap bitmap;
    public int canvasWidth, canvasHeight;

    public ImageCell(ShapeInfo shape) {
        this.shape = shape;
    }

    /**
     * Decodes the photo file (its edited copy when there is one) no smaller than the cell on a
     * canvas of width x height, turned upright by its EXIF orientation. Returns null when the
     * file cannot be read.
     */
    public Bitmap load(Activity activity, PhotoItem photo, int width, int height, int shapeIndex) {
        canvasWidth = width;
        canvasHeight = height;
        String path = photo.getCustomName() != null ? photo.getCustomName() : photo.key;
        int cellW = Math.max(1, Math.round(width * shape.widthPercent / 100f));
        int cellH = Math.max(1, Math.round(height * shape.heightPercent / 100f));

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapPool.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int degrees = ExifUtil.getRotation(path);
        boolean turn = degrees % 180 != 0;
        Bitmap decoded = ScaledImageLoader.load(path, turn ? cellH : cellW, turn ? cellW : cellH, AppConfig.bitmapConfig);
        if (decoded != null && degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            Bitmap turned = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
            if (turned != decoded) {
                decoded.recycle();
            }
            decoded = turned;
        }
        if (bitmap != null && bitmap != decoded && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = decoded;
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
