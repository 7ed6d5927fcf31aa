/*
 * Shows a sleep record screen with two tabs, a week page and a month page, each with its own date
 * label that opens a picker popup. onCreate sets the "isweek" preference, builds the pager, fills
 * both labels and calls the CalendarController presenter. Replies that reach requestData go back
 * through presenter.dispatch. setAlarms and removeAlarms store day markers for the week and month
 * popups and push them into a popup that already exists. A picked range or month is passed on to
 * the fragments as an event message carrying the chosen date.
 */
package com.melderel.zalteno_dongle.activity.v2.work_rest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.alarm.presenter.CalendarController;
import app.badge.AppUtils;
import app.badge.CharUtils;
import app.badge.SharedPrefs;
import app.api.ValueHolder;
import app.presenter.device.AlarmListener;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;

import com.flyco.tablayout.SlidingTabLayout;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.report.MonthFragmentNoTouch;
import com.melderel.zalteno_dongle.activity.fragment.v2.report.WeekFragmenrt;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.viewpager.NoScrollViewPager;
import com.melderel.zalteno_dongle.util.xpopup.CalendarMonthPopup;
import com.melderel.zalteno_dongle.util.xpopup.CalendarPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

import com.lxj.xpopup.XPopup;
import org.joda.time.DateTime;

