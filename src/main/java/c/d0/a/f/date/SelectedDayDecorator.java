package c.d0.a.f.date;

import c.b0.a.h_2;
import c.b0.a.i_2;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.threeten.bp.LocalDate;

//选中日期的装饰器
public class SelectedDayDecorator implements h_2 {

    //当前选中的日期
    public CalendarDay selectedDay = CalendarDay.f();

    @Override
    public boolean a(CalendarDay day) {
        // A null selectedDay matches no day.
        return selectedDay != null && day.equals(selectedDay);
    }

    /**
     * Leaves the given view unchanged.
     */
    @Override
    public void a(i_2 view) {

    }

    public void setSelectedDate(LocalDate localDate) {
        this.selectedDay = CalendarDay.a(localDate);
    }

}
