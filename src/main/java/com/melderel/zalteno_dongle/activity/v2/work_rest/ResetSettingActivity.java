/*
 * Shows and edits the rest-reminder settings of the logged-in account. onCreate reads the user
 * JSON stored under "user_info"; loadSettings turns its cycle string and advance-reminder minutes
 * into dialog indices, labels and a weekday array; and initListeners creates the dialog listeners.
 * Each dialog choice updates those shared fields and calls submitRestSettings. That method builds
 * the cycle string and sends it, with the user's sleep time, wake time and switch state, through
 * SleepRequests. The reply arrives in requestData, where result code 168 either stores the
 * returned user JSON or shows the error text.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.JsonUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;

import com.gyf.immersionbar.ImmersionBar;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.sql.entity.AppUser2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reset_set)
public class ResetSettingActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;


    @ViewInject(R.id.tvCycle)
    public TextView tvCycle;

    @ViewInject(R.id.tv_advance_remind_time)
    public TextView tvAdvanceRemindTime;

    public DialogHelper.ModeSelectListener cycleOptionListener;

    public DialogHelper.ModeSelectListener remindOptionListener;
    public AppUser2 user;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("设置");
        ImmersionBar.setStatusBarView(this, new View[]{this.fakeStatusBar});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        // Falls back to "{}" when nothing is stored. The parsed object supplies the sleep time,
        // wake time and switch for every later submit.
        String userJson = (String) SharedPrefs.get(this.activityContext, "user_info", "{}");
        user = JsonUtils.fromJson(userJson,AppUser2.class);
        loadSettings();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * cycleOptionListener reads weekSelectListener when option 4 is tapped, not when the listener
     * is built, so assigning weekSelectListener further down is enough.
     */
    private void initListeners() {
        cycleOptionListener = new DialogHelper.ModeSelectListener() {
            @Override
            public void onModeSelected(int selectedIndex) {
                // Indices follow cycleOptions. Each preset sets cycleIndex, the weekday array
                // (index 0 is Sunday) and the label, then submits at once.
                switch (selectedIndex){
                    case 0:
                        cycleIndex = 0;
                        // With reminders off, buildCycleString ignores the array and sends all
                        // seven days, which is the same string as the daily option.
                        remindEnabled = false;
                        selectedWeekdays = new boolean[]{true,true,true,true,true,true,true};
                        tvCycle.setText(cycleOptions[0]);
                        submitRestSettings(user.getSleepTime(),user.getWakeTime(),user.getRestSwitch());
                        break;
                    case 1:
                        cycleIndex = 1;
                        remindEnabled = true;
                        selectedWeekdays = new boolean[]{true,true,true,true,true,true,true};

                        tvCycle.setText(cycleOptions[1]);
                        submitRestSettings(
                                user.getSleepTime(),
                                user.getWakeTime(),
                                user.getRestSwitch());
                        break;
                    case 2:
                        cycleIndex = 2;
                        remindEnabled = true;
                        selectedWeekdays = new boolean[]{false,true,true,true,true,true,false};

                        tvCycle.setText(cycleOptions[2]);
                        submitRestSettings(
                             user.getSleepTime(),
                                user.getWakeTime(),
                                user.getRestSwitch());
                        break;
                    case 3:
                        remindEnabled = true;
                        cycleIndex = 3;
                        selectedWeekdays = new boolean[]{false,true,true,true,true,true,true};
                        tvCycle.setText(cycleOptions[3]);
                        submitRestSettings(
                                user.getSleepTime(),
                                user.getWakeTime(),
                                user.getRestSwitch());
                        break;
                        case 4:
                        // Opens the weekday picker seeded with the current array. The picked days
                        // reach weekSelectListener; the last listener argument does nothing.
                        DialogHelper.showAlarmCustomCycle(ResetSettingActivity.this,
                                selectedWeekdays,
                                weekSelectListener, new DialogHelper.CycleSelectListener() {
                                    @Override
                                    public void onCyclesSelected(boolean[] selectedIndices) {

                                    }
                                });
                        break;
                }
            }
        };

        weekSelectListener = new DialogHelper.CycleSelectListener() {
            @Override
            public void onCyclesSelected(boolean[] selectedIndices) {
                // Joins the names of the picked days with "、" and drops the trailing separator;
                // for example, picking indices 1 and 3 shows weekdayNames[1] and weekdayNames[3]
                // joined by "、".
                StringBuilder modeStr = new StringBuilder();
                for (int i = 0; i < selectedIndices.length; i++) {
                    if(selectedIndices[i]){
                        modeStr.append(weekdayNames[i]+"、");
                    }
                }

                // The fields change only when at least one day is picked; the submit below still
                // runs and sends the previous selection.
                if (modeStr.length()>0){
                    cycleIndex = 4;
                    selectedWeekdays = selectedIndices;
                    remindEnabled = true;
                    tvCycle.setText(modeStr.substring(0,modeStr.length() -1));
                }

                submitRestSettings(user.getSleepTime(),
                        user.getWakeTime(),
                        user.getRestSwitch());
            }
        };


        remindOptionListener = new DialogHelper.ModeSelectListener() {
            @Override
            public void onModeSelected(int selectedIndex) {
                // selectedIndex indexes remindMinutes and remindLabels together; for example,
                // index 2 sets 30 minutes.
                remindIndex = selectedIndex;
                advanceRemindTime = remindMinutes[selectedIndex];
                tvAdvanceRemindTime.setText(remindLabels[selectedIndex]);
                submitRestSettings(
                        user.getSleepTime(),
                        user.getWakeTime(),
                        user.getRestSwitch());
            }
        };

    }

    private void loadSettings() {
        // Matches the stored string against the preset strings. "1,2,3,4,5,6,7" always maps to the
        // daily option, so a saved single choice reloads as daily.
        String cycleStr = user.getRestCycle();
        switch (cycleStr){
            case "1,2,3,4,5,6,7":
                cycleIndex=1;
                tvCycle.setText(cycleOptions[1]);
                selectedWeekdays = new boolean[]{true,true,true,true,true,true,true};
                break;
            case "2,3,4,5,6":
                cycleIndex=2;
                tvCycle.setText(cycleOptions[2]);
                selectedWeekdays = new boolean[]{false,true,true,true,true,true,false};
                break;
            case "2,3,4,5,6,7":
                cycleIndex=3;
                tvCycle.setText(cycleOptions[3]);
                selectedWeekdays = new boolean[]{false,true,true,true,true,true,true};
                break;
            default:
                cycleIndex=4;
                StringBuilder cycleBuilder = new StringBuilder();
                String[] cycleArr = cycleStr.split(",");
                for (int i = 0; i < cycleArr.length; i++) {
                    // Each day number is 1-based, with 1 as Sunday; for example, "1,3" sets
                    // indices 0 and 2 and shows weekdayNames[0] and weekdayNames[2]. The array
                    // starts all false, so only the listed days are set.
                    selectedWeekdays[Integer.parseInt(cycleArr[i])-1] = true;
                    cycleBuilder.append(weekdayNames[Integer.parseInt(cycleArr[i])-1]+"、");
                }
                tvCycle.setText(cycleBuilder.substring(0,cycleBuilder.length() - 1));
                break;
        }

        advanceRemindTime = user.getAdvanceRemindTime();
        // Only 15, 30 and 60 get their own index. Any other value, 0 included, shows the on-time
        // label with index 0, while advanceRemindTime keeps the stored number.
        switch (advanceRemindTime){
            case 15:
                remindIndex = 1;
                tvAdvanceRemindTime.setText("提前15分钟");
                break;
            case 30:
                remindIndex = 2;
                tvAdvanceRemindTime.setText("提前半小时");
                break;
            case 60:
                remindIndex = 3;
                tvAdvanceRemindTime.setText("提前1小时");
                break;
            default:
                remindIndex = 0;
                tvAdvanceRemindTime.setText("准时提醒");
                break;

        }
    }

    public String[] cycleOptions = {"单次", "每天", "周一至周五", "周一至周六", "自定义"};
    public String[] weekdayNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Seven flags, from index 0 for Sunday to index 6 for Saturday; buildCycleString sends index i
     * as day i+1.
     */
    public boolean[] selectedWeekdays = {false,false, false, false, false, false, false}; // 周日到周六

    // 当前选中的周期
    public int cycleIndex = -1;
    /**
     * False only after the single option is chosen; the cycle string then covers all days
     * regardless of selectedWeekdays.
     */
    public boolean remindEnabled = true;

    // 提前提醒时间选项（分钟）
    public int[] remindMinutes = {0, 15, 30, 60};
    public String[] remindLabels = {"准时提醒", "提前15分钟", "提前半小时", "提前1小时"};
    /**
     * Position in remindMinutes and remindLabels; loadSettings and remindOptionListener keep it
     * matched to advanceRemindTime.
     */
    public int remindIndex = 0;

    // 提前提醒时间（分钟）：0, 15, 30, 60
    public int advanceRemindTime;
    public String sleepTimeText;
    public String wakeTimeText;
    public int pendingIndex;
    /**
     * Set in initListeners and passed to the custom weekday dialog.
     */
    public DialogHelper.CycleSelectListener weekSelectListener;

    @Event(R.id.tv_advance_remind_time)
    private void onRemindClick(View view){
        DialogHelper.showAdvanceRemind(this,remindIndex,remindOptionListener);
    }
    @Event(R.id.tvCycle)
    private void onCycleClick(View view){
        // The dialog opens on the current cycleIndex and reports the choice to
        // cycleOptionListener.
        DialogHelper.showAlarmCycle(this, cycleIndex, cycleOptionListener);
    }

    @Event(2131296731)
    private void onBackClick(View view){
        // Closes the screen without submitting; every choice was already sent when it was made.
        finish();
    }

    @Override
    public void requestData(ValueHolder vh) {
        super.requestData(vh);
        try {
            // Only result code 168 is handled. Exceptions, such as a failed cast of the data, are
            // caught and logged.
            switch (vh.getCode()){
                case 168:
                    handleTipResult(vh);
                    break;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void handleTipResult(ValueHolder vh) {
        String userJson;
        // A count of 0 means success: the data is the updated user JSON, which is saved for the
        // next onCreate. Otherwise the data is a message shown as a toast.
        if (vh.getCount() == 0){
            userJson = (String) vh.getData();
            SharedPrefs.put(this.activityContext, "user_info", userJson);
        }else {
            String msg = (String) vh.getData();
            showToast(msg);
        }
    }
    public void showToast(String msg){
        AppUtils.showCenterToast(this, msg);
    }



    /**
     * Sleep time, wake time and switch come from the user loaded in onCreate; only the cycle and
     * the advance minutes come from this screen's fields.
     */
    public void submitRestSettings(String sleepTime,String wakeTime,int switchStatus) {
        String cycle = buildCycleString(remindEnabled,selectedWeekdays);
        // The account comes from the "loginname" preference and is empty if that preference is
        // unset.
        final String account = (String) SharedPrefs.get(this.activityContext, "loginname", "");
        int advance = advanceRemindTime;
        SleepRequests.setRestReminder(activityContext,account,switchStatus,sleepTime,wakeTime,cycle,advance);
    }

    /**
     * Example: enabled with {false,true,true,true,true,true,false} gives "2,3,4,5,6"; disabled
     * gives "1,2,3,4,5,6,7" whatever the array holds.
     */
    public String buildCycleString(boolean enabled,boolean[] selectedDays) {
        String result = "";

        if (enabled) {
            StringBuilder selectedDaysStr = new StringBuilder();
            for (int i = 0; i < selectedDays.length; i++) {
                if (selectedDays[i]){

                    selectedDaysStr.append(i+1);

                    selectedDaysStr.append(",");
                }

            }
            // Drops the trailing comma.
            result += selectedDaysStr.substring(0, selectedDaysStr.length() - 1);
        } else {
            result += "1,2,3,4,5,6,7";
        }

        return result;
    }
}
