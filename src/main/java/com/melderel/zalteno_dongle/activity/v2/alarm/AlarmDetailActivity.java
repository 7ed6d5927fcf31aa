/*
 * Runs the screen for adding or editing an alarm: two number pickers choose the hour and minute,
 * seven day labels toggle the weekdays, and buttons save or delete the alarm. It acts as the view
 * for an AlarmEditor presenter. onCreate builds the presenter and wires the clicks, the first
 * onResume hands the launching intent to presenter.init, and the presenter calls back through the
 * AlarmView2 methods to select days, set the time, pick the add or edit title and report results.
 * A shared saving flag blocks repeated save or delete taps until a callback clears it, and results
 * arriving through requestData go on to the presenter.
 */
package com.melderel.zalteno_dongle.activity.v2.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.alarm.presenter.AlarmEditor;
import app.api.ValueHolder;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import com.zalteno.core.view.AlarmView2;

import com.lxj.xpopup.XPopup;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@Deprecated
@ContentView(R.layout.activity_alarm_detail)
public class AlarmDetailActivity extends Base2Activity implements AlarmView2, NumberPickerView.OnValueChangeListener {

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar11;
    @ViewInject(R.id.tv_title)
    public TextView tvTitle;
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
    @ViewInject(R.id.bt_save_alarm)
    public Button saveButton;
    @ViewInject(R.id.tv_delete)
    public TextView tvDelete;

    /**
     * Set to true when a save or delete starts. It is cleared by onRequestError, onRequestFailed,
     * resetProcessing and showSessionExpired, or set directly by setProcessing. While it is true,
     * save and delete clicks return at once.
     */
    public boolean saving = false;


    @ViewInject(R.id.picker_hour)
    public NumberPickerView hourPicker;
    @ViewInject(R.id.picker_minute)
    public NumberPickerView minutePicker;

    public AlarmEditor presenter;

    /**
     * Guards the one-time presenter.init call in onResume.
     */
    private boolean presenterInitialized = false;

