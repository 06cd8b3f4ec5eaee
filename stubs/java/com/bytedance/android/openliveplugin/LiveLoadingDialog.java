package com.bytedance.android.openliveplugin;

import android.app.Dialog;

/**
 * Stand-in for ByteDance's live plug-in loading dialog, which no registry serves: it holds the one
 * dialog that LiveLoadingDialog$1 dismisses.
 */
public class LiveLoadingDialog {
    public static Dialog loadingDialog;
}
