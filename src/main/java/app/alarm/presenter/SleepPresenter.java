/*
 * Drives a sleep-schedule screen: it reads the cached user record, shows the bedtime and wake time
 * on the view, and sends requests through SleepRequests whose results come back through
 * handleResponse. Responses are routed by code to handlers that refresh the user, persist it to
 * SharedPrefs, or build a weekly sleep chart. Times are turned into "hours until next noon"
 * offsets so a night that spans midnight forms one continuous vertical range. showWeek first
 * widens the shared offset bounds over all days and only then lays out bars, so those fields must
 * be seeded and updated before drawing. The user field must be loaded before saveSchedule is
 * called.
 */
package app.alarm.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.sleep.core.view.SleepView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;
import com.melderel.zalteno_dongle.model.Report;
import com.melderel.zalteno_dongle.sql.entity.AppUser2;
import com.melderel.zalteno_dongle.sql.entity.SleepWeek;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormatter;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.joda.time.format.DateTimeFormat;
import org.apache.commons.lang3.StringUtils;

public class SleepPresenter {

    public Context context;
    public SleepView view;
    /**
     * Set by loadUserInfo to yesterday's date as "yyyy-MM-dd" and sent as the day for the daily
     * report request.
     */
    public String today = "";

    /**
     * Chart range in noon offsets: sleepOffsetMax keeps the largest offset (earliest bedtime) and
     * wakeOffsetMin keeps the smallest (latest wake) seen in the current week.
     */
    public float sleepOffsetMax, wakeOffsetMin;
    public String sleepBound, wakeBound;

    /**
     * lastSleepTime and lastWakeTime are written by applyTimeRange; sleepTime and wakeTime hold
     * the schedule of the last weekly report and feed the guide lines in showWeek.
     */
    public String lastWakeTime = "", lastSleepTime = "", sleepTime, wakeTime;

