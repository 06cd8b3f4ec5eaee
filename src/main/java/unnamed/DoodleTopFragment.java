/*
 * Shows a top bar with cancel and confirm buttons for doodling; each acts on the DoodleView passed
 * through setDoodleView, and only when that view's drawingDone flag is true. onCreateView inflates
 * the bar, binds both buttons and then initMode registers their clicks and sets modeLabel from
 * AppConfig.mode.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendaro.collage.R;

public class DoodleTopFragment extends Fragment implements View.OnClickListener {
	
	private DoodleView doodleView;
	private Activity activity;
	private String modeLabel;
	private TextView confirmButton, cancelButton;
	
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
		View view = inflater.inflate(R.layout.fragment_doodle_top, null);

		bindViews(view);
		initMode(view);

		return view;
	}
	
	/**
	 * Must follow bindViews, since it registers clicks on the buttons bound there; modes not
	 * listed fall to the same label as mode 0.
	 */
	private void initMode(View view) {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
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
	}
	
	private void bindViews(View v) {
		cancelButton = (TextView) v.findViewById(R.id.cancel_doodle);
		confirmButton = (TextView) v.findViewById(R.id.confirm_doodle);
	}
	
	@Override
	public void onClick(View view) {
		// Both actions first turn editing off. Cancel then calls restoreEdits, while confirm calls
		// keepEdits.
		if (doodleView != null)
		switch (view.getId()) {
		// When drawingDone is false, both buttons do nothing.
		case R.id.cancel_doodle:
			if (doodleView.drawingDone) {
				doodleView.setCanEdit(false);
				doodleView.restoreEdits();
			}
			break;
		case R.id.confirm_doodle:
			if (doodleView.drawingDone) {
				doodleView.setCanEdit(false);
				doodleView.keepEdits();
			}
			break;
		}
	}
}
