package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.fendaro.collage.R;

public class ErrorDialog {
    public void showErrorDialog(final Activity activity, final int errorCode) {
	    // The dialog cannot be cancelled, so its single button is the only way out. Any Exception
	    // or Error while building or showing it is swallowed, so callers never see a failure from
	    // here.
	    try {
	    	final String model = "(Product Model:" + Build.MODEL + ",SDK:" + Build.VERSION.RELEASE + ")";
	    	System.gc();
	        
	    	AlertDialog.Builder _builder = new AlertDialog.Builder(activity);
	    	_builder.setTitle(R.string.failed_title);
            _builder.setCancelable(false);
	        _builder.setMessage(R.string.unexpected_error);
	        _builder.setPositiveButton(R.string.failed_button_reset, new DialogInterface.OnClickListener() 
	        {
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) 
	        	{
                    System.gc();
	        		ErrorReporter.report("a", activity, true);
	            }
	        });
	        
	        _builder.create();
	        _builder.show();
	    }catch(Exception | Error e)
        {

        }
    }
}
