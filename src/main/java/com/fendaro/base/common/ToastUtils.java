package com.fendaro.base.common;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Short toasts (also known as ToastHelper and ToastUtil). A cleared weak reference shows nothing.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void show(WeakReference<Context> ref, String text) {
        show(ref == null ? null : ref.get(), text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }
}
