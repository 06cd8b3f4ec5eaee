/*
 * Maps three 0–100 seek bars to the outer border width, inner border width and corner radius in
 * CollageSettings. AppConfig.mode and the grid style decide maxRange and the flags fixedRange,
 * innerLocked and specialMode, which in turn decide which bars are shown and whether values are
 * remembered. applySeekBars runs the inverse mapping to place the bars before any listener is
 * attached. During a drag each change is written and collageView.refresh(1) runs. On release,
 * refresh(2) runs and the remembered value is saved to the activity's private preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

public class BorderAdjustFragment extends Fragment {
	private CollageActivity activity;
	/**
	 * Width values reach maxRange/2 at progress 100.
	 */
	private float maxRange;
	/**
	 * When true, the inner bar is hidden and the remembered values stop updating.
	 */
	private boolean fixedRange; // 表示调节滚动范围已被固定
	/**
	 * Set only when grid style is 4 in modes 0, 4, 5, 9 or 10.
	 */
	private boolean specialMode;
	private boolean innerLocked;

	/**
	 * Last accepted positions. A bar snaps back to these while the activity is busy.
	 */
	private int outerProgress;
	private int innerProgress;
	private int cornerProgress;
	/**
	 * -22 is a marker meaning nothing to save. These values change only when fixedRange,
	 * innerLocked and specialMode are all false.
	 */
	private float innerValue;
	private float outerValue;
	private float cornerValue;

	private View panelView;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	public final int[] ids = new int[0];

	@Override
	public void onAttach(Activity activity) {
		this.activity = (CollageActivity) activity;
		super.onAttach(activity);
	}

	public BorderAdjustFragment() {
		innerValue = -22f;
		outerValue = -22f;
		cornerValue = -22f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		panelView = inflater.inflate(R.layout.border_adjust_panel, container, false);
		View core = panelView.findViewById(R.id.border_layout);
		// The editor is kept for savePref.
		prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		maxRange = CollageSettings.getInstance().getMaxBorder();
		fixedRange = false;
		specialMode = false;
		innerLocked = false;
		// Modes not listed keep maxRange from settings and all flags false.
		switch (AppConfig.mode) {
		case 0:
			if (CollageSettings.getInstance().getGridStyle() == 4)
				specialMode = true;
			break;
		case 4:
			innerLocked = true;
			if (CollageSettings.getInstance().getGridStyle() == 4)
				specialMode = true;
			// In photo mode with exactly one photo, the range is fixed at 80.
			if (CollageSettings.getInstance().isPhotoMode() && CollageSettings.getInstance().getPhotos().length == 1) {
				fixedRange = true;
				maxRange = 80f;
			}
			break;
		case 5:
		case 9:
		case 10:
			fixedRange = true;
			if (CollageSettings.getInstance().getGridStyle() == 4)
				specialMode = true;
			maxRange = 80f;
			break;
		case 6:
			getResources().getDrawable(R.drawable.icon_restore).setAlpha(255);
			fixedRange = true;
			maxRange = 60f;
			break;
		}

		if (core != null) {
			core.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		final TextView seekTip = (TextView) panelView.findViewById(R.id.seek_tip);

		final SeekBar outerBar = (SeekBar) panelView.findViewById(R.id.outer_seek_bar);
		final SeekBar innerBar = (SeekBar) panelView.findViewById(R.id.inner_seek_bar);
		final SeekBar cornerBar = (SeekBar) panelView.findViewById(R.id.corner_seek_bar);

		// Called before the listeners are attached, so the initial setProgress calls write nothing
		// back and trigger no refresh.
		applySeekBars(outerBar, innerBar, cornerBar);

		// corner always show
		panelView.findViewById(R.id.corner_layout).setVisibility(View.VISIBLE);
		// outer
		outerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekTip.setVisibility(View.INVISIBLE);
				CollageSettings.getInstance().setBorderChanged(true);
				savePref("KGny5FJI", outerValue);
                activity.collageView.refresh(2);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekTip.setText("" + seekBar.getProgress());
				seekTip.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekTip.setText("" + progress);
				// The snap-back re-enters this method with the same value. There progress equals
				// outerProgress, which stops the loop.
				if (activity.busy) {
					if (progress != outerProgress)
						seekBar.setProgress(outerProgress);
				} else {
					float result = 0f;
					// Maps 0–50 linearly to widths 0–1.5 and 50–100 to widths 1.5–maxRange/2. For
					// example, with maxRange 80, progress 75 gives 0.5×38.5+1.5 = 20.75 and
					// progress 30 gives 0.9.
					if (progress > 50) {
						result = (progress - 50) / 50f * (maxRange / 2f - 1.5f) + 1.5f;
					} else {
						result = progress / 50f * 1.5f;
					}
					CollageSettings.getInstance().setOuterBorder(result);
					CollageSettings.getInstance().updateBorder();

					outerProgress = progress;
					if (!fixedRange && !innerLocked && !specialMode) {
						outerValue = result;
					}
					if (activity.collageView != null) {
						activity.collageView.refresh(1);
					}
				}
			}
		});
		// inner
		if (!fixedRange && !specialMode) {
			innerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekTip.setVisibility(View.INVISIBLE);
					CollageSettings.getInstance().setBorderChanged(true);
					savePref("00xNH0oR", innerValue);
					activity.collageView.refresh(2);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					seekTip.setText("" + seekBar.getProgress());
					seekTip.setVisibility(View.VISIBLE);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					seekTip.setText("" + progress);
					if (activity.busy) {
						if (progress != innerProgress)
							seekBar.setProgress(innerProgress);
					} else {
						float result = 0f;
						if (progress > 50) {
							result = (progress - 50) / 50f * (maxRange / 2f - 1.5f) + 1.5f;
						} else {
							result = progress / 50f * 1.5f;
						}
						if (result <= 0) {
							result = 0f;
						}
						CollageSettings.getInstance().setInnerBorder(result);
						innerProgress = progress;
						if (!fixedRange && !innerLocked && !specialMode) {
							innerValue = result;
						}
						if (activity.collageView != null) {
							activity.collageView.refresh(1);
						}
					}
				}
			});
		} else {
			panelView.findViewById(R.id.inner_border_layout).setVisibility(View.GONE);

            // On screens at least 380dp wide, the remaining rows are laid side by side.
            if (ScreenUtils.getScreenWidthDp(getContext()) >= 380f) {
                layoutEqualWidths((LinearLayout) core);
            }
		}

        // The corner row is hidden only when specialMode and fixedRange are both set.
        if (specialMode && fixedRange) {
			panelView.findViewById(R.id.corner_layout).setVisibility(View.GONE);
		} else {
			cornerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekTip.setVisibility(View.INVISIBLE);
					CollageSettings.getInstance().setBorderChanged(true);
					savePref("ZYTE4Nms", cornerValue);
					activity.collageView.refresh(2);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					seekTip.setText("" + seekBar.getProgress());
					seekTip.setVisibility(View.VISIBLE);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					seekTip.setText("" + progress);
					if (activity.busy) {
						if (progress != cornerProgress)
							seekBar.setProgress(cornerProgress);
					} else {
						int width = activity.collageView.canvasLayout.getLayoutParams().width;
						int height = activity.collageView.canvasLayout.getLayoutParams().height;
						// The radius scales with the shorter canvas side. For example, a 1000×800
						// canvas with max border 20 at progress 50 gives 800×20/200×0.5 = 40.
						float length = width <= height ? width : height;
						float result = 0f;
						if (AppConfig.mode == 6) {
                            // In mode 6 the bar position is the radius itself, and cornerValue
                            // stays at its previous value.
                            CollageSettings.getInstance().setCornerRadius(progress);
						} else {
							result = length * CollageSettings.getInstance().getMaxBorder() / 200f * (progress / 100f);
                            CollageSettings.getInstance().setCornerRadius(result);
						}
						cornerProgress = progress;
						if (!fixedRange && !innerLocked && !specialMode) {
							cornerValue = result;
						}
						if (activity.collageView != null) {
							activity.collageView.refresh(1);
						}
					}
				}
			});
		}

		// Converts the dp margins below to pixels.
		float scale = activity.getResources().getDisplayMetrics().density;

		switch (AppConfig.mode) {
		case 5:
		case 9:
		case 10:
			if (specialMode) {
				ViewGroup layout = (ViewGroup) panelView.findViewById(R.id.outer_border_layout);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
				// left, top, right, bottom
				params.setMargins((int) (10 * scale), (int) (15 * scale), (int) (5 * scale), (int) (15 * scale));
				layout.setLayoutParams(params);
			}
			break;
		}

		return panelView;
	}

	/**
	 * Clamps the stored outer and inner widths to maxRange/2, then inverts the piecewise mapping.
	 * For example, with maxRange 80, width 20.75 gives progress 75 and width 0.9 gives 30, with
	 * the cast truncating any fraction.
	 */
	private void applySeekBars(final SeekBar outerBar, final SeekBar innerBar, final SeekBar cornerBar) {
		if (outerBar != null && innerBar != null) {
			if (CollageSettings.getInstance().getOuterBorder() > maxRange / 2f)
                CollageSettings.getInstance().setOuterBorder(maxRange / 2f);
			if (CollageSettings.getInstance().getInnerBorder() > maxRange / 2f)
                CollageSettings.getInstance().setInnerBorder(maxRange / 2f);
			if (CollageSettings.getInstance().getOuterBorder() <= 1.5f) { // 宽度1.5为临界点
				outerBar.setProgress((int) (CollageSettings.getInstance().getOuterBorder() / 1.5f * 50f));
			} else {
				outerBar.setProgress((int) ((CollageSettings.getInstance().getOuterBorder() - 1.5f) / (maxRange / 2f - 1.5f) * 50f + 50f));
			}
			// inner
			if (CollageSettings.getInstance().getInnerBorder() <= 1.5f) { // 宽度1.5为临界点
				innerBar.setProgress((int) (CollageSettings.getInstance().getInnerBorder() / 1.5f * 50f));
			} else {
				innerBar.setProgress((int) ((CollageSettings.getInstance().getInnerBorder() - 1.5f) / (maxRange / 2f - 1.5f) * 50f + 50f));
			}
			// The current widths are remembered only in the default, unrestricted configuration.
			if (!fixedRange && !innerLocked && !specialMode) {
				savePref("KGny5FJI", CollageSettings.getInstance().getOuterBorder());
				savePref("00xNH0oR", CollageSettings.getInstance().getInnerBorder());
			}
			// Read back from the bars so the snap-back positions match what each bar accepted.
			outerProgress = outerBar.getProgress();
			innerProgress = innerBar.getProgress();
		}

		if (cornerBar != null && activity != null && activity.collageView != null && activity.collageView.canvasLayout != null) {
			int width = activity.collageView.canvasLayout.getLayoutParams().width;
			int height = activity.collageView.canvasLayout.getLayoutParams().height;
			float length = width <= height ? width : height;
			// Inverse of the corner listener, whose radius equals maxDiameter/2 × progress/100. A
			// radius above maxDiameter/2 is cut to it at progress 100. With a zero frame side, a
			// positive radius divides to infinity, casts to Integer.MAX_VALUE and is cut to 0; a
			// zero radius gives NaN, which casts to 0.
			float maxDiameter = length * CollageSettings.getInstance().getMaxBorder() / 100f;
			int progress;
			if (AppConfig.mode == 6) {
				// In mode 6 the radius is used directly as the position, truncated to an int.
				progress = (int) CollageSettings.getInstance().getCornerRadius();
			} else {
				progress = (int) (CollageSettings.getInstance().getCornerRadius() / maxDiameter * 200f);
				if (progress > 100) {
					CollageSettings.getInstance().setCornerRadius(maxDiameter / 2f);
					progress = 100;
				}
			}
			cornerBar.setProgress(progress);
			// The corner radius is remembered only for grid style 0 when inner is not locked.
			if (0 == CollageSettings.getInstance().getGridStyle() && !innerLocked) { 
				savePref("ZYTE4Nms", CollageSettings.getInstance().getCornerRadius());
			}
			cornerProgress = cornerBar.getProgress();
		}
	}

	private void savePref(String key, float value) {
		// Skips the -22 marker. apply() writes asynchronously.
		if (value != -22f) {
			prefsEditor.putFloat(key, value).apply();
		}
	}
	
	/**
	 * Each child takes an equal share of the width with zero width and weight 1, and loses its
	 * vertical margins. Every child must use LinearLayout.LayoutParams, or the cast throws.
	 */
	private static void layoutEqualWidths(LinearLayout core) {
		core.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0, size = core.getChildCount(); i < size; i++) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) core.getChildAt(i).getLayoutParams();
			params.weight = 1;
			params.width = 0;
			params.bottomMargin = 0;
			params.topMargin = 0;
		}
		core.invalidate();
	}
}
