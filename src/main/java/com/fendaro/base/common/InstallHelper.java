package com.fendaro.base.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store where the add-on a filter group needs is installed: the store app if
 * present, else any app that opens the store link.
 */
public class InstallHelper {

    public static void install() {
        Context context = ContextHolder.getContext();
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            try {
                context.startActivity(intent);
            } catch (Exception ignore) {
            }
        }
    }
}
