/*
 * Base activity that adds only debug logging of multi-window changes on top of AppCompatActivity.
 * The configuration-aware callback logs before calling super, and the one-argument callback logs
 * after it; onCreate just delegates.
 */
package com.melderel.zalteno_dongle.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.badge.LogUtils;

public class BaseToSmallScreen extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        LogUtils.logDebug("+++++onMultiWindowModeChanged2" + isInMultiWindowMode);
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        LogUtils.logDebug("+++++onMultiWindowModeChanged1" + isInMultiWindowMode);
    }

}
