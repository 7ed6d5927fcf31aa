// Stand-in for material-calendarview 2.x's com.prolificinteractive.materialcalendarview.DayViewFacade: the look a decorator gives to a day.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

public class DayViewFacade {
    private Drawable backgroundDrawable;
    private Drawable selectionDrawable;
    private boolean daysDisabled;

    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    /** The drawable shown behind a selected day. */
    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }

    public Drawable getSelectionDrawable() {
        return selectionDrawable;
    }

    public void setDaysDisabled(boolean disabled) {
        daysDisabled = disabled;
    }

    public boolean areDaysDisabled() {
        return daysDisabled;
    }
}
