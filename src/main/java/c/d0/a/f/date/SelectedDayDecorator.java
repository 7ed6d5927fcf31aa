/*
 * Marks only the day equal to selectedDay for decoration in a MaterialCalendarView. decorate
 * changes nothing on the view, so the matching day keeps its look.
 */
package c.d0.a.f.date;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.threeten.bp.LocalDate;

//选中日期的装饰器
public class SelectedDayDecorator implements DayViewDecorator {

    //当前选中的日期
    public CalendarDay selectedDay = CalendarDay.today();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // A null selection matches no day.
        return selectedDay != null && day.equals(selectedDay);
    }

    @Override
    public void decorate(DayViewFacade view) {

    }

    /**
     * Converts a threeten LocalDate into a CalendarDay, replacing the default of today.
     */
    public void setSelectedDate(LocalDate localDate) {
        this.selectedDay = CalendarDay.from(localDate);
    }

}
