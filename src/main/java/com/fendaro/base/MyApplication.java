/*
 * Application entry point that publishes itself statically and to AppContext, derives screen-size
 * values once in onCreate, and runs delayed tasks on the main thread. A locale read from saved
 * settings is applied to the base context's resources before attaching, and again on every
 * getResources call.
 */
package com.fendaro.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.fendaro.adlib.AppContext;

import java.util.Locale;

import unnamed.FeedbackConstants;
import unnamed.LocaleUtils;

public class MyApplication extends MultiDexApplication {
    private Handler mainHandler;
    private static MyApplication instance;
    private Locale locale;

    @Override
    public void onCreate() {
        // The handler is created here, so runDelayed and removeTask work only after onCreate.
        mainHandler = new Handler(Looper.getMainLooper());
        instance = this;
        super.onCreate();
        AppContext.setContext(instance);
        screenMinPixels = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        // Example: a 720-pixel short side gives 1440, while a 480-pixel one gives 960, which is
        // below the 1080 floor, so size stays 1080.
        int size = 1080;
        int twiceShortSide = screenMinPixels << 1;
        if (twiceShortSide >= size) {
            size = twiceShortSide;
        }
        // Takes the first bucket, in the array's own order, that is not larger than size; if none
        // qualifies, sizeBucket stays 0.
        for (int b : FeedbackConstants.sizeBuckets) {
            if (size >= b) {
                sizeBucket = b;
                break;
            }
        }
    }

    public static Application getApp() {
        return instance;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 屏幕短边像素值
     */
    private static int screenMinPixels;
    private static int sizeBucket;

    public static int getScreenMinPixels() {
        return screenMinPixels;
    }

    public static int getSizeBucket() {
        return sizeBucket;
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void removeTask(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public Locale getLocale() {
        return locale;
    }

    public void initLocale(Context base) {
        locale = LocaleUtils.createLocale(base, LocaleUtils.getSavedLanguage(base));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before super so the locale field is set and applied to the base resources before
        // anything reads them.
        initLocale(base);
        applyLocale(base.getResources(), locale);
        super.attachBaseContext(base);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Reapplied on each call; applyLocale returns at once when the locale is null or the
        // configuration already holds it.
        applyLocale(resources, locale);
        return resources;
    }

    public static void applyLocale(Resources resources, Locale locale) {
        if (resources == null || locale == null) {
            return;
        }
        Configuration config = resources.getConfiguration();
        if (locale.equals(config.locale)) {
            return;
        }
        // On N and later the default LocaleList is also replaced, which affects the whole process,
        // not only these resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
