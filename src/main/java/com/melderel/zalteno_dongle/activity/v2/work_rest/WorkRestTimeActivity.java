/*
 * Runs the screen where a user edits a daily sleep schedule: a circular dial with a start handle
 * for the sleep time and an end handle for the wake time, seven weekday toggles, and an on/off
 * switch. Views are filled from the layout named in @ContentView, and the fields are read right
 * after super.onCreate, so they must be set by then. Each user action is passed to
 * SleepSchedulePresenter, which calls back through the SleepScheduleView methods to update the
 * texts, the dial, the weekday selection and the enabled or greyed look. The sleep and wake texts
 * and the switch state are the three values used both to check for unsaved changes and to save.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.alarm.presenter.SleepSchedulePresenter;
import app.badge.ActivityNavigator;
import app.badge.ActivityStatusBar;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.api.ValueHolder;
import app.zalteno.core.view.SleepScheduleView;

import com.lxj.xpopup.XPopup;

import com.kyesun.ly.CircleTimePicker.callback.OnTimeChangeListener;
import com.kyesun.ly.CircleTimePicker.widget.CirclePicker;
import com.kyleduo.switchbutton.SwitchButton;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_work_rest_time)
public class WorkRestTimeActivity extends Base2Activity implements SleepScheduleView {

    /**
     * Carries the back arrow, whose click runs the same unsaved-change check as the back key;
     * tbExample is only handed to the status bar setup.
     */
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar22;
    @ViewInject(R.id.tb_example)
    public Toolbar tbExample;
    /**
     * Its checked state is the third value in every change check and save, and each weekday click
     * also passes it to the presenter.
     */
    @ViewInject(R.id.sb_rest)
    public SwitchButton sbRest;

    /**
     * The weekday views are numbered 1 for Sunday through 7 for Saturday, both in the click
     * handlers and in setWeekdaySelected.
     */
    @ViewInject(R.id.tv_sunday)
    public TextView tvSunday;
    @ViewInject(R.id.tv_monday)
    public TextView tvMonday;
    @ViewInject(R.id.tv_tuesday)
    public TextView tvTuesday;
    @ViewInject(R.id.tv_wednesday)
    public TextView tvWednesday;
    @ViewInject(R.id.tv_thursday)
    public TextView tvThursday;
    @ViewInject(R.id.tv_friday)
    public TextView tvFriday;
    @ViewInject(R.id.tv_saturday)
    public TextView tvSaturday;

    /**
     * These two texts are written by the dial listeners and by the presenter, and they are what
     * gets compared and saved, in HH:mm form.
     */
    @ViewInject(R.id.wake_time)
    public TextView wakeTime;
    @ViewInject(R.id.sleep_time)
    public TextView sleepTime;
    @ViewInject(R.id.tv_during_hour)
    public TextView tvDuringHour;
    @ViewInject(R.id.tv_during_minute)
    public TextView tvDuringMinute;
    @ViewInject(R.id.timer)
    public CirclePicker timer;
    @ViewInject(R.id.iv_timer_bg)
    public ImageView ivTimerBg;
    @ViewInject(R.id.iv_day)
    public ImageView ivDay;
    @ViewInject(R.id.iv_night)
    public ImageView ivNight;
    /**
     * Shown only while the schedule is disabled, so that taps on it produce the switch tip instead
     * of reaching the controls.
     */
    @ViewInject(R.id.ll_empty)
    public LinearLayout llEmpty;

    /**
     * Null until onCreate assigns it, so no listener may fire before then.
     */
    public SleepSchedulePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        toolbar22.setNavigationIcon(R.mipmap.icon_back);
        // The listener reads presenter when it is clicked, not when it is set, so it is fine that
        // the presenter is created a few lines later.
        toolbar22.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When the presenter reports a change, this listener neither finishes nor
                    // prompts; the page stays open.
                    if (!presenter.hasScheduleChanged(sleepTime.getText().toString(),
                            wakeTime.getText().toString(),
                            sbRest.isChecked())) {
                        ActivityNavigator.finishActivity(WorkRestTimeActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // A failure in status bar setup is only logged, so the presenter and listeners below
            // still get set up.
            ActivityStatusBar.setup(this, 0, tbExample);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化presenter
        presenter = new SleepSchedulePresenter(this, this);

        // 初始化各种监听器
        setClickListeners();
        initTimerListener();
        initSwitchListener();
    }

    /**
     * 设置各种点击事件
     */
    private void setClickListeners() {
        tvSunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number identifies the day, and v is passed so the presenter can toggle that
                // view's selected state through setViewSelected.
                presenter.onWeekdayChecked(1, v, getRestSwitch(WorkRestTimeActivity.this).isChecked());
            }
        });

        tvMonday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWeekdayChecked(2, v, getRestSwitch(WorkRestTimeActivity.this).isChecked());
            }
        });

        tvTuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWeekdayChecked(3, v, getRestSwitch(WorkRestTimeActivity.this).isChecked());
            }
        });

        tvWednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWeekdayChecked(4, v, getRestSwitch(WorkRestTimeActivity.this).isChecked());
            }
        });

        tvThursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWeekdayChecked(5, v, getRestSwitch(WorkRestTimeActivity.this).isChecked());
            }
        });

        tvFriday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWeekdayChecked(6, v, getRestSwitch(WorkRestTimeActivity.this).isChecked());
            }
        });

        tvSaturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWeekdayChecked(7, v, getRestSwitch(WorkRestTimeActivity.this).isChecked());
            }
        });
    }

    /**
     * 初始化圆形时间选择器监听器
     */
    private void initTimerListener() {
        // 设置计时器改变监听
        timer.setOnTimerChangeListener(new OnTimeChangeListener() {
            @Override
            public void startTimeChanged(float startAngle, float endAngle) {
                // The dial gives half a degree per minute, and the modulo by 720 keeps two full
                // turns to one day of 1440 minutes. For example, a startAngle of 690 gives 1380
                // minutes, which is hour 23 and minute 0.
                int time = (int) ((startAngle % 720.0f) * 2);
                int time1 = time / 60;
                int time2 = time % 60;
                // Both parts are padded to two digits, so 1380 minutes becomes "23:00" and 545
                // minutes becomes "09:05".
                String text = (time1 < 10 ? "0" + time1 : time1 + "") + ":" + (time2 < 10 ? "0" + time2 : time2 + "");
                getSleepTimeView(WorkRestTimeActivity.this).setText(text);
                // Only the start handle moved, so only the sleep side is updated in the view and
                // in the presenter.
                presenter.setSleepTime(text);
            }

            @Override
            public void onTimeInitail(float startAngle, float endAngle) {
                // Called when the dial first sets its handles; both angles use the same minute
                // conversion as startTimeChanged.
                int time = (int) ((startAngle % 720.0f) * 2);
                int time1 = time / 60;
                int time2 = time % 60;
                String text = (time1 < 10 ? "0" + time1 : time1 + "") + ":" + (time2 < 10 ? "0" + time2 : time2 + "");
                getSleepTimeView(WorkRestTimeActivity.this).setText(text);

                int time3 = (int) ((endAngle % 720.0f) * 2);
                int time4 = time3 / 60;
                int time5 = time3 % 60;
                String text1 = (time4 < 10 ? "0" + time4 : time4 + "") + ":" + (time5 < 10 ? "0" + time5 : time5 + "");
                getWakeTimeView(WorkRestTimeActivity.this).setText(text1);
                // The presenter takes the wake time first and the sleep time second, the reverse
                // of the order they are computed here.
                presenter.setTimes(text1, text);
            }

            @Override
            public void onAllTimeChanaged(float startAngle, float endAngle) {
                // Both handles moved together, so both texts are rebuilt and passed on in a single
                // setTimes call.
                int time = (int) ((startAngle % 720.0f) * 2);
                int time1 = time / 60;
                int time2 = time % 60;
                String text = (time1 < 10 ? "0" + time1 : time1 + "") + ":" + (time2 < 10 ? "0" + time2 : time2 + "");
                getSleepTimeView(WorkRestTimeActivity.this).setText(text);

                int time3 = (int) ((endAngle % 720.0f) * 2);
                int time4 = time3 / 60;
                int time5 = time3 % 60;
                String text1 = (time4 < 10 ? "0" + time4 : time4 + "") + ":" + (time5 < 10 ? "0" + time5 : time5 + "");
                getWakeTimeView(WorkRestTimeActivity.this).setText(text1);
                presenter.setTimes(text1, text);
            }

            @Override
            public void endTimeChanged(float startAngle, float endAngle) {
                // The end handle is the wake time, and it uses the same half-degree-per-minute
                // conversion and padding as the start handle.
                int time = (int) ((endAngle % 720.0f) * 2);
                int time2 = time / 60;
                int time3 = time % 60;
                String text1 = (time2 < 10 ? "0" + time2 : time2 + "") + ":" + (time3 < 10 ? "0" + time3 : time3 + "");
                getWakeTimeView(WorkRestTimeActivity.this).setText(text1);
                presenter.setWakeTime(text1);
            }
        });
    }

    /**
     * 初始化开关监听器
     */
    private void initSwitchListener() {
        sbRest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle, whether by the user or through setRestChecked, is passed to the
                // presenter.
                presenter.setRestEnabled(isChecked);
            }
        });
    }

    /**
     * Static accessors used by the anonymous listeners to reach this activity's views.
     */
    public static TextView getSleepTimeView(WorkRestTimeActivity workRestTimeActivity) {
        return workRestTimeActivity.sleepTime;
    }

    public static TextView getWakeTimeView(WorkRestTimeActivity workRestTimeActivity) {
        return workRestTimeActivity.wakeTime;
    }

    public static SwitchButton getRestSwitch(WorkRestTimeActivity workRestTimeActivity) {
        return workRestTimeActivity.sbRest;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.release();
    }

    @Override
    public void showLoginPrompt() {
        // The popup cannot be dismissed by a touch outside it or by the back key, so the user must
        // press its single button. It tells the user to log in again because the app has not been
        // used for a long time.
        new XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).
                asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        if (v.getId() == R.id.tvConfirm) {
                            // Local app data is cleared before the login screen is opened with the
                            // task cleared, so no earlier screen remains to return to.
                            AppUtils.clearAppData(WorkRestTimeActivity.this);
                            ActivityNavigator.openLoginClearTask(WorkRestTimeActivity.this);
                        }
                    }
                })).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reaches super only when nothing has changed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!presenter.hasScheduleChanged(sleepTime.getText().toString(),
                    wakeTime.getText().toString(),
                    sbRest.isChecked())) {
                return super.onKeyDown(keyCode, event);
            }
        }
        // Any key other than back also ends here and is never passed to the base class, and a back
        // press with unsaved changes is not handled by this activity.
        return false;
    }

    @Event(R.id.tv_save)
    private void onSaveClick(View view) {
        // Saves the values as currently shown on screen, not any copy held by the presenter.
        presenter.saveSchedule(sleepTime.getText().toString(),
                wakeTime.getText().toString(),
                sbRest.isChecked());
    }

    /**
     * A tap on the overlay is ignored if it comes too quickly after the previous one, as checked
     * by FastClickGuard for this id; otherwise it shows the tip about enabling the switch first.
     */
    @Event(R.id.ll_empty)
    private void onEmptyLayoutClick(View view) {
        // 防抖处理
        if (FastClickGuard.isFastClickFor(R.id.ll_empty)) {
            return;
        }
        showRestSwitchTip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finishPage() {
        ActivityNavigator.finishActivity(WorkRestTimeActivity.this);
    }

    @Override
    public void requestData(ValueHolder valueHolder) {
        // The base class handles the holder first, and then the presenter processes the same
        // holder.
        super.requestData(valueHolder);
        presenter.handleMessage(valueHolder);
    }

    @Override
    public void updateTimer(String s, String s1) {
        // The first string sets the dial's start handle and the second sets its end handle, each
        // converted to a slot by AppUtils.timeToSlot30.
        timer.setInitialTime(AppUtils.timeToSlot30(s), AppUtils.timeToSlot30(s1));
    }

    @Override
    public void setSleepTimeText(String s) {
        sleepTime.setText(s);
    }

    @Override
    public void setWakeTimeText(String s) {
        wakeTime.setText(s);
    }

    @Override
    public void setDuringTime(int hour, int minutes) {
        // The numbers are shown without padding, so a duration of 7 hours 5 minutes displays "7"
        // and "5".
        tvDuringHour.setText(hour + "");
        tvDuringMinute.setText(minutes + "");
    }

    @Override
    public void setViewSelected(View view, boolean isSelected) {
        try {
            view.setSelected(isSelected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setWeekdaySelected(int weekday) {
        // This only ever selects a day and never clears one; values outside 1 to 7 match no case
        // and change nothing.
        switch (weekday) {
            case 1:
                try {
                    tvSunday.setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    tvMonday.setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    tvTuesday.setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    tvWednesday.setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    tvThursday.setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    tvFriday.setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    tvSaturday.setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void setRestChecked(boolean isChecked) {
        sbRest.setChecked(isChecked);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // INVISIBLE keeps the overlay's space in the layout but stops it from receiving touches,
        // so the controls under it respond only while the schedule is enabled.
        llEmpty.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

        try {
            // Each group of resource updates has its own try block, so a failure in one group
            // still lets the later groups run.
            ivTimerBg.setImageResource(enabled ? R.mipmap.bg_time : R.mipmap.bg_time_grey);
            ivDay.setImageResource(enabled ? R.mipmap.icon_day_blue : R.mipmap.icon_day_grey);
            ivNight.setImageResource(enabled ? R.mipmap.icon_night_blue : R.mipmap.icon_night_grey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            timer.setmStartBtnColor(getResources().getColor(enabled ? R.color.time_start : (R.color.time_grey)));
            timer.setmEndBtnColor(getResources().getColor(enabled ? R.color.time_end : (R.color.time_grey)));
            timer.setmEndBtnBg(BitmapFactory.decodeResource(getResources(), enabled ? R.mipmap.icon_circle_picker_end_blue : R.mipmap.icon_circle_picker_end_grey));
            timer.setmStartBtnBg(BitmapFactory.decodeResource(getResources(), enabled ? R.mipmap.icon_circle_picker_start_blue : R.mipmap.icon_circle_picker_start_btn));
            timer.setmClockBg(BitmapFactory.decodeResource(getResources(), enabled ? R.mipmap.setalarm_colock_bg_blue : R.mipmap.setalarm_colock_bg_grey));
            // The dial's colors and bitmaps were changed through setters, so it is redrawn here to
            // show them.
            timer.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Unlike the blocks above, this one catches only Resources.NotFoundException; any
            // other exception from these calls propagates.
            tvSunday.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.white_30));
            tvMonday.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.white_30));
            tvTuesday.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.white_30));
            tvWednesday.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.white_30));
            tvThursday.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.white_30));
            tvFriday.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.white_30));
            tvSaturday.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.white_30));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRestSwitchTip() {
        AppUtils.showCenterToast(this, "请先打开作息时间开关，再进行时间设置哦！");
    }

    @Override
    public void showSaveConfirm(String sleepTimeText, String wakeTimeText, boolean isChecked) {
        // Asks whether to save the changes, with a save button and a discard button; discarding
        // finishes the page without saving.
        DialogHelper.showChoose(this, "是否保存修改？", "保存", "放弃",
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Saves the values passed to this method when the dialog opened, not the
                        // current contents of the views.
                        presenter.saveSchedule(sleepTimeText, wakeTimeText, isChecked);
                    }
                },
                new DialogHelper.CancelListener() {
                    @Override
                    public void onCancel() {
                        ActivityNavigator.finishActivity(WorkRestTimeActivity.this);
                    }
                });
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showCenterToast(this, message);
    }

    @Override
    public void showNotice(boolean visible, String imageUrl, String title, String link) {
    }
}
