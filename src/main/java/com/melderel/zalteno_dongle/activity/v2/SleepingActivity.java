/*
 * Runs a full-screen sleep screen that starts anti-snore recording through a SnoreRecorder
 * presenter right after creation and shows what the presenter reports: elapsed time, countdowns,
 * level changes and finishing. All timed work goes through one SleepHandler, whose message codes
 * drive a per-second wall clock, a per-second recording tick, countdown delivery and a delayed
 * finish. Starting recording also starts and binds SnoreService when it is not already running. A
 * popup of four level rows passes the chosen level to presenter.setLevel. setFrame dims the
 * window, highlights a level and shows the popup, and dismissing the popup restores full opacity.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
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

import app.alarm.presenter.SnoreRecorder;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.api.ValueHolder;
import app.dialog.span.LegacyRecord;
import app.dialog.span.SpanBuilder;
import app.presenter.device.VitalSignListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.snore.SnoreService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@Deprecated
@ContentView(R.layout.activity_sleeping)
@SuppressLint("NonConstantResourceId")
public class SleepingActivity extends Base2Activity implements VitalSignListener {

    /**
     * Shows the current HH:mm; message 3 refreshes it every second, but only while the activity is
     * resumed.
     */
    @ViewInject(R.id.tv_time)
    public TextView timeView;

    @ViewInject(R.id.tv_clock)
    public TextClock clockView;

    /**
     * Holds the spannable elapsed-time text built by setTime.
     */
    @ViewInject(R.id.tv_sleep_length)
    public TextView sleepLengthView;

    /**
     * Clicking it calls presenter.reportLevel; onYieldWith can replace its label.
     */
    @ViewInject(R.id.stop_anti)
    public Button stopButton;

    /**
     * Anchor for the level popup; setFrame lines up the popup's right edge with this view's right
     * edge.
     */
    @ViewInject(R.id.iv_change_level)
    public ImageView changeLevelView;

    /**
     * Inflated once in initLevelPopup and measured again before each show to work out the popup's
     * x offset.
     */
    public View popupView;
    public PopupWindow levelPopup;

    /**
     * The icons follow highlightLevel: level0Icon marks level 1, level1Icon level 2, level2Icon
     * level 3, and level3Icon level 0 (close).
     */
    public ImageView level0Icon;
    public ImageView level1Icon;
    public ImageView level2Icon;
    public ImageView level3Icon;

    /**
     * Created in onCreate before any handler message is posted, because cases 1 and 777 and every
     * popup row call into it.
     */
    public SnoreRecorder presenter;
    public Vibrator vibrator;
    public Intent serviceIntent;

    // 持有了Service对象
    public SnoreService snoreService;


    /**
     * The subscription delivers on the main thread, so the presenter can touch views; the base
     * class handles the value first.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder value) {
        super.requestData(value);
        presenter.onResponse(value);
    }

    @Override
    public void start() {
    }

    /**
     * Popup rows found in initLevelPopup; clicking them sets levels 1, 2, 3 and 0, and
     * highlightLevel recolours them.
     */
    public ConstraintLayout lowLayout;
    public ConstraintLayout midLayout;
    public ConstraintLayout highLayout;
    public ConstraintLayout closeLayout;

    /**
     * These are final fields with constant initializers, so they count as constant expressions and
     * can serve as case labels in highlightLevel.
     */
    public final int levelLow = 1, levelMid = 2, levelHigh = 3;
    /**
     * Immersive-sticky full-screen flags set in onCreate and applied again each time the window
     * regains focus.
     */
    public int systemUiFlags;

    /**
     * Message codes: 3 refreshes the clock and reschedules itself every 1000 ms; 1 is the
     * recording tick; 2 cancels pending ticks; 777 carries a countdown value; 888 drops pending
     * countdowns; 666 starts anti-snore; 1001 finishes the activity.
     */
    @SuppressLint("HandlerLeak")
    public class SleepHandler extends Handler {

        public WeakReference<SleepingActivity> activityRef;

        public SleepHandler(SleepingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The reschedule sits outside the try, so the clock keeps ticking after a failed
                // refresh until onDestroy clears the queue.
                case 3:
                    try {
                        refreshClock(SleepingActivity.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    getHandler(SleepingActivity.this).sendEmptyMessageDelayed(3, 1000);
                    break;
                // msg.obj is the Long boxed by setDuration or setTimestamp; the cast unboxes it.
                case 777:
                    try {
                        getPresenter(SleepingActivity.this).onCountdown((long) msg.obj);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Posted by stop() with a 1500 ms delay.
                case 1001:
                    ActivityNavigator.finishActivity(SleepingActivity.this);
                    break;
                case 666:
                    startAntiSnoreFrom(SleepingActivity.this);
                    break;
                // Removes every queued 777, including ones setTimestamp delayed by a second.
                case 888:
                    getHandler(SleepingActivity.this).removeMessages(777);
                    break;
                // The next tick is queued before onTick runs, so a throwing onTick does not stop
                // the chain. The chain ends once isRecord() returns false, or when message 2
                // removes the queued tick.
                case 1:
                    try {
                        if (getPresenter(SleepingActivity.this).isRecord()) {
                            getHandler(SleepingActivity.this).sendEmptyMessageDelayed(1, 1000);
                            getPresenter(SleepingActivity.this).onTick();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Sent by onJump to stop the recording tick chain.
                case 2:
                    getHandler(SleepingActivity.this).removeMessages(1);
                    break;
            }
        }
    }

    /**
     * Static accessors through which SleepHandler reaches the activity's presenter, handler and
     * private methods.
     */
    public static SnoreRecorder getPresenter(SleepingActivity sleepingActivity) {
        return sleepingActivity.presenter;
    }

    public static SleepHandler getHandler(SleepingActivity sleepingActivity) {
        return sleepingActivity.handler;
    }

    public static void refreshClock(SleepingActivity sleepingActivity) {
        sleepingActivity.updateClockText();
    }

    public static void startAntiSnoreFrom(SleepingActivity sleepingActivity) {
        sleepingActivity.startAntiSnore();
    }

    /**
     * Initialized during construction so it exists before onCreate posts messages 3 and 666.
     */
    public SleepHandler handler = new SleepHandler(this);

    /**
     * While onCreate runs, resumed is still false, so the setTime(0, 0, 0) call here does not
     * change the elapsed-time label.
     */
    private void initClockAndVibrator() {
        try {
            clockView.setFormat24Hour("HH:mm");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setTime(0, 0, 0);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Reports the current level to the presenter; what follows depends on the presenter's
     * callbacks.
     */
    @Event(R.id.stop_anti)
    private void onStopClick(View view) {
        presenter.reportLevel();
    }

    /**
     * Opens the snore report for the stored userid, passing -1 when none is saved.
     */
    @Override
    public void hide() {
        ActivityNavigator.openSnoreReport(this, ((Integer) SharedPrefs.get(this, "userid", Integer.valueOf(-1))).intValue());
    }

    /**
     * Returning true consumes the touch, so the presenter also receives the MOVE and UP events
     * that follow DOWN.
     */
    @Event(value = R.id.iv_snore, type = View.OnTouchListener.class)
    private boolean onSnoreTouch(View view, MotionEvent event) {
        presenter.onTouch(event);
        return true;
    }

    /**
     * Back does not finish this activity; it navigates home through ActivityNavigator.
     */
    @Override
    public void onBackPressed() {
        ActivityNavigator.goHome(this);
    }

    /**
     * True between onResume and onPause; updateClockText and setTime skip their view updates while
     * it is false.
     */
    public boolean resumed = false;

    /**
     * The order matters: the presenter comes first because later steps use it, and serviceIntent
     * must exist before message 666 runs startAntiSnore, which binds with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        presenter = new SnoreRecorder(this, this);
        startClockTicker();
        initClockAndVibrator();
        createServiceIntent();
        initLevelPopup();
        presenter.deleteReports();
        try {
            // Even with zero delay, startAntiSnore runs on a later pass of the main loop, after
            // onCreate has returned.
            handler.sendEmptyMessageDelayed(666, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startClockTicker() {
        try {
            handler.sendEmptyMessage(3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops an active recording, clears every pending handler message so no clock, tick or finish
     * runs afterwards, and releases the service binding.
     */
    @Override
    public void onDestroy() {

        if (presenter.isRecord()) {
            try {
                presenter.logRecordTime(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            presenter.stopRecording(false);
        }
        try {
            handler.removeMessages(3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // A null token removes every queued message and callback of any code.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Throws when the connection is not bound, for example after onJump unbound it.
            unbindService(serviceConnection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
        start();
    }

    /**
     * Built from the application context and used for starting, binding and stopping the service.
     */
    private void createServiceIntent() {
        serviceIntent = new Intent(getApplicationContext(), SnoreService.class);
    }


    @Override
    public void onPause() {
        // Cancels any vibration started by onBegin when the screen leaves the foreground.
        super.onPause();
        resumed = false;
        try {
            vibrator.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds a new formatter on each call in the default locale; it is skipped while the activity
     * is not resumed.
     */
    private void updateClockText() {
        if (resumed) {
            try {
                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                timeView.setText(timeFormatter.format(new Date()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * presenter.startRecording runs before the tick is posted, so the first tick's isRecord()
     * check can pass and the chain can continue.
     */
    private void startAntiSnore() {
        presenter.startRecording(true);
        handler.sendEmptyMessageDelayed(1, 0);
        bindSnoreService();
    }

    /**
     * 启动并绑定Service（仅当Service未运行时）
     */
    private void bindSnoreService() {

        // The check looks up the service by its class-name string. If the service is already
        // running, it is neither started nor bound here, and snoreService keeps its current value.
        if (!AppUtils.isServiceRunning(this, "com.melderel.zalteno_dongle.util.snore.SnoreService")) {

            // From API 26 the service is started as a foreground service; older versions use a
            // plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }

            // 绑定后将执行 onServiceConnected()
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Keeps the bound service instance from SnoreBinder; a disconnect leaves snoreService
     * unchanged.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SnoreService.SnoreBinder binder = (SnoreService.SnoreBinder) service;
            snoreService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void placeholder() {
    }

    /**
     * The chosen row gets the solid select colour and the others get the bg_anti_level drawable,
     * and exactly one icon is visible. A level outside 0 to 3 changes nothing.
     */
    private void highlightLevel(int level) {
        switch (level) {
            case 0:
                lowLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                midLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                highLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                closeLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));

                level2Icon.setVisibility(View.INVISIBLE);
                level1Icon.setVisibility(View.INVISIBLE);
                level0Icon.setVisibility(View.INVISIBLE);
                level3Icon.setVisibility(View.VISIBLE);
                break;
            case levelLow:
                highLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                midLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                lowLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                closeLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                level2Icon.setVisibility(View.INVISIBLE);
                level1Icon.setVisibility(View.INVISIBLE);
                level0Icon.setVisibility(View.VISIBLE);
                level3Icon.setVisibility(View.INVISIBLE);
                break;
            case levelMid:
                highLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                midLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                lowLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                closeLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                level2Icon.setVisibility(View.INVISIBLE);
                level1Icon.setVisibility(View.VISIBLE);
                level0Icon.setVisibility(View.INVISIBLE);
                level3Icon.setVisibility(View.INVISIBLE);
                break;
            case levelHigh:
                highLayout.setBackgroundColor(getResources().getColor(R.color.bg_anti_level_select));
                midLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                lowLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                closeLayout.setBackground(getResources().getDrawable(R.drawable.bg_anti_level));
                level2Icon.setVisibility(View.VISIBLE);
                level1Icon.setVisibility(View.INVISIBLE);
                level0Icon.setVisibility(View.INVISIBLE);
                level3Icon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * The popup wraps its content and is focusable. A background drawable is set so that a touch
     * outside the popup dismisses it.
     */
    private void initLevelPopup() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        popupView = layoutInflater.inflate(R.layout.pop_level_2, null);
        levelPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // set可触摸
        levelPopup.setTouchable(true);
        levelPopup.setBackgroundDrawable(new ColorDrawable());
        // 弹窗关闭时恢复窗口透明度
        levelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        lowLayout = popupView.findViewById(R.id.cl_low);
        midLayout = popupView.findViewById(R.id.cl_mid);
        highLayout = popupView.findViewById(R.id.cl_high);
        closeLayout = popupView.findViewById(R.id.cl_close);
        level0Icon = popupView.findViewById(R.id.iv_level_0);
        level1Icon = popupView.findViewById(R.id.iv_level_1);
        level2Icon = popupView.findViewById(R.id.iv_level_2);
        level3Icon = popupView.findViewById(R.id.iv_level_3);

        // The rows only pass the level on; highlighting runs only from setFrame, and dismissal
        // happens through onYield or an outside touch.
        lowLayout.setOnClickListener((v) -> presenter.setLevel(1));
        midLayout.setOnClickListener((v) -> presenter.setLevel(2));
        highLayout.setOnClickListener((v) -> presenter.setLevel(3));
        closeLayout.setOnClickListener((v) -> presenter.setLevel(0));
    }

    @Override
    public void showText(String text) {
        AppUtils.showBottomToast(this, text);
    }

    /**
     * Vibrates for 500 ms; onPause cancels it.
     */
    @Override
    public void onBegin() {
        try {
            vibrator.vibrate(500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All three steps share one try block, so an exception in stopService skips the unbind.
     * onDestroy tries to unbind again and only logs the failure.
     */
    @Override
    public void onJump() {
        try {
            handler.sendEmptyMessage(2);
            stopService(serviceIntent);
            unbindService(serviceConnection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * measure(0, 0) gives the popup's natural width. The x offset is anchor width minus popup
     * width, so the right edges align: a 300 px popup under a 48 px anchor gets an offset of -252.
     */
    @Override
    public void setFrame(int level) {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            try {
                highlightLevel(level);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            levelPopup.setFocusable(true);
            popupView.measure(0, 0);
            levelPopup.showAsDropDown(changeLevelView, -popupView.getMeasuredWidth() + changeLevelView.getWidth(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delivers the countdown value through message 777 on the next loop pass.
     */
    @Override
    public void setDuration(long timestamp) {
        try {
            Message msg = Message.obtain();
            msg.what = 777;
            msg.obj = timestamp;
            handler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finishes after 1500 ms through message 1001; if onDestroy runs first, it drops that message.
     */
    @Override
    public void stop() {
        try {
            handler.sendEmptyMessageDelayed(1001, 1500L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as setDuration but delayed by 1000 ms. Each call queues its own message until 888
     * clears them.
     */
    @Override
    public void setTimestamp(long timestamp) {
        try {
            Message msg = Message.obtain();
            msg.what = 777;
            msg.obj = timestamp;
            handler.sendMessageDelayed(msg, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Concatenates the six LegacyRecord parts and makes the three numeric parts 30 dp and bold,
     * with span offsets summed from the earlier parts. For example, numbers "1", "5" and "30" with
     * one-character labels get spans 0–1, 2–3 and 4–6.
     */
    @Override
    public void setTime(int hours, int minutes, int secs) {
        try {
            if (resumed) {
                LegacyRecord builder = new LegacyRecord(hours, getResources().getString(R.string.hour), minutes, getResources().getString(R.string.minute), secs, getResources().getString(R.string.second));
                SpannableStringBuilder output = new SpannableStringBuilder(builder.getCode() + builder.getLabel() + builder.getCount() + builder.getNote() + builder.getLevel() + builder.getTag());
                sleepLengthView.setText(new SpanBuilder(output)
                        .absoluteSizeDp(this, 0, String.valueOf(builder.getCode()).length(), 30)
                        .absoluteSizeDp(this, String.valueOf(builder.getCode()).length() + builder.getLabel().length(), String.valueOf(builder.getCode()).length() + builder.getLabel().length() + String.valueOf(builder.getCount()).length(), 30)
                        .absoluteSizeDp(this, String.valueOf(builder.getCode()).length() + builder.getLabel().length() + String.valueOf(builder.getCount()).length() + builder.getNote().length(), String.valueOf(builder.getCode()).length() + builder.getLabel().length() + String.valueOf(builder.getCount()).length() + builder.getNote().length() + String.valueOf(builder.getLevel()).length(), 30)
                        .style(this, 0, String.valueOf(builder.getCode()).length(), Typeface.BOLD)
                        .style(this, String.valueOf(builder.getCode()).length() + builder.getLabel().length(), String.valueOf(builder.getCode()).length() + builder.getLabel().length() + String.valueOf(builder.getCount()).length(), Typeface.BOLD)
                        .style(this, String.valueOf(builder.getCode()).length() + builder.getLabel().length() + String.valueOf(builder.getCount()).length() + builder.getNote().length(), String.valueOf(builder.getCode()).length() + builder.getLabel().length() + String.valueOf(builder.getCount()).length() + builder.getNote().length() + String.valueOf(builder.getLevel()).length(), Typeface.BOLD)
                        .getSpannable());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the toast through the application context, whereas showText uses the activity.
     */
    @Override
    public void showHint(String ref) {
        AppUtils.showBottomToast(getApplicationContext(), ref);
    }

    @Override
    public void showTitle(String ref) {
    }

    /**
     * Dismissing the popup also fires the dismiss listener, which restores window alpha.
     */
    @Override
    public void onYield() {
        try {
            if (levelPopup != null) {
                levelPopup.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onYieldWith(String text) {
        try {
            stopButton.setText(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The system may show the bars again while focus is lost, for example under the popup, so the
     * immersive flags are set again when focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
