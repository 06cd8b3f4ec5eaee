/*
 * Builds one square thumbnail per name in STICKERS, looking up each drawable by name at runtime. A
 * tap calls addSticker, which puts a new StickerItem on the activity's PhotoView, shifts it to the
 * middle and selects it. The host activity is taken in onAttach and must be a CollageActivity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

/**
 * The sticker picker: a row of sticker images; a tap puts that sticker, selected, in the middle
 * of the canvas.
 */
public class StickerFragment extends Fragment {
    public static final String[] STICKERS = {"sticker_1", "sticker_2", "sticker_3", "sticker_4"};
    private CollageActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        this.activity = (CollageActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        LinearLayout panel = (LinearLayout) view.findViewById(R.id.sticker_panel);
        // Each thumbnail's side is the bottom-button height, with an eighth of it as padding on
        // every side.
        int size = (int) getResources().getDimension(R.dimen.grid_bottomBtn_height);
        for (final String key : STICKERS) {
            ImageView thumb = new ImageView(activity);
            thumb.setImageResource(getResources().getIdentifier(key, "drawable", activity.getPackageName()));
            thumb.setPadding(size / 8, size / 8, size / 8, size / 8);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSticker(key);
                }
            });
            panel.addView(thumb, new LinearLayout.LayoutParams(size, size));
        }
        return view;
    }

    public void addSticker(String key) {
        PhotoView canvas = activity.getPhotoView();
        // Without a canvas the tap does nothing.
        if (canvas == null) {
            return;
        }
        StickerItem sticker = new StickerItem(activity, key);
        canvas.addItem(sticker);
        // Moves the sticker by half the gap between its bounds and its own size; e.g. bounds 1000
        // wide and an image 200 wide shift it 400 right, so one starting at the origin ends
        // centred.
        sticker.translate((sticker.boundsWidth - sticker.width) / 2, (sticker.boundsHeight - sticker.height) / 2);
        canvas.selectItem(sticker);
    }
}
