/*
 * Click listener that dismisses the static loadingDialog held by LiveLoadingDialog, whichever view
 * is clicked.
 */
package com.bytedance.android.openliveplugin;

import android.view.View;

public class LiveLoadingDialog$1 implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        LiveLoadingDialog.loadingDialog.dismiss();
    }
}
