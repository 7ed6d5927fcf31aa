package c.d0.a.f.date;

import android.content.Context;
import android.graphics.drawable.Drawable;

import c.b0.a.h_2;
import c.b0.a.i_2;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.melderel.zalteno_dongle.R;

public class SelectorDecorator implements h_2 {

    public final Drawable selector;

    public SelectorDecorator(Context context) {
        selector = context.getResources().getDrawable(R.drawable.calendar_selector);
    }

    /**
     * Returns true for every day, so the same Drawable instance is passed to every day's view.
     */
    @Override
    public boolean a(CalendarDay day) {
        return true;
    }

    @Override
    public void a(i_2 view) {
        view.b(selector);
    }
}
