/*
 * Presenter for an alarm edit screen. init reads the launching Intent and either fills the view
 * from an alarm passed as a JSON extra (its time plus highlighted weekdays) or shows the current
 * time for a new alarm. The seven weekday flags are the shared state: loadDays sets them from the
 * stored list, toggleDay flips them on taps, and scheduleAlarm reads them to build a six-field
 * cron-style string that it sends as an add or an update, depending on the editing flag that init
 * set. Server replies come back through onResponse, which routes them by result code to handlers
 * that toast and close the screen or show the error text.
 */
package app.alarm.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import com.zalteno.core.view.AlarmView2;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmEditor {
    public Context context;
    public AlarmView2 view;
    public JSONObject alarmJson;
    /**
     * True only when the Intent's "isEdit" extra was true. Only then is alarmJson assigned, and it
     * selects update over add in scheduleAlarm.
     */
    public boolean editing = false;
    /**
     * When true, the next loadDays call clears it and returns without touching the weekday flags.
     */
    public boolean skipNextLoad = false;

    // 周
    public boolean monday = false;
    /**
     * Day numbers 1 to 7 map in order from monday to sunday in loadDays, buildDaysString and
     * toggleDayFlag.
     */
    public boolean tuesday = false;
    public boolean wednesday = false;
    public boolean thursday = false;
    public boolean friday = false;
    public boolean saturday = false;
    public boolean sunday = false;

    //闹钟类型
    public int repeatMode = 0;  //0-单次   1-循环

    public AlarmEditor(Context context, AlarmView2 view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Only a "type" of 1 parses "day_of_week" as a comma list. Flags are only ever set to true
     * here, never cleared. A number outside 1 to 7 is highlighted but sets no flag. A non-numeric
     * entry throws NumberFormatException, which escapes the JSONException catch and reaches init's
     * catch-all, so the remaining days stay unset.
     */
    private void loadDays(Intent intent) {
        if (this.skipNextLoad) {
            this.skipNextLoad = false;
            return;
        }
        try {
            int type = alarmJson.getInt("type");
            boolean repeat = type == 1 ? true : false;
            String weekdays = alarmJson.getString("day_of_week");
            if (repeat) {
                String[] days = weekdays.split(",");
                for (int i = 0; i < days.length; i++) {
                    // Highlighting happens before the flag switch, so the view and the flags stay
                    // in step for days 1 to 7.
                    view.highlightDay(Integer.parseInt(days[i]));

                    switch(Integer.parseInt(days[i])) {
                        case 1: {
                            this.monday = true;
                            break;
                        }
                        case 2: {
                            this.tuesday = true;
                            break;
                        }
                        case 3: {
                            this.wednesday = true;
                            break;
                        }
                        case 4: {
                            this.thursday = true;
                            break;
                        }
                        case 5: {
                            this.friday = true;
                            break;
                        }
                        case 6: {
                            this.saturday = true;
                            break;
                        }
                        case 7: {
                            this.sunday = true;
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * setEditMode runs before any value is loaded. alarmJson must be parsed before loadDays, which
     * reads it. Any failure, such as a missing or bad extra, is only printed and leaves the view
     * partly filled.
     */
    public void init(Intent intent) {
        // load the editor view, and values etc for editing the alarm
        try {
            editing = intent.getBooleanExtra("isEdit", false);
            this.view.setEditMode(editing);
            if (editing) {
                alarmJson = new JSONObject(intent.getStringExtra("alarm"));
                int hour = alarmJson.getInt("hour");
                int minute = alarmJson.getInt("minute");
                view.setTime(hour, minute);
                loadDays(intent);
            } else {
                // use default time
                DateTime datetime = DateTime.now();
                // A new alarm starts at the current hour and minute through setTimeValue, while an
                // edited one uses view.setTime.
                showTime(datetime.getHourOfDay(), datetime.getMinuteOfHour());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasAnyDay() {
        return monday || tuesday || wednesday  || thursday || friday || saturday || sunday;
    }

    /**
     * Example: hour 7, minute 30 with monday and wednesday set gives "0 30 7 ? * 1,3" and
     * repeatMode 1. With no day set, it sends all seven days with repeatMode 0. The chosen mode is
     * also kept on the field.
     */
    public void scheduleAlarm(int hour, int minute) {
        try {
            String deviceId = String.valueOf(SharedPrefs.get(this.context, "deviceid", ""));
            String timeCron = "0";
            timeCron += " "+minute; // 分钟
            timeCron += " "+hour;   // 小时
            timeCron += " ";
            DateTime datetime = new DateTime();
            if (! isTimeBefore(datetime.getHourOfDay(), datetime.getMinuteOfHour(), hour, minute)) {
                datetime.minusDays(-1);
            }
            if (hasAnyDay()) {
                String dayStr = buildDaysString();
                if ("?".equals(dayStr)) {
                    // daily
                    this.repeatMode = 0;
                    timeCron += "? * 1,2,3,4,5,6,7";
                } else {
                    // custom type 1,2,3,4,5
                    this.repeatMode = 1;
                    timeCron += "? * "+dayStr;
                }
            } else {
                // once
                this.repeatMode = 0;
                timeCron += "? * 1,2,3,4,5,6,7";
            }

            if (editing) {
                // The update uses the alarm's "id" from alarmJson and the "loginname" stored in
                // SharedPrefs.
                SleepRequests.updateAlarmLegacy(context, alarmJson.getInt("id"), (String)SharedPrefs.get(this.context, "loginname", ""), repeatMode, timeCron);
            } else {
                SleepRequests.addAlarmLegacy(context, (String)SharedPrefs.get(this.context, "loginname", ""), repeatMode, timeCron);
            }
        } catch (JSONException e) {
            view.setProcessing(false);
            e.printStackTrace();
        }
    }

    /**
     * Compares minutes since midnight and is true only when now is strictly earlier. For example,
     * 06:50 against 07:00 is 410 < 420, so true, while 07:00 against 07:00 is false.
     */
    private boolean isTimeBefore(int nowHour, int nowMinute, int hour, int minute) {
        if (nowHour <= hour) {
            int nowTime = nowHour * 60 + nowMinute;
            int oldTime = hour * 60 + minute;
            if (nowTime < oldTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * A count of 0 means success. Any other count takes the data as the error text, and a
     * non-String value is caught and only printed.
     */
    private void onAddResult(ValueHolder valueHolder) {
        try {
            if (valueHolder.getCount() == 0) {
                view.showToast("添加闹钟成功");
                view.onBack();
            } else {
                view.onRequestError((String) valueHolder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUpdateResult(ValueHolder valueHolder) {
        try {
            if (valueHolder.getCount() == 0) {
                view.showToast("更新闹钟成功");
                view.onBack();
            } else {
                view.onRequestError((String) valueHolder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike add and update, this handler resets the view's processing state in finally, whatever
     * the outcome.
     */
    private void onDeleteResult(ValueHolder valueHolder) {
        try {
            if (valueHolder.getCount() == 0) {
                view.showToast("删除成功");
                view.onBack();
            } else {
                view.onRequestError((String)valueHolder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            view.resetProcessing();
        }
    }

    /**
     * When not editing, alarmJson is null, so the read throws. The exception is only printed and
     * no request is sent.
     */
    public void deleteAlarm() {
        try {
            String tableId = alarmJson.getString("id");
            SleepRequests.deleteAlarm(context, tableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A count of 20002 is checked before the code and ends handling with the session-expired view.
     * Codes other than 131, 142 and 133 are ignored.
     */
    public void onResponse(ValueHolder valueHolder) {
        try {
            if (valueHolder.getCount() == 20002) {
                view.showSessionExpired();
                return;
            }
            switch(valueHolder.getCode()) {
                case 131: {
                    onAddResult(valueHolder);
                    break;
                }
                case 142: {
                    onUpdateResult(valueHolder);
                    break;
                }
                case 133: {
                    onDeleteResult(valueHolder);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the hour and minute the view already holds back through setTimeValue.
     */
    public void loadDefaultTime() {
        showTime(view.getHour(), view.getMinute());
    }

    public void showTime(int hour, int minute) {
        this.view.setTimeValue(hour, minute);
    }


    public void close() {
        AppUtils.clearAppData(context);
    }

    /**
     * Builds a comma list in day order and strips the trailing comma. For example, monday and
     * friday give "1,5," and then "1,5". With no day set the builder is empty, so "?" is returned.
     */
    private String buildDaysString() {
        StringBuilder builder = new StringBuilder();
        if (monday) {
            builder.append("1,");
        }
        if (tuesday) {
            builder.append("2,");
        }
        if (wednesday) {
            builder.append("3,");
        }
        if (thursday) {
            builder.append("4,");
        }
        if (friday) {
            builder.append("5,");
        }
        if (saturday) {
            builder.append("6,");
        }
        if (sunday) {
            builder.append("7,");
        }
        String days = builder.toString();
        return days.length() > 1 ? days.substring(0, days.length() -1) : "?";
    }

    /**
     * The view's selected state mirrors the flag value returned after the toggle.
     */
    public void toggleDay(int day, View dayView) {
        boolean selected = toggleDayFlag(day);
        view.setViewSelected(dayView, selected);
    }

    /**
     * Each assignment expression returns the new flag value. A day outside 1 to 7 changes nothing
     * and returns false.
     */
    private boolean toggleDayFlag(int day) {
        switch (day) {
            case 1: {
                return this.monday = !this.monday;
            }
            case 2: {
                return this.tuesday = !this.tuesday;
            }
            case 3: {
                return this.wednesday = !this.wednesday;
            }
            case 4: {
                return this.thursday = !this.thursday;
            }
            case 5: {
                return this.friday = !this.friday;
            }
            case 6: {
                return this.saturday = !this.saturday;
            }
            case 7: {
                return this.sunday = !this.sunday;
            }
        }
        return false;
    }

}
