/*
 * Runs the screen for creating or editing an alarm. Two number pickers give the hour and minute, a
 * cycle dialog chooses the repeating weekdays, and an angle dialog passes its choice to
 * AlarmEditPresenter. The presenter is initialized from the intent on every resume and pushes
 * values back through the AlarmView callbacks (setTime, applyCycle, setLiftAngle, setEditState),
 * which update the fields this activity later sends to saveAlarm. A shared busy flag stops
 * repeated save and delete requests until a toast, notice or reset clears it. In edit mode, the
 * alarm JSON from the intent is compared with the current state so that leaving with unsaved
 * changes asks whether to save.
 */
package com.melderel.zalteno_dongle.activity.v2.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.badge.LogUtils;
import app.api.ValueHolder;
import app.bed.control.AlarmEditPresenter;
import app.zalteno.core.view.AlarmView;

import com.gyf.immersionbar.ImmersionBar;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitlePopup;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import com.lxj.xpopup.XPopup;
import org.json.JSONObject;

/**
 * Layout inflation and the ViewInject fields are handled by xUtils through these annotations, so
 * the injected views are only usable after super.onCreate has run.
 */
@ContentView(R.layout.activity_alarm_detail_2)
public class AlarmDetailActivity2 extends Base2Activity implements AlarmView, NumberPickerView.OnValueChangeListener {

    @ViewInject(R.id.pickerHour)
    public NumberPickerView hourPicker;

    @ViewInject(R.id.pickerMinute)
    public NumberPickerView minutePicker;

    @ViewInject(R.id.tvTitle)
    public TextView titleView;

    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;

    @ViewInject(R.id.tvCycle)
    public TextView cycleView;

    @ViewInject(R.id.tvStatus)
    public TextView statusView;

    @ViewInject(R.id.tv_delete)
    public TextView deleteView;

    private AlarmEditPresenter presenter;
    /**
     * Set to true before a save or an accepted delete. It is cleared by showToastText, showNotice,
     * resetBusy, setBusy(false) and onSessionExpired, but not by showToast.
     */
    private boolean busy = false;
    /**
     * Seven day flags in the same order as days. Index i stands for day number i + 1 in the
     * comma-separated cycle strings, so index 0 is "1" and index 6 is "7".
     */
    private boolean[] selected = new boolean[]{false, false, false, false, false, false, false};
    /**
     * Labels written into cycleView, indexed by defaultCycleIndex from 0 to 4. For index 4 the
     * label is replaced by the joined names of the chosen days.
     */
    private String[] cycles = new String[]{"单次", "每天", "周一至周五", "周一至周六", "自定义"};
    /**
     * Labels for setLiftAngle, indexed by the angle value 0 to 2. The value 3 shows a separate
     * prompt instead.
     */
    public String[] angles = new String[]{"抬起至零重力角度", "抬起至电视模式角度", "抬起至电视模式角度后振动"};
    public DialogHelper.ModeSelectListener cycleListener;
    public DialogHelper.ModeSelectListener angleListener;
    private DialogHelper.CycleSelectListener multiListener;
    private String[] days = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * A value of -1 means no cycle has been chosen yet. It is passed to the cycle dialog as the
     * preselected entry.
     */
    private int defaultCycleIndex = -1;
    public int angleIndex = 0;
    /**
     * When false the alarm runs once. hasChanges compares this value with the stored alarm's type
     * == 1.
     */
    private boolean repeat = false;

    public boolean edit = false;
    public JSONObject alarm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the placeholder view to the status bar height so the content sits below it, then
        // enables dark status bar icons.
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        presenter = new AlarmEditPresenter(this, this);


        // Only when isEdit is true does the activity read the alarm JSON. The new-alarm path never
        // sets alarm.
        edit = getIntent().getBooleanExtra("isEdit", false);

        if (edit) {
            try {
                // If the string is not valid JSON, the exception is printed and alarm stays null.
                alarm = new JSONObject(getIntent().getStringExtra("alarm"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Listeners are created before the pickers are bound, so every dialog opened later
        // receives a listener that is not null.
        initListeners();
        bindPickers();
    }


    @Event(R.id.iv_alarm_angle)
    private void onAngleClick(View v) {
        // The dialog preselects angleIndex, and the choice goes to presenter.setEffect. angleIndex
        // itself changes only in setLiftAngle.
        DialogHelper.showAlarmMode(this, angleIndex, angleListener);
    }

    @Event(R.id.rlCycle)
    private void onCycleClick(View v) {
        DialogHelper.showAlarmDefaultCycle(this, defaultCycleIndex, cycleListener);
    }

    @Event(R.id.btDelete)
    private void onDeleteClick(View v) {
        // Ignores taps while a save or delete is already in progress.
        if (busy) {
            return;
        }
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false).dismissOnBackPressed(false)
                .asCustom(new ConfirmHasTitlePopup(this, "删除推力闹钟",
                        "确定要删除该推力闹钟吗？", "确定", "取消", new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        switch (view.getId()) {
                            case R.id.tvConfirm:
                                // busy is set only after the user confirms, so cancelling the
                                // dialog leaves further taps enabled.
                                busy = true;
                                presenter.deleteAlarm();
                                break;
                            default:
                                break;
                        }
                    }
                }))
                .show();
    }

