package com.melderel.zalteno_dongle.activity.v1;

import android.app.Activity;
import android.os.Bundle;

import app.api.ValueHolder;

import com.melderel.zalteno_dongle.activity.BaseToSmallScreen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * Base for the v1 pages. It sets the @ContentView layout and binds annotated views, lets the page
 * lay itself out in initLayout and initView, and receives event messages in requestData from
 * creation to destruction.
 */
public abstract class BaseActivity extends BaseToSmallScreen {

    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // sets the content view and injects the annotated views
        x.view().inject(this);
        initLayout();
        initView();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page look (status bar, titles); runs once the views are bound.
     */
    public abstract void initLayout();

    /**
     * Page content; runs after initLayout. Subclasses that override it call super.
     */
    public void initView() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder value) {
    }
}
