package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FreeVisualTmpTest {
    @Test
    public void shot() throws Exception {
        CollageActivity a = FreeCollageTest.threePhotos();
        a.openStickers(18);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((android.view.ViewGroup) a.findViewById(R.id.sticker_panel)).getChildAt(2).performClick();
        a.removeFragment(CollageActivity.TAG_STICKERS);
        a.findViewById(R.id.btn_text).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText e = null;
        java.util.ArrayList<View> l = new java.util.ArrayList<>();
        a.textDialog.getWindow().getDecorView().findViewsWithText(l, "", 0);
        e = (android.widget.EditText) ((android.view.ViewGroup) a.textDialog.findViewById(android.R.id.custom)).getChildAt(0);
        e.setText("Hello free\ncollage");
        a.textDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.textShadow).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(10003).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        screen.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/free/text_shot.png"));
    }
}
