/*
 * Lets the user pick one of two stores and opens the progress screen for it, passing 1 from
 * onJdClick and 0 from onTmallClick to ActivityNavigator.openProgress. The toolbar back arrow
 * closes the screen through ActivityNavigator.finishActivity.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;
import app.badge.FastClickGuard;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_progress)
public class ProgressActivity extends Base2Activity {
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;
    @ViewInject(R.id.ll_tmall)
    public LinearLayout TmallLayout;

    @Event(2131297012)
    private void onJdClick(View v) {
        // Both handlers check the guard under the same ll_tmall key, so a quick tap on either one
        // counts against the other.
        if (FastClickGuard.isFastClickFor(R.id.ll_tmall)) return;
        ActivityNavigator.openProgress(this, 1);
    }

    @Event(2131297044)
    private void onTmallClick(View v) {
        if (FastClickGuard.isFastClickFor(R.id.ll_tmall)) return;
        ActivityNavigator.openProgress(this, 0);
    }

    @ViewInject(R.id.ll_jd)
    public LinearLayout jdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back icon and its listener are set after super.onCreate, once the toolbar has been
        // injected.
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(ProgressActivity.this);
            }
        });
    }
}
