/*
 * Shows the edit panel for the photo selected in the host CollageActivity, which onAttach casts
 * the activity to, so any other host fails when attached. Edit, adjust, crop and mosaic pass the
 * selected photo id to the activity, the flip buttons mirror the selected item in place, and hide
 * clears the selection and replaces this panel with a new BottomMenuFragment. onClick does nothing
 * while the activity or its PhotoView is null.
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
import android.widget.TextView;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

public class FreeEditFragment extends Fragment implements View.OnClickListener {
	
	private CollageActivity collageActivity;
	private LinearLayout panel;
	private boolean editing;
	private ImageView hideButton;
	private TextView editPicButton;
	private TextView adjustButton;
	private TextView cropButton;
	private TextView flipButton;
	private TextView flipVerticalButton;
	
	@Override
	public void onAttach(Activity activity) {
		this.collageActivity = (CollageActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.free_edit_panel, null);
		bindViews(view);
		return view;
	}
	
	/**
	 * Edit and adjust are hidden when the activity does not support editing; onPanelShown and
	 * onPanelReady run at the end of each view creation and have empty bodies in this class.
	 */
	private void bindViews(View view) {
		panel = (LinearLayout) view.findViewById(R.id.free_edit);
		hideButton = (ImageView) view.findViewById(R.id.btn_hide_free_edit);
		editPicButton = (TextView) view.findViewById(R.id.btn_free_editpic);
		adjustButton = (TextView) view.findViewById(R.id.btn_free_adjust);
		cropButton = (TextView) view.findViewById(R.id.btn_free_croppic);
		flipButton = (TextView) view.findViewById(R.id.btn_free_flip_pic);
		flipVerticalButton = (TextView) view.findViewById(R.id.btn_free_flip_pic_v);
		// Hiding these two buttons is not enough on its own; onClick still checks isEditSupported and
		// sends both actions to mode 1, the same as crop.
		if (!collageActivity.isEditSupported()) {
			editPicButton.setVisibility(View.GONE);
			adjustButton.setVisibility(View.GONE);
		}
		
		hideButton.setOnClickListener(this);
		editPicButton.setOnClickListener(this);
		adjustButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		flipButton.setOnClickListener(this);
		flipVerticalButton.setOnClickListener(this);
		view.findViewById(R.id.btn_free_mosaic).setOnClickListener(this);
		
		onPanelShown();
		
		onPanelReady();
	}
	
	@Override
	public void onClick(View view) {
		if (collageActivity != null && collageActivity.getPhotoView() != null) switch (view.getId()) {
		// Adjust and edit differ only in the last argument they pass; without edit support both
		// take the same path as crop and log the same event.
		case R.id.btn_free_adjust:
			if (collageActivity.isEditSupported()) {
				StatsLogger.logEvent("89_ADJ");
				collageActivity.openPhotoEditor(collageActivity.getPhotoView().getFreePicSelectId(), 0, 0, true);
			} else {
				StatsLogger.logEvent("81");
				collageActivity.openPhotoEditor(collageActivity.getPhotoView().getFreePicSelectId(), 1, 0, false);
			}
			break;
		case R.id.btn_free_croppic:
			StatsLogger.logEvent("81");
			collageActivity.openPhotoEditor(collageActivity.getPhotoView().getFreePicSelectId(), 1, 0, false);
			break;
		case R.id.btn_free_editpic:
			if (collageActivity.isEditSupported()) {
				StatsLogger.logEvent("89");
				collageActivity.openPhotoEditor(collageActivity.getPhotoView().getFreePicSelectId(), 0, 0, false);
			} else {
				StatsLogger.logEvent("81");
				collageActivity.openPhotoEditor(collageActivity.getPhotoView().getFreePicSelectId(), 1, 0, false);
			}
			break;
		case R.id.btn_free_flip_pic:
			flipHorizontal();
			break;
		case R.id.btn_free_flip_pic_v:
			flipVertical();
			break;
		case R.id.btn_free_mosaic:
			collageActivity.openMosaic(collageActivity.getPhotoView().getFreePicSelectId());
			break;
		case R.id.btn_hide_free_edit:
			hidePanel();
			break;
		}
	}
	
	/**
	 * The "35" event is logged before the item check, so it is recorded even when the selection is
	 * not a BaseItem and nothing is mirrored.
	 */
	private void flipHorizontal() {
		if (collageActivity != null) {
			PhotoView photoView = collageActivity.getPhotoView();
			if (photoView != null) {
				StatsLogger.logEvent("35");
				CollageItem selectedItem = photoView.getSelectedItem();
				if (selectedItem != null && selectedItem instanceof BaseItem) {
					BaseItem item = (BaseItem) selectedItem;
					item.mirrorHorizontal();
					collageActivity.getPhotoView().invalidate();
				}
			}
		}
	}
	
	/**
	 * Same steps as flipHorizontal, but mirrors the item vertically.
	 */
	private void flipVertical() {
		if (collageActivity != null) {
			PhotoView photoView = collageActivity.getPhotoView();
			if (photoView != null) {
				StatsLogger.logEvent("35");
				CollageItem selectedItem = photoView.getSelectedItem();
				if (selectedItem != null && selectedItem instanceof BaseItem) {
					BaseItem item = (BaseItem) selectedItem;
					item.mirrorVertical();
					collageActivity.getPhotoView().invalidate();
				}
			}
		}
	}
	
	public void onPanelShown() {
		
	}
	
	public void onPanelReady() {
		
	}
	
	public boolean getEditing() {
		return editing;
	}
	
	/**
	 * Clears the photo selection first, then swaps this panel for the bottom menu.
	 */
	public void hidePanel() {
		dismissSelection();
		showBottomPanel();
	}
	
	/**
	 * Skipped while the activity is finishing; otherwise the fragment tagged "fishingxg" is
	 * removed and a new BottomMenuFragment is shown in fragment_bottom under the tag "fishingxd".
	 */
	private void showBottomPanel() {
		if (collageActivity != null && collageActivity.isFinishing() == false) {
			collageActivity.removeFragment("fishingxg");
			BottomMenuFragment fragment = new BottomMenuFragment();
			collageActivity.showFragment(R.id.fragment_bottom, fragment, "fishingxd");
		}
	}
	
	/**
	 * Guarded only by the finishing check, so getPhotoView() is used without the null test that
	 * onClick applies.
	 */
	protected void dismissSelection() {
		if (collageActivity != null && collageActivity.isFinishing() == false) {
			collageActivity.getPhotoView().clearSelection();
		}
	}
}
