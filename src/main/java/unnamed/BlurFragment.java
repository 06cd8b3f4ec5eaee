/*
 * Shows a 0–100 blur seek bar and a switch that toggles background blur. When editTarget is null,
 * the bar reads and writes the collage blur progress in CollageSettings and applies it through
 * activity.applyBlur on release. When editTarget is set, the bar and switch change only this
 * fragment's lastProgress, blurOn and icon.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

public class BlurFragment extends Fragment {
	private CollageActivity activity;
	private SeekBar blurSeekBar = null;
	private int innerProgress;
	private int lastProgress;

	private ImageView blurSwitchIcon;
	/**
	 * Null selects the collage-blur branch in every listener. onAttach resets it.
	 */
	private Object editTarget = null;
	/**
	 * Flipped by the switch only when editTarget is set.
	 */
	private boolean blurOn = true;

	@Override
    public void onAttach(Activity activity){
		this.activity = (CollageActivity) activity;
		editTarget = null;
        super.onAttach(activity);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_blur, null);
		
		RelativeLayout blurSeekbarLayout = (RelativeLayout)v.findViewById(R.id.blurSeekbarLayout);
		if (blurSeekbarLayout != null) {
			// The empty listener consumes taps on the bar's background.
			blurSeekbarLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		if (editTarget == null) {
			innerProgress = CollageSettings.getInstance().getBlurProgress();
		} else {
		    // Converts a blur level to a bar position. For example, level 15 gives 50, level 25
		    // gives 100 and level 5 gives 0. Lower levels give negative values, which the SeekBar
		    // clamps to 0.
		    innerProgress = (CollageSettings.getInstance().getBlurLevel() - 5) * 5;
		}

		blurSwitchIcon = (ImageView)v.findViewById(R.id.switchBlur);
		blurSeekBar = (SeekBar) v.findViewById(R.id.inner_seek_bar);
		blurSeekBar.setMax(100);
		blurSeekBar.setProgress(innerProgress);
		// Tracks the latest position so the release handler can apply it.
		lastProgress = innerProgress;
		blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (editTarget == null) {
				    // Blur is applied once, on release. During a drag, only the stored progress
				    // changes.
				    activity.applyBlur(lastProgress, true);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				blurSwitchIcon.setImageResource(R.drawable.icon_blur_no);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (editTarget == null) {
				    // Also runs for programmatic changes, since fromUser is not checked.
				    CollageSettings.getInstance().setBlurProgress(progress);
				}
				lastProgress = progress;
				if (editTarget != null) {
					blurOn = true;
				}
			}
		});
		if (editTarget == null ) {
			// For background type 2 the switch starts with the no-blur icon, and for any other
			// type with the blur icon.
			if (CollageSettings.getInstance().getBackgroundType() == 2) {
				blurSwitchIcon.setImageResource(R.drawable.icon_blur_no);
			} else {
				blurSwitchIcon.setImageResource(R.drawable.icon_blur);
			}
		} else {
			blurSwitchIcon.setImageResource(R.drawable.icon_blur_no);
		}
		RelativeLayout switchBlurLayout = (RelativeLayout)v.findViewById(R.id.switchBlurLayout);
		switchBlurLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editTarget == null) {
					if (CollageSettings.getInstance().getBackgroundType() == 2) {
						activity.applyBlur(CollageSettings.getInstance().getBlurProgress(), false);
						blurSwitchIcon.setImageResource(R.drawable.icon_blur);
					} else {
						// Clears the solid background before applying blur at the stored progress.
						CollageSettings.getInstance().setSolidBackground(false);
						activity.applyBlur(CollageSettings.getInstance().getBlurProgress(), true);
						blurSwitchIcon.setImageResource(R.drawable.icon_blur_no);
					}
				} else {
					// Shows the icon for the state before the flip, then flips blurOn.
					if (blurOn) {
						blurSwitchIcon.setImageResource(R.drawable.icon_blur);
					} else {
						blurSwitchIcon.setImageResource(R.drawable.icon_blur_no);
					}
					blurOn = !blurOn;
				}
			}
		});
		
        return v;
    }
}
