/*
 * Builds the doodle toolbar: a scrolling strip of color thumbnails plus pencil, eraser, six
 * line-weight, clear-all, color, undo and redo controls, all driving a DoodleView passed in
 * through setDoodleView. Fields hold the tool state (pen color, a 1-based weight index, an eraser
 * flag), and each click updates these fields and the DoodleView, then repaints the weight buttons
 * to match. onCreateView builds the thumbnails, then runs bindViews and then setupListeners, which
 * applies the starting color and weight. While doodleView is null, onClick does nothing and a
 * color thumbnail only moves its highlight.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendaro.base.common.Constants;
import com.fendaro.base.common.SdkVersion;
import com.fendaro.collage.R;

public class DoodleFragment extends Fragment implements View.OnClickListener {
	
	private TextView clearAllButton;
	private View line1, line2;
	private View eraserButton, pencilButton;
	private CheckedTextView[] lineWeightButtons;
	private RelativeLayout lineWeight1Layout, lineWeight2Layout, lineWeight3Layout, lineWeight4Layout, lineWeight5Layout, lineWeight6Layout;
	private ImageView undoButton, redoButton;
	/**
	 * Pen color chosen from the thumbnails; it is kept while the eraser is active so the pencil
	 * button can restore it.
	 */
	private int lineColor = 0xFFFA0029;
	/**
	 * Weight button number from 1 to 6, one more than the button's array index;
	 * selectLineWeight(i) stores i + 1, so the starting value 3 checks lineWeightButtons[2].
	 */
	private int lineWeightIndex = 3;
	/**
	 * Set by the eraser button and cleared by the pencil button; the sixth weight button only
	 * reacts while this is true.
	 */
	private boolean eraserMode = false;
	private DoodleView doodleView;
	private Activity activity;
	private int thumbSize;
	private int screenWidth;
	/**
	 * View id (2096 + i) of the highlighted thumbnail, used to find and hide its marker when
	 * another one is picked.
	 */
	private Integer selectedThumbId;
	private View colorButton;
	private HorizontalScrollView colorPanel;
	private HorizontalScrollView colorPanelScroll;
	private ImageView colorIcon;
	private String modeLabel;
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	public void setDoodleView(DoodleView doodleView) {
		this.doodleView = doodleView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doodle, container, false);
		colorPanelScroll = (HorizontalScrollView) view.findViewById(R.id.doodle_color_panel);
		final ViewGroup thumbPanel = (ViewGroup) view.findViewById(R.id.doodle_thumb_panel);
		// Each thumbnail is thumbSize / 2 wide and thumbSize tall; the same half-size value is the
		// margin kept when scrolling a picked thumbnail into view.
		thumbSize = (int) getResources().getDimension(R.dimen.mergelayout_marginBottom);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		// Thumbnail i gets id 2096 + i and tag i; the one at i = 3 (id 2099) starts highlighted
		// and is recorded in selectedThumbId.
		final int[] colorArray = Constants.COLORS;
		for (int i=0; i<colorArray.length; i++) {
			final int color = colorArray[i];
			final int id = 2096+i;
			final View thumb = inflater.inflate(R.layout.thumbnail_bgcolor_item, null);
			final ImageView bgThumb = (ImageView)thumb.findViewById(R.id.bgthumb);
			final ImageView gridSelected = (ImageView)thumb.findViewById(R.id.gridselected);
			thumb.setId(id);
			thumb.setLayoutParams(new ViewGroup.LayoutParams(thumbSize/2,thumbSize));
			gridSelected.setLayoutParams(new RelativeLayout.LayoutParams(thumbSize/2,thumbSize));
			bgThumb.setBackgroundColor(color);
			thumb.setTag(i);
			if (i == 3) {				
				thumb.findViewById(R.id.gridselected).setVisibility(View.VISIBLE);
				selectedThumbId = id;
			}
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (colorPanelScroll != null) {
						/* calculate current left side coordination of the view */
						int left = v.getLeft() - colorPanelScroll.getScrollX();
						// Here left is the thumb's left edge and rightSpace is the gap from its
						// right edge to the screen edge, both in visible coordinates. With width
						// 1080, panel left 0, scrollX 200, right 1250 and thumbSize 100, rightSpace
						// is 30. That is under 50, so the panel scrolls by 20.
						int rightSpace = screenWidth - colorPanelScroll.getLeft() - (v.getRight() - colorPanelScroll.getScrollX());
						
						// The right edge is tested first, so a thumbnail too close to both edges
						// is scrolled toward the right margin.
						if (rightSpace < thumbSize >> 1) {
							colorPanelScroll.smoothScrollBy((thumbSize>>1) - rightSpace, 0);
						} else if (left < thumbSize >> 1) {
							// Scrolls left by a negative amount: with thumbSize 100 and left 20,
							// the panel scrolls by 20 - 50 = -30, leaving a 50 pixel gap.
							colorPanelScroll.smoothScrollBy(left - (thumbSize>>1), 0);
						}
					}
					
					// The old thumbnail is found by its id inside thumbPanel, which is why each
					// thumbnail gets a distinct id.
					if (selectedThumbId != null) {
						thumbPanel.findViewById(selectedThumbId).findViewById(R.id.gridselected).setVisibility(View.GONE);
					}
					
					thumb.findViewById(R.id.gridselected).setVisibility(View.VISIBLE);
					selectedThumbId = id;
					// The highlight moves even without a DoodleView, but the pen color only
					// changes when one is set; the weight buttons are recolored, then rechecked so
					// the current weight still shows as checked.
					if (doodleView != null) {
						lineColor = color;
						doodleView.setLineColor(lineColor);
						doodleView.invalidate();
						updateLineColor(lineColor);
						selectLineWeight(lineWeightIndex-1);
						colorIcon.setImageDrawable(new ColorDrawable(lineColor));
					}
				}
			});
			thumbPanel.addView(thumb);
		}

		// bindViews must run first, since setupListeners registers clicks on, and paints, the
		// views it finds.
		bindViews(view);
		setupListeners();

		return view;
	}
	
	private void bindViews(View view) {
		pencilButton = view.findViewById(R.id.btn_pencil);
		eraserButton = view.findViewById(R.id.btn_eraser);
		line1 = view.findViewById(com.fendaro.lib.R.id.line1);
		line2 = view.findViewById(R.id.line2);
		clearAllButton = (TextView) view.findViewById(R.id.btn_clearall);
		colorIcon = (ImageView) view.findViewById(R.id.btn_color_icon);
		colorButton = view.findViewById(R.id.btn_color);
		// Array order is the index order selectLineWeight uses: index 0 is line_weight_1 and index
		// 5 is line_weight_6.
		lineWeightButtons = new CheckedTextView[] {
				(CheckedTextView) view.findViewById(R.id.line_weight_1),
				(CheckedTextView) view.findViewById(R.id.line_weight_2),
				(CheckedTextView) view.findViewById(R.id.line_weight_3),
				(CheckedTextView) view.findViewById(R.id.line_weight_4),
				(CheckedTextView) view.findViewById(R.id.line_weight_5),
				(CheckedTextView) view.findViewById(R.id.line_weight_6),
		};
		lineWeight1Layout = (RelativeLayout) view.findViewById(R.id.line_weight1_layout);
		lineWeight2Layout = (RelativeLayout) view.findViewById(R.id.line_weight2_layout);
		lineWeight3Layout = (RelativeLayout) view.findViewById(R.id.line_weight3_layout);
		lineWeight4Layout = (RelativeLayout) view.findViewById(R.id.line_weight4_layout);
		lineWeight5Layout = (RelativeLayout) view.findViewById(R.id.line_weight5_layout);
		lineWeight6Layout = (RelativeLayout) view.findViewById(R.id.line_weight6_layout);
		
		// Same id as colorPanelScroll, so both fields refer to one view: one is used for
		// scrolling, the other for showing and hiding.
		colorPanel = (HorizontalScrollView) view.findViewById(R.id.doodle_color_panel);
		redoButton = (ImageView) view.findViewById(R.id.btn_redo);
		undoButton = (ImageView) view.findViewById(R.id.btn_undo);
		colorButton.setVisibility(View.VISIBLE);
	}
	
	private void setupListeners() {
		pencilButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);
		clearAllButton.setOnClickListener(this);
		lineWeight1Layout.setOnClickListener(this);
		lineWeight2Layout.setOnClickListener(this);
		lineWeight3Layout.setOnClickListener(this);
		lineWeight4Layout.setOnClickListener(this);
		lineWeight5Layout.setOnClickListener(this);
		lineWeight6Layout.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		
		// Applies the starting state: weight dots in the pen color, the button for lineWeightIndex
		// checked, and the color icon filled with lineColor.
		updateLineColor(lineColor);
		selectLineWeight(lineWeightIndex-1);
		colorIcon.setImageDrawable(new ColorDrawable(lineColor));
		switch(AppConfig.mode) {
			case 0:
				modeLabel = "CP";
				break;
			case 1:
				modeLabel = "FreeP";
				break;
			case 4:
				modeLabel = "CP/Temp";
				break;
			case 5:
				if (CollageSettings.getInstance().getFitMode() == 1) {
					modeLabel = "CP/SG/InFit";
				} else {
					modeLabel = "CP/SG/Orig";
				}
				break;
			case 9:
				modeLabel = "VP/SG";
				break;
			case 10:
				modeLabel = "CamP/SG";
				break;
			default:
				modeLabel = "CP";
				break;
			}
		
		// Undo and redo are dimmed from the DoodleView's lists only if setDoodleView was called
		// before the view was created.
		if (doodleView != null)
		updateUndoRedo(doodleView.getRedoDoodleList().size()>0, doodleView.getCurrentDoodleList().size()>0);
	}
	
	/**
	 * Buttons are never disabled; an unavailable action is shown at alpha 128 of 255 instead of
	 * fully opaque.
	 */
	public void updateUndoRedo(boolean canRedo, boolean canUndo) {
		redoButton.setAlpha(canRedo ? 255 : 128);
		undoButton.setAlpha(canUndo ? 255 : 128);
	}
	
	public void hideColorPanel() {
		// Only a VISIBLE panel is hidden; an INVISIBLE one is left as is.
		if (colorPanel != null && colorPanel.getVisibility() == View.VISIBLE) {
			colorPanel.setVisibility(View.GONE);
		}
	}
	
	public void updateClearAllIcon(boolean active) {
		if (active) {
			clearAllButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gallery_recycle, 0, 0);
			clearAllButton.setTextColor(getResources().getColor(com.fendaro.lib.R.color.text_white));
		} else {
			// mutate() gives this drawable its own state, so lowering its alpha to 165 of 255 does
			// not dim other users of the same resource.
			Drawable d = getResources().getDrawable(R.drawable.icon_gallery_recycle).mutate();
			d.setAlpha(165);
			clearAllButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			clearAllButton.setTextColor(getResources().getColor(com.fendaro.lib.R.color.text_white_alpha));
		}
	}
	
	/**
	 * Gives each weight button a fresh selector background: a dot filled with the given color when
	 * checked, and a white dot otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateLineColor(int color) {
		CheckedTextView b;
		for (int i=0; i<lineWeightButtons.length; i++) {
			b = lineWeightButtons[i];
			StateListDrawable selector = new StateListDrawable();
			final GradientDrawable drawable1 = new GradientDrawable();
			drawable1.setShape(GradientDrawable.OVAL);
			drawable1.setColor(color);
			final GradientDrawable drawable2 = new GradientDrawable();
			drawable2.setShape(GradientDrawable.OVAL);
			drawable2.setColor(Color.WHITE);
			// A StateListDrawable uses the first state set that matches, and the empty set matches
			// every state, so the checked entry must be added before it.
			selector.addState(new int[] { android.R.attr.state_checked }, drawable1);
			selector.addState(new int[] {}, drawable2);
			// setBackground only exists from Jelly Bean on; older versions use
			// setBackgroundDrawable.
			if (SdkVersion.hasJellyBean()) {
				b.setBackground(selector);
			} else {
				b.setBackgroundDrawable(selector);
			}
		}
	}
	
	/**
	 * Checks only the button at index and unchecks the rest; an index outside 0 to 5 unchecks all
	 * and leaves lineWeightIndex unchanged.
	 */
	private void selectLineWeight(int index) {
		for (int i=0; i<lineWeightButtons.length; i++) {
			if (i == index) {
				lineWeightButtons[i].setChecked(true);
				lineWeightIndex = index + 1;
			} else {
				lineWeightButtons[i].setChecked(false);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// The whole switch is skipped until setDoodleView has been called.
		if (doodleView != null)
		switch (view.getId()) {
		case R.id.btn_eraser:
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			clearAllButton.setVisibility(View.VISIBLE);
			colorButton.setVisibility(View.GONE);
			// The clear-all icon is full opacity when the DoodleView has doodles and dimmed to
			// alpha 165 when it has none.
			if (doodleView.getDoodleList().size() > 0) {
				clearAllButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gallery_recycle, 0, 0);
			} else {
				Drawable d = getResources().getDrawable(R.drawable.icon_gallery_recycle).mutate();
				d.setAlpha(165);
				clearAllButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			}
			lineWeight1Layout.setVisibility(View.GONE);
			lineWeight2Layout.setVisibility(View.GONE);
			lineWeight6Layout.setVisibility(View.VISIBLE);
			eraserMode = true;
			// The eraser hides weights 1 and 2, so a selection of either is moved to weight 3 and
			// the view gets its 6f width.
			if (lineWeightIndex == 1 || lineWeightIndex == 2) {
				lineWeightIndex = 3;
				doodleView.setLineWeight(6f);
			}
			// Only the weight dots take this fixed color; lineColor keeps the pen color for the
			// pencil button.
			updateLineColor(0xFF024894);
			selectLineWeight(lineWeightIndex - 1);
			hideColorPanel();
			// Passes 0 as the line color while erasing; the pencil branch passes lineColor back.
			doodleView.setLineColor(0);
			doodleView.invalidate();
			break;
		case R.id.btn_pencil:
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
			clearAllButton.setVisibility(View.GONE);
			colorButton.setVisibility(View.VISIBLE);
			lineWeight1Layout.setVisibility(View.VISIBLE);
			lineWeight2Layout.setVisibility(View.VISIBLE);
			lineWeight6Layout.setVisibility(View.GONE);
			eraserMode = false;
			// The pencil hides weight 6, so a selection of it falls back to weight 3 with width
			// 6f.
			if (lineWeightIndex == 6) {
				lineWeightIndex = 3;
				doodleView.setLineWeight(6f);
			}
			updateLineColor(lineColor);
			selectLineWeight(lineWeightIndex - 1);
			doodleView.setLineColor(lineColor);
			doodleView.invalidate();
			break;
		// Buttons 1 to 6 set widths 2f, 4f, 6f, 9f, 12f and 15f; the checked state and
		// lineWeightIndex follow through selectLineWeight.
		case R.id.line_weight1_layout:
			selectLineWeight(0);
			doodleView.setLineWeight(2f);
			break;
		case R.id.line_weight2_layout:
			selectLineWeight(1);
			doodleView.setLineWeight(4f);
			break;
		case R.id.line_weight3_layout:
			selectLineWeight(2);
			doodleView.setLineWeight(6f);
			break;
		case R.id.line_weight4_layout:
			selectLineWeight(3);
			doodleView.setLineWeight(9f);
			break;
		case R.id.line_weight5_layout:
			selectLineWeight(4);
			doodleView.setLineWeight(12f);
			break;
		case R.id.line_weight6_layout:
			// the widest line is only offered to the eraser
			if (eraserMode) {
				selectLineWeight(5);
				doodleView.setLineWeight(15f);
			}
			break;
		case R.id.btn_clearall:
			// saveAndClear is only called when there is something to clear.
			if (doodleView.getDoodleList().size() > 0) {
				doodleView.saveAndClear();
				doodleView.invalidate();
			}
			break;
		case R.id.btn_color:
			// Toggles between GONE and VISIBLE; an INVISIBLE panel is left unchanged by this
			// button.
			if (colorPanel.getVisibility() == View.GONE) {
				colorPanel.setVisibility(View.VISIBLE);
			} else if (colorPanel.getVisibility() == View.VISIBLE) {
				colorPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_redo:
			// The button alphas are refreshed only when redo returns true.
			if (doodleView.redo()) {
				updateUndoRedo(doodleView.getRedoDoodleList().size()>0, doodleView.getCurrentDoodleList().size()>0);
			}
			break;
		case R.id.btn_undo:
			// Unlike redo, the alphas are refreshed after every undo, whatever it did.
			doodleView.undo();
			updateUndoRedo(doodleView.getRedoDoodleList().size()>0, doodleView.getCurrentDoodleList().size()>0);
			break;
		}
	}
}
