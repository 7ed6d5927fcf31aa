// Stand-in for haibin CalendarView's com.haibin.calendarview.Calendar: one day, with an optional marked scheme.
package com.haibin.calendarview;

public class Calendar {
    private int year;
    private int month;
    private int day;
    private String scheme;
    private int schemeColor;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    /** Local midnight of this day. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** Day of the week, 0 = Sunday .. 6 = Saturday. */
    public int getWeek() {
        // Computed from the date in this stub; the library's Calendar returns a stored week field,
        // which stays 0 until it is set.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(getTimeInMillis());
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    int key() {
        return year * 10000 + month * 100 + day;
    }

    /** "yyyyMMdd", the key of scheme maps. */
    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%04d%02d%02d", year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }
}
