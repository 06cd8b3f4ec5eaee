package com.fendaro.base.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfo {
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasJellyBean() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Canvas.getMaximumBitmapWidth exists from API 14. */
    public static boolean hasIceCreamSandwich() {
        return android.os.Build.VERSION.SDK_INT >= 14;
    }

    public static void tintDrawable(android.graphics.drawable.Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }
}
