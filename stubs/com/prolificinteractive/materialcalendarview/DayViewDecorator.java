// Stand-in for material-calendarview 2.x's com.prolificinteractive.materialcalendarview.DayViewDecorator: which days to decorate and how.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
