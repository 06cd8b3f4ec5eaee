/*
 * Drives the editing toolbar for the selected collage cell. initViews wires every button to
 * onClick and then shapes the toolbar from the shared CollageSettings singleton, the activity's
 * selectedPosition and AppConfig.mode. Buttons are hidden when there is one photo and dimmed for
 * locked photos or non-editable templates, and the fit button reflects the selected cell. onClick
 * acts on activity.getSelectedCell(): it forwards editing and deletion to the activity and applies
 * rotate, flip and fit directly to the cell. Swap mode is shared state on the activity
 * (swapEnabled and swapMode), which toggleGridEdit and dismissSwapTip clear.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaro.base.common.ToastHelper;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

import java.lang.ref.WeakReference;

public class GridEditFragment extends Fragment implements View.OnClickListener {
	
	private PhotoItem[] photos;
	private LinearLayout gridEditLayout;
	private View gridEditContainer;
	private TextView swapButton;
	private TextView editPicButton;
	private TextView adjustButton;
	private TextView cropButton;
	private TextView rotateButton;
	private TextView flipHorizontalButton;
	private TextView flipVerticalButton;
	private TextView deleteButton;
	private TextView fitButton;
	private TextView mosaicButton;
	private ImageView hideButton;
	private TextView swapTip;
	private CollageActivity activity;
	/**
	 * Set in initViews when exactly one photo exists. onClick uses it to skip swap and to refuse
	 * delete.
	 */
	private boolean onlyOnePhoto;
	/**
	 * Prefix for StatsLogger event names, replaced in initViews according to AppConfig.mode. For
	 * example, mode 5 with layout type 1 gives "CP/SG/InFit/Edit", so a swap click logs
	 * "CP/SG/InFit/Edit405".
	 */
	private String logPrefix = "CP";
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (CollageActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the fragment manager adds the view to the container
		// itself.
		View v = inflater.inflate(R.layout.grid_edit_panel, container, false);
		initViews(v);
		return v;
	}

	/**
	 * Initialize all grid edit views.
	 */
	private void initViews(View v) {	
		hideButton = (ImageView) v.findViewById(R.id.btn_hide_grid_edit);
		swapTip = (TextView) v.findViewById(R.id.swap_tip);
		gridEditLayout = (LinearLayout) v.findViewById(R.id.grid_edit);
		gridEditContainer = v.findViewById(R.id.grid_edit_layout);
		swapButton = (TextView) v.findViewById(R.id.btn_swap);
		editPicButton = (TextView) v.findViewById(R.id.btn_grid_editpic);
		adjustButton = (TextView) v.findViewById(R.id.btn_grid_adjust);
		cropButton = (TextView) v.findViewById(R.id.btn_grid_croppic);
		rotateButton = (TextView) v.findViewById(R.id.btn_rotate);
		flipHorizontalButton = (TextView) v.findViewById(R.id.btn_fliph);
		flipVerticalButton = (TextView) v.findViewById(R.id.btn_fliph_vertical);
		deleteButton = (TextView) v.findViewById(R.id.btn_grid_deletepic);
		fitButton = (TextView) v.findViewById(R.id.btn_grid_fitpic);
		mosaicButton = (TextView) v.findViewById(R.id.btn_grid_mosaic);
		
		
		mosaicButton.setOnClickListener(this);
		hideButton.setOnClickListener(this);
		swapButton.setOnClickListener(this);
		editPicButton.setOnClickListener(this);
		adjustButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		flipHorizontalButton.setOnClickListener(this);
		flipVerticalButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		fitButton.setOnClickListener(this);
		
		// Edit and adjust are hidden together when the activity reports that editing is
		// unsupported.
		if (!activity.isEditSupported()) {
			editPicButton.setVisibility(View.GONE);
			adjustButton.setVisibility(View.GONE);
		}
		
		photos = CollageSettings.getInstance().getPhotos();

		// A null photo array is reported through ErrorReporter, and every later setup step is
		// skipped. The buttons then keep the state set by their layout.
		if (photos == null) {
			ErrorReporter.report("c", activity, true);
		} else {
			// With one photo, swap, edit, adjust, delete and fit are hidden. Crop stays visible
			// only in mode 4.
			if (photos.length == 1) {
				onlyOnePhoto = true;
				swapButton.setVisibility(View.GONE);
				editPicButton.setVisibility(View.GONE);
				adjustButton.setVisibility(View.GONE);
				if (AppConfig.mode != 4) {
					cropButton.setVisibility(View.GONE);
				}
				deleteButton.setVisibility(View.GONE);
				fitButton.setVisibility(View.GONE);
			} else {
				// With several photos, swap and delete are drawn at full opacity (alpha 255) with
				// white text.
				swapButton.setTextColor(getResources().getColor(com.fendaro.lib.R.color.text_white));
				Drawable drawable = getResources().getDrawable(R.drawable.swap);
				drawable.setAlpha(255);
				swapButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				deleteButton.setTextColor(getResources().getColor(com.fendaro.lib.R.color.text_white));
				drawable = getResources().getDrawable(R.drawable.icon_edit_delete);
				drawable.setAlpha(255);
				deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
			
			// Fit is hidden for non-editable mode-4 collages and for layout type 4, whatever the
			// photo count.
			if ((AppConfig.mode == 4 && !CollageSettings.getInstance().isEditable()) 
					|| CollageSettings.getInstance().getLayoutType() == 4) {
				fitButton.setVisibility(View.GONE);
			}
			
			// Delete stays visible but is dimmed to alpha 50 of 255 for non-editable mode-4
			// collages. onClick ignores it in that case.
			if (AppConfig.mode == 4 && !CollageSettings.getInstance().isEditable()) {
				deleteButton.setTextColor(getResources().getColor(com.fendaro.lib.R.color.text_white_alpha));
				Drawable drawable = getResources().getDrawable(R.drawable.icon_edit_delete);
				drawable.setAlpha(50);
				deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
			
			// The selectedPosition > 0 guard keeps isLocked from being called with -1 when nothing
			// is selected. A locked photo dims edit and crop, but onClick blocks those buttons
			// only in mode 4.
			if (activity.selectedPosition > 0 && CollageSettings.getInstance().isLocked(activity.selectedPosition -1)) {
				editPicButton.setTextColor(getResources().getColor(com.fendaro.lib.R.color.text_white_alpha));
				Drawable drawable = getResources().getDrawable(R.drawable.i_filter);
				drawable.setAlpha(50);
				editPicButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
			
			if (activity.selectedPosition > 0 && CollageSettings.getInstance().isLocked(activity.selectedPosition -1)) {
				cropButton.setTextColor(getResources().getColor(com.fendaro.lib.R.color.text_white_alpha));
				Drawable drawable = getResources().getDrawable(R.drawable.clip);
				drawable.setAlpha(50);
				cropButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
			
			boolean isFit = false;
			
			// In layout type 2 the button always shows the fitted state, whatever cell.fitInside says.
			ShapeImageView cell = activity.getSelectedCell();
			if (cell != null) {
			    if (CollageSettings.getInstance().getLayoutType() == 2) {
			        isFit = true;
			    }
			    else {
				    isFit = cell.fitInside;
			    }
				// Skipped when no cell is selected, so the fit button keeps the text and icon from
				// its layout.
				setFitButtonState(isFit);
			}
			
			// Modes not listed here keep the default "CP" prefix.
			switch (AppConfig.mode) {
				case 0:
					logPrefix = "CP/Edit";
					break;
				case 5:
					if (CollageSettings.getInstance().getLayoutType() == 1) {
						logPrefix = "CP/SG/InFit/Edit";
					} else {
						logPrefix = "CP/SG/Orig/Edit";
					}
					break;
				case 9:
					logPrefix = "VP/SG";
					break;
				case 10:
					logPrefix = "CamP/SG";
					break;
				case 4:
					logPrefix = "CP/Temp/Edit";
					break;
				default:
					break;
			}
			
		}
	}
	
	/**
	 * Sets the state of the fit button.
	 * 
	 * @param isFit 		Indicates whether or not the fit button should 
	 * 						reflect the fit state.
	 */
	public void setFitButtonState(boolean isFit) {
		// Both branches keep full opacity and only swap the icon and label. These match what
		// onClick sets when it toggles fitInside: the original icon with fit_in_text means fitted,
		// and the fit icon with fit_out_text means not fitted.
		if (isFit) {
			Drawable drawable = getResources().getDrawable(R.drawable.original);
			if (drawable != null)
				drawable.setAlpha(255);
			fitButton.setText(getResources().getString(R.string.fit_in_text));
			fitButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.fit);
			if (drawable != null)
				drawable.setAlpha(255);
			fitButton.setText(getResources().getString(R.string.fit_out_text));
			fitButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		}		
	}	

	@Override
	public void onClick(View v) {
		boolean isFit = false;
		boolean fitNow = false;
		ShapeImageView cell = activity.getSelectedCell();
		// Every button, hide included, is ignored while no cell is selected.
		if (cell == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_grid_mosaic:
				// selectedPosition - 1 turns the activity's selection into a photo index. Every
				// photo call below does the same.
				activity.openMosaic(activity.selectedPosition - 1);
				break;
			case R.id.btn_swap:
				if (!onlyOnePhoto) {
					StatsLogger.log(logPrefix + "405");
					if (AppConfig.mode == 0) {

					}
					// Both swap flags are raised on the activity, the toolbar hides and the swap
					// tip shows until toggleGridEdit or dismissSwapTip clears them.
					activity.swapEnabled = true;
					activity.swapMode = true;
					gridEditContainer.setVisibility(View.GONE);
					swapTip.setVisibility(View.VISIBLE);
				}
				break;			
			case R.id.btn_hide_grid_edit:				
				toggleGridEdit();
				break;
			case R.id.btn_grid_editpic:
				// In mode 4 a locked photo makes this button do nothing. In other modes the editor
				// opens even for locked photos.
				if (AppConfig.mode == 4) {
					if (activity.selectedPosition > 0 && CollageSettings.getInstance().isLocked(activity.selectedPosition-1)) {
						break;
					}
				}
				if (activity.isEditSupported()) {				
					StatsLogger.log(logPrefix + "411");
					if (AppConfig.mode == 0 || AppConfig.mode != 5) {

					}
					// The second argument is 0 when editing is supported and 1 otherwise. The last
					// argument is true only for a click from the adjust button, so it is false
					// here.
					activity.openPhotoEditor(activity.selectedPosition - 1, 0, 0, v.getId() == R.id.btn_grid_adjust);						
				} else {						
					StatsLogger.log(logPrefix + "403");
					if (AppConfig.mode == 0 || AppConfig.mode != 5) {
	
					}
					activity.openPhotoEditor(activity.selectedPosition - 1, 1, 0, false);
				}
				break;
			case R.id.btn_grid_adjust:
				if (AppConfig.mode == 4) {
					if (activity.selectedPosition > 0 && CollageSettings.getInstance().isLocked(activity.selectedPosition-1)) {
						break;
					}
				}
				if (activity.isEditSupported()) {				
					StatsLogger.log(logPrefix + "411");
					if (AppConfig.mode == 0 || AppConfig.mode != 5) {

					}
					// Same path as the edit button, except that the last argument evaluates to
					// true here.
					activity.openPhotoEditor(activity.selectedPosition - 1, 0, 0, v.getId() == R.id.btn_grid_adjust);						
				} else {						
					StatsLogger.log(logPrefix + "403");
					if (AppConfig.mode == 0 || AppConfig.mode != 5) {
	
					}
					activity.openPhotoEditor(activity.selectedPosition - 1, 1, 0, false);
				}
				break;				
			case R.id.btn_grid_croppic:
				if (AppConfig.mode == 4) {
					if (activity.selectedPosition > 0 && CollageSettings.getInstance().isLocked(activity.selectedPosition-1)) {
						break;
					}
				}
				StatsLogger.log(logPrefix + "403");
				if (AppConfig.mode == 0 || AppConfig.mode != 5) {

				}
				// Crop always makes the same call as the unsupported-edit branch, with the second
				// argument 1.
				activity.openPhotoEditor(activity.selectedPosition - 1, 1, 0, false);
				break;
			case R.id.btn_rotate: {
				PhotoItem[] photos = CollageSettings.getInstance().getPhotos();
				StatsLogger.log(logPrefix + "/banner/+90°");
				if (AppConfig.mode == 0 || AppConfig.mode != 5) {

				}
				if (cell != null) {
					// Layout type 2 rotates the whole page: photos[0].pageRotation grows by 90 per
					// click (0, 90, 180, 270, 360…), is written back, and the collage is rebuilt.
					// Other layouts rotate only the selected cell by 90 degrees.
					if (CollageSettings.getInstance().getLayoutType() == 2) {
						photos[0].pageRotation += 90;
						CollageSettings.getInstance().setPhotos(photos);
						activity.refreshCollage(false, false);
					} else {
						cell.rotate(90.f);
					}
				}
				break;
			}
			case R.id.btn_fliph:						
				StatsLogger.log(logPrefix + "419");
				if (AppConfig.mode == 0 || AppConfig.mode != 5) {

				}
				if (cell != null) {
					// angle is |rotationDegrees mod 180|. A rotation of 90 or -270 gives 90, which
					// falls in 45..135, so the vertical flip is used. A rotation of 0 or 180 gives
					// 0, so the flip stays horizontal.
					int angle = Math.abs(cell.item.rotationDegrees % 180);
					if (angle >= 45 && angle <= 135) {
						cell.flipVertical();
					} else {
						cell.flipHorizontal();
					}
				}
				break;						
			case R.id.btn_fliph_vertical:						
				StatsLogger.log(logPrefix + "402");
				if (AppConfig.mode == 0 || AppConfig.mode != 5) {

				}
				if (cell != null) {
					// The same rule as the horizontal button, mirrored: a rotation near 90 degrees
					// turns this click into flipHorizontal.
					int angle = Math.abs(cell.item.rotationDegrees % 180);
					if (angle >= 45 && angle <= 135) {
						cell.flipHorizontal();
					} else {
						cell.flipVertical();
					}
				}
				break;					
			case R.id.btn_grid_deletepic:
				StatsLogger.log(logPrefix + "40b");
				if (AppConfig.mode == 0) {

				} 
				// A single photo cannot be deleted. Only a toast appears and no dialog opens.
				if (onlyOnePhoto) {
					ToastHelper.show(new WeakReference<Context>(activity),
							getString(R.string.only_one_photo_need));
				} else {
					// Non-editable mode-4 collages ignore delete silently, matching the dimmed
					// icon set in initViews.
					if (AppConfig.mode == 4 && !CollageSettings.getInstance().isEditable()) {
						break;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);					
					builder.setMessage(activity.getResources().getString(R.string.free_delete_item));					
					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									if (photos != null) {

									}
									// The photo is deleted only on the positive answer. The
									// negative button and cancel do nothing.
									activity.deletePhoto(activity.selectedPosition - 1);
								}
					});
					builder.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// no op
								}
							});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(
								DialogInterface dialog) {
							// no op
						}
					});
					builder.create().show();
				}							
				break;	
			case R.id.btn_grid_fitpic:
					if (cell != null) {
						isFit = cell.fitInside;	
						// In layout type 2 (fitNow) the cell is always treated as fitted. Each
						// click fits it out unless its item is untransformed (scale 1, no
						// translation, rotation or mirror, unit scaleX and scaleY). In that case a
						// toast shows and nothing changes.
						if (CollageSettings.getInstance().getLayoutType() == 2) {
				            fitNow = true;
			            } else {
		                    fitNow = false;
			            }
						if (fitNow) {
							isFit = true;
						}
						if (fitNow && cell.item.scale == 1.0f && cell.item.translateX == 0 && cell.item.translateY == 0 && cell.item.rotationDegrees == 0
                                && cell.item.mirror == 0 && cell.item.scaleX == 1 && cell.item.scaleY == 1) {
	                        ToastHelper.show(activity, R.string.already_fit_in);
	                        break;
                        }
						// Toggles the cell: a fitted cell becomes not fitted and the reverse. The
						// button look changes too, except in layout type 2, where it stays fitted.
						// computeBaseScale runs after fitInside and setFitIn are updated, using
						// the cell's layout size and bitmap, and invalidate then redraws the cell.
						if (isFit) {	    					
	    					StatsLogger.log(logPrefix + "41a");
	    					if (AppConfig.mode == 5 && !fitNow) {
	    						
	    					}
	    					if (!fitNow) {
	    						Drawable drawable = getResources().getDrawable(R.drawable.fit);
	    						drawable.setAlpha(255);
	    						fitButton.setText(getResources().getString(R.string.fit_out_text));
	    						fitButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	    					}
	    					cell.fitInside = false;
	    					// Only mode 5 also stores the fit state on the photo item.
	    					if (AppConfig.mode == 5) {
	    						cell.item.fitToView = false;
	    					}
	    					activity.setFitIn(false);
	    					cell.computeBaseScale(cell.layoutWidth, cell.layoutHeight,
	    							cell.sourceBitmap);
	    					cell.invalidate();				 					
	    				} else {		    					
	    					StatsLogger.log(logPrefix + "408");
	    					if (AppConfig.mode == 5) {
	    						
	    					}
	    					Drawable drawable = getResources().getDrawable(R.drawable.original);
							drawable.setAlpha(255);
							fitButton.setText(getResources().getString(R.string.fit_in_text));
							fitButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
							cell.fitInside = true;
	    					if (AppConfig.mode == 5) {
	    						cell.item.fitToView = true;
	    					}
	    					activity.setFitIn(true);
	    					cell.computeBaseScale(cell.layoutWidth, cell.layoutHeight,
	    							cell.sourceBitmap);
	    					cell.invalidate();				    					
	    				}
					}							
				break;					
		}		
	}
	
	public void toggleGridEdit() {
		// In swap mode the hide button only leaves swap mode and restores the toolbar. Otherwise
		// it switches the collage to mode 0 and replaces this panel with the bottom menu.
		if (activity.swapMode) {
			activity.swapEnabled = false;
			activity.swapMode = false;
			gridEditContainer.setVisibility(View.VISIBLE);
			swapTip.setVisibility(View.GONE);
	    } else {
	    	showCollageLayout();
			showBottomMenu();
	    }
	}
	
	public boolean dismissSwapTip() {
		// Returns true only when the swap tip was showing and has now been closed. Otherwise it
		// returns false and changes nothing.
		if (swapTip.getVisibility() == View.VISIBLE) {
			swapTip.setVisibility(View.GONE);
			gridEditContainer.setVisibility(View.VISIBLE);
			activity.swapEnabled = false;
			activity.swapMode = false;
			return true;
		}
		return false;
	}
	
	private void showBottomMenu() {
		// Skipped once the activity is gone or finishing, so no fragment transaction starts on a
		// closing screen.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
		activity.replaceFragment(R.id.fragment_bottom,
				bottomMenuFragment, "fishingxd");
	}
	
	public void showCollageLayout() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.switchMode(0, false);
	}	
}
