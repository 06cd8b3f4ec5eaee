/*
 * Edits one color channel (fill, stroke or shadow, chosen by the colorMode argument) of the
 * sticker selected in the host CollageActivity, when that sticker is a TextSticker. onAttach must
 * run before onCreateView because it sets the activity and the preferences every later step uses.
 * onCreateView sets each seek bar's progress from the sticker's current values, builds a strip of
 * color thumbnails from Constants.COLORS and shows the controls for the current mode. Thumbnail
 * taps and seek-bar moves write straight to the sticker and redraw the sticker view; releasing a
 * seek bar also saves its value in the package-named SharedPreferences. selectedThumbId is shared
 * by the thumbnail handlers and the no-color button to track which thumbnail shows its selection
 * border.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fendaro.base.common.Constants;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

public class TextColorFragment extends Fragment {

	/**
	 * Key under which newInstance stores colorMode and onCreate reads it back.
	 */
	private static final String KEY_COLOR_MODE = "h8z0v2";
	private CollageActivity clgActivity;
	/**
	 * 0 is fill, 1 is stroke and 2 is shadow, as the switch comments mark; it stays 0 when no
	 * arguments were set.
	 */
	private int colorMode;
	private SeekBar strokeSeekBar;
	private int screenWidth;
	private SeekBar shadowSpaceSeekBar;
	private SeekBar shadowSizeSeekBar;
	private SharedPreferences prefs;
	/**
	 * View id (10000 + color index) of the thumbnail whose border is visible, or null when none
	 * is.
	 */
	private Integer selectedThumbId;
	private HorizontalScrollView rightPanel;
	private int thumbSize;
	
	public static TextColorFragment newInstance(int colorMode) {
		TextColorFragment fragment = new TextColorFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_COLOR_MODE, colorMode);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A missing key falls back to 0, fill mode.
			colorMode = getArguments().getInt(KEY_COLOR_MODE, 0);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host is not a CollageActivity.
		clgActivity = (CollageActivity)activity;
		prefs = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_text_color, null);
		
		// An empty listener makes the root clickable, so touches on its empty areas are consumed
		// here instead of reaching views behind the fragment.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		final ImageView btn_no_color = (ImageView) view.findViewById(R.id.btn_no_color);
		RelativeLayout seekbar_layout_storke = (RelativeLayout) view.findViewById(R.id.seekbar_layout_storke);
		RelativeLayout seekbar_layout_shadow = (RelativeLayout) view.findViewById(R.id.seekbar_layout_shadow);
		strokeSeekBar = (SeekBar) view.findViewById(R.id.storke_seek_bar);
		// Stroke width is scaled by 10, e.g. width 1.0 gives progress 10; the maximum of 50 maps
		// to 5.0, the upper bound setStrokeWidth accepts.
		strokeSeekBar.setProgress((int)(10*getStrokeWidth()));
		strokeSeekBar.setKeyProgressIncrement(1);
		strokeSeekBar.setMax(50);
		strokeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		
		shadowSpaceSeekBar = (SeekBar) view.findViewById(R.id.shadow_space_seek_bar);
		shadowSpaceSeekBar.setMax(200);
		// Offset maps as progress = 10 * dx + 100, so 0..200 covers -10..10 and an offset of 0
		// sits at the centre, 100.
		shadowSpaceSeekBar.setProgress((int)(10*getShadowSpace()+100));
		shadowSpaceSeekBar.setKeyProgressIncrement(1);
		shadowSpaceSeekBar.setOnSeekBarChangeListener(seekBarListener);
			
		shadowSizeSeekBar = (SeekBar) view.findViewById(R.id.shadow_size_seek_bar);
		// Radius is scaled by 20, e.g. 1.0 gives progress 20; the maximum of 100 maps to 5.0.
		shadowSizeSeekBar.setProgress((int)(20*getShadowSize()));
		shadowSizeSeekBar.setKeyProgressIncrement(1);
		shadowSizeSeekBar.setMax(100);
		shadowSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		
		rightPanel = (HorizontalScrollView) view.findViewById(R.id.cb_right_panel);
		final ViewGroup thumbPanel = (ViewGroup) view.findViewById(R.id.textcolorthumb_panel);
		// populateThumbnails reads strokeSeekBar's progress in stroke mode, so it must run after
		// the seek bars are set up.
		populateThumbnails(inflater, thumbPanel);
		
		// Only stroke and shadow modes reveal the no-color button and their own seek-bar row.
		switch (colorMode) {
		case 1: //stroke
			btn_no_color.setVisibility(View.VISIBLE);
			seekbar_layout_storke.setVisibility(View.VISIBLE);
			break;
		case 2: //shadow
			btn_no_color.setVisibility(View.VISIBLE);
			seekbar_layout_shadow.setVisibility(View.VISIBLE);
			break;
		}
		
		if (colorMode != 0) {
			btn_no_color.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedThumbId != null) {
						thumbPanel.findViewById(selectedThumbId).findViewById(R.id.gridselected).setVisibility(View.GONE);
					}
					if (colorMode == 2) { //shadow
						// Progress 100 means offset 0 and progress 0 means size 0; each
						// setProgress fires onProgressChanged and updates the sticker before
						// resetShadow disables the shadow. The saved size is 0.0001, the same
						// floor the seek-bar listener uses.
						shadowSpaceSeekBar.setProgress(100);
						shadowSizeSeekBar.setProgress(0);
						prefs.edit().putFloat("4r1li0GU",0).putFloat("wrqYMurq",0.0001f).apply();
						resetShadow();
					}
					else if (colorMode == 1) {
						// setProgress(0) then calls setStrokeWidth(0) through onProgressChanged,
						// and the zero width is saved.
						resetStroke();
						strokeSeekBar.setProgress(0);
						prefs.edit().putFloat("Z5sUYrJg",0).apply();
					}
				}
			});
		}
		
		return view;
	}

	private void populateThumbnails(LayoutInflater inflater, final ViewGroup thumbPanel) {
		int currFillColor = getFillColor();
		int currStrokeColor = getStrokeColor();
		int currShadowColor = getShadowColor();
		// Rebuilding from scratch, so earlier thumbnails and their ids are dropped before the new
		// set is added.
		thumbPanel.removeAllViews();
		thumbSize = (int) getResources().getDimension(com.fendaro.image.R.dimen.grid_bottomBtn_height);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		final int []colors = Constants.COLORS;
		selectedThumbId = null;
		for (int i = 0; i < colors.length; i++) {
			final int color = colors[i];
			// Offsetting by 10000 gives each thumbnail its own id, so
			// findViewById(selectedThumbId) resolves within the panel; the fourth color gets
			// 10003.
			final int id = 10000+i;
			// Fill mode selects the matching color outright; stroke mode selects it only if the
			// stroke bar is above 0, and shadow mode only if the shadow is enabled. If a color
			// appears twice, the last match wins.
			switch (colorMode) {
			case 0: //txt fill color
				if (currFillColor == color) 
					selectedThumbId = id;
				break;
			case 1: //stroke
				if (currStrokeColor == color) {
					if (strokeSeekBar.getProgress() == 0) {
						selectedThumbId = null;
					}
					else
						selectedThumbId = id;
				}
				break;
			case 2: //shadow
				if (currShadowColor == color) {
					if (!isShadowEnabled()) {
						selectedThumbId = null;
					}
					else 
						selectedThumbId = id;
				}
				break;
			}
			View outerContainer = inflater.inflate(R.layout.thumbnail_bgcolor_item, null);
			ImageView innerColor = (ImageView) outerContainer.findViewById(R.id.bgthumb);
			final ImageView selectedBorder = (ImageView) outerContainer.findViewById(R.id.gridselected);
			outerContainer.setId(id);
			outerContainer.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
			selectedBorder.setLayoutParams(new RelativeLayout.LayoutParams(thumbSize, thumbSize));
			innerColor.setBackgroundColor(color);
			
			outerContainer.setTag(i);
			final View finalContainer = outerContainer;
			finalContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while the activity reports it is busy.
					if (clgActivity.busy) 
						return;

					// Scroll the panel so the tapped thumbnail is not at the edge
					if (rightPanel != null) {
						// Space left between the thumbnail's right edge and the screen edge. E.g.
						// screen 1080, panel left 200, thumbnail right 900, scroll 100 gives 1080
						// - 200 - 800 = 80; with thumbSize 120 the panel scrolls 40 to the right.
						int rightRemaining = screenWidth - rightPanel.getLeft() - (finalContainer.getRight() - rightPanel.getScrollX());
						if (rightRemaining < thumbSize) {
							rightPanel.smoothScrollBy(thumbSize - rightRemaining, 0);
						}
						else {
							// Thumbnail's left edge in visible coordinates; e.g. left 130 with
							// scroll 100 gives 30, so the panel scrolls by 30 - 120 = -90.
							int leftRemaining = finalContainer.getLeft() - rightPanel.getScrollX();
							if (leftRemaining < thumbSize) {
								rightPanel.smoothScrollBy(leftRemaining - thumbSize, 0);
							}
						}
					}
					if(selectedThumbId != null) {
						thumbPanel.findViewById(selectedThumbId).findViewById(R.id.gridselected).setVisibility(View.GONE);
					}
					finalContainer.findViewById(R.id.gridselected).setVisibility(View.VISIBLE);
					selectedThumbId = id;
					switch (colorMode) {
						case 1: //stroke
							// Picking a stroke color while the width is 0 sets progress 10, width
							// 1.0, so the new color is visible.
							if (getStrokeWidth() == 0) {
								strokeSeekBar.setProgress(10);
							}
							break;
						case 2: //shadow
							// Size 20 gives radius 1.0 and space 100 gives offset 0, so a disabled
							// shadow gets visible defaults before its color is set.
							if (!isShadowEnabled()) {
								shadowSizeSeekBar.setProgress(20);
								shadowSpaceSeekBar.setProgress(100);
							}
							break;
					}
					
					applyColorChannel(color, colorMode);
				}
			});
			thumbPanel.addView(outerContainer);
		}
		if(selectedThumbId != null) {
			// The border is shown only after the loop, once every thumbnail id exists in the
			// panel.
			thumbPanel.findViewById(selectedThumbId).findViewById(R.id.gridselected).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shared by all three seek bars and dispatched on view id. onProgressChanged updates the
	 * sticker live, including for programmatic setProgress calls, while onStopTrackingTouch saves
	 * the value only when a touch drag ends.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			SharedPreferences.Editor edit = prefs.edit();
			switch (seekBar.getId()) {
				case R.id.shadow_size_seek_bar:
					float value = seekBar.getProgress() / 20.0f;
					// A size of 0 is stored as 0.0001 rather than 0, matching onProgressChanged.
					edit.putFloat("wrqYMurq", value != 0 ? value : 0.0001f);
					break;
				case R.id.shadow_space_seek_bar:
					// E.g. progress 130 stores (130 - 100) / 10 = 3.0.
					edit.putFloat("4r1li0GU", (seekBar.getProgress()-100) / 10.0f);
					break;
				case R.id.storke_seek_bar:
					edit.putFloat("Z5sUYrJg", seekBar.getProgress() / 10.0f);
					break;
			}
			edit.apply();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
				case R.id.shadow_size_seek_bar:
					float value = progress / 20.0f;
					if (value == 0.0f) value = 0.0001f;
					setShadowSize(value);
					break;
				case R.id.shadow_space_seek_bar:
					value = (progress-100) / 10.0f;
					// The same value goes to dx and dy, so the shadow moves along the diagonal.
					setShadowOffset(value, value);
					break;
				case R.id.storke_seek_bar:
					setStrokeWidth(progress / 10.0f);
					break;
			}
		}
	};
	
	/*================================================[ Support Methods ]==========================================*/
	public int getFillColor() {
		// Each getter reads the selected sticker only when it is a TextSticker; otherwise colors
		// fall back to white, stroke width and shadow size to 1, the offset to 0 and the shadow to
		// disabled.
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			return ((TextSticker)selectedItem).getTextColor();
		}
		return Color.WHITE;
	}

	public int getStrokeColor() {
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			return ((TextSticker)selectedItem).getStrokeColor();
		}
		return Color.WHITE;
	}

	public int getShadowColor() {
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			return ((TextSticker)selectedItem).getShadowColor();
		}
		return Color.WHITE;
	}

	public float getShadowSize() {
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			return ((TextSticker)selectedItem).getShadowRadius();
		}
		// The fallback of 1 puts the shadow-size bar at 20.
		return 1;
	}

	public boolean isShadowEnabled() {
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			return ((TextSticker)selectedItem).shadowEnabled;
		}
		return false;
	}

	public float getShadowSpace() {
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			// Only dx is read; dy is assumed to match because this class sets both to the same
			// value.
			return ((TextSticker)selectedItem).getShadowDx();
		}
		return 0;
	}
	
	public float getStrokeWidth() {
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			return ((TextSticker)selectedItem).getStrokeWidth();
		}
		return 1;
	}

	public void setShadowSize(float shadowSize) {
		// Values outside 0..5 are ignored without effect; the seek bar's range of 0..100 divided
		// by 20 stays inside it.
		if (shadowSize < 0 || shadowSize > 5)
			return;
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			((TextSticker)selectedItem).setShadowRadius(shadowSize);
			clgActivity.getStickerView().invalidate();
		}
	}
	
	public void setStrokeWidth(float strokeWidth) {
		if (strokeWidth < 0 || strokeWidth > 5)
			return;
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			((TextSticker)selectedItem).setStrokeWidth(strokeWidth);
			clgActivity.getStickerView().invalidate();
		}
	}

	public void setShadowOffset(float dx, float dy) {
		// Only dx is range-checked; dy always equals dx when called from the listener.
		if (dx < -10 || dx > 10)
			return;
		CollageItem selectedItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedItem != null && selectedItem instanceof TextSticker) {
			((TextSticker)selectedItem).setShadowOffset(dx, dy);
			clgActivity.getStickerView().invalidate();
		}
	}
	
	/**
	 * A mode other than 0, 1 or 2 changes no color but still redraws the view.
	 */
	public void applyColorChannel(int color, int colorMode) {
		CollageItem selectedDrawItem = clgActivity.getStickerView().getSelectedItem();

		if (selectedDrawItem != null && selectedDrawItem instanceof TextSticker) {

			TextSticker sticker = (TextSticker) selectedDrawItem;
			switch (colorMode) {
			case 0: //Fill color
				sticker.setTextColor(color);
				break;
			case 1: //Stroke color
				sticker.setStrokeColor(color);
				break;
			case 2: //Shadow color
				sticker.setShadowColor(color);
				break;
			}

			clgActivity.getStickerView().invalidate();
		}
	}
	
	public void resetShadow() {
		CollageItem selectedDrawItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedDrawItem != null && selectedDrawItem instanceof TextSticker) {
			((TextSticker)selectedDrawItem).disableShadow();
			clgActivity.getStickerView().invalidate();
		}
	}
	
	public void resetStroke() {
		CollageItem selectedDrawItem = clgActivity.getStickerView().getSelectedItem();
		if (selectedDrawItem != null && selectedDrawItem instanceof TextSticker) {
			((TextSticker)selectedDrawItem).clearStroke();
			clgActivity.getStickerView().invalidate();
		}
	}
}
