/*
 * Runs the full-screen sleep screen during an anti-snore recording session: it shows a clock and
 * an elapsed-time readout, and lets the user pick an intervention level and a bed side from two
 * popups. An AntiSnoreController built in onCreate holds the session logic and calls back into the
 * SleepReportListener methods here to redraw views, show or hide popups and dialogs, start or stop
 * the recording service, and close the screen. The screen starts SnoreAndDurationService and binds
 * to it, so that onZero can read the current volumes from the bound instance. A main-thread
 * Handler runs a one-second clock loop and carries delayed work such as countdown ticks, the
 * notification-permission check and the delayed finish. The isResumed flag is shared by the clock
 * and time-readout methods, so text is only drawn between onResume and onPause.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.alarm.presenter.AntiSnoreController;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.core.common.util.dialog.LoadingDialogFactory;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.core.main.util.span.DurationParts;
import app.dialog.span.SpanBuilder;
import app.presenter.device.SleepReportListener;

import cn.jpush.android.api.JPushInterface;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.snore.SnoreAndDurationService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Most public methods below are SleepReportListener callbacks that the controller invokes; each
 * catches and logs its own exceptions, so a missing view or window never propagates back into the
 * controller.
 */
@Deprecated
@ContentView(R.layout.activity_sleep2)
@SuppressLint("NonConstantResourceId")
public class Sleep2Activity extends Base2Activity implements SleepReportListener {
    /**
     * Assigned in the instance initializer block at the end of the class, which runs during
     * construction, so it is already set when startRecordingService binds or onJump unbinds.
     */
    public ServiceConnection serviceConnection;
    public ConstraintLayout lowLevelLayout;
    public ConstraintLayout midLevelLayout;
    public ConstraintLayout highLevelLayout;
    public ConstraintLayout veryHighLevelLayout;
    public ConstraintLayout closeLevelLayout;

    public ConstraintLayout leftSideLayout;
    public ConstraintLayout rightSideLayout;
    public ConstraintLayout allSideLayout;
    @ViewInject(R.id.tv_time)
    public TextView timeView;
    @ViewInject(R.id.tv_clock)
    public TextClock clockView;
    @ViewInject(R.id.tv_sleep_length)
    public TextView sleepLengthView;
    public View levelPopupView;
    /**
     * Built once in onCreate and reapplied in onWindowFocusChanged; holding the combined bits in a
     * field avoids rebuilding them on every focus change.
     */
    public int uiVisibilityFlags;

    public View sideCellView;
    public ImageView level0Icon;
    public ImageView level1Icon;
    public ImageView level2Icon;
    public ImageView level3Icon;
    public ImageView level4Icon;

    public ImageView popLeftIcon;
    public ImageView popRightIcon;
    public ImageView popAllIcon;
    @ViewInject(R.id.iv_change_side)
    public ImageView changeSideView;
    public Dialog loadingDialog;
    @ViewInject(R.id.stop_anti)
    public Button stopAntiButton;
    @ViewInject(R.id.iv_change_level)
    public ImageView changeLevelView;
    public Vibrator vibrator;
    public PopupWindow sidePopup;
    /**
     * Created in onCreate before any other setup step, because the popup click listeners, the
     * handler cases and every lifecycle method call into it.
     */
    public AntiSnoreController controller;
    public PopupWindow levelPopup;
    /**
     * Stays null until onServiceConnected runs after a bind, so any reader must check for null, as
     * onZero does.
     */
    public SnoreAndDurationService snoreService;
    /**
     * Declared final with a constant initializer, which makes it a compile-time constant and lets
     * SleepHandler use it as a case label.
     */
    public final int statusMessageId = 3;
    /**
     * The no-argument Handler constructor attaches to the Looper of the constructing thread, so
     * all messages below are handled on the main thread alongside the views.
     */
    public SleepHandler handler = new SleepHandler(this);
    /**
     * Set true in onResume and false in onPause; updateTimeText and setTime draw nothing while it
     * is false.
     */
    public boolean isResumed = false;
    /**
     * Cleared the first time the permission dialog is shown, so the dialog appears at most once
     * per activity instance.
     */
    public boolean canShowNotificationPrompt = true;

