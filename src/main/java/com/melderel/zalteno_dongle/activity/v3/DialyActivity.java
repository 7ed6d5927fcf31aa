/*
 * Daily clock-in screen: shows whether a clock time is set, lets the user report a clock time and
 * share a clock-in card. ClockSharePresenter, built in onCreate, drives the screen through the
 * ClockShareView callbacks implemented here. onResume asks it to refresh each time the screen
 * comes to the front, bus responses delivered on the main thread go to presenter.handleEvent, and
 * permission results go to onPermissionResult. Sharing runs in steps: showShareCard shows a card,
 * tapping it calls showShareDialog, and the target picked in that sheet goes with its view to
 * presenter.shareClockImage. loadingHud links showLoading to hideLoading.
 */
package com.melderel.zalteno_dongle.activity.v3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.alarm.presenter.ClockSharePresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.badge.SharedPrefs;
import app.api.ValueHolder;
import app.core.common.view.ClockShareView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_dialy)
public class DialyActivity extends Base2Activity implements ClockShareView {

    @ViewInject(R.id.bt_set_time)
    public Button set_time;

    @ViewInject(R.id.bt_set_alarm)
    public Button set_alarm;

    @ViewInject(R.id.bt_push_clock)
    public Button push_clock;

    @ViewInject(R.id.iv_has_clock)
    public ImageView has_clock_iv;

    @ViewInject(R.id.tv_clock_time)
    public TextView clock_time_tv;

    @ViewInject(R.id.rl_share)
    public RelativeLayout share_rl;

    @ViewInject(R.id.tv_share_tip)
    public TextView share_tip_tv;

    @ViewInject(R.id.iv_share)
    public ImageView share_iv;

    @ViewInject(R.id.tv_final_click_card)
    public TextView final_click_card_tv;

    /**
     * Created in onCreate; onResume uses it right away, which relies on onCreate always running
     * before onResume in the activity lifecycle.
     */
    public ClockSharePresenter presenter;
    /**
     * Holds the HUD from the latest showLoading call; null until the first one, which is why
     * hideLoading checks it.
     */
    public KProgressHUD loadingHud;

    @Event(R.id.bt_set_alarm)
    private void onAlarmClick(View view) {
        ActivityNavigator.openAlarmList(DialyActivity.this);
    }

    @Event(R.id.bt_push_clock)
    private void onPushClockClick(View view) {
        // The guard is keyed by this button's id, and a fast repeat returns before the presenter
        // is asked to report.
        if (FastClickGuard.isFastClickFor(R.id.bt_push_clock))
            return;

        presenter.reportClockTime();
    }

    @Event(R.id.bt_share)
    private void onShareClick(View view) {
        if (FastClickGuard.isFastClickFor(R.id.bt_share))
            return;

        presenter.postClockType();
    }

    @Event(R.id.bt_rules)
    private void onRulesClick(View view) {
        // The rules are the wake and sleep clock-in tips the server last sent.
        DialogHelper.showInfoSingleNew(DialyActivity.this, "打卡规则",
                SharedPrefs.get(DialyActivity.this, "wake_tip_msg", "") + "\n"
                        + SharedPrefs.get(DialyActivity.this, "sleep_tip_msg", ""),
                "我知道啦", new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
    }

    @Override
    public void showToast(String msg) {
        AppUtils.showToast(DialyActivity.this, msg);
    }

    @Override
    public void showShareText(String opt) {
        share_tip_tv.setText(opt);
    }

    @Override
    public void setWakeMode(boolean wake) {
        // true picks the wake clock-in label and false the sleep one; the same flag then chooses
        // the share icon below.
        final_click_card_tv.setText(wake ? getResources().getString(R.string.click_card_wake) : getResources().getString(R.string.click_card_sleep));
        try {
            // The icon resource depends on wake mode and today's Calendar.DAY_OF_WEEK (1 for
            // Sunday through 7 for Saturday), with corners rounded by Glide's RoundedCorners at 20
            // pixels; a failure is only logged, leaving share_iv as it was.
            Glide.with(DialyActivity.this)
                    .load(AppUtils.getShareIconRes(wake,
                            Calendar.getInstance().get(Calendar.DAY_OF_WEEK), false))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                    .into(share_iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the presenter to re-query the clock type, the same call onResume makes.
     */
    public void refreshData() {
        presenter.refreshClockType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through ActivityNavigator.finishActivity, as in YogaSleepActivity.
                ActivityNavigator.finishActivity(DialyActivity.this);
            }
        });

        presenter = new ClockSharePresenter(this,this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code and grant results go to the presenter; the permission names are not
        // passed on.
        presenter.onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first show right after onCreate, so
        // the clock state is re-fetched each time.
        presenter.refreshClockType();
    }

    @Override
    public void showClockTime(boolean set_clock, String text) {
        // true hides the report button and shows the share row, clock icon and time; false does
        // the reverse. INVISIBLE keeps each view's layout space, so the page does not shift
        // between states.
        if (set_clock) {//已经设置过闹钟
            push_clock.setVisibility(View.INVISIBLE);
            share_rl.setVisibility(View.VISIBLE);
            has_clock_iv.setVisibility(View.VISIBLE);
            clock_time_tv.setVisibility(View.VISIBLE);
        } else {
            has_clock_iv.setVisibility(View.INVISIBLE);
            clock_time_tv.setVisibility(View.INVISIBLE);
            share_rl.setVisibility(View.INVISIBLE);
            push_clock.setVisibility(View.VISIBLE);
        }
        // The text is set in both branches, even when its view is hidden.
        clock_time_tv.setText(text);
    }

    @Override
    public void showLoading() {
        try {
            // A failure while building or showing the HUD is only logged and leaves loadingHud as
            // it was.
            loadingHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("等待..").show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        try {
            // The null check covers hideLoading arriving before any showLoading has stored a HUD.
            if (loadingHud != null) {
                loadingHud.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSharePanel() {
        // Opens this screen's share card (the share button, a granted permission); once a share
        // has started from the sheet it only closes the card.
        if (DialogHelper.shareSheetDialog != null && DialogHelper.shareSheetDialog.isShowing()) {
            DialogHelper.dismissShare();
        } else {
            presenter.updateShareState();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder response) {
        // Each ValueHolder received on the main thread goes straight to presenter.handleEvent; the
        // base class's requestData is not called here.
        presenter.handleEvent(response);
    }

    public void onPermissionGranted() {
    }

    public void onPermissionDenied() {
    }

    public void showShareDialog(boolean finish, String opt, String desc) {
        // finish, opt and desc arrive unchanged from the share-card click and are handed on to the
        // sheet.
        DialogHelper.showShareSheet(this, finish, opt, desc, new DialogHelper.ShareTargetListener() {
            @Override
            public void onShareTarget(SHARE_MEDIA target, View viewShare) {
                presenter.shareClockImage(target, viewShare);
            }
        });
    }

    @Override
    public void showShareCard(boolean finish, String optioin, String desc) {
        // Tapping the card opens the share sheet with the same three values, so card and sheet
        // always show the same text.
        DialogHelper.showShareCard(this, finish, optioin, desc, new DialogHelper.ViewClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(finish, optioin, desc);
            }
        });
    }

    @Override
    public void showError(String msg) {
        AppUtils.showToast(DialyActivity.this, msg);
    }
}
