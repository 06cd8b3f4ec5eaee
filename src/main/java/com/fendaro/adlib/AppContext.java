/*
 * Static holder for one Context; MyApplication sets it in onCreate, and AdConfig and SelfAdBanner
 * read it.
 */
package com.fendaro.adlib;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
