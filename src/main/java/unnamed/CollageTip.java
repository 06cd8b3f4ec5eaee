package unnamed;

import android.view.View;

/**
 * The hint shown over the collage canvas; the edit tip bar hides it when it is dismissed.
 */
public class CollageTip {
    private final View view;

    public CollageTip(View view) {
        this.view = view;
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
