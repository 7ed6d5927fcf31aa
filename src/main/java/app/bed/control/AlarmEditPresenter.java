/*
 * Drives an alarm add/edit screen. initFromIntent fills an AlarmView either from an alarm JSON
 * passed in the intent or from the current time. setEffect keeps a one-of-three effect choice, and
 * saveAlarm turns the chosen time, days and effect into a Quartz-style cron string that it sends
 * through SleepRequests. Server answers come back into onResult, which routes them by code to the
 * add, delete or update handler. The effects array, isEdit and the parsed alarm JSON are shared
 * between these steps, so initFromIntent must run before saveAlarm or deleteAlarm use the alarm
 * id.
 */
package app.bed.control;

import android.content.Context;
import android.content.Intent;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.zalteno.core.view.AlarmView;


import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmEditPresenter {
    /**
     * Alarm being edited, parsed from the intent's "alarm" extra. It is set only in edit mode, and
     * deleteAlarm and the edit branch of saveAlarm depend on it.
     */
    public JSONObject arlam;
    public Context  context;
    public boolean isEdit = false;
    public AlarmView alarmView;
    /**
     * Makes initFromIntent act only once, so a repeated call does not overwrite what the user has
     * already changed.
     */
    public boolean firstEntry = true;
    /**
     * One flag per effect index 0 to 2. setEffect keeps exactly one flag true, and saveAlarm sends
     * the index of the first true one.
     */
    public boolean[] effects;
    /**
     * Set by saveAlarm: 1 when the alarm repeats on chosen days, 0 otherwise.
     */
    public int mode = 0;
    public final int initState;
    public AlarmEditPresenter(Context context, AlarmView view) {
        initState = 0;
        this.context = context;
        alarmView = view;
        effects = new boolean[]{true, false,false};
    }
    public void initFromIntent(Intent intent) {
        try {
            if (firstEntry) {
                firstEntry = false;
                isEdit = intent.getBooleanExtra("isEdit", false);
                alarmView.setEditState(isEdit);
                if (isEdit){
                    // The alarm extra must hold a JSON object with hour, minute, type,
                    // day_of_week, effect and id. A parse failure lands in the outer catch after
                    // firstEntry is already false, so the view stays partly filled and is not
                    // retried.
                    arlam = new JSONObject(intent.getStringExtra("alarm"));
                    int hour = arlam.getInt("hour");
                    int minute = arlam.getInt("minute");
                    alarmView.setTime(hour, minute);
                    fillFromJson(intent);
                }else{
                    // A new alarm starts at the current hour and minute, with lift angle 0 and no
                    // repeat days. Each step has its own catch, so one failing view call does not
                    // skip the other.
                    try {
                        DateTime dateTime = DateTime.now();
                        applyTime(dateTime.getHourOfDay(),dateTime.getMinuteOfHour());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        alarmView.setLiftAngle(0);
                        alarmView.applyCycle("",false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillFromJson(Intent intent) {
        try {
            // Type 1 marks a repeating alarm; day_of_week is passed to the view unchanged.
            int type = arlam.getInt("type");
            boolean active = type == 1;
            String day = arlam.getString("day_of_week");
            alarmView.applyCycle(day,active);
            setEffect(arlam.getInt("effect"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs in its own try so that a failure in the cycle step above still sets the effect
        // flags and the lift angle.
        try {
            int mode = arlam.getInt("effect");
            LogUtils.logDebug( "2==============mode="+mode);
            for (int i = 0; i < 3; i++) {
                effects[i] = i == mode;
            }
            if (!effects[0] && !effects[1] && !effects[2]){
                effects[0] = true;
            }
            alarmView.setLiftAngle(mode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void deleteAlarm() {
        try {
            SleepRequests.deleteAlarm(context,arlam.getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void reloadTime() {
        int hour = alarmView.getHourValue();
        int minute = alarmView.getMinute();
        applyTime(hour, minute);
    }


    /**
     * Count 20002 is checked before the code, so an expired session ends handling for every
     * request type. Otherwise codes 131, 133 and 142 select the add, delete and update handlers,
     * and any other code is ignored.
     */
    public void onResult(ValueHolder valueHolder) {
        try {
            if (20002==valueHolder.getCount()){
                alarmView.onSessionExpired();
                return;
            }
            switch (valueHolder.getCode()){
                case 131:
                    onAddResult(valueHolder);
                    break;
                case 133:
                    onDeleteResult(valueHolder);
                    break;
                case 142:
                    onUpdateResult(valueHolder);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void onDeleteResult(ValueHolder valueHolder) {
        // Count 0 means success: show a toast and close the page. Any other count shows the
        // server's text instead. The finally clears the busy state even when the cast of the data
        // throws.
        try {
            if (valueHolder.getCount() == 0) {
                alarmView.showToast( "删除成功");
                alarmView.finishPage();
            } else {
                alarmView.showNotice((String)valueHolder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            alarmView.resetBusy();
        }
    }

    private void onUpdateResult(ValueHolder valueHolder) {
        // Same success rule as the delete handler, with its own toast text.
        try {
            if (valueHolder.getCount() == 0) {
                alarmView.showToast( "更新闹钟成功");
                alarmView.finishPage();
            } else {
                alarmView.showNotice((String)valueHolder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            alarmView.resetBusy();
        }
    }

    private void onAddResult(ValueHolder valueHolder) {
        // Same success rule as the delete handler, with its own toast text.
        try {
            if (valueHolder.getCount() == 0) {
                alarmView.showToast( "添加闹钟成功");
                alarmView.finishPage();
            } else {
                alarmView.showNotice((String)valueHolder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            alarmView.resetBusy();
        }
    }

    public void applyTime(int hour, int minute) {
        alarmView.setTimeSafe(hour,minute);
    }

    /**
     * Builds a cron string of the form "seconds minutes hours ? * days", where days are the
     * 1-based positions of the true entries in days. Example: hour 7, minute 30, repeat with days
     * {true,false,true} gives "0 30 7 ? * 1,3" and mode 1. Without repeat it gives "0 30 7 ? *
     * 1,2,3,4,5,6,7" and mode 0.
     */
    public void saveAlarm(int hour,int minute,boolean repeat,boolean[] days) {
        try {
            String cronTime = "0 "+minute+" ";
            cronTime=cronTime+hour+" ";
            if(repeat){
                StringBuilder dayOfWeek = new StringBuilder();
                for (int i = 0; i < days.length; i++) {
                    if (days[i]){
                        dayOfWeek.append(i+1).append(",");
                    }
                }
                mode = 1;
                // The substring drops the trailing comma that the loop leaves.
                cronTime = cronTime + "? * "+dayOfWeek.substring(0,dayOfWeek.length()-1);

            }else {
                mode = 0;
                cronTime = cronTime +"? * "+"1,2,3,4,5,6,7";
            }
            // -1 means no effect is chosen. In that case no request is sent and the busy state is
            // released here.
            int styleValue = -1;
            for (int i = 0; i < effects.length; i++) {
                if (effects[i]){
                    styleValue = i;
                    break;
                }
            }
            LogUtils.logDebug("==============mode="+styleValue);
            if (-1==styleValue){
                alarmView.showToastText("请选择闹钟效果");
                alarmView.setBusy(false);
                return;
            }
            LogUtils.logDebug("alarm"+cronTime);
            // Edit mode updates the loaded alarm by its numeric id, while add mode creates a new
            // one. Both send the stored login name, which is "" when none is saved.
            if (isEdit){
                SleepRequests.updateAlarm(context,arlam.getInt("id"),(String) SharedPrefs.get(context,"loginname",""),mode,cronTime,styleValue);
            }else{
                SleepRequests.addAlarm(context,(String) SharedPrefs.get(context,"loginname",""),mode,cronTime,styleValue);
            }
        } catch (JSONException e) {
            alarmView.setBusy(false);
            e.printStackTrace();
        }
    }

    public void notifyAlarmChanged() {
        AppUtils.clearAppData(context);
    }

    /**
     * True when hour:minute is strictly earlier than endHour:endMinute within one day. For
     * example, 7:30 against 7:45 is true, while 7:45 against 7:45 and 8:00 against 7:45 are false.
     */
    private boolean isBefore(int hour, int minute, int endHour, int endMinute) {
        if (hour <= endHour) {
            return hour != endHour || minute < endMinute;
        }
        return false;
    }

    /**
     * Only 0, 1 and 2 match an index of effects. A failure in setLiftAngle is caught, so the flags
     * stay updated either way.
     */
    public void setEffect(int i) {
        for (int j = 0; j < effects.length; j++) {
            if(i==j){
                effects[j] = true;
            }else{
                effects[j] = false;
            }
        }
        // Out-of-range values select effect 0, but setLiftAngle still receives the raw value.
        if (i>2||i<0){
            effects[0] = true;
        }
        try {
            alarmView.setLiftAngle(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