    public SleepPresenter(Context context, SleepView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Replaced whenever a user info or save response succeeds; saveSchedule reads its rest cycle
     * and reminder lead time, so it must be non-null by then.
     */
    public AppUser2 user;

    // Hours left until the next noon, used as the chart's vertical position
    private float timeToOffset(String time) {
        String[] arr = time.split(":");
        int h = Integer.parseInt(arr[0]);
        int m = Integer.parseInt(arr[1]);
        // Times after noon count toward the following noon, others toward the same day's noon.
        // "22:30" gives 36 - 22 - 0.5 = 13.5; "06:00" gives 12 - 6 = 6; "12:00" gives 0.
        return (h > 12 || (h == 12 && m > 0)) ? (36 - h) - Float.parseFloat(AppUtils.formatFloat(m / 60f, 2)) : (12 - h) - Float.parseFloat(AppUtils.formatFloat(m / 60f, 2));
    }

    // Same as timeToOffset, for a "yyyy-MM-dd HH:mm..." timestamp
    private float dateTimeToOffset(String time) {
        // Skipping the first 11 characters of "yyyy-MM-dd HH:mm:ss" leaves "HH:mm:ss", so arr[0]
        // is the hour and arr[1] the minute.
        String[] arr = time.substring(11).split(":");
        int h = Integer.parseInt(arr[0]);
        int m = Integer.parseInt(arr[1]);

        LogUtils.logDebug("++" + (h > 12) + "," + (h == 12 && m > 0));

        return (h > 12 || (h == 12 && m > 0)) ? (36 - h) - Float.parseFloat(AppUtils.formatFloat(m / 60f, 2)) : (12 - h) - Float.parseFloat(AppUtils.formatFloat(m / 60f, 2));
    }

    public void loadUserInfo() {
        // Stats are requested for the day before the current date.
        today = DateTime.now().minusDays(1).toString("yyyy-MM-dd");
        try {
            // The cached JSON shows the schedule at once, before the network reply; a parse
            // failure is only printed and user keeps its previous value.
            String userRecord = (String) SharedPrefs.get(context, "user_info", "{}");
            user = JsonUtils.fromJson(userRecord, AppUser2.class);
            LogUtils.logDebug("+++a" + user.toString());
            showInfo(user);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 查询
        SleepRequests.getUserInfo(context, (String) SharedPrefs.get(context, "loginname", ""));
        // Statistics are only requested when reminders are switched on and both times are set;
        // otherwise the statistics control is disabled, with a notice if the times are missing.
        if (1 == user.getRestSwitch()) {
            view.setStatisticsEnabled(true);
            if (!StringUtils.isEmpty(user.getSleepTime()) && !StringUtils.isEmpty(user.getWakeTime())) {
                SleepRequests.getDailyReport(context, (String) SharedPrefs.get(context, "loginname", ""), today);
            } else {
                view.setStatisticsEnabled(false);
                view.showNotice("请先设置作息后才能使用睡眠统计");
            }
        } else {
            view.setStatisticsEnabled(false);
        }
    }

    /**
     * The first block reflects the on/off state; the second normalises the times and always pushes
     * them to the view, the dial and the duration text.
     */
    private void showInfo(AppUser2 user) {
        LogUtils.logDebug("++++showInfo+");

        if (1 == user.getRestSwitch()) {
            // Trims "HH:mm:ss" to "HH:mm".
            String sl = StringUtils.substring(user.getSleepTime(), 0, 5);
            String wt = StringUtils.substring(user.getWakeTime(), 0, 5);

            view.showSleepTime(sl);
            view.showWakeTime(wt);
            view.setRestSwitch(1 == user.getRestSwitch());

            boolean isRestSwitch = (1 == user.getRestSwitch());
            view.setRestEnabled(isRestSwitch);
        } else {
            view.showSleepTime("关闭");
            view.showWakeTime("关闭");
            view.setRestEnabled(false);
        }

        try {
            String sleepTime = user.getSleepTime();
            String wakeTime = user.getWakeTime();

            if (TextUtils.isEmpty(sleepTime)) {
                sleepTime = "22:00";
            }

            if (TextUtils.isEmpty(wakeTime)) {
                wakeTime = "06:00";
            }

            // Both times at midnight, with or without seconds, are treated as unset and replaced
            // by the 22:00–06:00 default.
            if ((AppUtils.equalsSafe(sleepTime, "00:00:00") && AppUtils.equalsSafe(wakeTime, "00:00:00"))
                    || (AppUtils.equalsSafe(sleepTime, "00:00") && AppUtils.equalsSafe(wakeTime, "00:00"))) {
                sleepTime = "22:00";
                wakeTime = "06:00";
            }

            if (sleepTime.length() > 5) {
                sleepTime = sleepTime.substring(0, 5);
            }
            if (wakeTime.length() > 5) {
                wakeTime = wakeTime.substring(0, 5);
            }
            view.showSleepTime(sleepTime);
            view.showWakeTime(wakeTime);
            view.setScheduleTimes(sleepTime, wakeTime);
            applyTimeRange(sleepTime, wakeTime);
        } catch (Exception e) {
            // Any failure while normalising still leaves the dial on the default range.
            view.setScheduleTimes("22:00", "06:00");
            applyTimeRange("22:00", "06:00");
            e.printStackTrace();
        }
    }

    public void setRestEnabled(boolean enabled) {
        view.setRestEnabled(enabled);
    }

    /**
     * Computes the sleep length across midnight. For 22:30 to 06:15 the wake minute is smaller, so
     * one hour is borrowed: 6 - 1 - 22 = -17, plus 24 gives 7 hours, and 15 + 60 - 30 = 45
     * minutes, i.e. 7h45m.
     */
    private void applyTimeRange(String sleep, String wake) {
        try {
            LogUtils.logDebug("+++d" + sleep + ","+wake);
            int sl_hour = Integer.parseInt(sleep.split(":")[0]);
            int sl_min = Integer.parseInt(sleep.split(":")[1]);
            int wt_hour = Integer.parseInt(wake.split(":")[0]);
            int wt_min = Integer.parseInt(wake.split(":")[1]);

            LogUtils.logDebug("+++dd" + sl_hour + "," + sl_min+","+wt_hour+","+wt_min);
            int stay_minutes = 0;
            // Borrows an hour when the wake minute is below the sleep minute, so the minute
            // difference below stays in 0..59.
            int hour_interval_low = wt_min >= sl_min ? 0 : 1;

            // 得到整小时差
            int hour_interval = wt_hour - hour_interval_low - sl_hour;

            // A negative result means the range wraps past midnight; adding 24 brings it back to
            // 0..23. Equal times give 0h0m.
            if (hour_interval < 0) {
                hour_interval += 24;
            }

            stay_minutes = (wt_min >= sl_min ? wt_min - sl_min : wt_min + 60 - sl_min);

            LogUtils.logDebug("+++d"+hour_interval+","+stay_minutes);

            // Recorded only after all four parts parse, so a malformed time leaves the previous
            // values.
            lastWakeTime = wake;
            lastSleepTime = sleep;

            view.showSleepDuration(hour_interval, stay_minutes);

            view.setDialTimes(sl_hour, sl_min, wt_hour, wt_min);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Seeds the weekly bounds from the scheduled times, so the per-day updates can only widen the
     * range around the schedule. If a time fails to parse, that bound keeps its previous value.
     */
    private void setBoundaries(String sleepTime, String wakeTime) {
        try {
            int timeToUpdate = Integer.parseInt(sleepTime.split(":")[0]);
            int minuteToUpdate = Integer.parseInt(sleepTime.split(":")[1]);
            // Same noon-offset formula as timeToOffset, e.g. "23:00" gives 13.
            this.sleepOffsetMax = (timeToUpdate > 12 || (timeToUpdate == 12 && minuteToUpdate > 0)) ? (36 - timeToUpdate) - Float.parseFloat(AppUtils.formatFloat(minuteToUpdate / 60f, 2)) : (12 - timeToUpdate) - Float.parseFloat(AppUtils.formatFloat(minuteToUpdate / 60f, 2));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            int timeToUpdate = Integer.parseInt(wakeTime.split(":")[0]);
            int minuteToUpdate = Integer.parseInt(wakeTime.split(":")[1]);
            this.wakeOffsetMin = (timeToUpdate > 12 || (timeToUpdate == 12 && minuteToUpdate > 0)) ? (36 - timeToUpdate) - Float.parseFloat(AppUtils.formatFloat(minuteToUpdate / 60f, 2)) : (12 - timeToUpdate) - Float.parseFloat(AppUtils.formatFloat(minuteToUpdate / 60f, 2));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        this.sleepBound = sleepTime;
        this.wakeBound = wakeTime;
    }

    /**
     * Takes a "yyyy-MM-dd HH:mm:ss" bedtime and raises sleepOffsetMax if that night started
     * earlier; e.g. 22:00 (14) replaces a seeded 23:00 (13).
     */
    private void updateSleepOffsetMax(String newMax) {
        try {
            String[] arr = newMax.substring(11).split(":");
            int h = Integer.parseInt(arr[0]);
            int m = Integer.parseInt(arr[1]);

            float toUpdate = (h > 12 || (h == 12 && m > 0)) ? (36 - h) - Float.parseFloat(AppUtils.formatFloat(m / 60f, 2)) : (12 - h) - Float.parseFloat(AppUtils.formatFloat(m / 60f, 2));
            if (toUpdate > sleepOffsetMax) {
                sleepOffsetMax = toUpdate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers wakeOffsetMin when a day's wake time is later; e.g. 08:00 (4) replaces a seeded 07:00
     * (5).
     */
    private void updateWakeOffsetMin(String newMin) {
        try {
            String[] arr = newMin.substring(11).split(":");
            int h = Integer.parseInt(arr[0]);
            int m = Integer.parseInt(arr[1]);

            float toUpdate = (h > 12 || (h == 12 && m > 0)) ? (36 - h) - Float.parseFloat(AppUtils.formatFloat(m / 60f, 2)) : (12 - h) - Float.parseFloat(AppUtils.formatFloat(m / 60f, 2));
            if (toUpdate < wakeOffsetMin) {
                wakeOffsetMin = toUpdate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for request results. The 20002 count is checked before the code and ends the
     * flow with a login-expired callback; codes other than 122, 168 and 197 are ignored.
     */
    public void handleResponse(ValueHolder response) {
        try {
            if (20002 == response.getCount()) {
                view.dismissLoading();
                view.onLoginExpired();
                return;
            }
            switch (response.getCode()) {
                case 122:
                    handleUserSave(response);
                    break;
                case 168:
                    handleUserInfo(response);
                    break;
                case 197:
                    handleWeekReport(response);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Times must be "HH:mm"; unparsable input throws out of this method because these parses are
     * not caught.
     */
    public void saveSchedule(String sleep, String wake, boolean enable) {
        int wt_hour = Integer.parseInt(wake.split(":")[0]);
        int wt_min = Integer.parseInt(wake.split(":")[1]);

        // Wake time is accepted from 03:00 through 11:59, plus exactly 12:00; e.g. 12:30 and 02:45
        // are rejected.
        if (!((wt_hour >= 3 && wt_hour < 12) || (wt_hour == 12 && wt_min == 0))) {
            view.showMessage("起床时间范围为3点至12点哦");
            return;
        }

        int sl_hour = Integer.parseInt(sleep.split(":")[0]);
        int sl_min = Integer.parseInt(sleep.split(":")[1]);

        // Bedtime is rejected when its hour is 3..11, except exactly 03:00; e.g. 23:30, 01:00 and
        // 03:00 pass, 03:15 and 10:00 do not.
        if (sl_hour < 12 && sl_hour >= 3 && (3 != sl_hour || sl_min != 0)) {
            view.showMessage("就寝时间范围为12点至次日3点哦");
            return;
        }

        String cycle = user.getRestCycle();
        int advanceRemindTime = user.getAdvanceRemindTime();

        // A cycle of "?" blocks enabling the reminder until days of the week are chosen; disabling
        // skips this check.
        if (enable && cycle.equals("?")) {
            view.showMessage("请选择每周启用时间");
            return;
        }

        // The result comes back through handleResponse with code 122.
        SleepRequests.setRestReminder(context, (String) SharedPrefs.get(context, "loginname", ""), enable ? 1 : 0, sleep, wake, cycle, advanceRemindTime);
    }

    /**
     * Parses the report JSON array in two passes: the first collects Report rows and widens the
     * offset bounds, the second needs the final wakeOffsetMin to compute the scroll shift and lay
     * out bars.
     */
    private void showWeek(SleepWeek user) {
        String reportString = String.valueOf(user.getReport());
        try {
            int minusy = 0;
            JSONArray reportArr = new JSONArray(reportString);

            List<BarEntry> entries = new ArrayList<>();
            ArrayList<String> xArr = new ArrayList<>();
            ArrayList<String> ll = new ArrayList<>();

            List<GradientColor> limitLines = new ArrayList<>();

            GradientColor lineMarker;
            DateTime dateTime;
            JSONObject obj;
            Report day;
            BarEntry entry;
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
            DateTimeFormatter fmtDateTime = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

            sleepTime = user.getSleepTime();
            wakeTime = user.getWakeTime();
            // Must run before the first loop so the update methods compare against the scheduled
            // times rather than an earlier week's bounds.
            setBoundaries(sleepTime, wakeTime);

            List<Report> reports = new ArrayList<Report>();

            boolean samplesFound = false;
            for (int i = 0; i < reportArr.length(); ++i) {
                day = new Report();
                obj = reportArr.getJSONObject(i);

                // Days with data_source 3 are added as empty Report objects and neither count as
                // samples nor affect the bounds.
                if (3 == obj.getInt("data_source")) {
                    reports.add(day);
                    continue;
                }

                String wakeTimeToUpdate = obj.getString("real_wake_time");
                String sleepTimeToUpdate = obj.getString("real_sleep_time");

                updateWakeOffsetMin(obj.getString("real_wake_time"));
                updateSleepOffsetMax(obj.getString("real_sleep_time"));
                day.setData_source(obj.getInt("data_source"));
                day.setCycle_type(obj.getInt("cycle_type"));
                day.setReal_sleep_time(sleepTimeToUpdate);
                day.setReal_wake_time(wakeTimeToUpdate);
                day.setDay(obj.getString("day"));
                reports.add(day);
                samplesFound = true;

            }

            this.view.showReports(reports, samplesFound);

            float normalSleepTime = timeToOffset(this.sleepTime);
            float normalWakeTime = timeToOffset(this.wakeTime);
            // Shift that the bar bases and schedule lines below are moved by, derived from the
            // latest wake offset and the scheduled wake offset.
            minusy = AppUtils.calcScrollOffset(wakeOffsetMin, normalWakeTime, 0);
            LogUtils.logDebug("+++minusy=" + minusy);

            float top, bottom, minus;
            for (int i = 0; i < reportArr.length(); ++i) {
                try {
                    obj = reportArr.getJSONObject(i);
                    dateTime = DateTime.parse(obj.getString("day"), fmt);
                    xArr.add(dateTime.toString("MM/dd"));
                    // xArr gets short "MM/dd" axis labels; ll gets longer labels with Chinese
                    // month and day units, passed on with the average.
                    ll.add(DateTime.parse(obj.getString("day"), fmt).toString("MM月dd日"));

                    // A data_source 3 day gets a zero-height bar and a fixed limit-line style, so
                    // every day keeps its slot on the x axis.
                    if (3 == obj.getInt("data_source")) {
                        lineMarker = AppUtils.createLimitLine(context, 2, 3);
                        limitLines.add(lineMarker);

                        entry = new BarEntry(i, new float[]{0, 0}).a(true).a("");
                        entries.add(entry);
                    } else {

                        lineMarker = AppUtils.createLimitLine(context, obj.getInt("cycle_type"), obj.getInt("data_source"));
                        limitLines.add(lineMarker);

                        String wakeTimeToUpdate = obj.getString("real_wake_time");
                        String sleepTimeToUpdate = obj.getString("real_sleep_time");
                        top = dateTimeToOffset(wakeTimeToUpdate);
                        bottom = dateTimeToOffset(sleepTimeToUpdate);

                        // Bar height is the night length in hours: sleep 23:00 (13) and wake 07:00
                        // (5) give 13 - 5 = 8, drawn from base 5 - minusy.
                        minus = bottom - top;
                        if (minus < 0) {
                            LogUtils.logDebug("超乎逻辑的第四维度，请求技术支援");
                        }
                        entry = new BarEntry(i, new float[]{AppUtils.subtractFloat(top, minusy * 1f), minus}).a(true).a("");
                        entries.add(entry);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The chart always gets at least one limit line, even for an empty week.
            if (limitLines.size() == 0) {
                limitLines.add(AppUtils.createLimitLine(context, 0, 0));
            }

            try {
                String stats = user.getStatistical();
                JSONObject statsObj = new JSONObject(stats);
                if (statsObj.has("average")) {
                    // The average is in minutes: 475 is shown as 7 h 55 min.
                    int avg = statsObj.getInt("average");
                    this.view.showAverageSleep(avg / 60, avg % 60, ll);
                } else {
                    this.view.showAverageSleep(0, 0, ll);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.view.showWeekChart(entries, xArr, limitLines, sleepOffsetMax, wakeOffsetMin);

            // Schedule guide lines use the same minusy shift as the bars so they line up; they are
            // drawn only when the week has at least one day.
            if (reportArr.length() > 0) {
                minus = minusy;
                this.view.showScheduleLines(normalSleepTime - minus, normalWakeTime - minus, computeBarValue(true, normalSleepTime, sleepOffsetMax), computeBarValue(false, normalWakeTime, wakeOffsetMin));
                this.view.showScheduleLabels(sleepTime.substring(0, 5), wakeTime.substring(0, 5));
            }

            this.view.showSamples(user.isShow_samples());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to AppUtils.getMaxHour, with the flag choosing between the bedtime and wake-time
     * side.
     */
    private float computeBarValue(boolean sleep, float normalTime, float bound) {
        return AppUtils.getMaxHour(sleep, normalTime, bound);
    }

    private void handleUserInfo(ValueHolder response) {
        try {
            // A count of 0 is success; otherwise the data is a message for the user.
            if (0 == response.getCount()) {
                JSONObject obj = new JSONObject((String) response.getData());
                user = JsonUtils.fromJson(obj.toString(), AppUser2.class);

                showInfo(user);
                try {
                    // The raw times go to separate keys; a missing field only skips these two
                    // writes.
                    SharedPrefs.put(context, "sleeptime", obj.getString("sleep_time"));
                    SharedPrefs.put(context, "waketime", obj.getString("wake_time"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    SharedPrefs.put(context, "snore_set_rest", true);
                    SharedPrefs.put(context, "userid", obj.getInt("id"));
                    // Stores the whole record under the key loadUserInfo reads on the next start.
                    SharedPrefs.put(context, "user_info", obj.toString());
                    // Repeats the gating in loadUserInfo, except nothing is disabled when
                    // reminders are off.
                    if (1 == user.getRestSwitch()) {
                        view.setStatisticsEnabled(true);
                        if (!StringUtils.isEmpty(user.getSleepTime()) && !StringUtils.isEmpty(user.getWakeTime())) {
                            SleepRequests.getDailyReport(context, (String) SharedPrefs.get(context, "loginname", ""), today);
                        } else {
                            view.setStatisticsEnabled(false);
                            view.showNotice("请先设置作息后才能使用睡眠统计");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                view.showMessage((String) response.getData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleWeekReport(ValueHolder response) {
        try {
            if (0 == response.getCount()) {
                JSONObject obj = new JSONObject((String) response.getData());
                SleepWeek sa = new SleepWeek();
                // A missing field stops filling the remaining fields, yet showWeek still runs with
                // what was read.
                try {
                    sa.setDate(obj.getString("date"));
                    sa.setReport(obj.getString("report"));
                    sa.setStatistical(obj.getString("statistical"));

                    sa.setSleepTime(obj.getString("sleep_time"));
                    sa.setWakeTime(obj.getString("wake_time"));
                    sa.setShow_samples(obj.getBoolean("show_samples"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showWeek(sa);
            } else {
                view.onWeekReportFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as handleUserInfo after a save, but it neither sets the snore flag nor requests a
     * report.
     */
    private void handleUserSave(ValueHolder response) {
        try {
            if (0 == response.getCount()) {
                JSONObject obj = new JSONObject((String) response.getData());
                user = JsonUtils.fromJson(obj.toString(), AppUser2.class);

                showInfo(user);
                try {
                    SharedPrefs.put(context, "sleeptime", obj.getString("sleep_time"));
                    SharedPrefs.put(context, "waketime", obj.getString("wake_time"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    SharedPrefs.put(context, "userid", obj.getInt("id"));
                    SharedPrefs.put(context, "user_info", obj.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                view.showMessage((String) response.getData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no body; calling it has no effect.
     */
    public void release() {}
}
