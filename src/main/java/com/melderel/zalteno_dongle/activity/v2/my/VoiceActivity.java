/*
 * Voice control menu with three entries, each opening a different guide through ActivityNavigator.
 * Each handler first checks the keyless FastClickGuard.isFastClick(), so a quick second tap on any
 * entry is ignored. onCreate sets the title and the white status bar with dark icons, and the back
 * view closes the screen.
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

@ContentView(R.layout.activity_voice)
public class VoiceActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;

    @Event(2131296531)
    private void onThirdOptionClick(View v) {
        // Drops a tap that comes too soon after the last guarded tap, even one on a different
        // entry.
        if (FastClickGuard.isFastClick()) return;

        ActivityNavigator.openZalteNoManual(this);
    }

    @Event(2131296502)
    private void onSecondOptionClick(View v) {
        if (FastClickGuard.isFastClick()) return;

        ActivityNavigator.openDuerTutorial(this);
    }

    @Event(2131296491)
    private void onFirstOptionClick(View v) {
        if (FastClickGuard.isFastClick()) return;

        ActivityNavigator.openMiVoiceTutorial(this);
    }
    @Event(2131296731)
    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, since titleView is injected.
        titleView.setText("语音控床");

        ImmersionBar.setTitleBar(this, new View[]{fakeStatusBar});
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
    }
}
