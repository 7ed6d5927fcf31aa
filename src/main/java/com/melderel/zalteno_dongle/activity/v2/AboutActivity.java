/*
 * Shows the app's about screen. onCreate fills the title and the version label from the installed
 * package, then fits the title row under the status bar. The three click handlers are wired by
 * xUtils @Event annotations, so they can stay private and need no listener code. Back finishes the
 * page, and the other two rows hand off to ActivityNavigator.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.badge.ActivityNavigator;

import com.gyf.immersionbar.ImmersionBar;
import com.melderel.zalteno_dongle.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * About screen: the app name and its version, with rows to the feedback page and the version history.
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;
    @ViewInject(R.id.tv_version)
    public TextView versionView;

    @Event(R.id.ivBack)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.tv_feedback)
    private void onFeedbackClick(View v) {
        ActivityNavigator.openFeedBack(this);
    }

    @Event(R.id.tv_version_list)
    private void onVersionListClick(View v) {
        ActivityNavigator.openVersionList(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("关于我们");
        try {
            // versionName comes from the installed package info, so a versionName of 1.2.0 shows
            // as V1.2.0. If the lookup throws, the trace is printed and the label keeps its layout
            // text.
            versionView.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // setTitleBar pads fakeStatusBar by the status bar height so the title row sits below it.
        // The dark font keeps the status icons readable on the white bar.
        ImmersionBar.setTitleBar(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
    }
}
