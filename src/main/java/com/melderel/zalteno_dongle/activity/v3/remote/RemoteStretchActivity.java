/*
 * Drives a simpler remote screen for a massage device with timer, head, foot and stretch panels.
 * Touches go to a RemoteController, which reports back through the PanelListener callbacks
 * setColors, setCount, setViewVisible and showTitle to update the tip texts and panel backgrounds.
 * ValueHolder events received on the main thread are forwarded to the same controller. Unlike the
 * 700 screen, it has no mode list, no mode tip and no saved memory, and showText does nothing.
 */
package com.melderel.zalteno_dongle.activity.v3.remote;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.alarm.presenter.RemoteController;
import app.badge.AppUtils;
import app.api.ValueHolder;
import app.presenter.device.PanelListener;

import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v1.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_remote_stretch)
public class RemoteStretchActivity extends BaseActivity implements PanelListener {

    @ViewInject(R.id.tvTitle)
    public TextView titleView;

    @ViewInject(R.id.ivBack)
    public ImageView backButton;

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tvMassageTimerTip)
    public TextView timerTip;

    @ViewInject(R.id.tvMassageHeadTip)
    public TextView headTip;

    @ViewInject(R.id.tvMassageFootTip)
    public TextView footTip;

    public RemoteController presenter;

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void showText(String text) {

    }

    @Override
    public void setColors(int headLevel, int footLevel, int time) {
        String head, foot;
        // Bands: 6 and above gives "3挡", 3..5 gives "2挡", 1..2 gives "1挡", and 0 or negative gives
        // "关闭". For example, 7 gives "3挡". The foot value uses the same bands, and time is ignored.
        if (6 <= headLevel) {
            head = "3挡";
        } else if (3 <= headLevel) {
            head = "2挡";
        } else if (1 <= headLevel) {
            head = "1挡";
        } else {
            head = "关闭";
        }
        if (6 <= footLevel) {
            foot = "3挡";
        } else if (3 <= footLevel) {
            foot = "2挡";
        } else if (1 <= footLevel) {
            foot = "1挡";
        } else {
            foot = "关闭";
        }
        try {
            headTip.setText(head);
            footTip.setText(foot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTitle(String text) {
        try {
            AppUtils.showCenterToast(this, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDetails(String a, String b) {

    }

    @Override
    public void showPair(String a, String b) {

    }

    @Override
    public void initLayout() {
        backButton.setBackgroundResource(R.mipmap.icon_remote_back);
        ImmersionBar.setStatusBarView(this, new View[]{fakeStatusBar});
        // Starts the timer tip at "关闭" before any device data arrives.
        setCount(0);
    }

    @Override
    public void setCount(int i) {
        String str;
        switch (i) {
            case 0:
            // Counts outside 1..3, negatives included, show "关闭"; for example, 3 gives "30分钟" and
            // 5 gives "关闭".
            default:
                str = "关闭";
                break;
            case 1:
                str = "10分钟";
                break;
            case 2:
                str = "20分钟";
                break;
            case 3:
                str = "30分钟";
                break;
        }
        timerTip.setText(str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity serves as both the context and the PanelListener for the controller's
        // callbacks.
        presenter = new RemoteController(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        // Hands each event received on the main thread to the controller unchanged.
        presenter.dispatchEvent(valueHolder);
    }

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * Returning true consumes each gesture, so later MOVE, UP and CANCEL events keep arriving for
     * the same panel.
     */
    @Event(type = View.OnTouchListener.class, value = {R.id.rlMassageTimer, R.id.rlMassageHead, R.id.rlMassageFoot, R.id.rlStretch})
    private boolean onMassageTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.rlMassageTimer:
                presenter.onTouch1026(view, motionEvent);
                break;
            case R.id.rlMassageHead:
                presenter.onTouch1023(view, motionEvent);
                break;
            case R.id.rlMassageFoot:
                presenter.onTouch1021(view, motionEvent);
                break;
            case R.id.rlStretch:
                presenter.onTouch1027(view, motionEvent);
                break;
        }
        return true;
    }

    @Override
    public void setViewVisible(View textView, boolean a) {
        if (textView != null) {
            int dl = a ? R.drawable.bg_r_12_remote_all : R.drawable.bg_r_12_white;
            try {
                textView.setBackgroundResource(dl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
