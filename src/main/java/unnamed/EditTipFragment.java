/*
 * Shows a dismissible tip panel in the collage screen's bottom area and, once it is closed,
 * replaces it with the next bottom panel. The activity captured in onAttach drives the dismiss
 * path: dismiss first hides the activity's collage tip, then removes the "fishingxi" fragment and
 * puts either a GridEditFragment or a BottomMenuFragment into fragment_bottom, depending on
 * gridEditTip. Both steps return early when the activity is null or finishing. initViews reads the
 * flags only once, so they must be set before the view is created.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

public class EditTipFragment extends Fragment implements View.OnClickListener {
	
	private TextView tipText;
	private ImageView hideButton;	
	private CollageActivity activity;		
	private boolean filterTip;
	private boolean gridEditTip;
	
	@Override
	public void onAttach(Activity activity) {
		// Only a CollageActivity host is supported, because this cast throws ClassCastException
		// for any other activity.
		this.activity = (CollageActivity) activity;
		super.onAttach(activity);
	}	
	
	public void setFilterTip(boolean isFilterTip) {
		this.filterTip = isFilterTip;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_tip, null);
		initViews(v);
		return v;
	}
	
	/**
	 * Initialize all views.
	 */
	private void initViews(View v) {		
		hideButton = (ImageView) v.findViewById(R.id.btn_hide_tip);
		hideButton.setOnClickListener(this);
		tipText = (TextView) v.findViewById(R.id.tip);
		// gridEditTip takes precedence over filterTip. When neither flag is set, the text from the
		// layout stays.
		if (gridEditTip) {
			tipText.setText(R.string.grid_edit_pic_text);
		} else if (filterTip) {
			if (AppConfig.mode == 1) {
				tipText.setText(R.string.free_filter_pic_text);
			} else {
				tipText.setText(R.string.free_filter_pic_text);
			}
		}
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_hide_tip:
				dismiss();
				break;
		}
	}
	
	public boolean isFilterTip() {
		return filterTip;
	}
	
	public void dismiss() {
		hideCollageTip();
		showNextFragment();
	}
	
	private void showNextFragment() {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		activity.removeFragment("fishingxi");			
		if (gridEditTip) {
			GridEditFragment gridEditFragment = new GridEditFragment();
			activity.replaceFragment(R.id.fragment_bottom,
					gridEditFragment, "fishingxh");
		} else {
			BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
			activity.replaceFragment(R.id.fragment_bottom,
					bottomMenuFragment, "fishingxd");
		}
	}
	
	protected void hideCollageTip() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		activity.getCollageTip().hide();
	}
}
