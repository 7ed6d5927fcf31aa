/*
 * Daily clock card screen: two buttons open the alarm list and work-rest screens, while the share
 * and push buttons ask a ClockSharePresenter to act. The presenter answers through the
 * ClockShareView callbacks, which update the clock time, the share tip and the wake/sleep label.
 * The presenter is built in onCreate, gets a fresh context in onViewCreated and refreshes the
 * clock type on every resume, so each return to the screen queries it again. ValueHolder bus
 * events are handed to the presenter on the main thread. Several view callbacks, such as loading,
 * error and share card, do nothing here.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.helpsleep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alarm.presenter.ClockSharePresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.api.ValueHolder;
import app.core.common.view.ClockShareView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base3Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_dialy)
@SuppressLint("ValidFragment")
public class DialyFragment extends Base3Fragment implements ClockShareView {
    @ViewInject(R.id.bt_set_time)
    public Button btSetTime;

    @ViewInject(R.id.bt_set_alarm)
    public Button btSetAlarm;

    @ViewInject(R.id.bt_push_clock)
    public Button btPushClock;

    @ViewInject(R.id.iv_has_clock)
    public ImageView ivHasClock;

    @ViewInject(R.id.tv_clock_time)
    public TextView tvClockTime;

    @ViewInject(R.id.rl_share)
    public RelativeLayout rlShare;

    @ViewInject(R.id.tv_share_tip)
    public TextView tvShareTip;

    @ViewInject(R.id.iv_share)
    public ImageView ivShare;

    @ViewInject(R.id.tv_final_click_card)
    public TextView tvFinalClickCard;

    /**
     * Filled by newInstance, or in onCreate from getContext() when the fragment was created
     * through the empty constructor.
     */
    public Context context;
    public ClockSharePresenter presenter;

    @Event(R.id.bt_set_time)
    private void onSetTimeClick(View view) {
        ActivityNavigator.openAlarmList(getActivity());
    }

    @Event(R.id.bt_set_alarm)
    private void onAlarmSettingsClick(View view) {
        ActivityNavigator.openWorkRest(getActivity());
    }

    @Event(R.id.bt_share)
    private void onShareClick(View view) {
        // The guard is keyed by the button id, so share taps are checked under a different key
        // from push taps below.
        if (FastClickGuard.isFastClickFor(R.id.bt_share)) return;
        presenter.postClockType();
    }

    @Event(R.id.bt_push_clock)
    private void onPushClockClick(View view) {
        if (FastClickGuard.isFastClickFor(R.id.bt_push_clock)) return;
        // Passes the push request to the presenter, which reports the clock time; the result comes
        // back through showClockTime or showToast.
        presenter.reportClockTime();
    }

    public DialyFragment() {
    }

    public static DialyFragment newInstance(Context context) {
        DialyFragment fragment = new DialyFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (context == null) {
                context = this.getContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built with whatever context onCreate has at this point; onViewCreated later replaces it
        // with getContext().
        presenter = new ClockSharePresenter(context, this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the clock type is refreshed after
        // returning from the alarm screens.
        presenter.refreshClockType();
    }

    @Override
    public void onViewCreated(@NonNull View view, @NonNull Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the presenter the context of the attached view, in case the one passed at
        // construction came from newInstance.
        presenter.setContext(getContext());
        try {
            // Loads the bundled icon with corners rounded by 20 pixels. If the resource is
            // missing, getDrawable raises NotFoundException, which is caught.
            Glide.with(getActivity()).load(getResources().getDrawable(R.mipmap.icon_ex_small)).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(ivShare);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        // Every ValueHolder event goes to the presenter unfiltered; the presenter decides which
        // ones concern the clock.
        presenter.handleEvent(valueHolder);
    }

    @Override
    public void showToast(String msg) {
        AppUtils.showCenterToast(getContext(), msg);
    }


    @Override
    public void showClockTime(boolean hasClock, String time) {
        // With a clock set, the icon, time and share row show and the push button hides; without
        // one it is the reverse. INVISIBLE keeps each view's space, and the time text is set in
        // both cases.
        if (hasClock) {
            btPushClock.setVisibility(View.INVISIBLE);
            rlShare.setVisibility(View.VISIBLE);
            ivHasClock.setVisibility(View.VISIBLE);
            tvClockTime.setVisibility(View.VISIBLE);
        } else {
            ivHasClock.setVisibility(View.INVISIBLE);
            tvClockTime.setVisibility(View.INVISIBLE);
            rlShare.setVisibility(View.INVISIBLE);
            btPushClock.setVisibility(View.VISIBLE);
        }
        tvClockTime.setText(time);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showSharePanel() {
        // Only closes the share dialog through DialogHelper; nothing is opened here.
        DialogHelper.dismissShare();
    }

    @Override
    public void showShareCard(boolean state, String url, String time) {
    }

    public void updateShare(boolean onSleep, String tip, String time) {
    }

    @Override
    public void showError(String tip) {
    }

    public void onAlarmSet() {
    }

    public void onShareSuccess() {
    }

    public void onPushComplete() {
    }

    @Override
    public void showShareText(String tip) {
        // Replaces the share tip text as given by the presenter, with no formatting.
        tvShareTip.setText(tip);
    }

    @Override
    public void setWakeMode(boolean onSleep) {
        // When onSleep is true the label shows the wake text; otherwise it shows the sleep text.
        tvFinalClickCard.setText(getResources().getString(onSleep ? R.string.click_card_wake : R.string.click_card_sleep));
    }

}
