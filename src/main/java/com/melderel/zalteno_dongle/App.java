package com.melderel.zalteno_dongle;

import android.app.Application;

import com.hjq.toast.ToastUtils;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The toast helper used by the web screens needs the application before any screen.
        ToastUtils.init(this);
    }
}
