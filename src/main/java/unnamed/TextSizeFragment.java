/*
 * Shows a slider that resizes the text sticker selected on the host activity's canvas. onCreate
 * reads the base text size. onCreateView sets the slider from the sticker's current size and
 * installs a listener that applies each slider move. onDestroyView drops the sticker reference.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

public class TextSizeFragment extends Fragment
{
    private CollageActivity activity;
	private TextSticker textItem;
	/**
	 * Text size at slider position zero, read from the movie_text_size integer resource.
	 */
	private int baseTextSize;

    @Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
        this.activity = (CollageActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		baseTextSize = getResources().getInteger(R.integer.movie_text_size);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_adjust_text_size, container, false);
		if (activity != null)
        {
            // The selected canvas item is sized; without a selected TextSticker the slider does
            // nothing.
            CollageItem selected = activity.getCanvasView().getSelectedItem();
            // Only a selected TextSticker is resized; with any other selection the slider is shown
            // but does nothing.
            textItem = selected instanceof TextSticker ? (TextSticker) selected : null;
            if (textItem != null)
            {
                SeekBar seekBar = (SeekBar) view.findViewById(R.id.size_seek_bar);
                // Five slider steps make one size unit: with base 20, a size of 24 gives progress
                // 20.
                seekBar.setProgress((int)((textItem.getTextSize() - baseTextSize) * 5));

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (textItem != null && activity != null && !activity.isFinishing())
                        {
                            // The x of the first corner value and the scaled height are read
                            // before and after resizing and passed to dragBy, so the sticker is
                            // dragged by how much those values changed.
                            float[] point = textItem.getCornerArray();
                            float y = textItem.getScaledHeight();
                            // Integer division keeps sizes whole: with base 20, progress 23 gives
                            // 20 + 4 = 24.
                            textItem.setTextSize(baseTextSize + progress / 5);

                            textItem.dragBy(new PointF(point[0], y), new PointF(textItem.getCornerArray()[0], textItem.getScaledHeight()));
                            activity.getCanvasView().invalidate();
                        }
                    }
                });
            }
        }
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cleared with the view; a later onProgressChanged then finds null and does nothing.
		textItem = null;
	}

}
