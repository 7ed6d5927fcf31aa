package com.melderel.zalteno_dongle.activity.v2.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;
import app.badge.FastClickGuard;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import lib.view.inject.annotation.ClickEvent;
import lib.view.inject.annotation.ContentLayout;
import lib.view.inject.annotation.InjectedView;

/**
 * Store selection screen. Each entry opens the progress screen with its own index: 1 from
 * onJdClick, 0 from onTmallClick.
 */
@ContentLayout(R.layout.activity_bind_progress)
public class ProgressActivity extends Base2Activity {
    @InjectedView(R.id.toolbar)
    public Toolbar toolbar;
    @InjectedView(R.id.ll_tmall)
    public LinearLayout TmallLayout;

    @ClickEvent(2131297012)
    private void onJdClick(View v) {
        // Both handlers pass R.id.ll_tmall to the fast-click guard, not their own view id.
        if (FastClickGuard.isFastClickFor(R.id.ll_tmall)) return;
        ActivityNavigator.openProgress(this, 1);
    }

    @ClickEvent(2131297044)
    private void onTmallClick(View v) {
        if (FastClickGuard.isFastClickFor(R.id.ll_tmall)) return;
        ActivityNavigator.openProgress(this, 0);
    }

    @InjectedView(R.id.ll_jd)
    public LinearLayout jdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar back arrow closes the screen through ActivityNavigator instead of calling
        // finish() directly.
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(ProgressActivity.this);
            }
        });
    }
}
