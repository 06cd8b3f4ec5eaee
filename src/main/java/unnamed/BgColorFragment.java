/*
 * Builds a horizontal strip of square thumbnails and turns a tap into a background change for the
 * collage or for the selected TextSticker. onCreateView adds up to four groups of thumbnails: an
 * optional custom-background button, pattern thumbs (IDs 2048+i, collage mode only), palette
 * colour thumbs (IDs 1080+i), and an optional insta-fit button placed first. The pattern and
 * colour thumbs share thumbClickListener, which scrolls the strip, moves the marker and applies
 * the pick. setFlags must run before onCreate, which reads the flags back from the arguments. The
 * insta-fit path saves four CollageSettings values in the static savedState before turning fit on,
 * and restoreRunnable writes them back when fit is turned off.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendaro.base.common.ColorPalette;
import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.lib.R;

/**
 * Bottom panel of colour thumbnails that behaves like a radio group: selectedId holds the view ID
 * of the one thumb whose gridselected marker is shown. In selectedItemMode a pick goes to the
 * selected TextSticker's background (a colour, or 2 for none), otherwise to the collage
 * background.
 */
public class BgColorFragment extends Fragment {
	/**
	 * Set in onAttach. Every listener reads it without a null check.
	 */
	private CollageActivity activity;
	/**
	 * Static, so a snapshot taken in one panel instance can be restored by a later one.
	 */
	private static SavedState savedState;
	/**
	 * True while a panel's view exists.
	 */
	private static boolean showing;

	/**
	 * View ID of the marked thumb: 1080+i for a colour, 2048+i for a pattern, or btn_insta_fit.
	 * Null means no marker is tracked.
	 */
	private Integer selectedId;
	/**
	 * Reaches this field only through the arguments read in onCreate, because setFlags does not
	 * assign it.
	 */
	private boolean hasCustomBg = false;
	private boolean selectedItemMode;
	private boolean showInstaFit = false;

	private HorizontalScrollView scrollPanel;
	private int thumbSize;
	private int screenWidth;
	/**
	 * Serves only the pattern and colour thumbs, both of which carry an int colour or drawable
	 * under tagID_int.
	 */
	private View.OnClickListener thumbClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (activity.busy) {
				return;
			}
			if (scrollPanel != null) {
				// Measures the gap between the tapped thumb's on-screen right edge and the
				// screen's right edge. For example, with screenWidth 1080, panel left 0, getRight
				// 1100 and scrollX 100, the gap is 80. With thumbSize 120, the strip scrolls right
				// by 40 so a full thumb's width stays visible beyond it.
				int emptySide = screenWidth - scrollPanel.getLeft() - (v.getRight() - scrollPanel.getScrollX());
				if (emptySide < thumbSize) {
					scrollPanel.smoothScrollBy(thumbSize - emptySide, 0);
				} else {
					// Measures the gap on the left side instead. For example, getLeft 150 and
					// scrollX 100 give 50, so the strip scrolls by -70.
					emptySide = v.getLeft() - scrollPanel.getScrollX();
					if (emptySide < thumbSize) {
						scrollPanel.smoothScrollBy(emptySide - thumbSize, 0);
					}
				}
			}

			int color = (Integer) v.getTag(R.id.tagID_int);
			int id = v.getId();
			View panel = (View) v.getParent();
			// Looks up the previous marker by ID inside the same parent, so selectedId must name a
			// child of colorPanel.
			if (selectedId != null) {
				panel.findViewById(selectedId).findViewById(com.fendaro.collage.R.id.gridselected)
						.setVisibility(View.GONE);
			}

			// 设置新选中项
			v.findViewById(com.fendaro.collage.R.id.gridselected).setVisibility(View.VISIBLE);