/**
 * @Description:记录详情
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_sleep_detail)
public class SleepDetailActivity extends Base2Activity implements AlarmListener {

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.ivBack)
    public ImageView ivBack;
    @ViewInject(R.id.tl_1)
    public SlidingTabLayout tabs1;
    @ViewInject(R.id.vp_data_viewpager)
    public NoScrollViewPager viewPager;
    @ViewInject(R.id.tvCalendar)
    public TextView tvCalendar;
    @ViewInject(R.id.tvCalendarMonth)
    public TextView tvCalendarMonth;


    /**
     * Holds the two page fragments in tab order, week then month; TabPagerAdapter reads this list,
     * so its order must match mTitles.
     */
    public ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    /**
     * Built anew on each tap of the week label and null until the first tap, which is why
     * setAlarms checks it.
     */
    public CalendarPopup calendarPopup;
    public CalendarMonthPopup calendarMonthPopup;

    //日历选择
    public List<Integer> weekDatePoints = new ArrayList<>();
    /**
     * Day markers for the month popup, replaced as a whole by removeAlarms.
     */
    public List<Integer> monthDatePoints = new ArrayList<>();
    /**
     * Current week range as yyyy-MM-dd strings; written by formatDateRange and by the week picker,
     * and handed to CalendarPopup as the preselected range.
     */
    public String startDate, endDate;//开始结束日期
    /**
     * Calendar.MONTH counts from 0, so 1 is added to get 1 to 12 for the label and the requests.
     */
    public int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    public int year = Calendar.getInstance().get(Calendar.YEAR);
    public int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);//当天

    //tabWidget标题
    public final String[] mTitles = {
            "周分析", "月分析"
    };

    public CalendarController presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvCalendar.setVisibility(View.VISIBLE);
        tvCalendarMonth.setVisibility(View.INVISIBLE);
        ivBack.setImageResource(R.mipmap.icon_heat_back);

        ImmersionBar.setStatusBarView(this, new View[]{fakeStatusBar});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        presenter = new CalendarController(this, this);
        //设置选择为周查询
        SharedPrefs.put(this, "isweek", true);
        initData();
        tvCalendarMonth.setText(year + "/" + month);
        //初始化天
        DateTime dateTime = AppUtils.parseDateTime(AppUtils.getLastWeekDayName());
        // Also sets startDate and endDate as a side effect, so the first week popup opens on this
        // range.
        tvCalendar.setText(formatDateRange(dateTime.toDate()));
        // The month is zero-padded here, so month 3 becomes "03" after the dash.
        presenter.uploadDeviceId(year + "-" + String.format("%02d", month));
        presenter.uploadLoginName(year + "");
    }

    @Override
    public void requestData(ValueHolder valueHolder) {
        super.requestData(valueHolder);
        // Hands every reply to the presenter after the base class has seen it.
        presenter.dispatch(valueHolder);
    }

    private void initData() {
        //添加每个tab对应的Fragment
        //周统计
        fragmentArrayList.add(WeekFragmenrt.newInstance(this));
        fragmentArrayList.add(MonthFragmentNoTouch.newInstance(this));
        //Tablayout关联viewpaper
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabs1.setViewPager(viewPager, mTitles);
        tabs1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Position 0 is the week page and shows only the range label; any other position
                // shows only the year/month label. INVISIBLE rather than GONE keeps the hidden
                // label's space in the layout.
                if (position == 0) {
                    tvCalendar.setVisibility(View.VISIBLE);
                    tvCalendarMonth.setVisibility(View.INVISIBLE);
                } else {
                    tvCalendar.setVisibility(View.INVISIBLE);
                    tvCalendarMonth.setVisibility(View.VISIBLE);
                }
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.setCurrentItem(0);
        try {
            viewPager.setNoScroll(false);
            // Repeats the label switch for page changes that do not come from a tab tap, so the
            // labels follow the shown page either way.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        tvCalendar.setVisibility(View.VISIBLE);
                        tvCalendarMonth.setVisibility(View.INVISIBLE);
                    } else {
                        tvCalendar.setVisibility(View.INVISIBLE);
                        tvCalendarMonth.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.ivBack)
    private void onBackClicked(View view) {
        finish();
    }

    @Event(R.id.tvCalendar)
    private void onCalendarClicked(View view) {
        // Opens with the stored range and week markers; while the popup exists, setAlarms also
        // updates its markers.
        calendarPopup = new CalendarPopup(this, startDate, endDate, weekDatePoints, new CalendarPopup.DateRangeSelectedListener() {
            @Override
            public void onDateRangeSelected(CalendarPopup popup, String sStartDate, String sEndDate) {
                startDate = sStartDate;
                endDate = sEndDate;
                // When the chosen end equals the string from DateTime.now(), the end moves to the
                // day from getLastWeekDayName. The label is then rebuilt through formatDateRange,
                // which rewrites startDate and endDate again. Only endDate is posted with the
                // event.
                if (endDate.equals((DateTime.now().toString("yyyy-MM-dd")))) {
                    DateTime dateTime = AppUtils.parseDateTime(AppUtils.getLastWeekDayName());
                    endDate = dateTime.toString("yyyy-MM-dd");
                    tvCalendar.setText(formatDateRange(dateTime.toDate()));
                } else {
                    tvCalendar.setText(startDate + "-" + endDate);
                }
                //跟新fragment数据
                AppUtils.postEventMessage(285, 0, endDate);
            }
        });
        new XPopup.Builder(this)
                .asCustom(calendarPopup)
                .show();
    }

    @Event(R.id.tvCalendarMonth)
    private void onCalendarMonthClicked(View view) {
        // The picker starts on the stored month and year with the month markers; the chosen pair
        // replaces both fields.
        calendarMonthPopup = new CalendarMonthPopup(this, month, year, monthDatePoints, new CalendarMonthPopup.OnDateSelectListener() {

            @Override
            public void onDateSelected(int m, int y) {
                month = m;
                year = y;
                tvCalendarMonth.setText(year + "/" + month);
                //跟新fragment数据
                AppUtils.postEventMessage(286, 0, year + "-" + month);

            }
        });
        // The popup width is capped at the screen width minus 48 pixels.
        new XPopup.Builder(this)
                .maxWidth(CharUtils.getScreenWidth(activityContext) - 48)
                .asCustom(calendarMonthPopup)
                .show();
    }

    @Override
    public void showText(String msg) {
        AppUtils.showBottomToast(this,msg);
    }

    @Override
    public void setAlarms(List<Integer> alarmList) {
        // Stored so the next CalendarPopup starts with these markers; a popup that already exists
        // gets them at once.
        weekDatePoints = alarmList;
        // the popup only exists once the user has opened it
        if (calendarPopup != null) {
            calendarPopup.setDatePoint(alarmList);
        }
    }

    @Override
    public void removeAlarms(List<Integer> alarmList) {
        // Same pattern for the month popup and monthDatePoints.
        monthDatePoints = alarmList;
        if (calendarMonthPopup != null) {
            calendarMonthPopup.setDatePoint(alarmList);
        }
    }

    /**
     * Serves the prebuilt fragments from fragmentArrayList instead of creating them, so each
     * position always maps to the same instance.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        @SuppressLint("WrongConstant")
        public TabPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page's fragment reaches the resumed state; the
            // other one stays started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, which is the list size, two here.
            return fragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentArrayList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from mTitles by position, so the array and the fragment list must stay
            // the same length.
            return mTitles[position];
        }
    }

    //格式化 天
    public String formatDateRange(Date date) {
        // Turns a day into label text and, as a side effect, sets endDate to that day and, in week
        // mode, startDate to six days earlier. Week mode returns the start, a dash and the end;
        // month mode returns the first seven characters of yyyy-MM-dd, which is yyyy-MM. Any
        // exception yields an empty string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            endDate = format.format(date);

            if ((boolean) SharedPrefs.get(this, "isweek", true)) {
                //周
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Going back six days, not seven, makes the window inclusive: the chosen day and
                // the six before it are seven days.
                calendar.add(Calendar.DAY_OF_YEAR, -6); // Subtract 6 days
                startDate = format.format(calendar.getTime());
                return startDate + "-" + endDate;
            } else {
                //月
                return endDate.substring(0, 7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
