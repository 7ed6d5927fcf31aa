/*
 * Serves as the view half of a SnoreController: it turns clicks, lifecycle callbacks and EventBus
 * data events into controller calls, and the controller drives the screen back through the
 * SnoreView methods. onCreate reads the "obj" and "time" extras, builds the controller and binds
 * the views, then initData shows a loading dialog while user settings are requested. A
 * SleepHandler on the main thread handles three message codes: starting the monitor (start and
 * bind the foreground service, then begin recording), the schedule check that reposts itself every
 * second until onPause removes it, and duration refreshes posted by a PeriodicTask every 331 ms.
 * onDestroy stops any active sleep, drops the dialog and stops the duration timer.
 */
package com.melderel.zalteno_dongle.activity.v3.snore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lzx.starrysky.StarrySky;

import app.bed.control.SnoreController;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.core.common.util.dialog.LoadingDialogFactory;
import app.popup.PopupCallback;
import app.popup.PopupController;
import app.dialog.span.PeriodicTask;
import com.app.core.view.SnoreView;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.BubbleTextView;
import com.kyesun.ly.CircleTimePicker.widget.CirclePicker;
import com.lxj.xpopup.XPopup;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.snore.SnoreAndDurationService2;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitleAndTipPopup;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Sleep monitoring screen that coordinates timer display, audio monitoring,
 * snore detection feedback, and sleep session lifecycle.
 */
@ContentView(R.layout.activity_snore_sleeping)
@SuppressLint("NonConstantResourceId")
public class SnoreSleepingActivity extends Base2Activity implements SnoreView {
    /**
     * Filled by xUtils injection; beginSleepMonitor reads this field, while bindViews looks up the
     * same view into a local of the same name.
     */
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;

    /**
     * Root layout, used as the anchor for the snore tip popup.
     */
    public RelativeLayout mainLayout;

    public TextView advanceStartView;
    public TextView laterStartView;
    public TextView sleepTimeView;
    public TextView sleepHourView;
    public TextView sleepMinuteView;
    public TextView sleepSecondView;
    public TextView overTimeView;
    public LinearLayout snoreLayout;
    public LinearLayout tipLayout;
    public TextView timeView;
    public CirclePicker circlePicker;
    public ImageView levelImage;
    public ImageView sideImage;
    public ImageView tipImage;
    public ImageView reportImage;
    public Button startButton;
    public Button endButton;
    public LinearLayout endLayout;
    public CheckBox noLongerCheckBox;
    public BubbleTextView bubbleView;
    public BubblePopupWindow bubblePopup;
    /**
     * Created by startDurationTimer and cleared by stopDurationTimer, so null means no duration
     * timer is running.
     */
    public PeriodicTask periodicTask;
    public LinearLayout testInfoLayout;
    public TextView testInfoView;
    /**
     * Loading dialog; hideLoading sets it to null, so showLoading must rebuild it before showing
     * it again.
     */
    public Dialog loadingDialog;
    /**
     * Built in onCreate before any view is bound; almost every click and callback below delegates
     * to it.
     */
    public SnoreController controller;
    @SuppressLint("HandlerLeak")
    public final class SleepHandler extends Handler {
        public WeakReference<SnoreSleepingActivity> activityRef;

        public SleepHandler(SnoreSleepingActivity activity) {
            activityRef = new WeakReference<SnoreSleepingActivity>(activity);
        }

