/*
 * Shows one month of sleep data: a flipper of month-range labels, a line chart of daily values,
 * three circular and three linear progress indicators, day counts, an average-duration text and a
 * popup grid for picking a month. A SleepMonthPresenter built in onCreate with this fragment as
 * its listener receives month selections through selectMonth and sends results back through the
 * overridden callbacks such as showEntries, setSchedule, setRange and setDate. currentCalendar is
 * the shared position: initAnimations and initMonthPicker assign it, the arrow buttons and setDate
 * move it, and updateMonthLabels, canShowNextMonth and showHint read it. onCreateView binds every
 * view, and onViewCreated then runs the one-time setup, which depends on those views.
 */
package com.melderel.zalteno_dongle.activity.fragment.v2.report;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.presenter.SleepMonthPresenter;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.ValueHolder;
import app.dialog.span.LegacyRecord;
import app.dialog.span.SpanBuilder;
import app.presenter.device.ChartDataListener;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v2.MonthAdapter;
import com.melderel.zalteno_dongle.activity.fragment.v2.Base4Fragment;
import com.melderel.zalteno_dongle.model.Report;
import com.melderel.zalteno_dongle.sql.entity.DateItem;
import com.melderel.zalteno_dongle.util.chart.marker.FloatLineChartMarkerView;
import com.melderel.zalteno_dongle.util.chart.marker.LineMarkerView;
import com.melderel.zalteno_dongle.util.ui.CircleProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Most listener callbacks write straight into views bound in onCreateView, so they assume the view
 * exists; most wrap their work in try blocks that print and swallow any exception.
 */
public class MonthFragmentNoTouch extends Base4Fragment implements ChartDataListener, View.OnClickListener {
    public SleepMonthPresenter monthPresenter;
    public ProgressBar insufficientBar;
    public ProgressBar ampleBar;
    public ProgressBar plethoraBar;
    public TextView avgTimeText;
    public TextView insufficientText;
    public TextView ampleText;
    public TextView plethoraText;
    public TextView earlierSleepText;
    public TextView earlierWakeText;
    public TextView laterSleepText;
    public TextView laterWakeText;
    public TextView noReportText;
    public ViewFlipper monthFlipper;
    public LineChart lineChart;
    //动画
    public Animation slideOutLeftAnimation;
    public Animation slideOutRightAnimation;
    public Animation slideInLeftAnimation;
    public Animation slideInRightAnimation;
    //圆形进度条
    public CircleProgress debtProgress;
    public CircleProgress enoughProgress;
    public CircleProgress muchProgress;

    public ImageView previousMonthImage;
    public ImageView nextMonthImage;
    /**
     * Each of the three label fields points to the TextView built by the latest updateMonthLabels
     * run, because every run creates new ones.
     */
    public TextView currentMonthText;
    public TextView nextMonthText;
    public TextView previousMonthText;

    /**
     * Created once in onViewCreated; showTitle shows it, clearChart dismisses it, and onDestroy
     * dismisses and drops it only while it is showing.
     */
    public KProgressHUD progressHud;
    public Context context;
    public TextView chartTopText;
    public TextView chartBottomText;
    public TextView chartTipText;
    /**
     * Reused list instance: buildMonthItems clears and refills this same object and returns it, so
     * the adapter and the picker's click handler both index into the list built last, and the
     * adapter needs notifyDataSetChanged after every rebuild.
     */
    public List<DateItem> monthItems = new ArrayList<>();
    /**
     * Month currently displayed. initAnimations sets it to yesterday, initMonthPicker later
     * reassigns it to the current instant, the arrows step it one month at a time and setDate
     * replaces it; navigation reads only its year and month.
     */
    public Calendar currentCalendar;
    public PopupWindow monthPopup;
    public View popupView;
    public ImageView popupPreviousImage;
    public LinearLayout popupPreviousLayout;
    public ImageView popupNextImage;
    public LinearLayout popupNextLayout;
    public RecyclerView monthRecyclerView;
    public TextView yearText;
    public MonthAdapter monthAdapter;
    /**
     * Year and 1-based month of the chosen period, written by the arrow handlers, the picker's
     * item click and initMonthPicker; buildMonthItems uses the pair to mark the highlighted grid
     * cell.
     */
    public int selectedYear;
    public int selectedMonth;
    /**
     * Set to currentCalendar formatted as yyyy-MM-dd, day included, each time updateMonthLabels
     * runs; empty until the first run.
     */
    public String selectedDate = "";
    /**
     * Guards the one-time setup in onViewCreated and is cleared after that setup finishes.
     */
    public boolean isFirstLoad = true;
    public ImageView pkImage;

