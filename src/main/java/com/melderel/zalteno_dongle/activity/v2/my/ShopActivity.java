/*
 * Shop page with two entries, each opening a store page in ActivityNavigator.openShopUrl with its
 * own address and title. FastClickGuard.isFastClick() drops taps that follow too quickly, and
 * onCreate sets the title and the white status bar with dark icons.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.badge.ActivityNavigator;
import app.badge.FastClickGuard;
import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shop)
public class ShopActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;

    @Event(2131296887)
    private void onTmallShopClick(View v) {
        // The guard takes no key, so it is shared across both shop entries.
        if (FastClickGuard.isFastClick()) return;

        String url = "https://tmall-shop.example/";
        // The third argument is the title passed along with the URL.
        ActivityNavigator.openShopUrl(this, url, "天猫");
    }

    @Event(2131296837)
    private void onJdShopClick(View v) {
        if (FastClickGuard.isFastClick()) return;

        String url = "https://jd-shop.example/";
        ActivityNavigator.openShopUrl(this, url, "京东");
    }

    @Event(2131296731)
    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("商城");

        // Pads the fake status bar view by the status bar height so the title clears it.
        ImmersionBar.setTitleBar(this, new View[]{fakeStatusBar});
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
    }
}
