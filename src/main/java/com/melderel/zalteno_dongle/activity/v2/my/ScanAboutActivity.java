package com.melderel.zalteno_dongle.activity.v2.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import lib.ui.statusbar.StatusBarHelper;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import lib.view.inject.annotation.ClickEvent;
import lib.view.inject.annotation.ContentLayout;
import lib.view.inject.annotation.InjectedView;

/**
 * Static information page. It only sets its title and the status bar; the back control closes it.
 */
@ContentLayout(R.layout.activity_scan_about)
public class ScanAboutActivity extends Base2Activity {
    @InjectedView(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @InjectedView(R.id.tvTitle)
    public TextView titleView;

    @ClickEvent(2131296731)
    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("扫一扫功能有什么作用");

        // The fake status bar view sits under the title bar. Dark status bar icons on a white bar
        // keep them visible.
        StatusBarHelper.setTitleBar(this, new View[]{fakeStatusBar});
        StatusBarHelper.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
    }
}
