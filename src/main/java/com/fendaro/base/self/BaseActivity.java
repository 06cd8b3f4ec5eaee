package com.fendaro.base.self;

import android.support.v7.app.AppCompatActivity;

import unnamed.Analytics;

/**
 * Base of the app's screens: each names itself for the analytics screen report.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract String getScreenName();

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackScreen(getScreenName());
    }
}
