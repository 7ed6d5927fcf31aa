/*
 * Shows the user's stored bedtime and wake time and sends taps on its rows to other rest screens.
 * xUtils binds the layout, the views and the click handlers from the annotations, and onCreate
 * uses the injected views only after super.onCreate. The times are reread from the user_info
 * preference on every onResume, so a change saved on a screen opened from here shows on return.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.badge.ActivityNavigator;
import app.badge.SharedPrefs;

import com.gyf.immersionbar.ImmersionBar;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The rest schedule once it is set: shows the stored bedtime and wake time, and opens the time
 * setting, the cycle and reminder setting, and the analysis.
 */
@ContentView(R.layout.activity_work_rest)
public class WorkRestActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;
    @ViewInject(R.id.tv_rest_time)
    public TextView restTimeText;

    @Event(R.id.ivBack)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.ll_rest_time)
    private void onRestTimeClick(View v) {
        ActivityNavigator.openWorkRestTime(this);
    }

    @Event(R.id.ll_rest_setting)
    private void onRestSettingClick(View v) {
        ActivityNavigator.openResetSetting(this);
    }

    @Event(R.id.ll_sleep_detail)
    private void onSleepDetailClick(View v) {
        ActivityNavigator.openSleepDetail(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("作息");
        // ImmersionBar gives fakeStatusBar the status bar's height so the title sits below the
        // bar; the white bar with dark font set next keeps the icons readable on a light header.
        ImmersionBar.setTitleBar(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // "HH:mm:ss" in user_info is shown as HH:mm, e.g. "22:30 - 06:45"
        try {
            // The "{}" default makes getString throw when no user is stored, and substring(0, 5)
            // throws on a value shorter than five characters.
            JSONObject user = new JSONObject((String) SharedPrefs.get(this, "user_info", "{}"));
            restTimeText.setText(user.getString("sleep_time").substring(0, 5) + " - "
                    + user.getString("wake_time").substring(0, 5));
        } catch (Exception e) {
            // On any failure the text keeps what it showed before.
            e.printStackTrace();
        }
    }
}
