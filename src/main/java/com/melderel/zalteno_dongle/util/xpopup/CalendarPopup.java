/*
 * Shows a centered calendar dialog in which the user picks a whole week as a date range. Selection
 * is limited to dates from year 2000 through today. onCreate binds the views, scrolls to
 * startDate, preselects startDate to endDate with the end held at today, and marks the datePoints
 * days of the shown month. Each month change updates the header, stores year and month, and sends
 * a SleepRequests query for that month; setDatePoint redraws the marks for that stored month.
 * Range callbacks arrive as a start then an end: the start widens the tapped day to its
 * Sunday-to-Saturday week, and the end stores the dates, reports them to the listener if there is
 * one, and dismisses.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.badge.AppUtils;
import app.api.SleepRequests;

import com.haibin.calendarview.CalendarView;
import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarPopup extends CenterPopupView implements CalendarView.OnCalendarRangeSelectListener, CalendarView.OnCalendarSelectListener {
    public Context context;
    public String startDate;
    public String endDate;
    public CalendarView calendarView;
    /**
     * A start callback clears this and the matching end callback sets it back, so an end that
     * arrives while it is true is ignored.
     */
    public boolean canSelect = true; // 是否等待新的范围选择
    public TextView yearText;
    public LinearLayout previousLayout, nextLayout;
    public ImageView nextImage;
    /**
     * year and month track the month on screen: they start at today and every month change
     * overwrites them. Calendar.MONTH counts from 0, so the +1 gives months 1 to 12, as the
     * calendar view and the query string use them.
     */
    public int year = Calendar.getInstance().get(Calendar.YEAR);// 年
    public int month = Calendar.getInstance().get(Calendar.MONTH) + 1;// 月
    public DateRangeSelectedListener listener;
    /**
     * Day-of-month numbers to mark in the month held by year and month; the constructor replaces
     * this list with the caller's.
     */
    public List<Integer> datePoints = new ArrayList<>();
    /**
     * startDate and endDate must be "yyyy-MM-dd". Year comes from characters 0-3, month from 5-6
     * and day from 8-9; any other shape throws NumberFormatException once onCreate() runs.
     */
    public CalendarPopup(Context context, String startDate, String endDate, List<Integer> datePoints, DateRangeSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.startDate = startDate;
        this.endDate = endDate;
        this.datePoints = datePoints;
    }
    /**
     * calendarView is assigned only in onCreate(), so this must not be called before onCreate() has run.
     */
    public void setDatePoint(List<Integer> datePoints) {
        this.datePoints = datePoints;
        updateSchemeDates();
    }
    /**
     * Rebuilds the whole mark map on each call, so only the current year and month carry marks
     * afterwards. Each day number becomes a library Calendar with the same color and scheme text,
     * keyed by that Calendar's toString(). Example: datePoints [3, 15] marks days 3 and 15 of the
     * shown month.
     */
    private void updateSchemeDates() {
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        for (int i = 0; i < datePoints.size(); i++) {
            map.put(createCalendar(year, month, datePoints.get(i), 0xff40DB25, "假").toString(),
                    createCalendar(year, month, datePoints.get(i), 0xff40DB25, "假"));
        }
        calendarView.setSchemeDate(map);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_calendar;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // setDatePoint, applyInitialRange and the range callback all read calendarView, so they
        // depend on this assignment.
        calendarView = findViewById(R.id.calendarView);
        previousLayout = findViewById(R.id.llPrevious);
        nextLayout = findViewById(R.id.llNext);
        yearText = findViewById(R.id.tvYear);
        nextImage = findViewById(R.id.ivNext);

        // Only the range listener is registered here; this code never attaches the single-date
        // listener methods below.
        calendarView.setOnCalendarRangeSelectListener(this);
        calendarView.setRange(2000, 1, 1, calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
        // Held in final locals so that the anonymous Runnable below can capture them.
        final int y = Integer.parseInt(startDate.substring(0, 4));
        final int m = Integer.parseInt(startDate.substring(5, 7));
        final int d = Integer.parseInt(startDate.substring(8, 10));
        // View.post queues the runnable on the UI thread, so it runs after onCreate() has returned rather
        // than during setup.
        calendarView.post(new Runnable() {
            @Override
            public void run() {
                calendarView.scrollToCalendar(y, m, d);
            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int y, int m) {
                // The header is the year format resource applied to y, followed by the month
                // format resource applied to m; in the current month the next arrow gets the half
                // icon.
                yearText.setText(String.format(getResources().getString(R.string.format_year), y)
                        + String.format(getResources().getString(R.string.format_month), m));
                if (calendarView.getCurMonth() == m && calendarView.getCurYear() == y) {
                    nextImage.setImageResource(R.mipmap.icon_next_month_half);
                } else {
                    nextImage.setImageResource(R.mipmap.icon_next_month);
                }
                // setDatePoint marks days in whatever month is stored here. The query string pads
                // the month to two digits, so m = 3 puts "-03" after the year.
                year = y;
                month = m;
                SleepRequests.queryForCurrentUser(context, y + "-" + String.format("%02d", m));
            }
        });

        nextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.scrollToNext();
            }
        });

        previousLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.scrollToPre();
            }
        });
        // Both calls run after calendarView is assigned, which each of them needs.
        applyInitialRange();
        updateSchemeDates();
    }
    // 按起止日期设置初始选中范围，截止日期不超过今天
    public void applyInitialRange() {
        // Compares endDate with today field by field: a later year, a later month in the same
        // year, or a later day in the same month counts as after today, and then today becomes the
        // end. The start is used as given. Example: an endDate three days after today gives a
        // range that ends today, while an endDate of yesterday is kept. Reads calendarView, so it
        // is only valid after onCreate().
        final int endYear=Integer.parseInt(endDate.substring(0, 4));
        final int startYear=Integer.parseInt(startDate.substring(0, 4));
        final int endMonth=Integer.parseInt(endDate.substring(5, 7));
        final int startMonth=Integer.parseInt(startDate.substring(5, 7));
        final int startDay=Integer.parseInt(startDate.substring(8, 10));
        final int endDay=Integer.parseInt(endDate.substring(8, 10));
        if (endYear > calendarView.getCurYear() || (endYear == calendarView.getCurYear() && (endMonth > calendarView.getCurMonth()|| (endMonth == calendarView.getCurMonth() && endDay > calendarView.getCurDay())))) {
            calendarView.setSelectCalendarRange(createCalendar(startYear, startMonth, startDay, 0xff40DB25, "假"),
                    createCalendar(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay(), 0xff40DB25, "假"));
        } else {
            calendarView.setSelectCalendarRange(createCalendar(startYear, startMonth, startDay, 0xff40DB25, "假"),
                    createCalendar(endYear, endMonth, endDay, 0xff40DB25, "假"));
        }
    }

    // 创建日历的辅助方法
    private com.haibin.calendarview.Calendar createCalendar(int year, int month, int day, int color, String scheme) {
        // Sets only the date, the scheme color and the scheme text; every range end and mark in
        // this class is built here with the same color and text.
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(scheme);
        return calendar;
    }

    public boolean init = true; // 忽略首次回调
    // 以选中日期所在的整周作为选择范围
    @Override
    public void onCalendarRangeSelect(com.haibin.calendarview.Calendar calendar, boolean isEnd) {

        // getWeek() is the weekday index that is subtracted below, so index 0 stays on the tapped
        // day as Sunday. Example: a tap on a day with index 3 goes back 3 days to Sunday, then
        // forward 6 days to Saturday.
        long time = calendar.getTimeInMillis();
        int day = calendar.getWeek();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(AppUtils.parseDateTime(AppUtils.isPhoneValidForCode(time, "yyyy-MM-dd")).toDate());

        // 获取本周日的日期
        c.add(Calendar.DAY_OF_YEAR, -day);
        Date rangeDate1 = c.getTime();
        // 加6-得到本周六的日期
        c.add(Calendar.DAY_OF_YEAR, 6);
        Date rangeDate2 = c.getTime();
        // The week can cross a month or year boundary, so Sunday and Saturday each get their own
        // year, month and day; a Sunday on the 29th can pair with a Saturday on the 4th of the
        // next month.
        final int endyear = Integer.parseInt(format.format(rangeDate2).substring(0, 4));
        final int beginyear = Integer.parseInt(format.format(rangeDate1).substring(0, 4));
        final int endmonth = Integer.parseInt(format.format(rangeDate2).substring(5, 7));
        final int beginmonth = Integer.parseInt(format.format(rangeDate1).substring(5, 7));
        final int beginday = Integer.parseInt(format.format(rangeDate1).substring(8, 10));
        final int endday = Integer.parseInt(format.format(rangeDate2).substring(8, 10));

        // Start callback. init drops the very first one. Later ones select the week only while
        // canSelect is true, but every start that gets past init updates startDate.
        if (!isEnd) {
            if (init) {
                init = false;
                return;
            }
            if (canSelect) {
                canSelect = false;
                // Only when the week ends after today is its end pulled back to today.
                if (endyear > calendarView.getCurYear() || (endyear == calendarView.getCurYear() && (endmonth > calendarView.getCurMonth() || (endmonth == calendarView.getCurMonth() && endday > calendarView.getCurDay())))) {
                    calendarView.setSelectCalendarRange(createCalendar(beginyear, beginmonth, beginday, 0xff40DB25, "假"),
                            createCalendar(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay(), 0xff40DB25, "假"));
                } else {
                    calendarView.setSelectCalendarRange(createCalendar(beginyear, beginmonth, beginday, 0xff40DB25, "假"),
                            createCalendar(endyear, endmonth, endday, 0xff40DB25, "假"));
                }
            }
            startDate = format.format(rangeDate1);
        } else {
            // An end callback is ignored before the first start and whenever no start is pending,
            // so a range needs a start followed by an end.
            if (init || canSelect) {
                return;
            }
            canSelect = true;
            // endDate is the Saturday of the week that holds the day this end callback reports.
            endDate = format.format(rangeDate2);
            // With no listener the range is still stored and canSelect reset, but nothing is
            // reported and dismiss() is not called.
            if (listener != null) {
                listener.onDateRangeSelected(this, startDate, endDate);
                dismiss();
            }
        }
    }

    /**
     * The out-of-range and single-select callbacks are left empty; only onCalendarRangeSelect
     * changes state.
     */
    @Override
    public void onSelectOutOfRange(com.haibin.calendarview.Calendar calendar, boolean flag) {

    }
    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }
    @Override
    public void onCalendarSelectOutOfRange(com.haibin.calendarview.Calendar calendar) {


    }
    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean flag) {

    }
    @Override
    public void onShow() {
        super.onShow();
    }
    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    /**
     * Receives the popup itself and the chosen start and end as "yyyy-MM-dd" strings.
     */
    public interface DateRangeSelectedListener {
        void onDateRangeSelected(CalendarPopup popup, String startDate, String endDate);
    }
}