    /**
     * Prepares the clock view, the initial elapsed-time text, the vibrator used by onBegin and
     * onPause, and the loading dialog.
     */
    private void initClock() {
        try {
            clockView.setFormat24Hour("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTime(0, 0, 0);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Only created here; showTitle shows it and start() dismisses it.
        loadingDialog = LoadingDialogFactory.create(this, "");
    }

    /**
     * Formats the current date into timeView; called once a second by the handler's status case,
     * and skipped while the screen is paused.
     */
    private void updateTimeText() {
        if (isResumed) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("", Locale.getDefault());
                timeView.setText(formatter.format(new Date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Event(R.id.stop_anti)
    private void onStopAntiClick(View view) {
        // Hands the click to the controller, which decides what to show next.
        controller.showLevel();
    }

    private void sendStatusMessage() {
        try {
            // Posts the first status message; every time that message is handled, the handler
            // reposts it one second later, so a single call keeps the clock loop running until
            // onDestroy clears the queue.
            handler.sendEmptyMessage(statusMessageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.stop_record)
    private void onStopRecordClick(View view) {
        // Hands the click to the controller, which decides what to show next.
        controller.showBedSide();
    }

    /**
     * Inflates the level popup once and keeps its views in fields, so setFrame and
     * updateLevelSelection can later restyle and show the same instance.
     */
    private void initLevelPopup() {
        levelPopupView = LayoutInflater.from(this).inflate(R.layout.pop_level_2, null);
        // The last argument makes the popup focusable, so it takes key and outside-touch events
        // and can close on them.
        levelPopup = new PopupWindow(levelPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        levelPopup.setTouchable(true);
        // A non-null background lets the popup close on outside touches on older Android versions.
        levelPopup.setBackgroundDrawable(new ColorDrawable());
        // Undoes the 0.7 window dimming that setFrame applies, whatever way the popup closes.
        levelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lowLevelLayout = levelPopupView.findViewById(R.id.cl_low);
        midLevelLayout = levelPopupView.findViewById(R.id.cl_mid);
        highLevelLayout = levelPopupView.findViewById(R.id.cl_high);
        veryHighLevelLayout = levelPopupView.findViewById(R.id.cl_very_high);
        closeLevelLayout = levelPopupView.findViewById(R.id.cl_close);
        level0Icon = levelPopupView.findViewById(R.id.iv_level_0);
        level1Icon = levelPopupView.findViewById(R.id.iv_level_1);
        level2Icon = levelPopupView.findViewById(R.id.iv_level_2);
        level3Icon = levelPopupView.findViewById(R.id.iv_level_3);
        level4Icon = levelPopupView.findViewById(R.id.iv_level_4);
        // Row-to-value mapping passed to the controller: close 0, low 1, mid 2, high 3, very high
        // 4; updateLevelSelection expects these same numbers.
        lowLevelLayout.setOnClickListener(view -> controller.setSnoreLevel(1));
        midLevelLayout.setOnClickListener((view) -> controller.setSnoreLevel(2));
        highLevelLayout.setOnClickListener((view) -> controller.setSnoreLevel(3));
        veryHighLevelLayout.setOnClickListener((view) -> controller.setSnoreLevel(4));
        closeLevelLayout.setOnClickListener((view) -> controller.setSnoreLevel(0));
    }

    /**
     * Same setup as initLevelPopup, for the bed-side popup that setPage shows.
     */
    private void initSidePopup() {
        sideCellView = LayoutInflater.from(this).inflate(R.layout.pop_side_2, null);
        sidePopup = new PopupWindow(sideCellView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sidePopup.setTouchable(true);
        sidePopup.setBackgroundDrawable(new ColorDrawable());
        sidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        leftSideLayout = sideCellView.findViewById(R.id.cl_left);
        rightSideLayout = sideCellView.findViewById(R.id.cl_right);
        allSideLayout = sideCellView.findViewById(R.id.cl_all);
        popLeftIcon = sideCellView.findViewById(R.id.iv_pop_left);
        popRightIcon = sideCellView.findViewById(R.id.iv_pop_right);
        popAllIcon = sideCellView.findViewById(R.id.iv_pop_all);
        // Side values are left 1, right 2, both 3, matching the cases in updateSideSelection and
        // setMode.
        leftSideLayout.setOnClickListener((view) -> controller.setBedSide(1));
        rightSideLayout.setOnClickListener((view) -> controller.setBedSide(2));
        allSideLayout.setOnClickListener((view) -> controller.setBedSide(3));
    }

    /**
     * Run from the handler's 666 case so it executes after onCreate has finished and the
     * controller and popups exist.
     */
    private void checkNotificationPermission() {
        // isNotificationEnabled returns an int; only the value 1 counts as enabled here, and any
        // other value leads to the prompt or the direct start.
        if (1 != JPushInterface.isNotificationEnabled(Sleep2Activity.this)) {
            if (canShowNotificationPrompt) {
                // Cleared before the dialog opens, so a later call during the same activity skips
                // the prompt and starts the service directly.
                canShowNotificationPrompt = false;
                DialogHelper.showChoose(
                        Sleep2Activity.this,
                        "开启打鼾干预功能需要通知权限，请前往设置开启相应通知权限",
                        "",
                        "",
                        new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Only opens the system notification settings; the service is not
                                // started on this path.
                                JPushInterface.goToAppNotificationSettings(Sleep2Activity.this);
                            }
                        },
                        new DialogHelper.CancelListener() {
                            @Override
                            public void onCancel() {
                                startRecordingService();
                            }
                        }
                );
            } else {
                startRecordingService();
            }
        } else {
            startRecordingService();
        }
        // Runs right away, on every path, without waiting for the user to answer the dialog.
        controller.startRecording(true);
    }

    /**
     * Starts the service with a startRecord extra and then binds to it, so the service keeps
     * running as a started service while the bind fills snoreService.
     */
    private void startRecordingService() {
        Intent start = new Intent(getApplicationContext(), SnoreAndDurationService.class);
        start.putExtra("startRecord", true);
        // From Android 8.0 a background-capable service must be started with
        // startForegroundService, and the service then has to call startForeground within the
        // system's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(start);
        } else {
            startService(start);
        }
        Intent bindIntent = new Intent(getApplicationContext(), SnoreAndDurationService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running; the binder reaches
        // the connection's onServiceConnected.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Highlights the chosen row with a solid colour and resets the others to the default drawable,
     * then shows a single check icon. The icons are offset from the level numbers: level 0 shows
     * level4Icon and level n from 1 to 4 shows level(n-1)Icon, so for level 2 the mid row is
     * coloured and level1Icon is visible. Values outside 0 to 4 change nothing.
     */
    private void updateLevelSelection(int level) {
        switch (level) {
            case 0:
                veryHighLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                lowLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                midLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                highLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                // setBackgroundColor replaces the drawable with a plain colour, which is why every
                // other row must be reset to its drawable in each case.
                closeLevelLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                level0Icon.setVisibility(View.INVISIBLE);
                level1Icon.setVisibility(View.INVISIBLE);
                level2Icon.setVisibility(View.INVISIBLE);
                level3Icon.setVisibility(View.INVISIBLE);
                level4Icon.setVisibility(View.VISIBLE);
                break;
            case 1:
                veryHighLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                highLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                midLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                lowLevelLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                closeLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                level0Icon.setVisibility(View.VISIBLE);
                level1Icon.setVisibility(View.INVISIBLE);
                level2Icon.setVisibility(View.INVISIBLE);
                level3Icon.setVisibility(View.INVISIBLE);
                level4Icon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                veryHighLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                highLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                midLevelLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                lowLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                closeLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                level0Icon.setVisibility(View.INVISIBLE);
                level1Icon.setVisibility(View.VISIBLE);
                level2Icon.setVisibility(View.INVISIBLE);
                level3Icon.setVisibility(View.INVISIBLE);
                level4Icon.setVisibility(View.INVISIBLE);
                break;
            case 3:
                veryHighLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                highLevelLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                midLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                lowLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                closeLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                level0Icon.setVisibility(View.INVISIBLE);
                level1Icon.setVisibility(View.INVISIBLE);
                level2Icon.setVisibility(View.VISIBLE);
                level3Icon.setVisibility(View.INVISIBLE);
                level4Icon.setVisibility(View.INVISIBLE);
                break;
            case 4:
                veryHighLevelLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                highLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                midLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                lowLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                closeLevelLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                level0Icon.setVisibility(View.INVISIBLE);
                level1Icon.setVisibility(View.INVISIBLE);
                level2Icon.setVisibility(View.INVISIBLE);
                level3Icon.setVisibility(View.VISIBLE);
                level4Icon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void initPlaceholder() {
    }

    /**
     * Same highlight pattern for the side popup: 1 marks left, 2 right, 3 both, each with its own
     * icon; any other value leaves the views as they were.
     */
    private void updateSideSelection(int side) {
        switch (side) {
            case 1:
                leftSideLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                rightSideLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                allSideLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                popLeftIcon.setVisibility(View.VISIBLE);
                popRightIcon.setVisibility(View.INVISIBLE);
                popAllIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                leftSideLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                rightSideLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                allSideLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                popLeftIcon.setVisibility(View.INVISIBLE);
                popRightIcon.setVisibility(View.VISIBLE);
                popAllIcon.setVisibility(View.INVISIBLE);
                break;
            case 3:
                leftSideLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                rightSideLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                allSideLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                popLeftIcon.setVisibility(View.INVISIBLE);
                popRightIcon.setVisibility(View.INVISIBLE);
                popAllIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void releasePlaceholder() {
    }

    @Override
    public void onBegin() {
        try {
            // Vibrates for 500 ms; onPause cancels a vibration still running.
            vibrator.vibrate(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes to the home screen instead of the default back behaviour, so back does not just
        // finish this activity.
        ActivityNavigator.goHome(Sleep2Activity.this);
    }

    /**
     * An inner class rather than a static one, so it can call the activity's methods and fields
     * directly; every case runs on the main thread.
     */
    @SuppressLint("HandlerLeak")
    public class SleepHandler extends Handler {
        public WeakReference<Sleep2Activity> activityRef;

        public SleepHandler(Sleep2Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Cases 777 and 888 interact: setDuration and setTimestamp queue 777 ticks, and 888
            // drops any 777 still pending.
            switch (msg.what) {
                case statusMessageId: {
                    // refreshes the clock text once a second
                    try {
                        updateTimeText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reposting from inside the handler keeps the one-second loop going;
                    // onDestroy's removal of pending messages is what stops it.
                    handler.sendEmptyMessageDelayed(statusMessageId, 1000);
                    break;
                }
                // Queued with zero delay by onCreate, so the permission check runs on the first
                // pass of the message loop after creation completes.
                case 666: {
                    checkNotificationPermission();
                    break;
                }
                case 777: {
                    try {
                        // obj holds a boxed long from setDuration or setTimestamp; the cast
                        // unboxes it, and a null or non-Long obj throws into the catch.
                        controller.onCountdownTick((long) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 888:
                    handler.removeMessages(777);
                    break;
                case 1001: {
                    // Reached through stop(), 1.5 seconds after it is called.
                    ActivityNavigator.finishActivity(Sleep2Activity.this);
                    break;
                }
            }
        }
    }

    @Override
    public void onOpen() {
        // Starts and binds the recording service when the controller asks for it.
        startRecordingService();
    }

    @Override
    public void resetData() {
        // Closes the side popup if it has been created; its dismiss listener restores the window
        // alpha.
        try {
            if (sidePopup != null) {
                sidePopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The LAYOUT flags let content draw behind the system bars, and IMMERSIVE_STICKY hides the
        // bars again shortly after a swipe shows them.
        uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        this.controller = new AntiSnoreController(this, this);

        // The first clock tick is only handled after onCreate returns, and nothing is drawn until
        // onResume sets isResumed.
        sendStatusMessage();
        initClock();
        initPlaceholder();
        initLevelPopup();
        initSidePopup();
        controller.uploadUser();
        try {
            // Posted rather than called directly, so the permission dialog and startRecording run
            // after the activity finishes its creation.
            handler.sendEmptyMessageDelayed(666, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A failure here is logged and does not stop the screen from opening.
            SleepRequests.submitClassification(Sleep2Activity.this, "", "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Only a session still recording is logged and finished; finish is given false.
            if (controller.isRecording()) {
                try {
                    controller.logTime(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                controller.finish(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Stops the service even when no session was recording, so it does not outlive this
            // screen.
            stopService(new Intent(getApplicationContext(), SnoreAndDurationService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            handler.removeMessages(statusMessageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null token removes every pending callback and message, including queued 777 ticks
            // and a delayed 1001 finish.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        try {
            // start() dismisses the loading dialog if it is showing; the field is then nulled so
            // showTitle would build a fresh one.
            start();
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the clock and elapsed-time updates while the screen is not visible.
        isResumed = false;
        try {
            // Stops a vibration started by onBegin if the screen goes to the background
            // mid-vibration.
            vibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Lets the controller redraw its current state each time the screen returns to the
        // foreground.
        controller.restoreState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setPage(int page) {
        try {
            // Dims the window to 0.7 while the side popup is open; the popup's dismiss listener
            // sets it back to 1.
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            try {
                updateSideSelection(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sidePopup.setFocusable(true);
            // Measuring with 0 for both specs means unspecified size, giving the popup's natural
            // width before it is shown.
            sideCellView.measure(0, 0);
            // An x offset of anchor width minus popup width lines up the right edges: a 300 px
            // popup under a 48 px icon gets an offset of -252, so it opens leftward from the icon.
            sidePopup.showAsDropDown(changeSideView, -sideCellView.getMeasuredWidth() + changeSideView.getWidth(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                // Reapplied whenever the window regains focus, such as after a focusable popup or
                // dialog closes.
                getWindow().getDecorView().setSystemUiVisibility(uiVisibilityFlags);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * EventBus delivers each posted ValueHolder on the main thread; the base class handles it
     * first, then the controller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void requestData(ValueHolder valueHolder) {
        super.requestData(valueHolder);
        controller.dispatch(valueHolder);
    }

    @Override
    public void onYield() {
        try {
            // Closes the level popup if it has been created; its dismiss listener restores the
            // window alpha.
            if (levelPopup != null) {
                levelPopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onZero() {
        try {
            // Logs whether the service is bound before trying to read from it.
            LogUtils.logDebug("" + (snoreService != null));
            if (snoreService != null) {
                // Volumes are only uploaded once onServiceConnected has set snoreService; before
                // that the call is skipped.
                controller.uploadVolumes(snoreService.getCurrentVolumes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setPage for the level popup: dim the window, highlight the given level, then
     * open the popup with its right edge aligned to changeLevelView.
     */
    @Override
    public void setFrame(int level) {
        try {
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            try {
                updateLevelSelection(level);
            } catch (Exception e) {
                e.printStackTrace();
            }
            levelPopup.setFocusable(true);
            levelPopupView.measure(0, 0);
            levelPopup.showAsDropDown(changeLevelView, -levelPopupView.getMeasuredWidth() + changeLevelView.getWidth(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showHint(String text) {
        // Uses the application context, so the toast does not depend on this activity staying
        // alive.
        AppUtils.showBottomToast(getApplicationContext(), text);
    }

    @Override
    public void setDuration(long duration) {
        try {
            // Posted with no delay, so the controller's onCountdownTick receives the value on the
            // main thread on the next pass of the queue.
            Message tick = Message.obtain();
            tick.what = 777;
            tick.obj = duration;
            handler.sendMessage(tick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTime(int hours, int minutes, int seconds) {
        try {
            // Drawn only while resumed, so calls made while paused leave the previous text on
            // screen.
            if (isResumed) {
                DurationParts parts = new DurationParts(
                        hours,
                        getResources().getString(R.string.hour),
                        minutes,
                        getResources().getString(R.string.minute),
                        seconds,
                        getResources().getString(R.string.second)
                );
                SpannableStringBuilder span = new SpannableStringBuilder(parts.getHours() + parts.getHourUnit()
                        + parts.getMinutes() + parts.getMinuteUnit() + parts.getSeconds() + parts.getSecondUnit());
                // Span bounds follow the concatenation order. With hours 1, minutes 25, seconds 7
                // and two-character unit labels, the hours run 0 to 1, minutes start at 3 and end
                // at 5, and seconds start at 7 and end at 8.
                int hoursLength = String.valueOf(parts.getHours()).length();
                int minutesStart = hoursLength + parts.getHourUnit().length();
                int minutesEnd = minutesStart + String.valueOf(parts.getMinutes()).length();
                int secondsStart = minutesEnd + parts.getMinuteUnit().length();
                int secondsEnd = secondsStart + String.valueOf(parts.getSeconds()).length();
                // numbers get size 30 and style 1, the unit labels stay as they are
                sleepLengthView.setText(new SpanBuilder(span)
                        .absoluteSizeDp(this, 0, hoursLength, 30)
                        .absoluteSizeDp(this, minutesStart, minutesEnd, 30)
                        .absoluteSizeDp(this, secondsStart, secondsEnd, 30)
                        .style(this, 0, hoursLength, 1)
                        .style(this, minutesStart, minutesEnd, 1)
                        .style(this, secondsStart, secondsEnd, 1)
                        .getSpannable());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showText(String text) {
        // Uses the activity as context, unlike showHint.
        AppUtils.showBottomToast(Sleep2Activity.this, text);
    }

    @Override
    public void showValue(String text, int size) {
        try {
            // The size is applied in scaled pixels, so it follows the user's font-size setting.
            stopAntiButton.setText(text);
            stopAntiButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTimestamp(long timestamp) {
        try {
            // Same 777 tick as setDuration but delayed one second, which lets repeated calls form
            // a one-second countdown; an 888 message removes any tick still queued.
            Message tick = Message.obtain();
            tick.what = 777;
            tick.obj = timestamp;
            handler.sendMessageDelayed(tick, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            // The screen closes 1.5 seconds later through the handler's 1001 case; onDestroy's
            // queue clearing cancels it if the activity is destroyed first.
            handler.sendEmptyMessageDelayed(1001, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        try {
            // Dismisses the loading dialog only if it exists and is showing, so calling it twice
            // or before showTitle is harmless.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        // Opens the report for the stored user id, with -1 given as the default, and closes this
        // screen.
        ActivityNavigator.openSnoreReportAndFinish(Sleep2Activity.this, (int) SharedPrefs.get(Sleep2Activity.this, "userid", -1));
    }

    @Override
    public void setActive(boolean active) {
        try {
            // INVISIBLE hides the side icon but keeps its layout space, so nearby views do not
            // shift.
            changeSideView.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMode(int mode) {
        // Chooses the icon for side 1, 2 or 3 using the same numbering as the side popup; other
        // values keep the current image.
        switch (mode) {
            case 1: {
                try {
                    changeSideView.setImageResource(R.mipmap.activity_snore_side_left);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                try {
                    changeSideView.setImageResource(R.mipmap.activity_snore_side_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                try {
                    changeSideView.setImageResource(R.mipmap.activity_snore_side_all);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Event(type = View.OnTouchListener.class, value = R.id.frontLayout)
    private boolean onMotionTouch(View view, MotionEvent event) {
        // Returning true consumes the event, so the rest of the gesture keeps arriving at this
        // listener and reaching the controller.
        controller.onTouch(event);
        return true;
    }

    @Override
    public void showTitle(String title) {
        LogUtils.logDebug("");
        try {
            // Reuses the existing dialog if there is one and only shows it when hidden; after
            // onDestroy has nulled it, a new one is created.
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog = LoadingDialogFactory.create(this, "");
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJump() {
        try {
            Intent stop = new Intent(getApplicationContext(), SnoreAndDurationService.class);
            // Stops the service and then unbinds; unbindService throws if no bind is active, and
            // the catch absorbs that.
            stopService(stop);
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    {
        // Instance initializer, run during construction before onCreate, so the connection exists
        // for every bind and unbind.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                SnoreAndDurationService.LocalBinder binder = (SnoreAndDurationService.LocalBinder) service;
                // The cast only works for an in-process binder of this service's LocalBinder type;
                // the instance it returns is what onZero reads volumes from.
                snoreService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }
}
