/*
 * Loads one week of sleep data, either from the Realm cache through RealmWeekDao or from
 * SleepRequests, and pushes it to a BarChartListener as stacked bars, limit lines, per-day Report
 * objects and summary counts. Server replies come back through onResult, which routes them to
 * onWeekData or onPkResult; onWeekData binds the week and caches it when it has a date. bindWeek
 * does all the parsing and turns clock times into hours until the next noon, so a night that
 * crosses midnight stays one continuous span. The mutable fields mSleepLength, mWakeLength,
 * sleepTime and wakeTime are rewritten on each bind, and selectedDay tracks the week being shown.
 */
package app.alarm.presenter;

import android.content.Context;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.presenter.device.BarChartListener;
import app.sleep.dao.realm.RealmWeekDao;
import io.realm.Realm;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.github.mikephil.charting.data.BarEntry;
import com.melderel.zalteno_dongle.model.Report;
import com.melderel.zalteno_dongle.sql.entity.SleepWeek;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekPresenter {
    public Context context;
    public BarChartListener view;
    public Realm realm;
    /**
     * Hours-until-noon offsets. bindWeek widens them to the earliest bedtime (the largest offset)
     * and the latest wake time (the smallest offset) seen in a week.
     */
    public float mSleepLength = 0.0f, mWakeLength = 0.0f;
    /**
     * selectedDay is a "yyyy-MM-dd" day string. sleepTime and wakeTime hold the week's scheduled
     * times and stay null until the first bind.
     */
    public String selectedDay = "", sleepTime, wakeTime;
    public RealmWeekDao weekRepository;
    /**
     * Lets loadSavedWeek run its body only once; nothing in this class sets it back to true.
     */
    public boolean pendingLoad = true;


    public WeekPresenter(Context context, BarChartListener view) {
        this.context = context;
        this.view = view;
        // The DAO shares this default Realm instance, so both are tied to the thread that builds
        // the presenter.
        realm = Realm.getDefaultInstance();
        weekRepository = new RealmWeekDao(realm);
    }


    /**
     * Parses the report JSON array into chart data and the statistical JSON into summary figures,
     * in two separate try blocks, so a failure in the report part does not stop the summary part.
     */
    private void bindWeek(SleepWeek sleepWeek) {
        // String.valueOf turns a null report into the text "null", which JSONArray rejects,
        // sending control to the outer catch.
        String jsonString = String.valueOf(sleepWeek.getReport());
        try {
            JSONArray array = new JSONArray(jsonString);
            List<BarEntry> yValues = new ArrayList<>();
            ArrayList<String> xValues = new ArrayList<>();
            List splitLines = new ArrayList<>();
            DateTimeFormatter xFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
            DateTimeFormatter timeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            sleepTime = sleepWeek.getSleepTime();
            wakeTime = sleepWeek.getWakeTime();
            // computeOffsets must run first, because it overwrites mSleepLength and mWakeLength
            // with the scheduled times and the loop below can only widen them.
            computeOffsets(sleepTime, wakeTime);
            int axisOffset = 0;
            // The first pass widens the offsets with every entry whose data_source is not 3, so
            // axisOffset and the range bounds cover each recorded night before any bar is built. A
            // missing key here aborts the whole chart part.
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                int dataSource = entry.getInt("data_source");
                if (3 != dataSource) {
                    String realWake = entry.getString("real_wake_time");
                    String realSleep = entry.getString("real_sleep_time");
                    updateWakeOffset(realWake);
                    updateSleepOffset(realSleep);
                }
            }
            // For example, a scheduled sleep of 23:00 gives 36 - 23 = 13, and a wake of 07:00
            // gives 12 - 7 = 5.
            float sleepOffset = parseTimeOffsetAlt(sleepTime);
            float wakeOffset = parseTimeOffsetAlt(wakeTime);
            // axisOffset shifts every bar base and both range bounds by the same amount, so they
            // stay aligned on one axis.
            axisOffset = AppUtils.calcScrollOffset(mWakeLength, wakeOffset, 0);
            LogUtils.logDebug("+++minusy=" + axisOffset);
            List<Report> reports = new ArrayList<>();
            boolean hasValidEntry = false;
            // The second pass fills index i of each list. Entries with data_source 3, or with a
            // missing cycle_type or time key, still get a zero-height bar, a default limit line
            // and an empty Report, so positions match the x labels.
            for (int i = 0; i < array.length(); i++) {
                try {
                    Report report = new Report();
                    JSONObject entry = array.getJSONObject(i);
                    String day = entry.getString("day");
                    xValues.add(AppUtils.getWeekDayName(DateTime.parse(day, xFormat).toDate()));
                    int dataSource = entry.getInt("data_source");
                    if (3 == dataSource) {
                        splitLines.add(AppUtils.createLimitLine(context, 2, 3));
                        yValues.add(new BarEntry(i, new float[]{0.0f, 0.0f}).a(true).a(""));
                        reports.add(report);
                    } else {
                        try {
                            int cycleType = entry.getInt("cycle_type");
                            String realWake = entry.getString("real_wake_time");
                            String realSleep = entry.getString("real_sleep_time");
                            splitLines.add(AppUtils.createLimitLine(context, cycleType, dataSource));
                            // With a real sleep of 23:30 and a real wake of 06:45, the offsets are
                            // 12.5 and 5.25, and subtractFloat(12.5, 5.25) gives the bar length.
                            float wakeFloat = parseTimeOffset(realWake);
                            float sleepFloat = parseTimeOffset(realSleep);
                            float barLength = AppUtils.subtractFloat(sleepFloat, wakeFloat);
                            if (barLength < 0.0f) {
                                LogUtils.logDebug("超乎逻辑的第四维度，请求技术支援");
                            }
                            LogUtils.logDebug("++point2=" + AppUtils.subtractFloat(wakeFloat, axisOffset) + "," + barLength);
                            // Each bar stacks two segments: the wake offset moved down by
                            // axisOffset, then barLength.
                            yValues.add(new BarEntry(i, new float[]{AppUtils.subtractFloat(wakeFloat, 1.0f * axisOffset), barLength}).a(true).a(""));
                            report.setData_source(dataSource);
                            report.setCycle_type(cycleType);
                            report.setReal_sleep_time(realSleep);
                            report.setReal_wake_time(realWake);
                            report.setDay(day);
                            reports.add(report);
                            // hasValidEntry becomes true only once an entry has parsed fully;
                            // showReports receives it together with the full list.
                            hasValidEntry = true;
                        } catch (JSONException error) {
                            error.printStackTrace();
                            splitLines.add(AppUtils.createLimitLine(context, 2, 3));
                            yValues.add(new BarEntry(i, new float[]{0.0f, 0.0f}).a(true).a(""));
                            reports.add(report);
                        }
                    }
                } catch (JSONException error) {
                    error.printStackTrace();
                }
            }
            view.showReports(reports, hasValidEntry);
            // The view always receives at least one limit line; an empty week gets one built with
            // arguments 0 and 0.
            if (splitLines.size() == 0) {
                splitLines.add(AppUtils.createLimitLine(context, 0, 0));
            }
            LogUtils.logDebug("++week point+" + yValues.size() + "," + xValues.size() + "," + splitLines.size() + "," + mSleepLength + "," + mWakeLength);
            try {
                view.showBars(yValues, xValues, splitLines, axisOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The range and the "HH:mm" pair are shown only for a non-empty week. substring(0,
                // 5) needs at least five characters in each time, and a shorter or null value ends
                // this block in its catch.
                if (array.length() > 0) {
                    // Both bounds use the same axisOffset shift as the bars. Their limits come
                    // from AppUtils.getMaxHour through adjustOffset, fed with the widened lengths.
                    view.addRange(sleepOffset - axisOffset, wakeOffset - axisOffset,
                            adjustOffset(true, sleepOffset, mSleepLength),
                            adjustOffset(false, wakeOffset, mWakeLength));
                    view.showPair(sleepTime.substring(0, 5), wakeTime.substring(0, 5));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String statistical = sleepWeek.getStatistical();
            // This runs even when the report part failed. A missing count key throws JSONException
            // and skips setSchedule, but by then setRange has already been called.
            JSONObject summary = new JSONObject(statistical);
            if (summary.has("average")) {
                // average is in minutes, so 450 becomes 7 hours and 30 minutes.
                int avgMinutes = summary.getInt("average");
                view.setRange(avgMinutes / 60, avgMinutes % 60);
            } else {
                view.setRange(0, 0);
            }
            int insufficient = summary.getInt("insufficient");
            int sufficient = summary.getInt("sufficient");
            int much = summary.getInt("much");
            int wakeEarly = summary.getInt("wake_early");
            int wakeLate = summary.getInt("wake_late");
            int sleepEarly = summary.getInt("sleep_early");
            int sleepLate = summary.getInt("sleep_late");
            // Each share is a count out of seven days: counts 2, 3 and 2 give 28.57, 42.86 and
            // 28.57 before formatting to zero decimals.
            int insufficientPct = (int) Float.parseFloat(AppUtils.formatFloat(insufficient / 7.0f * 100.0f, 0));
            int sufficientPct = (int) Float.parseFloat(AppUtils.formatFloat(sufficient / 7.0f * 100.0f, 0));
            int muchPct = (int) Float.parseFloat(AppUtils.formatFloat(much / 7.0f * 100.0f, 0));
            // Rounded percentages reaching 100 or more: the last share takes the remainder
            if (much != 0 && 100 <= (insufficientPct + sufficientPct + muchPct)) {
                // For 29 + 43 + 29 = 101, muchPct becomes 100 - 29 - 43 = 28. When much is 0, no
                // share is adjusted.
                muchPct = 100 - insufficientPct - sufficientPct;
            }
            view.setSchedule(summary.getInt("insufficient"), summary.getInt("sufficient"), summary.getInt("much"),
                    insufficientPct, sufficientPct, muchPct, wakeEarly, wakeLate, sleepEarly, sleepLate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the largest offset, which is the earliest bedtime counted from noon: 22:00 gives 14
     * and beats 01:00, which gives 11. substring(11) drops the "yyyy-MM-dd " prefix, and any parse
     * failure is logged and leaves mSleepLength unchanged.
     */
    private void updateSleepOffset(String time) {
        try {
            String[] parts = time.substring(11).split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            int base = hour > 12 || (hour == 12 && minute > 0) ? 36 : 12;
            float offset = base - hour - Float.parseFloat(AppUtils.formatFloat(minute / 60.0f, 2));
            if (offset > mSleepLength) {
                mSleepLength = offset;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the smallest offset, which is the latest wake time before noon: 09:00 gives 3 and
     * beats 07:00, which gives 5. Failures leave mWakeLength unchanged.
     */
    private void updateWakeOffset(String time) {
        try {
            String[] parts = time.substring(11).split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            int base = hour > 12 || (hour == 12 && minute > 0) ? 36 : 12;
            float offset = base - hour - Float.parseFloat(AppUtils.formatFloat(minute / 60.0f, 2));
            if (offset < mWakeLength) {
                mWakeLength = offset;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Hours left until the next noon, for a "yyyy-MM-dd HH:mm..." timestamp
    private float parseTimeOffset(String time) {
        // The per-entry handlers in bindWeek catch only JSONException, so a malformed time ends
        // the whole chart part. 12:00 gives 0, while 12:30 gives 36 - 12 - 0.5 = 23.5.
        String[] parts = time.substring(11).split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        int base = hour > 12 || (hour == 12 && minute > 0) ? 36 : 12;
        return base - hour - Float.parseFloat(AppUtils.formatFloat(minute / 60.0f, 2));
    }


    // Same as parseTimeOffset, for a bare "HH:mm" time
    private float parseTimeOffsetAlt(String time) {
        // Parse errors propagate to the outer catch in bindWeek.
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        int base = hour > 12 || (hour == 12 && minute > 0) ? 36 : 12;
        return base - hour - Float.parseFloat(AppUtils.formatFloat(minute / 60.0f, 2));
    }


    /**
     * Restores the week last chosen through requestDay from the "week_date" preference. A cached
     * week is bound at once, even with an empty date; otherwise a report request is sent and its
     * reply arrives through onResult. The PK result is requested in both cases, with 0 as its
     * third argument.
     */
    public void loadSavedWeek() {
        if (pendingLoad) {
            pendingLoad = false;
            selectedDay = (String) SharedPrefs.get(context, "week_date", "");
            SleepWeek week = weekRepository.findWeek(selectedDay);
            if (week != null) {
                bindWeek(week);
            } else {
                view.showTitle("");
                SleepRequests.getDailyReport(
                        context,
                        (String) SharedPrefs.get(context, WeekPresenter.KEY_PHONE, ""),
                        selectedDay);
            }
            SleepRequests.getPkResult(
                    context,
                    (String) SharedPrefs.get(context, WeekPresenter.KEY_PHONE, ""),
                    0,
                    selectedDay);
        }
    }


    /**
     * Handles a week reply. With count 0 the data field is parsed as the week JSON; any other
     * count reloads the chart.
     */
    private void onWeekData(ValueHolder response) {
        view.clearChart();
        try {
            if (response.getCount() == 0) {
                JSONObject json = new JSONObject((String) response.getData());
                SleepWeek week = new SleepWeek();
                // Setting stops at the first missing key, so later fields stay unset, yet the week
                // is still bound. It is saved only when its date is non-empty, so a week without a
                // date is never cached.
                try {
                    week.setDate(json.getString("date"));
                    week.setReport(json.getString("report"));
                    week.setStatistical(json.getString("statistical"));
                    week.setSleepTime(json.getString("sleep_time"));
                    week.setWakeTime(json.getString("wake_time"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bindWeek(week);
                if (!StringUtils.isEmpty(week.getDate())) {
                    weekRepository.saveWeek(week);
                }
            } else {
                view.reloadChart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the PK reply. Count 0 passes the integer PK_result to setDuration; any other count
     * shows the data string as text.
     */
    private void onPkResult(ValueHolder response) {
        view.clearChart();
        try {
            if (response.getCount() == 0) {
                JSONObject json = new JSONObject((String) response.getData());
                view.setDuration(json.getInt("PK_result"));
            } else {
                view.showText((String) response.getData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onTimeSelected(String day) {
        LogUtils.logDebug("++展示当前选中时间" + day);
        view.showLabel(day);
    }

    /**
     * Preference key whose stored string is sent as the second argument of every request.
     */
    private static final String KEY_PHONE = "loginname";

    /**
     * Resets both lengths to the scheduled times before bindWeek widens them. Only
     * NumberFormatException is caught, so a null time or one without a colon escapes to the outer
     * catch in bindWeek.
     */
    private void computeOffsets(String sleep, String wake) {
        try {
            String[] parts = sleep.split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            int base = hour > 12 || (hour == 12 && minute > 0) ? 36 : 12;
            mSleepLength = base - hour - Float.parseFloat(AppUtils.formatFloat(minute / 60.0f, 2));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            String[] parts = wake.split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            int base = hour > 12 || (hour == 12 && minute > 0) ? 36 : 12;
            mWakeLength = base - hour - Float.parseFloat(AppUtils.formatFloat(minute / 60.0f, 2));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    private float adjustOffset(boolean sleep, float offset, float length) {
        return AppUtils.getMaxHour(sleep, offset, length);
    }


    /**
     * Entry point for SleepRequests replies: code 196 goes to onPkResult, 197 goes to onWeekData,
     * and any other code is ignored.
     */
    public void onResult(ValueHolder msg) {
        switch (msg.getCode()) {
            case 196:
                onPkResult(msg);
                break;
            case 197:
                onWeekData(msg);
                break;
        }
    }


    public String getSelectedDay() {
        return selectedDay;
    }


    /**
     * Persists the day under "week_date" so loadSavedWeek can restore it. It then binds a cached
     * week with a non-empty date, or requests the report, without the PK request.
     */
    public void requestDay(String day) {
        this.selectedDay = day;
        SharedPrefs.put(context, "week_date", day);
        LogUtils.logDebug("+++++++++++++++++requestDay" + day);
        SleepWeek week = weekRepository.findWeek(day);
        if (week != null && !StringUtils.isEmpty(week.getDate())) {
            bindWeek(week);
        } else {
            view.showTitle("");
            SleepRequests.getDailyReport(
                    context,
                    (String) SharedPrefs.get(context, KEY_PHONE, ""),
                    day);
        }
    }


    /**
     * Formats the date as "yyyy-MM-dd" in the default time zone and always requests the report,
     * skipping the cache and leaving "week_date" unchanged.
     */
    public void requestDate(Date date) {
        this.selectedDay = new DateTime(date.getTime()).toString("yyyy-MM-dd");
        view.showTitle("");
        SleepRequests.getDailyReport(
                context,
                (String) SharedPrefs.get(context, KEY_PHONE, ""),
                selectedDay);
    }
}
