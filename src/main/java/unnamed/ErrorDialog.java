/*
 * Shows an error dialog whose single button passes the activity to ErrorReporter.report.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fendaro.collage.R;

public class ErrorDialog {
    public void showErrorDialog(final Activity activity, final int errorCode) {
	    // Any Exception or Error raised while building or showing the dialog is caught and
	    // ignored, so the caller continues either way.
	    try {
	    	System.gc();
	        
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	builder.setTitle(R.string.failed_title);
            // The dialog cannot be cancelled, so it closes only through its button.
            builder.setCancelable(false);
	        builder.setMessage(R.string.unexpected_error);
	        builder.setPositiveButton(R.string.failed_button_reset, new DialogInterface.OnClickListener() 
	        {
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) 
	        	{
                    System.gc();
	        		ErrorReporter.report("a", activity, true);
	            }
	        });
	        
	        builder.create();
	        builder.show();
	    }catch(Exception | Error e)
        {

        }
    }
}
