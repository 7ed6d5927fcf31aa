package com.melderel.zalteno_dongle.activity;

import android.app.Activity;
import android.os.Bundle;

import app.badge.ActivityNavigator;

/**
 * Launcher: hands over to the guide, which then routes by login state and elder mode.
 */
public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityNavigator.startGuideAndFinish(this);
    }
}
