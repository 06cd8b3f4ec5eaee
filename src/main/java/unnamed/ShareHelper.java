package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fendaro.collage.R;

/**
 * Sends a saved image to another app: to one app by package, or through the system chooser.
 */
public class ShareHelper {

    /** Returns false, and starts nothing, when the app is not installed. */
    public static boolean shareToApp(String packageName, Activity activity, int requestCode, Uri uri, String mime) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = sendIntent(uri, mime);
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public static void shareToOthers(Activity activity, int requestCode, Uri uri, String mime) {
        activity.startActivityForResult(Intent.createChooser(sendIntent(uri, mime),
                activity.getString(R.string.share_to_other)), requestCode);
    }

    private static Intent sendIntent(Uri uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