    /**
     * The presenter is created here, before any view exists, so it is ready when onResume forwards
     * to it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
        monthPresenter = new SleepMonthPresenter(getContext(), this);
    }

    /**
     * Only binds views and wires the two arrow buttons to onClick; chart, animation, progress and
     * picker setup wait for onViewCreated, which needs every field looked up here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month, container, false);
        insufficientBar = view.findViewById(R.id.progress_insufficient);
        ampleBar = view.findViewById(R.id.progress_ample);
        plethoraBar = view.findViewById(R.id.progress_plethora);
        insufficientText = view.findViewById(R.id.tv_insufficient);
        ampleText = view.findViewById(R.id.tv_ample);
        plethoraText = view.findViewById(R.id.tv_plethora);
        earlierSleepText = view.findViewById(R.id.tv_earlier_sleep);
        earlierWakeText = view.findViewById(R.id.tv_earlier_wake);
        laterSleepText = view.findViewById(R.id.tv_later_sleep);
        laterWakeText = view.findViewById(R.id.tv_later_wake);
        noReportText = view.findViewById(R.id.tv_no_report);
        monthFlipper = view.findViewById(R.id.tv_month_days);
        chartTopText = view.findViewById(R.id.tvChartTop);
        chartBottomText = view.findViewById(R.id.tvChartBottom);
        chartTipText = view.findViewById(R.id.tvCharTimerTip);
        lineChart = view.findViewById(R.id.lc_month);
        avgTimeText = view.findViewById(R.id.tv_avg_time);
        debtProgress = view.findViewById(R.id.cp_debt);
        enoughProgress = view.findViewById(R.id.cp_enough);
        muchProgress = view.findViewById(R.id.cp_much);
        pkImage = view.findViewById(R.id.iv_pk);
        previousMonthImage = view.findViewById(R.id.iv_previous_month);
        nextMonthImage = view.findViewById(R.id.iv_next_month);
        nextMonthImage.setOnClickListener(this);
        previousMonthImage.setOnClickListener(this);
        return view;
    }

    /**
     * 初始化日期选择器
     */
    private void initMonthPicker() {
        // Stores the first day of yesterday's month as a yyyy-MM-01 string under month_date, then
        // builds the popup picker. Passing true makes the popup focusable, and the background
        // drawable together with the outside-touchable flag lets taps outside the window reach it.
        SharedPrefs.put(getContext(), "month_date", DateTime.now().minusDays(1).toString("yyyy-MM") + "-01");
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.pop_month_picker, null);
        monthPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        monthPopup.setBackgroundDrawable(new BitmapDrawable());
        monthPopup.setTouchable(true);
        monthPopup.setOutsideTouchable(true);
        monthRecyclerView = popupView.findViewById(R.id.monthRecyclerView);
        popupPreviousImage = popupView.findViewById(R.id.ivPrevious);
        popupNextImage = popupView.findViewById(R.id.ivNext);
        popupPreviousLayout = popupView.findViewById(R.id.llPrevious);
        popupNextLayout = popupView.findViewById(R.id.llNext);
        yearText = popupView.findViewById(R.id.tvYear);
        // Four columns lay the twelve month cells out in three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        monthRecyclerView.setLayoutManager(gridLayoutManager);
        currentCalendar = Calendar.getInstance();
        selectedYear = currentCalendar.get(Calendar.YEAR);
        try {
            // format_year is filled with the year; the click handlers below read it back by
            // dropping the final character, so the formatted text must be digits followed by
            // exactly one character.
            yearText.setText(String.format(getResources().getString(R.string.format_year), selectedYear));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The forward arrow starts in its half style because the picker opens on the current year,
        // and it cannot move past that year.
        popupNextImage.setImageResource(R.mipmap.icon_next_month_half);
        selectedMonth = currentCalendar.get(Calendar.MONTH) + 1;
        monthAdapter = new MonthAdapter(context, buildMonthItems(selectedYear));
        monthRecyclerView.setAdapter(monthAdapter);
        popupNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the shown year back from yearText; if the remainder is not a number,
                // NumberFormatException is caught and the tap does nothing.
                try {
                    Calendar calendar = Calendar.getInstance();
                    String year = yearText.getText().toString();
                    year = year.substring(0, year.length() - 1);
                    int yearInt = Integer.parseInt(year);
                    // Stops at the current year, so the picker never shows a future year. Example:
                    // with year Y-1 shown, a tap moves to Y and the arrow switches to the half
                    // icon, and the next tap returns here.
                    if (yearInt >= calendar.get(Calendar.YEAR)) return;
                    yearInt += 1;
                    try {
                        popupNextImage.setImageResource(yearInt >= calendar.get(Calendar.YEAR) ?
                                R.mipmap.icon_next_month_half : R.mipmap.icon_next_month);
                        yearText.setText(String.format(getResources().getString(R.string.format_year), yearInt));
                        monthAdapter.setItems(buildMonthItems(yearInt));
                        monthAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        popupPreviousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving back has no lower limit; each tap subtracts one year, and the forward
                // arrow turns full once the shown year is below the current one.
                try {
                    Calendar calendar = Calendar.getInstance();
                    String year = yearText.getText().toString();
                    year = year.substring(0, year.length() - 1);
                    int yearInt = Integer.parseInt(year);
                    yearInt -= 1;
                    try {
                        popupNextImage.setImageResource(yearInt >= calendar.get(Calendar.YEAR) ?
                                R.mipmap.icon_next_month_half : R.mipmap.icon_next_month);
                        yearText.setText(String.format(getResources().getString(R.string.format_year), yearInt));
                        monthAdapter.setItems(buildMonthItems(yearInt));
                        monthAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        monthAdapter.setListener(new MonthAdapter.OnMonthSelectListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    String year = yearText.getText().toString();
                    year = year.trim().substring(0, year.length() - 1);

                    // Compares the parsed year as text with the current year; in the current year,
                    // any month after the current one is refused with a toast and the popup stays
                    // open.
                    if (year.equals(Calendar.getInstance().get(Calendar.YEAR) + "")) {
                        if (monthItems.get(position).getId() > Calendar.getInstance().get(Calendar.MONTH) + 1) {
                            AppUtils.showBottomToast(getContext(), "请选择当月及以前月份");
                            return;
                        }
                    }
                    // Only selectedYear and selectedMonth change here; this handler leaves
                    // currentCalendar and the flipper labels unchanged, and setDate is what moves
                    // them.
                    selectedMonth = monthItems.get(position).getId();
                    selectedYear = Integer.parseInt(year);
                    LogUtils.logDebug("position +=" + position + ",month=" + monthItems.get(position).getId());
                    // The presenter gets the year as the text parsed from yearText and the 1-based
                    // month id of the tapped cell.
                    monthPresenter.selectMonth(year, monthItems.get(position).getId());
                    monthPopup.dismiss();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the twelve cells for a year. Months after the current month in the current year, and
     * every month of a later year, get canSelect false; all months of earlier years are
     * selectable. Example: with the clock in month 4, cells 1 to 4 of the current year are
     * selectable and 5 to 12 are not. Only the cell matching selectedYear and selectedMonth is
     * marked selected.
     */
    private List<DateItem> buildMonthItems(int year) {
        Calendar calendar = Calendar.getInstance();
        // Clearing the shared list means the returned object is the same one the adapter already
        // holds.
        monthItems.clear();
        for (int i = 1; i <= 12; i++) {
            DateItem item = new DateItem();
            item.setId(i);
            item.setName(i + "月");
            if (year == calendar.get(Calendar.YEAR)) {
                if (i > (calendar.get(Calendar.MONTH) + 1)) {
                    item.setCanSelect(false);
                } else {
                    item.setCanSelect(true);
                }
            } else {
                if (year > calendar.get(Calendar.YEAR)) {
                    item.setCanSelect(false);
                } else {
                    item.setCanSelect(true);
                }
            }
            try {
                if (year == selectedYear) {
                    if (i == selectedMonth) {
                        item.setSelected(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            monthItems.add(item);
        }
        return monthItems;
    }

    /**
     * 初始化动画
     */
    private void initAnimations() {
        // Starts from yesterday, so on the first day of a month the fragment opens on the previous
        // month; the labels are built here before the animations exist.
        currentCalendar = new GregorianCalendar();
        currentCalendar.add(Calendar.DATE, -1);
        updateMonthLabels();
        slideInLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
        slideOutLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
        slideInRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        slideOutRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        // All four animations share one listener, so each flip rebuilds the labels when both the
        // incoming and the outgoing animation end, each time reading the already advanced
        // currentCalendar.
        slideInLeftAnimation.setAnimationListener(animationListener);
        slideOutLeftAnimation.setAnimationListener(animationListener);
        slideInRightAnimation.setAnimationListener(animationListener);
        slideOutRightAnimation.setAnimationListener(animationListener);
    }

    /**
     * 初始化进度回调
     */
    private void initProgressCallbacks() {
        // The listeners are empty, so progress changes on these indicators trigger no further
        // work.
        debtProgress.setOnProgressListener(new CircleProgress.OnProgressListener() {
            @Override
            public void onProgress(float progress, float maxProgress, float minProgress) {
            }
        });
        enoughProgress.setOnProgressListener(new CircleProgress.OnProgressListener() {
            @Override
            public void onProgress(float progress, float maxProgress, float minProgress) {
            }
        });
        muchProgress.setOnProgressListener(new CircleProgress.OnProgressListener() {
            @Override
            public void onProgress(float progress, float maxProgress, float minProgress) {
            }
        });
    }

    /**
     * 重置进度条
     */
    private void resetProgressViews() {
        // The zeroing runs in a posted message, while setRange(0, 0) runs at once and shows the
        // placeholder average.
        resetProgressDelayed();
        setRange(0, 0);
    }

    /**
     * 配置图表属性
     */
    private void setupChart() {
        // Scaling and pinch zoom are off while dragging stays on. The x range starts at -2 to 30.5
        // so a 31-day month fits until setDuration adjusts the end; the x-axis formatter in
        // showEntries leaves the negative padding unlabelled. Granularity 1 keeps one label per
        // day index.
        lineChart.setNoDataText("数据获取中...");
        lineChart.setPinchZoom(false);
        lineChart.animateX(2000);
        lineChart.getDescription().setText("");
        lineChart.setScaleEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setDrawGridBackground(false);
        lineChart.getLegend().setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setAxisMinimum(-2f);
        xAxis.setAxisMaximum(30.5f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(8f);
        xAxis.setGranularity(1.0f);
        xAxis.setGridLineWidth(0.0f);
        xAxis.setDrawAxisLine(true);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setGranularity(1.0f);
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(-986896);
        leftAxis.setGridLineWidth(0.5f);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        // This first marker lasts only until showReports replaces it with a LineMarkerView.
        MarkerView marker = new FloatLineChartMarkerView(getActivity(), 3);
        marker.setChartView(lineChart);
        lineChart.setMarker(marker);
    }

    /**
     * The HUD is dismissed and its reference dropped only while it is showing; otherwise the
     * reference is kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
                progressHud = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the last x position to countMonthdays - 0.5 so that day indices 0 to countMonthdays - 1
     * sit inside the axis; for 30 days the axis ends at 29.5. A zero count leaves the current
     * range alone.
     */
    @Override
    public void setDuration(int countMonthdays) {
        if (countMonthdays == 0) return;
        try {
            lineChart.getXAxis().setAxisMaximum((float) countMonthdays - 0.5f);
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        monthPresenter.onResume();
    }

    /**
     * Ignores msg and opens the month picker below the flipper, with the grid rebuilt for
     * currentCalendar's year. If initMonthPicker has not run yet, monthPopup is null and the
     * exception is caught.
     */
    @Override
    public void showHint(String msg) {
        try {
            monthPopup.showAsDropDown(monthFlipper, Gravity.CENTER, 0);
            monthAdapter.setItems(buildMonthItems(currentCalendar.get(Calendar.YEAR)));
            monthAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the chart and resets the texts to their placeholders. Each step has its own try
     * block, so a failure in one does not skip the resets after it.
     */
    @Override
    public void reloadChart() {
        try {
            chartBottomText.setVisibility(View.INVISIBLE);
            chartTipText.setVisibility(View.INVISIBLE);
            chartTopText.setVisibility(View.INVISIBLE);
            lineChart.getLineData().clearValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setRange(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setSchedule(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A forward move is allowed only while the shown month is before the real current month;
     * otherwise a toast appears and nothing moves. Backward moves are unlimited. The flipper's
     * animations are set for the direction before showNext or showPrevious, and the calendar step
     * follows at once, before the animations end.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next_month:
                try {
                    if (canShowNextMonth()) {
                        monthFlipper.setInAnimation(slideInRightAnimation);
                        monthFlipper.setOutAnimation(slideOutLeftAnimation);
                        monthFlipper.showNext();
                        showNextMonth();
                    } else {
                        AppUtils.showBottomToast(getContext(), "已经到底了~");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_previous_month:
                monthFlipper.setInAnimation(slideInLeftAnimation);
                monthFlipper.setOutAnimation(slideOutRightAnimation);
                monthFlipper.showPrevious();
                showPreviousMonth();
                break;
            default:
                break;
        }
    }

    /**
     * 显示下一月
     */
    private void showNextMonth() {
        // Steps currentCalendar one month forward, copies its year and 1-based month into the
        // selection, and refreshes the picker's year text and grid so the popup matches, then asks
        // the presenter for that month. Calendar.add rolls the year, so a step past month 12 gives
        // month 1 of the next year.
        currentCalendar.add(Calendar.MONTH, 1);
        selectedYear = currentCalendar.get(Calendar.YEAR);
        selectedMonth = currentCalendar.get(Calendar.MONTH) + 1;
        yearText.setText(String.format(getResources().getString(R.string.format_year), currentCalendar.get(Calendar.YEAR)));
        monthAdapter.setItems(buildMonthItems(currentCalendar.get(Calendar.YEAR)));
        monthAdapter.notifyDataSetChanged();
        monthPresenter.selectMonth(selectedYear + "", selectedMonth);
    }

    /**
     * 上一月
     */
    private void showPreviousMonth() {
        // Mirror of showNextMonth, one month back; a step back from month 1 gives month 12 of the
        // previous year.
        currentCalendar.add(Calendar.MONTH, -1);
        selectedYear = currentCalendar.get(Calendar.YEAR);
        selectedMonth = currentCalendar.get(Calendar.MONTH) + 1;
        yearText.setText(String.format(getResources().getString(R.string.format_year), currentCalendar.get(Calendar.YEAR)));
        monthAdapter.setItems(buildMonthItems(currentCalendar.get(Calendar.YEAR)));
        monthAdapter.notifyDataSetChanged();
        monthPresenter.selectMonth(selectedYear + "", selectedMonth);
    }

    /**
     * Setup order matters: initAnimations sets currentCalendar and builds the labels, setupChart
     * configures the chart before any data arrives, resetProgressViews clears the indicators, and
     * initMonthPicker runs last, reassigning currentCalendar to now and setting selectedYear and
     * selectedMonth. isFirstLoad keeps this block to one run per instance, and the HUD is created
     * only if none exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFirstLoad) {
            initAnimations();
            setupChart();
            initProgressCallbacks();
            resetProgressViews();
            initMonthPicker();
            isFirstLoad = false;
        }
        if (progressHud == null) {
            progressHud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("等待..");
        }
    }

    /**
     * Every response goes to the presenter first. For code 286 the payload's text is split on '-',
     * and its first two parts are read as year text and month number (a yyyy-MM value gives the
     * year and a month whose leading zero parseInt drops) before that month is requested. A
     * payload with fewer than two parts throws here.
     */
    @Override
    public void requestData(ValueHolder data) {
        super.requestData(data);
        monthPresenter.onDataResponse(data);
        if (data.getCode() == 286) {
            String[] dateArray = data.getData().toString().split("-");
            String year = dateArray[0];
            String month = dateArray[1];
            monthPresenter.selectMonth(year, Integer.parseInt(month));
        }
    }

    /**
     * context is set here, or from the host activity in onCreate when it is missing, for the
     * adapter, animations, markers and labels that use it.
     */
    public static MonthFragmentNoTouch newInstance(Context context) {
        MonthFragmentNoTouch fragment = new MonthFragmentNoTouch();
        fragment.context = context;
        return fragment;
    }

    /**
     * 0 hours and 0 minutes shows the dashed placeholder, so an average of exactly zero looks the
     * same as no data. Otherwise the text joins the four LegacyRecord getters in the order
     * getCode, getLabel, getCount, getNote, and span ranges come from the string lengths of those
     * parts. Example: if getCode() is 7 and getLabel() has two characters, the label spans 1 to 3
     * and the bold count starts at 3.
     */
    @Override
    public void setRange(int hours, int minutes) {
        if (hours == 0 && minutes == 0) {
            avgTimeText.setText("--小时--分钟");
            return;
        }
        try {
            LegacyRecord historyRecord = new LegacyRecord(hours, getResources().getString(R.string.hour),
                    minutes, getResources().getString(R.string.minute));
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                    historyRecord.getCode() + historyRecord.getLabel() + historyRecord.getCount() +
                            historyRecord.getNote());
            // The first pair of calls covers the label segment, and the second pair covers the
            // note segment at the end. The two style calls cover the code digits at the start and the
            // count digits after the label.
            avgTimeText.setText(new SpanBuilder(spannableStringBuilder)
                    .absoluteSizeDp(getContext(), String.valueOf(historyRecord.getCode()).length(),
                            String.valueOf(historyRecord.getCode()).length() + historyRecord.getLabel().length(), 16)
                    .absoluteSizeDp(getContext(), spannableStringBuilder.length() - historyRecord.getNote().length(),
                            spannableStringBuilder.length(), 16)
                    .foregroundColor(getContext(), String.valueOf(historyRecord.getCode()).length(),
                            String.valueOf(historyRecord.getCode()).length() + historyRecord.getLabel().length(), -16777216)
                    .foregroundColor(getContext(), spannableStringBuilder.length() - historyRecord.getNote().length(),
                            spannableStringBuilder.length(), -16777216)
                    .style(getContext(), 0, String.valueOf(historyRecord.getCode()).length(), 1)
                    .style(getContext(), String.valueOf(historyRecord.getCode()).length() + historyRecord.getLabel().length(), String.valueOf(historyRecord.getCode()).length() + historyRecord.getLabel().length() + String.valueOf(historyRecord.getCount()).length()
                            , 1).getSpannable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断下一个月是否能显示(主要判断是否超过了当前月份)
     *
     * @return True/False
     */
    private boolean canShowNextMonth() {
        // True only when currentCalendar's year and month are strictly before the device's current
        // year and month. Example: with the clock in month 6 of year Y, a shown month 5 of Y
        // returns true, while month 6 of Y or any later month returns false.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        if (currentCalendar.get(Calendar.YEAR) < currentYear ||
                (currentCalendar.get(Calendar.YEAR) == currentYear && (currentCalendar.get(Calendar.MONTH) + 1) < currentMonth)) {
            return true;
        }
        return false;
    }

    /**
     * 动画监听器
     */
    public Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        // Rebuilds the three labels around the updated currentCalendar, so the flipper's first
        // child again shows the current month.
        @Override
        public void onAnimationEnd(Animation animation) {
            updateMonthLabels();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * 月份变换 更新月份
     */
    public void updateMonthLabels() {
        // Replaces the flipper's children with three new TextViews in the order current, next,
        // previous. Because the next month sits at index 1 and the previous month at index 2,
        // showNext and showPrevious (which wraps around) from index 0 land on the right neighbour.
        // The neighbours are stepped on copies, so currentCalendar itself does not move.
        Calendar nextCalendar = Calendar.getInstance();
        Calendar previousCalendar = Calendar.getInstance();
        Calendar showCalendar = Calendar.getInstance();
        showCalendar.setTime(currentCalendar.getTime());
        nextCalendar.setTime(currentCalendar.getTime());
        previousCalendar.setTime(currentCalendar.getTime());
        currentMonthText = new TextView(context);
        currentMonthText.setTextSize(15);
        currentMonthText.setGravity(Gravity.CENTER);
        currentMonthText.setClickable(true);
        currentMonthText.setTextColor(getResources().getColor(R.color.report_duration));
        currentMonthText.setText(formatMonthRange(showCalendar.getTime()));
        try {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String mMonthTime = simpleDateFormat.format(showCalendar.getTime());
            selectedDate = mMonthTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        nextMonthText = new TextView(getContext());
        nextMonthText.setTextSize(15);
        nextMonthText.setGravity(Gravity.CENTER);
        nextMonthText.setClickable(true);
        nextMonthText.setTextColor(getResources().getColor(R.color.report_duration));
        nextCalendar.add(Calendar.MONTH, 1);
        nextMonthText.setText(formatMonthRange(nextCalendar.getTime()));

        previousMonthText = new TextView(getContext());
        previousMonthText.setTextSize(15);
        previousMonthText.setGravity(Gravity.CENTER);
        previousMonthText.setClickable(true);
        previousMonthText.setTextColor(getResources().getColor(R.color.report_duration));
        previousCalendar.add(Calendar.MONTH, -1);
        previousMonthText.setText(formatMonthRange(previousCalendar.getTime()));

        // The current label is the only one given a click listener; it passes the whole range
        // text, such as yyyy-MM-01~yyyy-MM-31, to the presenter.
        currentMonthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthPresenter.setDate(currentMonthText.getText().toString());
            }
        });
        // Old children are removed so that repeated rebuilds do not pile up views.
        if (monthFlipper.getChildCount() != 0) {
            monthFlipper.removeAllViews();
        }
        monthFlipper.addView(currentMonthText);
        monthFlipper.addView(nextMonthText);
        monthFlipper.addView(previousMonthText);
        try {
            LogUtils.logDebug("--month-- " + canShowNextMonth());
            // The forward arrow icon follows canShowNextMonth: the full icon while a later month
            // can still be shown, the half icon otherwise.
            nextMonthImage.setImageResource(canShowNextMonth() ? R.mipmap.icon_next_month : R.mipmap.icon_next_month_half);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化月份范围，返回"yyyy-MM-01~yyyy-MM-当月最后一天"形式的字符串，出错时返回空字符串
     *
     * @param date 日期对象
     */
    public String formatMonthRange(Date date) {
        // Takes the yyyy-MM prefix of the formatted date and pairs day 01 with the month's actual
        // last day. Example: any day in a 30-day month gives yyyy-MM-01~yyyy-MM-30, and a
        // leap-year February ends at 29. The last day is never below 28, so it is always two
        // digits without padding.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String mMonthTime = simpleDateFormat.format(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return mMonthTime.substring(0, 7) + "-01" + "~" +
                    mMonthTime.substring(0, 7) + "-" + calendar.getActualMaximum(Calendar.DATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Ignores msg and shows the loading HUD; before onViewCreated creates the HUD, the null
     * reference fails, the exception is caught and nothing shows.
     */
    @Override
    public void showTitle(String msg) {
        try {
            LogUtils.logDebug("++showLoading");
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is posted 100 ms later on a Handler tied to the calling thread's looper, so the
     * caller needs a looper thread; only the circles change, not the linear bars.
     */
    public void animateProgress(final int debtValue, final int enoughValue, final int muchValue) {
        new Handler().postDelayed(() -> debtProgress.setProgress(debtValue), 100);
        new Handler().postDelayed(() -> enoughProgress.setProgress(enoughValue), 100);
        new Handler().postDelayed(() -> muchProgress.setProgress(muchValue), 100);
    }

    /**
     * Only dismisses the loading HUD; the chart data is left untouched.
     */
    @Override
    public void clearChart() {
        try {
            LogUtils.logDebug("++dismissLoading");
            progressHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the shown month to the given date and rebuilds the flipper labels; selectedYear,
     * selectedMonth and the picker grid are not changed here.
     */
    @Override
    public void setDate(Date date) {
        try {
            currentCalendar.setTime(date);
            updateMonthLabels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the single data set on first use and later puts new entries and colours into that
     * same set, so the styling is applied only once. charDate supplies one label per x index, and
     * colors replaces the set's colour list each time.
     */
    @Override
    public void showEntries(List<Entry> entries, ArrayList<String> charDate, List<Integer> colors) {
        try {
            chartTopText.setVisibility(entries.size() > 0 ? View.INVISIBLE : View.INVISIBLE);
            // The bottom and tip texts appear only when there is at least one entry; the top text
            // stays hidden either way.
            chartBottomText.setVisibility(entries.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            chartTipText.setVisibility(entries.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When there is no data or no data set yet, the build path runs; every later call updates
        // data set 0 in place.
        if (lineChart.getData() == null || lineChart.getData().getDataSetCount() <= 0) {
            LineDataSet lineDataSet = new LineDataSet(entries, "每天睡眠时长");
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);
            lineDataSet.setCubicIntensity(0.2F);
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawCircles(true);
            lineDataSet.setLineWidth(1.5F);
            lineDataSet.setCircleRadius(3f);
            lineDataSet.setDrawFilled(false);
            lineDataSet.setFillColor(getResources().getColor(R.color.transparent));
            lineDataSet.setColors(colors);
            lineDataSet.setHighLightColor(getResources().getColor(R.color.report_limitline));
            List<ILineDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(lineDataSet);
            LineData lineData = new LineData(lineDataSets);
            lineData.setValueTextColor(-1);
            lineData.setValueTextSize(9f);
            lineData.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf(value);
                }
            });
            lineData.setDrawValues(false);
            // Negative x positions from the axis padding get no label. Other positions index
            // charDate modulo its size, so with 30 labels, position 31 shows label 1; an empty
            // list makes the modulo throw, and the label is blank.
            lineChart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value < 0) return "";
                    try {
                        return charDate.get((int) value % charDate.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });
            lineChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Hides the zero label on the left axis.
                    return value == 0 ? "" : super.getFormattedValue(value);
                }
            });
            lineChart.setData(lineData);
            try {
                // The redraw is posted with runOnUiThread; if the fragment has no activity, the
                // call fails, the exception is caught and no redraw happens.
                getActivity().runOnUiThread(() -> {
                    lineChart.invalidate();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The formatter is replaced on every update because each formatter captures the
            // charDate list passed to that call.
            lineChart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value < 0) return "";
                    try {
                        return charDate.get((int) value % charDate.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });
            // 设置数据源
            LineDataSet dataSetA = (LineDataSet) (lineChart.getData()).getDataSetByIndex(0);
            dataSetA.setValues(entries);
            dataSetA.setColors(colors);
            // Both the data and the chart are notified so that the set's value ranges and then the
            // axes are recomputed before the redraw.
            try {
                getActivity().runOnUiThread(() -> {
                    (lineChart.getData()).notifyDataChanged();
                    lineChart.notifyDataSetChanged();
                    lineChart.invalidate();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the left axis range to minValue through maxValue and redraws; from then on, the left
     * axis keeps this range rather than following the data.
     */
    @Override
    public void addPoint(float maxValue, float minValue) {
        try {
            AxisBase leftAxis = lineChart.getAxisLeft();
            leftAxis.setAxisMaximum(maxValue);
            leftAxis.setAxisMinimum(minValue);
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the no-report notice when hasReport is false, and replaces the current marker with a
     * LineMarkerView built from reports.
     */
    @Override
    public void showReports(List<Report> reports, boolean hasReport) {
        noReportText.setVisibility(hasReport ? View.GONE : View.VISIBLE);
        MarkerView marker = new LineMarkerView(context, reports, 1);
        marker.setChartView(lineChart);
        lineChart.setMarker(marker);
    }

    /**
     * 重置进度
     */
    public void resetProgressDelayed() {
        // A zero delay still posts the work, so it runs after the current message finishes, on the
        // looper of the thread that called this method.
        new Handler().postDelayed(() -> {
            debtProgress.setProgress(0);
            enoughProgress.setProgress(0);
            muchProgress.setProgress(0);
            insufficientBar.setProgress(0);
            ampleBar.setProgress(0);
            plethoraBar.setProgress(0);
        }, 0);
    }

    /**
     * A zero count shows the --天 placeholder, and any other count is formatted with any_day. Each
     * progress value goes to both its circle and its bar 100 ms later; progress values are
     * separate from counts, so a zero count can still come with a non-zero bar. reloadChart calls
     * this with all zeros to clear everything.
     */
    @Override
    public void setSchedule(int insufficientValue, int ampleValue, int plethoraValue,
                            int insufficientProgress, int ampleProgress,
                            int plethoraProgress, int earlierWakeValue,
                            int laterWakeValue, int earlierSleepValue,
                            int laterSleepValue) {
        try {
            insufficientText.setText(insufficientValue == 0 ? "--天" :
                    String.format(getResources().getString(R.string.any_day), insufficientValue));
            ampleText.setText(ampleValue == 0 ? "--天" :
                    String.format(getResources().getString(R.string.any_day), ampleValue));
            plethoraText.setText(plethoraValue == 0 ? "--天" :
                    String.format(getResources().getString(R.string.any_day), plethoraValue));
            earlierWakeText.setText(earlierWakeValue == 0 ? "--天" :
                    String.format(getResources().getString(R.string.any_day), earlierWakeValue));
            laterWakeText.setText(laterWakeValue == 0 ? "--天" :
                    String.format(getResources().getString(R.string.any_day), laterWakeValue));
            earlierSleepText.setText(earlierSleepValue == 0 ? "--天" :
                    String.format(getResources().getString(R.string.any_day), earlierSleepValue));
            laterSleepText.setText(laterSleepValue == 0 ? "--天" :
                    String.format(getResources().getString(R.string.any_day), laterSleepValue));
            try {
                new Handler().postDelayed(() -> {
                    debtProgress.setProgress(insufficientProgress);
                    insufficientBar.setProgress(insufficientProgress);
                }, 100);
                new Handler().postDelayed(() -> {
                    enoughProgress.setProgress(ampleProgress);
                    ampleBar.setProgress(ampleProgress);
                }, 100);
                new Handler().postDelayed(() -> {
                    muchProgress.setProgress(plethoraProgress);
                    plethoraBar.setProgress(plethoraProgress);
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