			if (selectedItemMode) {
				CollageItem item = activity.getCanvasView().getSelectedItem();
				// Items other than TextStickers get no colour, but the marker still moves and
				// selectedId is still updated below.
				if (item != null && item instanceof TextSticker) {
					TextSticker sticker = (TextSticker) item;
					sticker.setBgColor(color);
					activity.getCanvasView().invalidate();
				}
			} else {
				// 是否为自定义背景色
				boolean isPattern = Boolean.TRUE.equals(v.getTag(R.id.tagID_boolean));
				if (!isPattern) {
					activity.collageView.setBgColor(color);
				} else {
					// Recovers the pattern index from the view ID. For example, view 2050 gives
					// index 2.
					activity.collageView.setBgPattern(2, id - 2048);
				}

				// Picking a colour while the fit button was marked turns fit off, and
				// restoreRunnable brings back the saved settings. This check relies on selectedId
				// still holding the previous pick.
				if (showInstaFit && selectedId != null && selectedId == com.fendaro.collage.R.id.btn_insta_fit) {
					activity.toggleInstaFit(false, 0, false, restoreRunnable);
				}
			}

			// Assigned last so the checks above still see the previous selection.
			selectedId = id;
		}
	};
	/**
	 * Passed to toggleInstaFit as the callback to run when fit is switched off.
	 */
	private Runnable restoreRunnable = new Runnable() {

		@Override
		public void run() {
			if (showInstaFit) {
				restoreState();
			}
		}
	};

	/**
	 * Each call replaces the whole argument Bundle. The values are stored there so onCreate can
	 * restore them when the fragment is re-created.
	 */
	public void setFlags(boolean selectedItemMode, boolean showInstaFit, boolean hasCustomBg) {
		this.selectedItemMode = selectedItemMode;
		this.showInstaFit = showInstaFit;
		// 保存到args里
		Bundle args = new Bundle();
		args.putBoolean("fishingx8c", hasCustomBg);
		args.putBoolean("fishingx8d", this.selectedItemMode);
		args.putBoolean("fishingx8e", this.showInstaFit);
		this.setArguments(args);
	}

	public void setFlagsSimple(boolean selectedItemMode, boolean hasCustomBg) {
		setFlags(selectedItemMode, false, hasCustomBg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			hasCustomBg = getArguments().getBoolean("fishingx8c");
			selectedItemMode = getArguments().getBoolean("fishingx8d");
			showInstaFit = getArguments().getBoolean("fishingx8e");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity is not a CollageActivity.
		this.activity = (CollageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.fendaro.collage.R.layout.fragment_bg_color, null);
		showing = true;

		// An empty listener makes the root clickable, so taps on its empty area are consumed here
		// rather than reaching views behind the panel.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// scrollView
		scrollPanel = (HorizontalScrollView) view.findViewById(com.fendaro.collage.R.id.cb_right_panel);
		// 这里相当于RadioGroup
		final ViewGroup colorPanel = (ViewGroup) view.findViewById(com.fendaro.collage.R.id.colorthumb_panel);
		// Serves both as each thumb's width and height and as the scroll margin in the click
		// listener.
		thumbSize = (int) getResources().getDimension(com.fendaro.image.R.dimen.grid_bottomBtn_height);
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		if (hasCustomBg) {
			// This button has its own listener and no tags, and it never becomes selectedId.
			View btn = inflater.inflate(com.fendaro.collage.R.layout.thumbnail_bgcolor_item, null);
			ImageView thumb = (ImageView) btn.findViewById(com.fendaro.collage.R.id.bgthumb);
			thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			btn.setId(com.fendaro.collage.R.id.btn_custom_bg);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
			btn.setLayoutParams(params);
			thumb.setImageResource(com.fendaro.collage.R.drawable.ic_custom_bg);
			btn.setBackgroundResource(com.fendaro.collage.R.drawable.bg_common_btn_dark);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (activity.busy) {
						return;
					}
					activity.showCustomBackground(false);
				}
			});

			// Inserted at index 0. If the insta-fit button is added later, also at index 0, it
			// ends up ahead of this one.
			colorPanel.addView(btn, 0);
		}

		if (!selectedItemMode) {
			// 自定义颜色
			int[] patterns = ColorPalette.patterns[2];
			for (int i = 0; i < patterns.length; i++) {
				final int pattern = patterns[i];
				// view的ID
				int patternViewId = i + 2048;

				// 加载颜色小点点item
				View btn = inflater.inflate(com.fendaro.collage.R.layout.thumbnail_bgcolor_item, null);
				ImageView thumb = (ImageView) btn.findViewById(com.fendaro.collage.R.id.bgthumb);
				ImageView selectedImg = (ImageView) btn.findViewById(com.fendaro.collage.R.id.gridselected);
				btn.setId(patternViewId);
				// 设置布局大大小小
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
				btn.setLayoutParams(params);
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
				selectedImg.setLayoutParams(imgParams);
				if (!selectedItemMode) {
					// A pattern is pre-marked only for background type 1 when bgColor is -20 and
					// the stored pattern index equals i.
					if (CollageSettings.getInstance().getBackgroundType() == 1 && activity.collageView.bgColor == -20
							&& i == activity.collageView.bgPatternIndex) {
						selectedImg.setVisibility(View.VISIBLE);
						selectedId = patternViewId;
					} else {
						selectedImg.setVisibility(View.GONE);
					}
				}
				// 小点点设置
				thumb.setBackgroundResource(pattern);
				// The plain tag holds the index, which this class never reads.
				btn.setTag(i);
				// TagID to Color
				btn.setTag(R.id.tagID_int, pattern);
				// 是否是自定义颜色到标示符
				btn.setTag(R.id.tagID_boolean, true);
				btn.setOnClickListener(thumbClickListener);
				// 加到layout里
				colorPanel.addView(btn);
			}
		}

		CollageItem item = null;
		TextSticker sticker = null;
		// In item mode the pre-selection follows the selected TextSticker's colour. With no
		// TextSticker, markers stay as inflated.
		if (selectedItemMode) {
			item = activity.getCanvasView().getSelectedItem();
			if (item instanceof TextSticker) {
				sticker = (TextSticker) item;
			}
		}

		final int[] colors = ColorPalette.colors;
		for (int i = 0; i < colors.length; i++) {
			final int color = colors[i];
			// The colour IDs stay below the pattern range starting at 2048 only while the palette
			// has at most 968 entries.
			int colorViewId = i + 1080;
			View btn = inflater.inflate(com.fendaro.collage.R.layout.thumbnail_bgcolor_item, null);
			ImageView thumb = (ImageView) btn.findViewById(com.fendaro.collage.R.id.bgthumb);
			ImageView selectedImg = (ImageView) btn.findViewById(com.fendaro.collage.R.id.gridselected);
			btn.setId(colorViewId);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
			btn.setLayoutParams(params);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
			selectedImg.setLayoutParams(imgParams);
			if (!selectedItemMode) {
				// Every colour equal to bgColor gets a marker. If the palette holds duplicates,
				// several thumbs show a marker and selectedId ends on the last one.
				if (CollageSettings.getInstance().getBackgroundType() == 1 && color == activity.collageView.bgColor) {
					selectedImg.setVisibility(View.VISIBLE);
					selectedId = colorViewId;
				} else {
					selectedImg.setVisibility(View.GONE);
				}
			} else {
				if (sticker != null) {
					if (sticker.getBgColor() == color) {
						selectedImg.setVisibility(View.VISIBLE);
						selectedId = colorViewId;
					} else {
						selectedImg.setVisibility(View.GONE);
					}
				}
			}
			thumb.setBackgroundColor(color);
			btn.setTag(i);
			// No tagID_boolean is set here, which is what makes the listener treat this thumb as a
			// plain colour.
			btn.setTag(R.id.tagID_int, color);
			btn.setOnClickListener(thumbClickListener);
			colorPanel.addView(btn);
		}

		if (showInstaFit) {
			View btn = inflater.inflate(com.fendaro.collage.R.layout.thumbnail_bgcolor_item, null);
			ImageView thumb = (ImageView) btn.findViewById(com.fendaro.collage.R.id.bgthumb);
			ImageView selectedImg = (ImageView) btn.findViewById(com.fendaro.collage.R.id.gridselected);
			btn.setId(com.fendaro.collage.R.id.btn_insta_fit);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
			btn.setLayoutParams(params);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
			selectedImg.setLayoutParams(imgParams);
			thumb.setImageResource(com.fendaro.collage.R.drawable.nobg);
			selectedImg.setBackgroundResource(com.fendaro.collage.R.drawable.rect_line_select);

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (activity.busy) {
						return;
					}
					if (selectedItemMode) {
						CollageItem item = activity.getCanvasView().getSelectedItem();
						if (item instanceof TextSticker) {
							TextSticker sticker = (TextSticker) item;
							// Once the sticker's background is set to 2, isFitSelected becomes
							// true, so the fit marker is shown directly.
							sticker.setBgColor(2);

							activity.getCanvasView().invalidate();

							updateSelection(v, colorPanel, true);
						}
					} else {
						Runnable run = null;
						// If fit is already on, it is turned off and the saved settings are
						// restored afterward. Otherwise the current settings are saved before
						// toggleInstaFit changes them.
						if (isFitSelected()) {
							run = restoreRunnable;
						} else {
							saveState();
						}
						activity.toggleInstaFit(false, 0, false, run);
						// The marker follows isAspectLocked as read after toggleInstaFit returns.
						updateSelection(v, colorPanel, isAspectLocked());
					}
				}
			});
			colorPanel.addView(btn, 0);

			// Runs after every thumb exists, because updateSelection looks up selectedId inside
			// colorPanel. With false, it re-shows the marker of whichever thumb was pre-selected.
			updateSelection(btn, colorPanel, isFitSelected());
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		showing = false;
	}

	/**
	 * Static, so it reflects the most recent view creation or destruction across all instances.
	 */
	public static boolean isShowing() {
		return showing;
	}

	/**
	 * For the collage, fit means an aspect-locked grid. For an item, it means the selected
	 * TextSticker has draw mode 2 (no background). With no activity, this returns false.
	 */
	private boolean isFitSelected() {
		if (!selectedItemMode) {
			return isAspectLocked();
		} else {
			if (selectedItemMode) {
				CollageItem item = activity == null ? null : activity.getCanvasView().getSelectedItem();
				if (item instanceof TextSticker) {
					return ((TextSticker) item).getBgColor() == 2;
				}
			}
		}
		return false;
	}

	public static boolean isAspectLocked() {
		// Only grid styles 2 and 4 count as aspect-locked.
		switch (CollageSettings.getInstance().getGridStyle()) {
		case 2:
		case 4:
			return true;
		}
		return false;
	}

	/**
	 * fitSelected true hides the old marker, shows the fit marker and points selectedId at the fit
	 * button. False does the reverse; a selectedId naming the fit button is cleared, any other
	 * is left as it is.
	 */
	public void updateSelection(View btn, View parent, boolean fitSelected) {
		if (selectedId != null) {
			parent.findViewById(selectedId).findViewById(com.fendaro.collage.R.id.gridselected)
					.setVisibility(fitSelected ? View.GONE : View.VISIBLE);
		}
		btn.findViewById(com.fendaro.collage.R.id.gridselected).setVisibility(fitSelected ? View.VISIBLE : View.GONE);
		if (fitSelected) {
			selectedId = com.fendaro.collage.R.id.btn_insta_fit;
		} else if (selectedId != null && selectedId == com.fendaro.collage.R.id.btn_insta_fit) {
			selectedId = null;
		}
	}

	private void saveState() {
		// Each call replaces the previous snapshot, so only the most recent one is kept.
		savedState = new SavedState();
		savedState.opacity = CollageSettings.getInstance().getOpacity();
		savedState.colorIndex = CollageSettings.getInstance().getColorIndex();
		savedState.enabled = CollageSettings.getInstance().isEnabled();
		savedState.values = CollageSettings.getInstance().getValues();
	}

	private void restoreState() {
		// If no snapshot has been taken yet, settings are left unchanged.
		if (savedState != null) {
			CollageSettings.getInstance().setOpacity(savedState.opacity);
			CollageSettings.getInstance().setColorIndex(savedState.colorIndex);
			CollageSettings.getInstance().setEnabled(savedState.enabled);
			CollageSettings.getInstance().setValues(savedState.values);
		}
	}

	private static class SavedState {
		float opacity;
		int colorIndex;
		boolean enabled;
		float[] values;
	}
}