    @Event(R.id.btSaveAlarm)
    private void onSaveClick(View v) {
        if (busy) {
            return;
        }
        // A second guard for the same button that drops taps arriving too quickly one after
        // another.
        if (FastClickGuard.isFastClickFor(R.id.btSaveAlarm)) {
            return;
        }
        busy = true;
        // The text the pickers display is parsed back to integers; because their ranges were set
        // to 0-23 and 0-59, that text is numeric.
        presenter.saveAlarm(Integer.parseInt(hourPicker.getContentByCurrValue()),
                Integer.parseInt(minutePicker.getContentByCurrValue()), repeat, selected);
    }


    @Event(R.id.ivArrow)
    private void onBackClick(View v) {
        // New alarms and unchanged edits close at once. Only an edit with a difference found by
        // hasChanges shows the save prompt.
        if (edit && hasChanges()) {
            new XPopup.Builder(this)
                    .asCustom(new ConfirmHasTitlePopup(this, "保存推力闹钟", "是否保存对该推力闹钟的修改？", "保存", "取消",
                            new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                                @Override
                                public void onButtonClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.tvConfirm:
                                            // Saving from this prompt does not call finish here,
                                            // so the screen stays open while the presenter handles
                                            // the result.
                                            presenter.saveAlarm(Integer.parseInt(hourPicker.getContentByCurrValue()),
                                                    Integer.parseInt(minutePicker.getContentByCurrValue()), repeat, selected);
                                            break;
                                        case R.id.tvCancel:
                                            finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }))
                    .show();
        } else {
            finish();
        }
    }


    private void initListeners() {
        cycleListener = new DialogHelper.ModeSelectListener() {
            @Override
            public void onModeSelected(int selectedIndex) {
                // Each preset fixes repeat, the day flags and the label together. For example,
                // case 2 flags indices 1 to 5, which hasChanges turns into "2,3,4,5,6".
                switch (selectedIndex) {
                    case 0:
                        defaultCycleIndex = 0;
                        repeat = false;
                        // A one-time alarm still marks all seven days, matching applyCycle and the
                        // "1,2,3,4,5,6,7" string that hasChanges expects when repeat is false.
                        selected = new boolean[]{true, true, true, true, true, true, true};
                        cycleView.setText(cycles[defaultCycleIndex]);
                        break;
                    case 1:
                        defaultCycleIndex = 1;
                        repeat = true;
                        selected = new boolean[]{true, true, true, true, true, true, true};
                        cycleView.setText(cycles[defaultCycleIndex]);
                        break;
                    case 2:
                        defaultCycleIndex = 2;
                        repeat = true;
                        selected = new boolean[]{false, true, true, true, true, true, false};
                        cycleView.setText(cycles[defaultCycleIndex]);
                        break;
                    case 3:
                        repeat = true;
                        defaultCycleIndex = 3;
                        selected = new boolean[]{false, true, true, true, true, true, true};
                        cycleView.setText(cycles[defaultCycleIndex]);
                        break;
                    case 4:
                        // Opens the custom-day dialog with the current flags. The result arrives
                        // through multiListener, which sets defaultCycleIndex to 4 only if at
                        // least one day was picked.
                        DialogHelper.showAlarmCustomCycle(AlarmDetailActivity2.this, selected, multiListener,
                                new DialogHelper.CycleSelectListener() {
                                    @Override
                                    public void onCyclesSelected(boolean[] message) {
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        };

        multiListener = new DialogHelper.CycleSelectListener() {
            @Override
            public void onCyclesSelected(boolean[] message) {
                // Joins the names of the chosen days with a separator. For example,
                // {false,true,false,true,false,false,false} gives days[1], a separator, then
                // days[3].
                StringBuilder sbuilder = new StringBuilder();
                for (int i = 0; i < message.length; i++) {
                    if (message[i]) {
                        sbuilder.append(days[i] + "、");
                    }
                }

                // If no day was chosen, the previous cycle, flags and label are kept unchanged.
                if (sbuilder.length() > 0) {
                    defaultCycleIndex = 4;
                    // Keeps the array the dialog passed in, so later changes to that array also
                    // change selected.
                    selected = message;
                    repeat = true;

                    // Drops the trailing separator that the loop added after the last day.
                    cycleView.setText(sbuilder.substring(0, sbuilder.length() - 1));
                }
                LogUtils.logDebug("alarm" + sbuilder.toString());
            }
        };

        angleListener = new DialogHelper.ModeSelectListener() {
            @Override
            public void onModeSelected(int selectedIndex) {
                presenter.setEffect(selectedIndex);
            }
        };
    }

    private void bindPickers() {
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);

        initTimePickers();
    }

    public void initTimePickers() {
        // Presets both pickers to the device's current local time. On resume, the presenter can
        // overwrite this through setTime.
        GregorianCalendar calendarInstance = (GregorianCalendar) GregorianCalendar.getInstance();
        int hour = calendarInstance.get(Calendar.HOUR_OF_DAY);
        int minute = calendarInstance.get(Calendar.MINUTE);
        hour = hour % 24;

        this.setPickerValues(hourPicker, 0, 23, hour);
        this.setPickerValues(minutePicker, 0, 59, minute);
    }

    @Override
    public void finishPage() {
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void showToastText(String message) {
        AppUtils.showCenterToast(this.getApplicationContext(), message);
        // Clears busy so the user can retry after a save or delete reports its outcome.
        busy = false;
    }

    @Override
    public void showToast(String message) {
        AppUtils.showCenterToast(this.getApplicationContext(), message);
    }

    @Override
    public void showNotice(String message) {
        AppUtils.showCenterToast(this, message);
        busy = false;

    }

    @Override
    public void onLiftAngleChanged(int currentAngle) {

    }

    @Override
    public void setEditState(boolean edit) {
        titleView.setText(this.getResources().getString(edit ? R.string.alarm_detail_2 : R.string.add_alarm_2));
        // INVISIBLE hides the delete control but keeps its layout space, so the rest of the screen
        // does not shift between add and edit.
        deleteView.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setTime(int hour, int minute) {
        try {
            // Wraps 24 to 0 so the value stays inside the 0-23 picker range.
            hourPicker.setValue(hour % 24);
            minutePicker.setValue(minute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTimeSafe(int hour, int minute) {
        try {
            hourPicker.setValue(hour % 24);
            // Wraps the minute as well, for example 75 becomes 15, so values outside 0-59 are kept
            // within the picker range.
            minutePicker.setValue(minute % 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setViewSelected(View view, boolean selected) {
        try {
            view.setSelected(selected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyCycle(String cycle, boolean repeat) {
        // The cycle string lists day numbers 1 to 7 separated by commas. The three known patterns
        // map to preset indexes 1 to 3, and any other repeating list becomes the custom choice.
        this.repeat = repeat;
        if (repeat) {
            switch (cycle) {
                case "1,2,3,4,5,6,7":
                    defaultCycleIndex = 1;
                    selected = new boolean[]{true, true, true, true, true, true, true};
                    cycleView.setText(cycles[defaultCycleIndex]);
                    break;
                case "2,3,4,5,6":
                    defaultCycleIndex = 2;
                    selected = new boolean[]{false, true, true, true, true, true, false};
                    cycleView.setText(cycles[defaultCycleIndex]);
                    break;
                case "2,3,4,5,6,7":
                    defaultCycleIndex = 3;
                    selected = new boolean[]{false, true, true, true, true, true, true};
                    cycleView.setText(cycles[defaultCycleIndex]);
                    break;
                default:
                    StringBuilder sbuilder = new StringBuilder();
                    defaultCycleIndex = 4;
                    // Each number n sets selected[n - 1] and adds days[n - 1]. For example, "1,3"
                    // marks indices 0 and 2 and shows those two day names.
                    String[] split = cycle.split(",");
                    for (int i = 0; i < split.length; i++) {
                        selected[(Integer.parseInt(split[i])) - 1] = true;
                        sbuilder.append(days[(Integer.parseInt(split[i])) - 1] + "、");
                    }
                    cycleView.setText(sbuilder.substring(0, sbuilder.length() - 1));
                    break;
            }
        } else {
            defaultCycleIndex = 0;
            selected = new boolean[]{true, true, true, true, true, true, true};
            cycleView.setText(cycles[defaultCycleIndex]);
        }
    }

    @Override
    public void setLiftAngle(int angle) {
        // angleIndex is stored for every value, including 3, so the angle dialog and hasChanges
        // both see it.
        if (angle == 3) {
            statusView.setText("选择抬起角度");
        } else {
            statusView.setText(angles[angle]);
        }
        angleIndex = angle;
    }

    private void setPickerValues(NumberPickerView numberPickerView, int min, int max, int value) {
        // If the picker throws, the exception is printed and the values set so far remain.
        try {
            numberPickerView.setMinValue(min);
            numberPickerView.setMaxValue(max);
            numberPickerView.setValue(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so whatever the presenter pushes to the
        // view is applied again each time the screen returns.
        presenter.initFromIntent(getIntent());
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
    public void onBackPressed() {
        // Uses the same save prompt as the back arrow, so the system back key and the on-screen
        // arrow behave alike.
        if (edit && hasChanges()) {
            new XPopup.Builder(this)
                    .asCustom(new ConfirmHasTitlePopup(this, "保存推力闹钟", "是否保存对该推力闹钟的修改？", "保存", "取消",
                            new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                                @Override
                                public void onButtonClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.tvConfirm:
                                            presenter.saveAlarm(Integer.parseInt(hourPicker.getContentByCurrValue()),
                                                    Integer.parseInt(minutePicker.getContentByCurrValue()), repeat, selected);
                                            break;
                                        case R.id.tvCancel:
                                            AlarmDetailActivity2.this.finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }))
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void requestData(ValueHolder holder) {
        // Base handling runs first, then the presenter gets the result, which may in turn call the
        // AlarmView methods above.
        super.requestData(holder);
        presenter.onResult(holder);
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public void resetBusy() {
        busy = false;
    }

    @Override
    public int getHourValue() {
        // Reads the hour back from the picker's displayed text, in the same way the save path
        // does.
        return Integer.parseInt(hourPicker.getContentByCurrValue());
    }

    @Override
    public int getMinute() {
        return Integer.parseInt(minutePicker.getContentByCurrValue());
    }

    @Override
    public void onTitleChanged(String newTitle) {

    }

    @Override
    public void onValueChange(NumberPickerView picker, int action, int value) {

    }

    @Override
    public void onSessionExpired() {
        // Clears busy before prompting. The popup cannot be dismissed by tapping outside or
        // pressing back, so confirming is the only way out; it clears app data and opens login as
        // a new task.
        busy = false;
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false).dismissOnBackPressed(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        switch (view.getId()) {
                            case R.id.tvConfirm:
                                AppUtils.clearAppData(AlarmDetailActivity2.this);
                                ActivityNavigator.openLoginClearTask(AlarmDetailActivity2.this);
                                break;
                            default:
                                break;
                        }
                    }
                }))
                .show();
    }

    // Compares the current picker, angle and cycle state with the alarm being edited.
    private boolean hasChanges() {
        int hour = 0, minute = 0, angle = 0;
        boolean switchOn = false;
        String cycle = "";

        // Fields are read in order. If one is missing, the catch leaves it and every later field
        // at its default of 0, "" or false.
        try {
            hour = alarm.getInt("hour");
            minute = alarm.getInt("minute");
            cycle = alarm.getString("day_of_week");
            angle = alarm.getInt("effect");
            // Type 1 is treated as a repeating alarm, in line with the repeat flag.
            switchOn = (alarm.getInt("type") == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The stored hour is wrapped the same way setTime wraps it, so an hour of 24 compares
        // equal to a picker showing 0.
        if (Integer.parseInt(hourPicker.getContentByCurrValue()) != (hour % 24)) {
            return true;
        } else if (Integer.parseInt(minutePicker.getContentByCurrValue()) != minute) {
            return true;
        } else if (angle != angleIndex) {
            return true;
        } else if (repeat != switchOn) {
            return true;
        } else {
            StringBuilder sBuilder = new StringBuilder();
            // Rebuilds the stored day_of_week format from the flags. For example, flags at indices
            // 1 to 5 give "2,3,4,5,6" after the trailing comma is cut.
            if (repeat) {
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        sBuilder.append((i + 1) + ",");
                    }
                }

                sBuilder = new StringBuilder(sBuilder.substring(0, sBuilder.length() - 1));
            } else {
                // A one-time alarm is compared against the full week string, matching the flags
                // that the one-time case and applyCycle set.
                sBuilder.append("1,2,3,4,5,6,7");
            }
            if (!sBuilder.toString().equals(cycle)) {
                return true;
            }
        }

        return false;
    }
}