        @Override
        public void handleMessage(Message sleepMessage) {
            switch (sleepMessage.what) {
                case MSG_START_SLEEP:
                    SnoreSleepingActivity.this.beginSleepMonitor();
                    break;
                case MSG_CHECK_SCHEDULE:
                    SnoreSleepingActivity.this.controller.checkSleepSchedule();
                    // Reposts itself, so the schedule is checked about once a second until
                    // MSG_CHECK_SCHEDULE is removed in onPause.
                    sendEmptyMessageDelayed(MSG_CHECK_SCHEDULE, 1000);
                    break;
                case MSG_UPDATE_DURATION:
                    SnoreSleepingActivity.this.controller.updateSleepDuration();
                    break;
            }
        }
    }
    /**
     * Distinct message codes for the handler; they only need to differ from each other.
     */
    public final int MSG_START_SLEEP = 0x29a;
    public final int MSG_CHECK_SCHEDULE = 0x3e9;
    public final int MSG_UPDATE_DURATION = 0x3ea;
    /**
     * Built during field initialisation, so it exists before onCreate runs.
     */
    public SnoreSleepingActivity.SleepHandler sleepHandler = new SnoreSleepingActivity.SleepHandler(this);
    /**
     * Set only when the service connection reports the binder, so it stays null until binding
     * completes.
     */
    public SnoreAndDurationService2 snoreService;
    /**
     * True when the launching intent asked to start sleep at once; read by onResume.
     */
    public boolean startSleepRequested = false;
    /**
     * Guards onResume so startAudio runs at most once for this activity instance, even across
     * repeated resumes.
     */
    public boolean sleepStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The controller must exist before the extras are read, because the start time is handed
        // straight to it.
        controller=new SnoreController(this,this);
        try {
            Intent intent = getIntent();
            if (intent!=null && intent.hasExtra("obj")) {
                // The extras arrive as Serializable objects and are unboxed; if "time" is absent
                // the long unboxing throws, the catch swallows it and startSleepRequested keeps
                // the value already read.
                startSleepRequested = (boolean) intent.getSerializableExtra("obj");
                controller.setSleepStart((long) intent.getSerializableExtra("time"));

                LogUtils.logDebug("=======start="+(long)intent.getSerializableExtra("time")+","+startSleepRequested+","+intent.hasExtra("obj"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Views are bound before initBubbleTip and initData, which use noLongerCheckBox and the
        // loading dialog.
        bindViews();
        initBubbleTip();
        initData();
    }

    /**
     * Builds the bubble popup from its own layout once; failures are only printed, leaving
     * bubblePopup null.
     */
    private void initBubbleTip() {
        try {
            LayoutInflater layoutInflater = getLayoutInflater();
            View popupView = layoutInflater.inflate(R.layout.bubble_snore_tip, null);

            bubbleView = popupView.findViewById(R.id.popup_bubble);
            bubbleView.setText(getResources().getString(R.string.snore_tip_detail));
            bubblePopup = new BubblePopupWindow(popupView, bubbleView);
            bubblePopup.setCancelOnTouch(true);
            bubblePopup.setCancelOnTouchOutside(true);
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Sets up the loading dialog and the checkbox listener, then starts the settings request; the
     * loading dialog is shown until the controller calls hideLoading.
     */
    private void initData() {

        loadingDialog=LoadingDialogFactory.create(this,"");
        noLongerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle of the checkbox is forwarded as the controller's start-tip
                // preference.
                controller.setStartTip(b);
            }
        });
        showLoading();
        // The stored user id is read with a default of -1, so the request is still sent when no id
        // is stored.
        SleepRequests.getUserSettings(this,(Integer) SharedPrefs.get(this,"userid", -1));
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnoreSleepingActivity.this.goBack();
            }
        });
        mainLayout = findViewById(R.id.rlMain);
        endLayout = findViewById(R.id.llEnd);
        advanceStartView = findViewById(R.id.tvAdvanceStart);
        laterStartView = findViewById(R.id.tvLaterStart);
        sleepTimeView = findViewById(R.id.tvSleepTime);
        sleepHourView = findViewById(R.id.tvSleepTimeHour);
        sleepMinuteView = findViewById(R.id.tvSleepTimeMinute);
        sleepSecondView = findViewById(R.id.tvSleepTimeSecond);
        overTimeView = findViewById(R.id.tvOverTime);
        snoreLayout = findViewById(R.id.llSnore);
        tipLayout = findViewById(R.id.llTip);
        timeView = findViewById(R.id.tvTime);
        circlePicker = findViewById(R.id.cpTimer);
        reportImage = findViewById(R.id.ivReport);
        levelImage = findViewById(R.id.ivLevel);
        sideImage = findViewById(R.id.ivSide);
        tipImage = findViewById(R.id.ivTip);
        startButton = findViewById(R.id.btStart);
        endButton = findViewById(R.id.btEnd);
        noLongerCheckBox = findViewById(R.id.cbNoLonger);