    /**
     * Any exception, such as a NullPointerException on a null view, is printed and swallowed, so a
     * presenter callback cannot crash the screen.
     */
    @Override
    public void setViewSelected(View view, boolean selected) {
        try {
            view.setSelected(selected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the bounds first and the value last, so the value is applied against the new range; any
     * exception is printed and swallowed.
     */
    private void configurePicker(NumberPickerView numberPickerView, int min, int max, int value) {
        try {
            numberPickerView.setMinValue(min);
            numberPickerView.setMaxValue(max);
            numberPickerView.setValue(value);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Days are numbered 1 for Sunday through 7 for Saturday, the same numbers bindDayClicks passes
     * to toggleDay. This only selects a label and never clears one, and a value outside 1 to 7
     * does nothing. Each break inside a try leaves the whole switch, so cases do not fall through.
     */
    @Override
    public void highlightDay(int day) {
        switch (day) {
            case 1:
                try {
                    tvSunday.setSelected(true);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 2:
                try {
                    tvMonday.setSelected(true);
                    break;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    break;
                }
            case 3:
                try {
                    tvTuesday.setSelected(true);
                    break;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    break;
                }
            case 4:
                try {
                    tvWednesday.setSelected(true);
                    break;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    break;
                }
            case 5:
                try {
                    tvThursday.setSelected(true);
                    break;
                } catch (Exception e5) {
                    e5.printStackTrace();
                    break;
                }
            case 6:
                try {
                    tvFriday.setSelected(true);
                    break;
                } catch (Exception e6) {
                    e6.printStackTrace();
                    break;
                }
            case 7:
                try {
                    tvSaturday.setSelected(true);
                    break;
                } catch (Exception e7) {
                    e7.printStackTrace();
                    break;
                }
        }
    }

    /**
     * Parses the displayed content of the current value, not its index; a NumberFormatException is
     * not caught here.
     */
    @Override
    public int getHour() {
        String value = hourPicker.getContentByCurrValue();
        return Integer.parseInt(value);
    }

    @Override
    public int getMinute() {
        String value = minutePicker.getContentByCurrValue();
        return Integer.parseInt(value);
    }

    /**
     * Both parts are wrapped, so hour 25 becomes 1 and minute 75 becomes 15; under Java's % a
     * negative input keeps its sign, so -1 stays -1.
     */
    @Override
    public void setTimeValue(int hour, int minute) {
        try {
            hourPicker.setValue(hour % 24);
            minutePicker.setValue(minute % 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The toolbar back arrow closes the screen through ActivityNavigator, the same way onBack
        // does.
        this.toolbar11.setNavigationIcon(R.mipmap.icon_back);
        toolbar11.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(AlarmDetailActivity.this);
            }
        });
        //Instantiate the presenter
        presenter = new AlarmEditor(this, this);
        // Wiring happens after the presenter is built, so every listener finds it set when a click
        // arrives.
        bindDayClicks();
        initPickers();
    }

    /**
     * Each label passes its day number (Sunday is 1, Saturday is 7, matching highlightDay) and the
     * clicked view itself to toggleDay.
     */
    private void bindDayClicks() {
        tvSunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleDay(1, v);
            }
        });
        tvMonday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleDay(2, v);
            }
        });
        tvTuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleDay(3, v);
            }
        });
        tvWednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleDay(4, v);
            }
        });
        tvThursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleDay(5, v);
            }
        });
        tvFriday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleDay(6, v);
            }
        });
        tvSaturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleDay(7, v);
            }
        });


    }

    /**
     * The listeners are registered, but onValueChange is empty, so moving a picker has no effect
     * until save reads the values.
     */
    private void initPickers() {
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
        setDefaultTime();
    }

    /**
     * Fills the pickers with the current local time, so at 14:07 the hour becomes 14 and the
     * minute 7. HOUR_OF_DAY is already 0 to 23, so the % 24 leaves it unchanged. This is the value
     * shown until setTime or setTimeValue is called.
     */
    public void setDefaultTime() {
        GregorianCalendar gregorianCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        int hour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = gregorianCalendar.get(Calendar.MINUTE);
        configurePicker(hourPicker, 0, 23, hour % 24);
        configurePicker(minutePicker, 0, 59, minute);
    }

    @Override
    public void onBack() {
        ActivityNavigator.finishActivity(this);
    }

    /**
     * Uses the application context for the toast, while onRequestFailed uses the activity. Both
     * clear saving so the user can try again.
     */
    @Override
    public void onRequestError(String str) {
        AppUtils.showCenterToast(this.getApplicationContext(), str);
        this.saving = false;
    }


    @Override
    public void onRequestFailed(String message) {
        AppUtils.showCenterToast(this, message);
        this.saving = false;
    }

    /**
     * Messages from the presenter are ignored here.
     */
    @Override
    public void onMessage(String str) {

    }

    @Override
    public void showToast(String msg) {
        AppUtils.showCenterToast(getApplicationContext(), msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first resume only, so the presenter loads its state from the intent once
        // and later resumes keep the user's edits. The presenter exists by now because onCreate
        // runs first.
        if (!presenterInitialized) {
            presenterInitialized = true;
            presenter.init(getIntent());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears the flag unconditionally; setProcessing below lets the caller choose either value.
     */
    @Override
    public void resetProcessing() {
        saving = false;
    }

    @Override
    public void setProcessing(boolean processing) {
        saving = processing;
    }

    @Event(R.id.bt_save_alarm)
    private void onSaveClick(View view) {
        if (saving)
            return;
        if (FastClickGuard.isFastClickFor(R.id.bt_save_alarm))
            return;
        saving = true;
        presenter.scheduleAlarm(
                Integer.parseInt(hourPicker.getContentByCurrValue()),
                Integer.parseInt(minutePicker.getContentByCurrValue())
        );
    }

    @Override
    public void requestData(ValueHolder valueHolder) {
        // The base class handles the response first, and then the presenter sees it.
        super.requestData(valueHolder);
        presenter.onResponse(valueHolder);
    }

    /**
     * Unlike setTimeValue, only the hour is wrapped here, so a minute value is passed to the
     * picker unchanged.
     */
    @Override
    public void setTime(int hour, int minute){
        try {
            hourPicker.setValue(hour % 24);
            minutePicker.setValue(minute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit mode shows the detail title and the delete label. Add mode uses INVISIBLE rather than
     * GONE, so the hidden delete label keeps its layout space.
     */
    @Override
    public void setEditMode(boolean editMode) {
        tvTitle.setText(getResources().getString(editMode ? R.string.alarm_detail : R.string.add_alarm));
        tvDelete.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Ignored while a request is running. saving is set only when the user confirms; cancel does
     * nothing, so the flag stays clear.
     */
    @Event(R.id.tv_delete)
    private void onDeleteClick(View paramView) {

        if (saving)
            return;

        DialogHelper.showChoose(this,
                "确定删除该闹钟吗？",
                "删除",
                "取消",
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        saving = true;
                        presenter.deleteAlarm();
                    }
                },
                new DialogHelper.CancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }
        );
    }

    /**
     * Required by the listener interface and intentionally left empty.
     */
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
    }

    /**
     * Clears saving so the screen is not left locked. The popup cannot be dismissed by touching
     * outside or pressing back, so the confirm button is the only way out.
     */
    @Override
    public void showSessionExpired() {
        saving = false;
        XPopup.Builder builder = new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false);
        ConfirmSingleHasTitlePopup confirmSinglePopup = new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
            @Override
            public void onButtonClick(View view) {
                // Acts only on the tvConfirm id, which clears the app data and then opens the
                // login screen with the task cleared; any other id does nothing.
                switch (view.getId()) {
                    case R.id.tvConfirm:
                        AppUtils.clearAppData(AlarmDetailActivity.this);
                        ActivityNavigator.openLoginClearTask(AlarmDetailActivity.this);
                        break;
                }
            }
        });
        builder.asCustom(confirmSinglePopup).show();
    }
}
