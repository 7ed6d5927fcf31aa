/*
 * Holds the rest-schedule form: sleep and wake times, seven weekday flags and the rest switch. The
 * constructor loads the cached user_info into user and pushes its switch, times and days to the
 * view. The time setters recompute the shown sleep length whenever either time changes.
 * saveSchedule checks the time ranges and the weekday choice, then sends the reminder with the
 * cached advance time; a successful 168 reply stores the new user_info and closes the page.
 * hasScheduleChanged compares the form with the cached user so the page can ask before leaving.
 */
package app.alarm.presenter;

import android.content.Context;
import android.view.View;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.zalteno.core.view.SleepScheduleView;

import com.melderel.zalteno_dongle.sql.entity.AppUser2;

/**
 * 睡眠计划页面：
 * - 管理休眠/起床时间与周期选择
 * - 持久化节律设置到服务器
 * - 响应用户信息更新以刷新 UI
 */
public class SleepSchedulePresenter {

    public Context context;
    public SleepScheduleView view;        // View 层接口，负责 UI 更新
    /**
     * Set once in the constructor and read by saveSchedule and hasScheduleChanged; it is not
     * reloaded when a 168 reply stores new user_info.
     */
    public AppUser2 user;    // 当前用户的本地缓存对象

    /**
     * Both start empty; updateSleepDuration stores them only after both times parse.
     */
    public String wakeTime;      // 当前表单中的起床时间 HH:mm
    public String sleepTime;     // 当前表单中的休眠时间 HH:mm

    // 周期选择：true 表示该天已选中
    public boolean monday = false;
    public boolean tuesday = false;
    public boolean wednesday = false;
    public boolean thursday = false;
    public boolean friday = false;
    public boolean saturday = false;
    public boolean sunday = false;

