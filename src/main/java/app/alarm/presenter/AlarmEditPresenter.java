/*
 * Backs the alarm editing screen. It fills the view from an alarm JSON passed in the Intent, then
 * tracks the repeat mode, seven weekday flags and effect as the user changes them. When saving, it
 * turns these into a cron string and sends it through SleepRequests to add or update an alarm.
 * init must run first, because the edit flag and alarmJson set there are later read by saveAlarm,
 * deleteAlarm and restoreEffect. weekDays is the shared state: preset and custom repeat choices
 * write it, chooseRepeatMode derives repeatMode from it, and saveAlarm builds the day list from
 * it; server replies come back through onResponse, routed by request code.
 */
package app.alarm.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.bed.core.view.AlarmEditView;

import com.melderel.zalteno_dongle.R;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmEditPresenter {
    public int repeatMode = 0;  //0表示单次，1表示每天循环，2表示周一到周五，3表示周一到周六，4表示自定义循环
    public int effect = 0;
    public boolean isEdit = false;
    public Context context;
    public AlarmEditView view;
    /**
     * When set, the next loadAlarmDetails call returns without reading alarmJson and clears the
     * flag, so exactly one load is skipped.
     */
    public boolean skipNextLoad = false;
    /**
     * Index 0 is Sunday and 1 to 6 are Monday to Saturday, as describeRepeatDays labels them;
     * joinRepeatDays writes index i as day number i+1, so Sunday is 1 and Saturday is 7.
     */
    public boolean[] weekDays = new boolean[7];
    public int cronType = 0; // 0不循环，1循环
    /**
     * Set only in edit mode by init and read for the keys hour, minute, type, day_of_week, effect
     * and id, the same keys AlarmListPresenter.buildCron puts into the JSON it passes to
     * openAlarmDetail.
     */
    public JSONObject alarmJson;


    public AlarmEditPresenter(Context context, AlarmEditView view) {
        this.context = context;
        this.view = view;
        for (int i = 0; i < weekDays.length; i++) {
            weekDays[i] = false;
        }
    }

    public void onClick(int id, View v) {

    }
    /**
     * Edit mode shows the stored hour and minute, then the repeat days and effect; a new alarm
     * starts at the current time. Any failure, such as a missing or malformed alarm extra, is
     * printed and leaves the view partly filled.
     */
    public void init(Intent data) {
        try {
            isEdit = data.getBooleanExtra("isEdit", false);
            view.setEditMode(isEdit);
            if (this.isEdit) {
                alarmJson = new JSONObject(data.getStringExtra("alarm"));
               int hour = alarmJson.getInt("hour");
               int minute = alarmJson.getInt("minute");
                view.setAlarmTime(hour, minute);
                loadAlarmDetails(data);
            } else {
                DateTime time = DateTime.now();
                this.showTime(time.getHourOfDay(), time.getMinuteOfHour());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two try blocks are independent, so a bad repeat field still lets the effect be shown.
     */
    private void loadAlarmDetails(Intent data) {
        if (skipNextLoad) {
            skipNextLoad = false;
            return;
        }
        try {
            int type = (alarmJson.getInt("type"));
            String week = alarmJson.getString("day_of_week");
            // Type 1 is a repeating alarm whose day_of_week is a comma list such as 2,6; any other
            // type is shown as single, mode 0.
            if (type == 1){
                String[] days = week.split(",");
                for (int i = 0; i < days.length; i++) {
                    view.selectWeekDay(Integer.parseInt(days[i]));
                    // Day numbers 1 to 7 map to weekDays indices 0 to 6, the inverse of
                    // joinRepeatDays; e.g. 2,6 sets Monday (index 1) and Friday (index 5), and
                    // chooseRepeatMode then picks custom mode 4.
                    if (7 >= Integer.parseInt(days[i]) && Integer.parseInt(days[i]) >= 0)
                        weekDays[Integer.parseInt(days[i]) - 1] = true;
                }
                chooseRepeatMode();
            } else {
                setRepeatMode(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            effect = alarmJson.getInt("effect");
            String modeTxt = getEffectText(effect);
            view.showEffectText(modeTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onSkipCurrentTime() {
        showTime(view.getHour(), view.getMinute());
    }

    /**
     * holder.getCount() carries the result status and holder.getCode() the request type; status
     * 20002 is checked before routing, so an expired login ends handling for any request.
     */
    public void onResponse(ValueHolder holder) {
        try {
            switch (holder.getCount()) {
                case 20002: {  //登录超时
                    view.onLoginExpired();
                    return;
                }
            }
            switch (holder.getCode()) {
                case 131: {
                    onAddResult(holder);
                    break;
                }
                case 133: {
                    onDeleteResult(holder);
                    break;
                }
                case 142: {
                    onUpdateResult(holder);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 0 is success, which toasts and closes the page; any other status shows the message in
     * getData(), which is cast to String.
     */
    private void onAddResult(ValueHolder holder) {
        try {
            switch (holder.getCount()) {
                case 0: {  //成功
                    view.showToast("添加闹钟成功");
                    view.closePage();
                    break;
                }
                default: { // 错误
                    view.showError((String) holder.getData());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like onAddResult, but the finally block hides the loading indicator whatever the
     * status and even after an exception.
     */
    private void onDeleteResult(ValueHolder holder) {
        try {
            switch (holder.getCount()) {
                case 0: {  //成功
                    view.showToast("删除成功");
                    view.closePage();
                    break;
                }
                default: { // 错误
                    view.showError((String) holder.getData());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            view.hideLoading();
        }
    }

    private void onUpdateResult(ValueHolder holder) {
        try {
            switch (holder.getCount()) {
                case 0: {  //成功
                    view.showToast("更新闹钟成功");
                    view.closePage();
                    break;
                }
                default: { // 错误
                    view.showError((String) holder.getData());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a cron of the form 0 minute hour ? * days and sends it with cronType 0 for a one-time
     * alarm or 1 for a repeating one. E.g. 7:30 with Monday and Friday set gives 0 30 7 ? * 2,6
     * with cronType 1; with no day set it gives 0 30 7 ? * 1,2,3,4,5,6,7 with cronType 0. The
     * result arrives later through onResponse.
     */
    public void saveAlarm(int hour, int minute) {
        try {
            String deviceId = String.valueOf(SharedPrefs.get(context, "deviceid", ""));
            String cron = "0 " + minute + " ";
            cron += hour + " ";
            DateTime now = new DateTime();
            if (!isNotAfter(now.getHourOfDay(), now.getMinuteOfHour(), hour, minute))
                now.minusDays(-1);
            String week;
            // A one-time alarm still carries all seven day numbers, so in what is sent only
            // cronType tells it apart from an everyday alarm.
            if (hasRepeatDay()) {
                String temp = joinRepeatDays();
                if ("?".equals(temp)) {
                    week = "? * 1,2,3,4,5,6,7";
                    cronType = 0;
                } else {
                    cronType = 1;
                    week = "? * ";
                    week += temp;
                }
            } else {
                cronType = 0;
                week = "? * 1,2,3,4,5,6,7";
            }
            cron += week;

            int alarmId = 0;
            // Edit mode updates under the id from alarmJson; a missing id throws JSONException,
            // which reports onSaveFailed(false) and sends nothing.
            if (isEdit) {
                alarmId = alarmJson.getInt("id");
                SleepRequests.updateAlarm(context, alarmId, (String) SharedPrefs.get(context, "loginname", ""), cronType, cron, effect);
            } else
                SleepRequests.addAlarm(context, (String) SharedPrefs.get(context, "loginname", ""), cronType, cron, effect);
        } catch (JSONException e) {
            view.onSaveFailed(false);
            e.printStackTrace();
        }
    }

    /**
     * True only when hour:minute is strictly earlier than alarmHour:alarmMinute; e.g. 7:10 against
     * 7:30 gives true, while 7:30 against 7:30 and 8:00 against 7:30 both give false.
     */
    private boolean isNotAfter(int hour, int minute, int alarmHour, int alarmMinute) {
        return hour <= alarmHour && !(hour == alarmHour && minute >= alarmMinute);
    }

    public void showTime(int hour, int minute) {
        view.showTime(hour, minute);
    }

    /**
     * Sends the delete for the alarm loaded by init; the reply comes back as code 133 to
     * onDeleteResult. For a new alarm, alarmJson is unset, so the exception is printed and nothing
     * is sent.
     */
    public void deleteAlarm() {
        try {
            String id = alarmJson.getString("id");
            SleepRequests.deleteAlarm(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Effects 1 and 2 have their own labels; 0 and any other value show the zerog label.
     */
    private String getEffectText(int effect) {
        String modeTxt = context.getResources().getString(R.string.alarm_mode_zerog);
        int index = effect;
        switch (index) {
            case 1: {
                modeTxt = context.getResources().getString(R.string.alarm_mode_tv);
                break;
            }
            case 2: {
                modeTxt = context.getResources().getString(R.string.alarm_mode_tv_and_vibrator);
                break;
            }
        }
        return modeTxt;
    }

    /**
     * Mode 4 lists the selected days; values outside 0 to 4 fall back to the single label.
     */
    private String getRepeatText(int mode) {
        String result = context.getResources().getString(R.string.alarm_repeat_single);
        switch (mode) {
            case 0: {
                result = context.getResources().getString(R.string.alarm_repeat_single);
                break;
            }
            case 1: {
                result = context.getResources().getString(R.string.alarm_repeat_everyday);
                break;
            }
            case 2: {
                result = context.getResources().getString(R.string.alarm_repeat_workday);
                break;
            }
            case 3: {
                result = context.getResources().getString(R.string.alarm_repeat_one2six);
                break;
            }
            case 4: {
                result = describeRepeatDays();
                break;
            }
        }
        return result;
    }


    public void setRepeatMode(int mode) {
        this.repeatMode = mode;
        view.showRepeatText(getRepeatText(mode));
    }

    /**
     * Choosing custom only opens the picker, and repeatMode changes when setRepeatDays returns.
     * Modes 0 to 3 also set weekDays to match the preset, since saveAlarm builds the cron from weekDays.
     */
    public void onRepeatChosen(boolean isSetCustom, int mode) {
        if (4 == mode && isSetCustom) {
            view.showWeekDayPicker(weekDays);
        } else {
            // Mode 4 without isSetCustom keeps the current weekDays and only relabels.
            if (mode >= 0 && mode <= 3) {
                boolean[] days = new boolean[7];
                for (int i = 0; i < days.length; i++) {
                    // Mode 1 sets all seven days, mode 2 Monday to Friday (indices 1 to 5), mode 3
                    // those plus Saturday (index 6), and mode 0 none; Sunday (index 0) is set only
                    // by mode 1. A new array replaces the old one rather than changing it in
                    // place.
                    days[i] = mode == 1 || (mode >= 2 && i >= 1 && i <= 5) || (mode == 3 && i == 6);
                }
                weekDays = days;
            }
            repeatMode = mode;
            view.showRepeatText(getRepeatText(repeatMode));
        }
    }

    /**
     * Keeps the passed array itself as weekDays, with no copy made here, and derives the mode from
     * it.
     */
    public void setRepeatDays(boolean[] weekDays) {
        this.weekDays = weekDays;
        chooseRepeatMode();
    }

    public void refreshRepeat() {
        view.showRepeatPicker(repeatMode);
    }

    /**
     * Selects the stored effect, or effect 0 when alarmJson has no effect key.
     */
    public void restoreEffect() {
        try {
            view.selectEffect(alarmJson.getInt("effect"));
        } catch (JSONException e) {
            view.selectEffect(0);
            e.printStackTrace();
        }
    }

    public void setEffect(int effect) {
        this.effect = effect;
        view.showEffectText(getEffectText(effect));
    }

    public void openSettings() {
        AppUtils.clearAppData(context);
    }

    /**
     * With Monday to Friday all set, the result is 1 if Saturday and Sunday are also set, 3 with
     * Saturday only, 2 with neither, and 4 with Sunday only. Any other pattern gives custom mode
     * 4, including no day at all, whose label then falls back to 单次 in describeRepeatDays.
     */
    private void chooseRepeatMode() {
        if (weekDays[1]
                && weekDays[2]
                && weekDays[3]
                && weekDays[4]
                && weekDays[5]
                ) {
            if (weekDays[0] && weekDays[6]) {
                setRepeatMode(1);
            } else if (weekDays[6]) {
                setRepeatMode(3);
            } else if (weekDays[0]) {
                setRepeatMode(4);
            } else {
                setRepeatMode(2);
            }
        } else {
            setRepeatMode(4);
        }
    }

    private boolean hasRepeatDay() {
        try {
            for (int i = 0, len = weekDays.length; i < len; i++) {
                if (weekDays[i]) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins the set indices as 1-based numbers in ascending order, Sunday first; e.g. Sunday and
     * Wednesday give 1,4. With no day set the buffer is empty and ? is returned.
     */
    private String joinRepeatDays() {
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0, len = weekDays.length; i < len; i++) {
            if (weekDays[i]) {
                stringBuffer.append(i + 1).append(",");
            }
        }
        String out = stringBuffer.toString();
        return out.length() > 1 ? out.substring(0, out.length() - 1) : "?";
    }

    /**
     * Lists labels from Monday through Saturday and then Sunday, unlike the Sunday-first numbering
     * of joinRepeatDays, and drops the trailing comma; with no day set it returns 单次.
     */
    private String describeRepeatDays() {
        StringBuilder stringBuffer = new StringBuilder();
        if (weekDays[1]) {
            stringBuffer.append("周一").append(",");
        }
        if (weekDays[2]) {
            stringBuffer.append("周二").append(",");
        }
        if (weekDays[3]) {
            stringBuffer.append("周三").append(",");
        }
        if (weekDays[4]) {
            stringBuffer.append("周四").append(",");
        }
        if (weekDays[5]) {
            stringBuffer.append("周五").append(",");
        }
        if (weekDays[6]) {
            stringBuffer.append("周六").append(",");
        }
        if (weekDays[0]) {
            stringBuffer.append("周日").append(",");
        }
        String out = stringBuffer.toString();

        return out.length() > 1 ? out.substring(0, out.length() - 1) : "单次";
    }


}
