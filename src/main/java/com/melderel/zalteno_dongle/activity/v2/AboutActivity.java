package com.melderel.zalteno_dongle.activity.v2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.melderel.zalteno_dongle.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * About screen: the app name and its version.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("关于我们");
        try {
            versionView.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ImmersionBar.setTitleBar(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
    }
}