    public SleepSchedulePresenter(Context context, SleepScheduleView view) {
        this.context = context;
        this.view = view;

        wakeTime = "";
        sleepTime = "";

        // 读取本地用户信息并应用到 UI
        try {
            // A missing key yields "{}"; any exception while parsing or applying is printed, and
            // the constructor still completes.
            String user_info = (String) SharedPrefs.get(context, "user_info", "{}");
            user = JsonUtils.fromJson(user_info, AppUser2.class);
            LogUtils.logDebug("+++a" + user.toString());
            applyUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将用户配置应用到视图（休息开关、时间、周期）
     */
    private void applyUser(AppUser2 user) {
        // 休息开关：1=开启
        int resSwitch = user.getRestSwitch();

        // 更新休息开关与周期区域
        view.setRestChecked(1 == resSwitch);
        view.setEnabledState(1 == resSwitch);

        // 应用时间，并计算休眠时长用于展示
        try {
            String sTime = user.getSleepTime();
            String wTime = user.getWakeTime();
            // Empty times fall back to 22:00 and 08:00, and so does the case where both times are
            // midnight in either HH:mm:ss or HH:mm form.
            if (sTime == null || sTime.length() == 0) {
                sTime = "22:00";
            }
            if (wTime == null || wTime.length() == 0) {
                wTime = "08:00";
            }
            if (AppUtils.equalsSafe(sTime, "00:00:00") && AppUtils.equalsSafe(wTime, "00:00:00")) {
                sTime = "22:00";
                wTime = "08:00";
            } else if (AppUtils.equalsSafe(sTime, "00:00") && AppUtils.equalsSafe(wTime, "00:00")) {
                sTime = "22:00";
                wTime = "08:00";
            }

            // Times with seconds are cut to HH:mm, so "23:30:00" becomes "23:30" for both the view
            // and the duration.
            int len1 = sTime.length();
            int len2 = wTime.length();
            if(len1>5)sTime = sTime.substring(0,5);
            if(len2>5)wTime = wTime.substring(0,5);

            view.setSleepTimeText(sTime);
            view.setWakeTimeText(wTime);
            view.updateTimer(sTime, wTime);
            updateSleepDuration(sTime,wTime);
        } catch (Exception e) {
            // On any failure the default 22:00 to 08:00 window is shown, which gives a duration of
            // 10 hours 0 minutes.
            view.updateTimer("22:00", "08:00");
            updateSleepDuration("22:00","08:00");
            e.printStackTrace();
        }

        // 应用周期选择
        try {
            // The cycle is a comma list of day numbers from 1 (monday) to 7 (sunday), such as
            // "1,3,5"; each number is marked in the view, a non-number is skipped, and flags are
            // only ever set to true here.
            String sRestCycle = user.getRestCycle();
            String[] arr = sRestCycle.split(",");
            for (int i = 0; i < arr.length; i++) {
                try {
                    int ii = Integer.parseInt(arr[i]);
                    view.setWeekdaySelected(ii);
                    switch (ii) {
                        case 1: monday = true; break;
                        case 2: tuesday = true; break;
                        case 3: wednesday = true; break;
                        case 4: thursday = true; break;
                        case 5: friday = true; break;
                        case 6: saturday = true; break;
                        case 7: sunday = true; break;
                        default: break;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subtracts sleep from wake across midnight, borrowing an hour when the wake minutes are
     * smaller. Example: sleep 22:30 and wake 07:15 give 15+60-30=45 minutes with a carry; the
     * hours are 7-1-22=-16, plus 24 makes 8, so the result is 8 h 45 min.
     */
    private void updateSleepDuration(String sTime, String wTime) {
        try {
            LogUtils.logDebug("+++d" + sTime + "," + wTime);
            String[] t1 = sTime.split(":");
            String[] t2 = wTime.split(":");
            int hh1 = Integer.parseInt(t1[0]);
            int ss1 = Integer.parseInt(t1[1]);
            int hh2 = Integer.parseInt(t2[0]);
            int ss2 = Integer.parseInt(t2[1]);
            LogUtils.logDebug("+++dd" + hh1 + "," + ss1 + "," + hh2 + "," + ss2);
            int ss = 0;
            int hh = 0;
            boolean carry = false;
            if (ss2 >= ss1) {
                ss = ss2 - ss1;
                carry = false;
            } else {
                ss = ss2 + 60 - ss1;
                carry = true;
            }
            hh = hh2 - (carry ? 1 : 0) - hh1;
            // Equal times give 0 hours and 0 minutes, not 24.
            if (hh < 0) {
                hh += 24;
            }
            LogUtils.logDebug("+++d" + hh + "," + ss);
            // The fields are updated only after parsing succeeds, so bad input leaves the last
            // valid pair in place.
            wakeTime = wTime;
            sleepTime = sTime;
            view.setDuringTime(hh, ss);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存节律设置到服务器。
     */
    public void saveSchedule(String sTime, String wTime, boolean resSwitch) {
        {
            // Wake time must lie from 3:00 to 11:59 or be exactly 12:00; for example, 02:59 and
            // 12:01 are rejected.
            String[] t2 = wTime.split(":");
            int hh2 = Integer.parseInt(t2[0]);
            int ss2 = Integer.parseInt(t2[1]);
            // 起床时间范围：3:00-12:00（含12:00）
            if (hh2 < 3 || hh2 >= 12) {
                if (hh2 == 12 && ss2 == 0) {
                    // 允许 12:00
                } else {
                    view.showMessage("起床时间范围为3点至12点哦");
                    return;
                }
            }
        }

        {
            // Sleep times from 03:01 to 11:59 are rejected, while 12:00 through 23:59 and 00:00
            // through 03:00 pass; for example, 10:30 fails and 03:00 passes.
            String[] t1 = sTime.split(":");
            int hh1 = Integer.parseInt(t1[0]);
            int ss1 = Integer.parseInt(t1[1]);
            // 就寝时间范围：12:00-次日3:00
            if (hh1 < 12 && hh1 >= 3 && (3 != hh1 || ss1 != 0)) {
                view.showMessage("就寝时间范围为12点至次日3点哦");
                return;
            }
        }

        // 构建周期字符串
        String rest_cycle = buildRestCycle();
        // The advance reminder value is reused from the cached user, not taken from the form.
        int advance = user.getAdvanceRemindTime();

        // 启用节律但未选择任何周期时提示
        if (resSwitch && rest_cycle.equals("?")) {
            // A weekday is required only when the switch is on; with the switch off, "?" is sent
            // as the cycle.
            view.showMessage("请选择每周启用时间");
            return;
        }

        String loginname = (String) SharedPrefs.get(context, "loginname", "");
        SleepRequests.setRestReminder(context, loginname, resSwitch ? 1 : 0,
                sTime, wTime, rest_cycle, advance);
    }

    /**
     * 将 7 个选择状态转换为以逗号分隔的数字串，无选择时返回 "?"
     */
    private String buildRestCycle() {
        // Example: monday and friday give "1,5,", and the trailing comma is cut to "1,5". Any
        // selection produces at least two characters, so len > 1 means something was chosen.
        StringBuilder rest_cycle = new StringBuilder();
        if (monday) {
            rest_cycle.append("1,");
        }
        if (tuesday) {
            rest_cycle.append("2,");
        }
        if (wednesday) {
            rest_cycle.append("3,");
        }
        if (thursday) {
            rest_cycle.append("4,");
        }
        if (friday) {
            rest_cycle.append("5,");
        }
        if (saturday) {
            rest_cycle.append("6,");
        }
        if (sunday) {
            rest_cycle.append("7,");
        }
        String s = rest_cycle.toString();
        int len = s.length();
        if (len > 1) {
            return s.substring(0, len - 1);
        }
        return "?";
    }
    /**
     * 处理周几选择逻辑：
     * - 未启用时重置周几选择
     * - 启用时切换对应天的选择状态，并更新视图
     */
    public void onWeekdayChecked(int code,View view,boolean bl) {
        // When bl is false, only the tip is shown and no day changes.
        if (!bl) {
            this.view.showRestSwitchTip();
        } else {
            boolean checked = toggleDay(code);
            this.view.setViewSelected(view, checked);
        }


    }
    /**
     * 切换指定星期的选择状态，并返回更新后的状态
     */
    private boolean toggleDay(int code){
        // Codes outside 1 to 7 change nothing and report the day as unselected.
        switch (code) {
            case 1: {
                monday = !monday;
                return monday;
            }
            case 2: {
                tuesday = !tuesday;
                return tuesday;
            }
            case 3: {
                wednesday = !wednesday;
                return wednesday;
            }
            case 4: {
                thursday = !thursday;
                return thursday;
            }
            case 5: {
                friday = !friday;
                return friday;
            }
            case 6: {
                saturday = !saturday;
                return saturday;
            }
            case 7: {
                sunday = !sunday;
                return sunday;
            }
            default:{
                return false;
            }
        }

    }

    /**
     * 设置就寝时间，并刷新休眠时长
     */
    public void setSleepTime(String time) {
        // sleepTime is assigned before the call, so the new value is kept even if parsing in
        // updateSleepDuration fails.
        sleepTime = time;
        updateSleepDuration(sleepTime, wakeTime);
    }

    /**
     * 同时设置起床和休眠时间
     */
    public void setTimes(String wTime, String time) {
        wakeTime = wTime;
        sleepTime = time;
        updateSleepDuration(sleepTime, wakeTime);
    }

    /**
     * 启用/禁用周期选择区域
     */
    public void setRestEnabled(boolean enable) {
        view.setEnabledState(enable);
    }

    /**
     * 设置起床时间，并刷新休眠时长
     */
    public void setWakeTime(String time) {
        wakeTime = time;
        updateSleepDuration(sleepTime, wakeTime);
    }

    public void release() {

    }

    /**
     * 接收用户信息更新消息，刷新缓存并通知 View 层
     */
    public void handleMessage(ValueHolder msg) {
            try {
                // For any code, count 20002 is checked first and shows the login prompt instead.
                switch (msg.getCount()) {
                    case 20002: {
                        view.showLoginPrompt();
                        return;
                    }
                    default:
                        break;
                }
                switch (msg.getCode()) {
                    case 168: {
                        onUserInfoResponse(msg);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void onUserInfoResponse(ValueHolder msg){
        // On success the returned data replaces the cached user_info and the page closes;
        // otherwise the data is shown as the message.
        if (msg.getCount() == 0) {
            SharedPrefs.put(context, "user_info", (String) msg.getData());
            view.finishPage();
        } else {
            view.showMessage((String) msg.getData());
        }
    }

    /**
     * 比较当前表单与本地缓存的用户配置，若不同则要求用户确认
     */
    public boolean hasScheduleChanged(String sTime, String wTime, boolean resSwitch) {
        // Cached times are cut to HH:mm, so "22:00:00" compares equal to a form value of "22:00".
        String stime = user.getSleepTime();
        int len1 = stime == null ? 0 : stime.length();
        if(len1>5)stime = stime.substring(0,5);
        String wtime = user.getWakeTime();
        int len2 = wtime == null ? 0 : wtime.length();
        if(len2>5)wtime = wtime.substring(0,5);

        // The cycle comes from the current weekday flags; with none chosen it is "?".
        String sRestCycle = buildRestCycle();
        int resSwitch1 = user.getRestSwitch() == 1 ? 1 : 0;


        // When the switch is off both in the cache and in the form, edits to the times or days are
        // not treated as changes.
        if (resSwitch1 == 0 && resSwitch == false) {
            // Do nothing
        } else {
            try {
                if (AppUtils.equalsSafe(wTime, wtime) &&
                        AppUtils.equalsSafe(sTime, stime) &&
                        AppUtils.equalsSafe(sRestCycle, user.getRestCycle()) &&
                        resSwitch == (resSwitch1 != 0)) {
                    // Do nothing
                }else{
                    // Any difference in wake time, sleep time, cycle or switch asks for
                    // confirmation and returns true; equal values, or an exception during the
                    // comparison, return false.
                    view.showSaveConfirm(sTime,wTime,resSwitch);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
