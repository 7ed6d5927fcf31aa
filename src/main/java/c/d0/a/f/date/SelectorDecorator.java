/*
 * Applies one selection drawable, loaded from resources in the constructor, to every day shown by
 * a MaterialCalendarView.
 */
package c.d0.a.f.date;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.melderel.zalteno_dongle.R;

public class SelectorDecorator implements DayViewDecorator {

    public final Drawable selector;

    public SelectorDecorator(Context context) {
        // Loaded once, so every decorated day shares the same Drawable instance.
        selector = context.getResources().getDrawable(R.drawable.calendar_selector);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Returning true for every day puts the selector on the whole calendar, so it appears on
        // whichever day is selected.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selector);
    }
}
