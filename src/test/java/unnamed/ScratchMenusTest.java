package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.fendaro.collage.activities.CollageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchMenusTest {
    @Test
    public void t() throws Exception {
        java.lang.reflect.Method m = GridEditTest.class.getDeclaredMethod("start");
        m.setAccessible(true);
        CollageActivity a = (CollageActivity) m.invoke(null);
        ImageHandle h = a.handles.get(0);
        System.out.println("MENUS bitmap=" + h.bitmap + " left=" + h.left + " top=" + h.top + " mode=" + h.mode);
        android.view.View root = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        System.out.println("MENUS bounds=" + h.bounds + " merger=" + a.collageLayout.mergerLayout.getWidth() + "x" + a.collageLayout.mergerLayout.getHeight()
            + " overlay? " + a.collageLayout.mergerLayout.getOverlay());
    }
}
