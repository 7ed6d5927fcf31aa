/*
 * A centred popup that shows a four-column grid of the twelve months of one year. Months that have
 * a report are marked, and months after the present one cannot be picked. The arrows change the
 * shown year, never past the current year, and pass each new year to
 * SleepRequests.queryForCurrentUser. setDatePoint replaces the marked months and rebuilds the
 * grid. Tapping an allowed month stores it, tells the listener and closes the popup. The handlers
 * read the shown year back from the year label's text.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.api.SleepRequests;

import com.lxj.xpopup.core.CenterPopupView;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v2.MonthAdapter;
import com.melderel.zalteno_dongle.sql.entity.DateItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarMonthPopup extends CenterPopupView {
    /**
     * buildDateItems clears and refills this same list each time and returns it, and the month
     * click listener reads items from it by position.
     */
    public List<DateItem> dateItems = new ArrayList<>();
    /**
     * Compared with months 1 to 12 in buildDateItems. A matching month is marked as having a
     * report, and values outside that range mark nothing.
     */
    public List<Integer> reportedMonths = new ArrayList<>();
    /**
     * Tracks the year on screen; the constructor sets it to selectedYear.
     */
    public int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    public TextView yearText;
    public ImageView nextButton,previousButton;
    public LinearLayout previousLayout,nextLayout;
    public RecyclerView monthRecycler;
    public MonthAdapter monthAdapter;

    /**
     * Rebuilds the grid using monthAdapter, which is created in onCreate(), so this must not be called
     * before onCreate() has run.
     */
    public void setDatePoint(List<Integer> monthList){
        this.reportedMonths = monthList;
        monthAdapter.setItems(buildDateItems(currentYear));
        monthAdapter.notifyDataSetChanged();
    }

    public OnDateSelectListener listener;
    public Context context;
    public int selectedMonth;
    public int selectedYear;
    public interface OnDateSelectListener {
        void onDateSelected(int month,int year);
    }

    public CalendarMonthPopup(Context context, int month,int year,List<Integer> monthList,OnDateSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.selectedMonth = month;
        this.selectedYear = year;
        this.currentYear = year;
        this.reportedMonths = monthList;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_month_picker;
    }

    public boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        monthRecycler = findViewById(R.id.monthRecyclerView);
        previousButton = findViewById(R.id.ivPrevious);
        nextButton = findViewById(R.id.ivNext);
        previousLayout = findViewById(R.id.llPrevious);
        nextLayout = findViewById(R.id.llNext);
        yearText = findViewById(R.id.tvYear);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(),4);
        monthRecycler.setLayoutManager(mLayoutManager);
        try {
            // Only NotFoundException is caught. The arrow and month handlers later cut the year
            // back out of this label text.
            yearText.setText(String.format(getResources().getString(R.string.format_year),selectedYear));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The next arrow shows the half icon when the year is already the current year or later,
        // the same rule the arrows apply after each step.
        nextButton.setImageResource(selectedYear>=Calendar.getInstance().get(Calendar.YEAR) ? R.mipmap.icon_next_month_half : R.mipmap.icon_next_month);
        monthAdapter = new MonthAdapter(context,buildDateItems(selectedYear));
        monthRecycler.setAdapter(monthAdapter);
        nextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Calendar c = Calendar.getInstance();
                    // Drops the last character of the label and parses the rest. Any other label
                    // format raises NumberFormatException, which is caught and ignored.
                    String year = yearText.getText().toString().substring(0, yearText.getText().toString().length() - 1);
                    int yearPlushOne = Integer.parseInt(year)+1;
                    // Stops at the current year, so the shown year never goes past it. The icon is
                    // then set from the year being moved to.
                    if(Integer.parseInt(year)>=c.get(Calendar.YEAR)){
                        return;
                    }
                    int y = c.get(Calendar.YEAR);
                    try{
                        if(yearPlushOne>=y){
                            nextButton.setImageResource(R.mipmap.icon_next_month_half);
                        }else{
                            nextButton.setImageResource(R.mipmap.icon_next_month);
                        }

                        yearText.setText(String.format(getResources().getString(R.string.format_year),yearPlushOne));
                        currentYear = yearPlushOne;
                        // The grid is not rebuilt here; only setDatePoint refreshes it for the new
                        // currentYear.
                        SleepRequests.queryForCurrentUser(context, yearPlushOne + "");
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        previousLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Calendar c = Calendar.getInstance();
                    String year = yearText.getText().toString().substring(0, yearText.getText().toString().length() - 1);
                    // There is no lower limit, so the shown year can go back any number of years.
                    // The next icon turns full once the year is before the current one.
                    int yearSubtractOne = Integer.parseInt(year)-1;
                    try{
                        if(yearSubtractOne>=c.get(Calendar.YEAR)){
                            nextButton.setImageResource(R.mipmap.icon_next_month_half);
                        }else{
                            nextButton.setImageResource(R.mipmap.icon_next_month);
                        }

                        yearText.setText(String.format(getResources().getString(R.string.format_year),yearSubtractOne));
                        currentYear = yearSubtractOne;
                        SleepRequests.queryForCurrentUser(context, yearSubtractOne + "");
                    }catch (Exception ex){
                        ex.printStackTrace();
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
                    String yearString = yearText.getText().toString();
                    yearString = yearString.trim().substring(0, yearString.length() - 1);
                    // This local variable holds the calendar year and hides the field of the same
                    // name.
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    if (yearString.equals(currentYear + "")) {
                        // Calendar.MONTH counts from 0, hence the +1. For example, in May (4 + 1 =
                        // 5), tapping month 7 shows the toast and returns.
                        if (dateItems.get(position).getId() > Calendar.getInstance().get(Calendar.MONTH) + 1) {
                            AppUtils.showBottomToast(getContext(), "请选择当月及以前月份");
                            return;
                        }
                    }
                    selectedMonth = dateItems.get(position).getId();
                    selectedYear = Integer.parseInt(yearString);
                    LogUtils.logDebug("position +="+position+",month="+dateItems.get(position).getId());
                    // The listener gets a month from 1 to 12 and the year parsed from the label,
                    // and the popup is dismissed after every accepted choice.
                    listener.onDateSelected(selectedMonth,selectedYear);
                    dismiss();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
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
     * Builds twelve items with ids 1 to 12. Months in reportedMonths are marked. All months are
     * selectable for past years, none for future years, and for the current year only up to the
     * present month. The item matching selectedYear and selectedMonth is marked as selected.
     */
    private List<DateItem> buildDateItems(int year) {
        Calendar c = Calendar.getInstance();
        dateItems.clear();
        for (int i = 1; i<=12; i++) {
            DateItem item = new DateItem();
            item.setId(i);
            item.setName(i + "月");
            for(int j=0;j<reportedMonths.size();j++){
                if(i==reportedMonths.get(j)){
                    item.setHaveReport(true);
                }
            }
            // For example, in August of the current year, months 1 to 8 can be picked and months 9
            // to 12 cannot.
            if(year==c.get(Calendar.YEAR)) {

                if (i > c.get(Calendar.MONTH) + 1) {
                    item.setCanSelect(false);
                } else {
                    item.setCanSelect(true);
                }
            }else if(year>c.get(Calendar.YEAR)){
                item.setCanSelect(false);
            }else{
                item.setCanSelect(true);
            }
            try {
                if (year == selectedYear && i == selectedMonth) {
                    item.setSelected(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dateItems.add(item);
        }
        return dateItems;
    }

}
