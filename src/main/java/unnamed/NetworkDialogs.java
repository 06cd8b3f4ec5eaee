/*
 * Shows an alert saying a connection failed, with buttons to open Wi-Fi settings or cancel, and
 * checks whether any network is connected. showNoNetworkDialog uses a static flag so that only one
 * such dialog opens at a time through it; the flag is cleared by the dialog's dismiss listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.fendaro.collage.R;

public class NetworkDialogs {

    /**
     * Set when showNoNetworkDialog opens a dialog and cleared on dismiss; shared by all callers in
     * the process.
     */
    private static boolean dialogShown = false;

    public static void showNoNetworkDialog(final Context context) {
        if (!dialogShown && context != null) {
            // Set before the dialog exists, so a second call made meanwhile is ignored.
            dialogShown = true;
            showNetworkDialog(context, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShown = false;
                }
            }, null);
        }
    }

    /**
     * Both listeners may be null. The positive button starts Wi-Fi settings from the given
     * context; showNetworkDialog itself keeps no flag, so direct calls can stack dialogs.
     */
    public static void showNetworkDialog(final Context context, DialogInterface.OnDismissListener onDismissListener, final DialogInterface.OnKeyListener onKeyListener) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setOnKeyListener(onKeyListener);
            builder.setTitle(context.getString(R.string.base_connect_failed))
                    .setMessage(context.getString(R.string.network_error))
                    .setPositiveButton(context.getString(R.string.base_setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            // Set on the built dialog rather than on the builder, so it runs however the dialog
            // closes, including through the cancel button.
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a null context, no
     * ConnectivityManager, or no networks give false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        Context applicationContext = context;
        if (context instanceof Activity) {
            // An Activity is replaced by its application context before the system service is
            // requested.
            applicationContext = context.getApplicationContext();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info != null) {
            for (NetworkInfo anInfo : info) {
                if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

}