        testInfoLayout = findViewById(R.id.llTestInfo);
        testInfoView = findViewById(R.id.tvTestInfo);
    }

    @Event(R.id.ivReport)
    private void onReportClick(View view) {
        this.openReport();
        AppUtils.reportClickEventWithTitle(SnoreSleepingActivity.this, AppUtils.getCurrentTime(), "AntiSnore_Sleepreport_Click");
    }

    @Event(R.id.ivTip)
    private void onTipClick(View view) {
        try {
            // Showing a popup without window focus can fail, so the tip is skipped in that case.
            if (this.hasWindowFocus()) {
                PopupController.showSnoreTip(this,mainLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.ivLevel)
    private void onLevelClick(View view) {
        // Each click handler uses a per-view guard so a rapid second tap on the same view is
        // dropped.
        if (FastClickGuard.isFastClickFor(R.id.ivLevel)) return;
        // Opens the level picker seeded with the controller's current level; a selection is
        // written back at once, and confirm does nothing more.
        PopupController.showLevel(this,R.id.rlMain,controller.getSnoreLevel(),new PopupCallback() {
            @Override
            public void onSelect(int code) {
                controller.setSnoreLevel(code);
            }

            @Override
            public void onConfirm() {

            }
        });
    }

    @Event(R.id.ivSide)
    private void onSideClick(View view) {
        if (FastClickGuard.isFastClickFor(R.id.ivSide)) return;
        showSidePicker(false);
    }

    @Event(R.id.btStart)
    private void onStartClick(View view) {
        if (FastClickGuard.isFastClickFor(R.id.btStart)) return;
        // Music playback and the microphone cannot run together, so ask before stopping the music
        if(!StarrySky.with().isIdle()) {
            new XPopup.Builder(this)
                    .hasShadowBg(Boolean.valueOf(false))
                    .dismissOnTouchOutside(Boolean.valueOf(false))
                    .dismissOnBackPressed(Boolean.valueOf(false))
                    .asCustom(new ConfirmHasTitleAndTipPopup(
                            this,
                            "",
                            "\u60a8\u6b63\u5728\u64ad\u653e\u52a9\u7720\u97f3\u4e50\uff0c\u82e5\u73b0\u5728\u5f00\u542f\u6253\u9f3e\u5e72\u9884\u76d1\u6d4b\u529f\u80fd\uff0c\u5c06\u4f1a\u505c\u6b62\u64ad\u653e\u52a9\u7720\u97f3\u4e50\u54e6\uff01", "\u8bf4\u660e\uff1a\u56e0\u6253\u9f3e\u5e72\u9884\u76d1\u6d4b\u529f\u80fd\u9700\u8c03\u7528\u9ea6\u514b\u98ce\u6743\u9650\uff0c\u4e0e\u97f3\u4e50\u64ad\u653e\u65e0\u6cd5\u540c\u65f6\u4f7f\u7528\u3002", "", "",
                            clickView -> {
                                // Only the confirm button proceeds; any other click in the popup
                                // closes it without starting.
                                if (clickView.getId() == R.id.tvConfirm) {
                                    StarrySky.with().stopMusic();
                                    StarrySky.with().clearPlayList();
                                    // The player is stopped and its playlist cleared before the
                                    // controller's start check, so the microphone is free.
                                    controller.checkStartTip();

                                    AppUtils.reportClickEventWithTitle(SnoreSleepingActivity.this, AppUtils.getCurrentTime(), "AntiSnore_OpenButton_Click");
                                }
                            }))
                    .show();
        }else {
            controller.checkStartTip();
            AppUtils.reportClickEventWithTitle(SnoreSleepingActivity.this, AppUtils.getCurrentTime(), "AntiSnore_OpenButton_Click");
        }

    }

    @Event(R.id.btEnd)
    private void onEndClick(View view) {
        if (FastClickGuard.isFastClickFor(R.id.btEnd)) return;
        // Passes true to the controller's finish call; the controller decides what follows, such
        // as stopping the service or closing the screen.
        controller.finishSleep(true);
        AppUtils.reportClickEventWithTitle(SnoreSleepingActivity.this, AppUtils.getCurrentTime(), "AntiSnore_CloseButton_Click");
    }

    @Event(R.id.btKnown)
    private void onKnownClick(View view) {
        if (FastClickGuard.isFastClickFor(R.id.btKnown)) return;
        controller.stopMonitor();
    }

    private void goBack() {
        ActivityNavigator.finishActivity(this);
    }


    /**
     * Runs on the handler for MSG_START_SLEEP: the service is started and bound before recording
     * is asked for.
     */
    private void beginSleepMonitor() {
        // Hide the back arrow while monitoring runs
        toolbar.setNavigationIcon(null);
        this.startSnoreService();
        controller.startRecording(true);
    }

    private void startSnoreService() {
        // The "startRecord" extra tells the service to record when it starts.
        Intent intent = new Intent(getApplicationContext(), SnoreAndDurationService2.class);
        intent.putExtra("startRecord",true);
        // From Android O a background start needs startForegroundService, and the service must
        // then call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        Intent bindIntent = new Intent(getApplicationContext(), SnoreAndDurationService2.class);
        // Binding is separate from starting so the activity can reach the service instance;
        // BIND_AUTO_CREATE creates it if it is not yet running.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }


    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, final IBinder iBinder) {
            // Casts to the service's LocalBinder, which works only because the service runs in
            // this process.
            snoreService = ((SnoreAndDurationService2.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    public void onBackPressed() {
        // While sleep is active the activity is only sent home so monitoring keeps going;
        // otherwise it is finished.
        if (controller.isSleepActive()) {
            ActivityNavigator.goHome(this);
        } else {
            ActivityNavigator.finishActivity(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.onPause();
        // Removing the pending check stops the one-second loop while paused; startScheduleCheck
        // must post it again to restart it.
        sleepHandler.removeMessages(MSG_CHECK_SCHEDULE);
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.onResume();
        // Audio is started here rather than in onCreate, after the activity is in the foreground.
        if (startSleepRequested && !sleepStarted) {
            sleepStarted = true;
            controller.startAudio();
        }
    }

    @Override
    public void showSleepClock(int h,int m,int s) {
        try {
            SnoreSleepingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sleepHourView.setText(h+"");
                    sleepMinuteView.setText(m+"");
                    sleepSecondView.setText(s+"");
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void showLoading() {
        try {
            // Reuses the current dialog when it exists and only shows it if it is not already on
            // screen.
            if(loadingDialog!=null){
                if(!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
            }else{
                loadingDialog=LoadingDialogFactory.create(this,"");
                loadingDialog.show();
            }

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void hideLoading() {
        try {
            if(loadingDialog!=null){
                // The dialog is dropped after dismissal, so the next showLoading builds a new one.
                loadingDialog.dismiss();
                loadingDialog=null;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void updateCirclePicker(float startValue, float endValue) {
        try{
            circlePicker.setInitialTime(startValue, endValue);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void showPermissionDenied(String msg) {
        // The message appended to the denied-permission text is supplied by the controller; the
        // single button only closes the dialog.
        DialogHelper.showInfoSingle(SnoreSleepingActivity.this, SnoreSleepingActivity.this.getResources().getString(R.string.permission_denied_title), SnoreSleepingActivity.this.getResources().getString(R.string.permission_denied_tip) + msg, SnoreSleepingActivity.this.getResources().getString(R.string.snore_sleep_tip_know), new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
            }
        });
    }

    @Override
    public void showToastOnUi(final String msg) {
        // Unlike showToast, this wraps the toast in runOnUiThread so callers on worker threads can
        // use it.
        SnoreSleepingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showBottomToast(getApplicationContext(), msg);
            }
        });
    }

    @Override
    public void openReport() {
        // Opens the report for the stored user id, falling back to -1 when none is stored.
        ActivityNavigator.openSnoreReportFromId(this,(Integer) SharedPrefs.get(this,"userid", -1));
    }

    /**
     * 数据事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder msg) {
      // Runs on the main thread because of ThreadMode.MAIN, once this activity is registered with
      // EventBus; the controller decides what each data event means.
      controller.onEvent(msg);
    }

    @Override
    public void showSide(boolean visible) {
        try {
            LogUtils.logDebug("+++showSide"+visible);
            // GONE rather than INVISIBLE, so the hidden side icon frees its layout space.
            sideImage.setVisibility(visible? View.VISIBLE : View.GONE);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * 提示用户
     */
    @Override
    public void showToast(String msg) {
        AppUtils.showBottomToast(SnoreSleepingActivity.this, msg);
    }


    @Override
    public void updatePunchState(final int whichView, final String timeStr, final boolean isDetecting) {
        if (isDetecting) {
            switch (whichView) {
                case 0x0:
                    try {
                        SnoreSleepingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                advanceStartView.setVisibility(View.VISIBLE);
                                laterStartView.setVisibility(View.INVISIBLE);
                                endLayout.setVisibility(View.INVISIBLE);
                                startButton.setText(SnoreSleepingActivity.this.getResources().getString(R.string.snore_sleep_punch_start));
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 0x1:
                    try {
                        SnoreSleepingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                advanceStartView.setVisibility(View.INVISIBLE);
                                laterStartView.setVisibility(View.VISIBLE);
                                endLayout.setVisibility(View.INVISIBLE);
                                startButton.setText(SnoreSleepingActivity.this.getResources().getString(R.string.snore_sleep_punch_start_over));
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 0x2:
                    try {
                        SnoreSleepingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Entering state 2 resets both the text and the clock to zero
                                // before the end controls appear.
                                setSleepTimeText(controller.formatDuration(0,0,0));
                                showSleepClock(0, 0, 0);
                                advanceStartView.setVisibility(View.INVISIBLE);
                                laterStartView.setVisibility(View.INVISIBLE);
                                endLayout.setVisibility(View.VISIBLE);
                                overTimeView.setVisibility(View.INVISIBLE);
                                endButton.setText(SnoreSleepingActivity.this.getResources().getString(R.string.snore_sleep_punch_end));
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 0x3:
                    try {
                        SnoreSleepingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                advanceStartView.setVisibility(View.INVISIBLE);
                                laterStartView.setVisibility(View.INVISIBLE);
                                endLayout.setVisibility(View.VISIBLE);
                                overTimeView.setVisibility(View.VISIBLE);
                                endButton.setText(SnoreSleepingActivity.this.getResources().getString(R.string.snore_sleep_punch_end_over));
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;

            }
        }
        // Refreshes the time text for states 1 and 3 whether or not detection is on; other states
        // carry no text here.
        switch (whichView) {
            case 0x1:
                try {
                    SnoreSleepingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            laterStartView.setText(timeStr);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 0x3:
                try {
                    SnoreSleepingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            overTimeView.setText(timeStr);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void updateSleepTime(String timeStr) {
    }

    @Override
    public void setTimerText(String timeStr) {
        runOnUiThread(() -> timeView.setText(timeStr));
    }

    @Override
    public void requestStartMonitor() {
        try {
            // A zero delay still queues the start, so beginSleepMonitor runs after the current
            // main-thread work ends.
            sleepHandler.sendEmptyMessageDelayed(MSG_START_SLEEP, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void finishAfterDelay() {
        // Waits one second on the main looper before finishing; any exception from the finish is
        // caught and printed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityNavigator.finishActivity(SnoreSleepingActivity.this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void stopSnoreService() {
        try {
            // unbindService throws if the connection is not bound; the catch then also skips the
            // stopService call.
            unbindService(serviceConnection);
            Intent intent = new Intent(getApplicationContext(), SnoreAndDurationService2.class);
            this.stopService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void closeAfterDelay() {
        // Same one-second delayed finish as finishAfterDelay, but without catching exceptions.
        new Handler(Looper.getMainLooper()).postDelayed(() -> ActivityNavigator.finishActivity(SnoreSleepingActivity.this), 1000);
    }

    @Override
    public void showTipLayout(boolean isEnd) {
        // An ended session hides the snore area but keeps its space, and shows the tip area in its
        // place.
        snoreLayout.setVisibility(isEnd?View.INVISIBLE:View.VISIBLE);
        tipLayout.setVisibility(isEnd? View.VISIBLE:View.GONE);

    }

    @Override
    public void startDurationTimer() {
        // Each run posts MSG_UPDATE_DURATION, so the controller refreshes the duration on the main
        // thread roughly three times a second; the task's own thread is never used for views.
        periodicTask = new PeriodicTask(331L) {
            @Override
            public void doWork() {
                Message sleepMessage = new Message();// 创建Message 对象
                sleepMessage.what = MSG_UPDATE_DURATION;
                sleepHandler.sendMessage(sleepMessage);
            }
        }.start2();
    }

    @Override
    public void setSleepTimeText(final CharSequence sleepDuration) {
        try {
            SnoreSleepingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sleepTimeView.setText(sleepDuration);
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void startScheduleCheck() {
        try {
            // Sends the first check at once; the handler then reposts it every second.
            sleepHandler.sendEmptyMessage(MSG_CHECK_SCHEDULE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The active session is stopped before the activity is torn down.
        controller.stopSleepIfActive();
        super.onDestroy();
        try {
            hideLoading();
            loadingDialog=null;
        }catch (Exception e){e.printStackTrace();}
        // Done last so no PeriodicTask keeps posting to the handler of a destroyed activity.
        stopDurationTimer();

    }

    @Override
    public void stopDurationTimer() {
        try {
            // The task is stopped first, then queued messages are removed, so no refresh already
            // posted runs after this.
            if (periodicTask != null) {
                periodicTask.stop();
                periodicTask = null;
            }
        }catch (Exception e){e.printStackTrace();
        }
        try {
            sleepHandler.removeMessages(MSG_UPDATE_DURATION);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void updateSleepButtons(boolean isBack) {
        try {
            startButton.setVisibility(isBack?View.INVISIBLE:View.VISIBLE);
            reportImage.setVisibility(isBack?View.GONE:View.VISIBLE);
            endButton.setVisibility(isBack?View.VISIBLE:View.GONE);
            controller.setSleepMode(isBack);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void showSidePicker(boolean isNext) {
        // isNext is not read here; the side picker opens seeded with the controller's current
        // side, and each selection is saved at once.
        PopupController.showSide(this,R.id.rlMain,controller.getBedSide(),new PopupCallback() {
            @Override
            public void onSelect(int code) {
                controller.setBedSide(code);
            }

            @Override
            public void onConfirm() {

            }
        });

    }


    @Override
    public void syncServiceVolumes() {
        try {
            LogUtils.logDebug(""+(snoreService!=null));
            // Volumes are uploaded only once the service is bound; before that the call does
            // nothing.
            if(snoreService!=null){
                controller.uploadVolumes(snoreService.getCurrentVolumes());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showAudioRequest(boolean hasPermission, boolean isTau) {
        PopupController.showAudioRequest(this, R.id.rlMain, isTau,hasPermission, new PopupCallback() {
            @Override
            public void onSelect(int code) {

            }

            @Override
            public void onConfirm() {
                // The permission is asked for only when the user confirms the popup; a selection
                // does nothing.
                controller.requestAudioPermission();
            }
        });
    }


    // Debug panel text for the current detection sample
    @Override
    public void showTestInfo(int packetIndex, int snoreCount, int sleepSnoreCount, boolean hasIntervenes, float threshold, boolean isQuiet, double[] volumes, boolean isSnore, float[][] snoreData) {
        try {
            // Needs at least four volumes and three scores in snoreData[0]; shorter arrays throw,
            // which is caught and leaves the old text.
            testInfoView.setText(""+snoreCount+
                    "\n当前样本干预包数："+packetIndex+
                    "\n当前样本总长度："+sleepSnoreCount+
                    "\n是否处于干预状态："+hasIntervenes+
                   ""+threshold+
                    "\n当前是否安静："+isQuiet+
                    "\n当前是否打鼾："+isSnore+
                    "\n\n当前是环境安静判断参数(max,average,std)：450,30,40"+
                    "\n环境结果(max,average,std,db)：\nmax="+
                    volumes[0]+""+volumes[1]+""+volumes[2]+""+volumes[3]+
                    ",\n当前算法返回参数结果（0-梦话 1-打鼾 2-其他）："+
                            pickMaxIndex(snoreData[0][0],snoreData[0][1],snoreData[0][2])+
                    "\n当前算法返回参数对较（0-梦话 1-打鼾 2-其他）：\n"+snoreData[0][0]+",\n"+
                    snoreData[0][1]+",\n"+snoreData[0][2]+
                    "\n哪个数字最大就处于哪个状态"
            );
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Returns the index of the largest of three scores. Example: 0.2, 0.5, 0.3 gives 1. On a tie
     * between f2 and f3 the result is 2; f1 wins only when strictly larger, so 0.5, 0.5, 0.1 gives
     * 1.
     */
    private int pickMaxIndex(float f1,float f2,float f3){
        int key=1;
        float maxData=f2;
        if(f3>=f2){
            maxData=f3;
            key=2;
        }
        if(maxData<f1){
            key=0;
        }
        return key;
    }
}
