/*
 * Static screen about sharing use: once the base class has bound the layout views, it sets the
 * title, pads and tints the status bar area with dark icons, and closes when the back icon is
 * tapped.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_author_about)
public class AuthorAboutActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;

    @ViewInject(R.id.tvTitle)
    public TextView titleView;

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleView is injected during super.onCreate, so it can only be used after that call.
        titleView.setText("关于分享使用");
        // status bar padding and colour
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white).init();
    }
}
