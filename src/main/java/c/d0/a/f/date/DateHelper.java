package c.d0.a.f.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class DateHelper {
    /**
     * 86,400,000 fits in an int.
     */
    public static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    public static final int MILLIS_PER_HOUR = 60 * 60 * 1000;
    public static final int MILLIS_PER_MINUTE = 60 * 1000;

    /**
     * Today as a java.util.Date.
     *
     * @return Returns a java.util.Date for today
     */
    public static Date today() {
        // Formatting and parsing back drops the time of day, giving midnight in the default
        // timezone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String output = format.format(new Date());

        try {
            return format.parse(output);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Get the days between two dates.
     *
     * @param fromDate the earlier date
     * @param toDate   the later date
     * @return number of days between the two dates
     */
    public static int daysBetween(Date fromDate, Date toDate) {
        // Truncates toward zero: 47 hours gives 1, minus 47 hours gives -1, and a 23-hour
        // daylight-saving day gives 0.
        long diff = toDate.getTime() - fromDate.getTime(); // time difference in millis
        return (int) (diff / MILLIS_PER_DAY);
    }

    /**
     * Get the hours between two dates.
     *
     * @param fromDate the earlier date
     * @param toDate   the later date
     * @return number of hours between the two dates
     */
    public static int hoursBetween(Date fromDate, Date toDate) {
        long diff = toDate.getTime() - fromDate.getTime(); // time difference in millis
        return (int) (diff / MILLIS_PER_HOUR);
    }

    /**
     * Get the minutes between two dates.
     *
     * @param fromDate the earlier date
     * @param toDate   the later date
     * @return number of minutes between the two dates
     */
    public static int minutesBetween(Date fromDate, Date toDate) {
        long diff = toDate.getTime() - fromDate.getTime(); // time difference in millis
        return (int) (diff / MILLIS_PER_MINUTE);
    }

    /**
     * Get the seconds between two dates.
     *
     * @param fromDate the earlier date
     * @param toDate   the later date
     * @return number of seconds between the two dates
     */
    public static int secondsBetween(Date fromDate, Date toDate) {
        long diff = toDate.getTime() - fromDate.getTime(); // time difference in millis
        // The int cast wraps once the span passes about 68 years (2^31 seconds).
        return (int) (diff / 1000);
    }

    /**
     * Get all dates between two dates.
     *
     * @param startDate the start date
     * @param endDate   the end date
     * @return a list of dates between the start date and end date without including the end date
     */
    public static List<Date> datesBetween(Date startDate, Date endDate) {
        // Counts whole days only. A 3.5-day span gives entries for i = 0, 1, 2, and an end at or
        // before start gives an empty list.
        int numDays = Long.valueOf((endDate.getTime() - startDate.getTime()) / MILLIS_PER_DAY).intValue();
        List<Date> dates = new ArrayList<>();

        for (int i = 0; i < numDays; i++) {
            dates.add(DateUtils.addDays(startDate, i));
        }

        return dates;
    }

    /**
     * Get all dates between two dates including the end date.
     *
     * @param startDate the start date
     * @param endDate   the end date
     * @return a list of dates between the start date and end date including the end date
     */
    public static List<Date> datesBetweenInclusive(Date startDate, Date endDate) {
        List<Date> dates = datesBetween(startDate, endDate);
        // endDate is appended as given, even when it is not a whole number of days after start, or
        // when it comes before start.
        dates.add(endDate);

        return dates;
    }

    /**
     * Determines if the specified dates are on the same day
     *
     * @param date1 first date to compare
     * @param date2 second date to compare
     * @return <code>true</code> if the two dates refer to the same day, <code>false</code> if not
     * @see DateUtils#isSameDay(java.util.Date, java.util.Date)
     */
    public static boolean isSameDay(Date date1, Date date2) {
        return DateUtils.isSameDay(date1, date2);
    }

    /**
     * Add days to a date.
     *
     * @param fromDate   the date to add the days to
     * @param numOfDays the number of days to add
     * @return date fromDate + numDays
     */
    public static Date addDays(Date fromDate, int numOfDays) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(fromDate);
        // The Calendar is lenient, so overflow rolls into later months: Jan 30 plus 5 gives Feb 4.
        // The time of day is kept, and a negative count goes backwards.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + numOfDays);

        return calendar.getTime();
    }

    /**
     * Subtract days from a date.
     *
     * @param fromDate   the date to subtract the days from
     * @param numOfDays the number of days to subtract
     * @return date fromDate - numDays
     */
    public static Date subtractDays(Date fromDate, int numOfDays) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(fromDate);
        // Underflow rolls back a month: Mar 1 minus 1 gives the last day of February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - numOfDays);

        return calendar.getTime();
    }

    /**
     * Format a date using a <a href="http://developer.android.com/reference/java/text/SimpleDateFormat.html">date format string</a> in English.
     *
     * @param date   the date to format
     * @param format the format of the output date
     * @return a String representing the date in the given format
     * @see SimpleDateFormat
     */
    public static String formatDate(Date date, String format) {
        // With the English locale, month and day names stay English whatever the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return dateFormat.format(date);
    }

    /**
     * Parse a date from an ISO-8601 formatted date string in the default timezone.
     *
     * @param dateString the date string to parse
     * @return a Date parsed from the string, or null in case of an error
     */
    public static Date parseIsoDate(String dateString) {
        return parseDate(dateString, "yyyy-MM-dd");
    }

    /**
     * Parse a date from a string using the given date format string in the default timezone.
     *
     * @param dateString the date string to parse
     * @param format     the date format used to parse the date string
     * @return a Date parsed from the string, or null in case of an error
     */
    public static Date parseDate(String dateString, String format) {
        // A new formatter on each call avoids sharing SimpleDateFormat's mutable state between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            // Trailing text after a valid prefix is ignored, so "2020-01-05xyz" still parses.
            return sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns null when parsing fails.
        return null;
    }


    public static List<String> toWeekdayNames(List<String> weekdays) {
        List<String> weekNames = new ArrayList<>();
        for (String day : weekdays) {
            // "1" is Monday through "7" Sunday. Other values are skipped, so the result can be
            // shorter than the input, and a null element throws in the switch.
            switch (day) {
                case "1":
                    weekNames.add("星期一");
                    break;
                case "2":
                    weekNames.add("星期二");
                    break;
                case "3":
                    weekNames.add("星期三");
                    break;
                case "4":
                    weekNames.add("星期四");
                    break;
                case "5":
                    weekNames.add("星期五");
                    break;
                case "6":
                    weekNames.add("星期六");
                    break;
                case "7":
                    weekNames.add("星期日");
                    break;
            }
        }
        return weekNames;
    }

    public static Date offsetDate(Date date, int num) {

        return DateUtils.addDays(date, num);
    }

    /**
     * Difference between the millisecond-of-day parts (UTC) of the two dates.
     */
    public static int timeOfDayDifference(Date date1, Date date2) {
        // Remainders are taken in UTC; a date before 1970 gives a negative remainder. For example,
        // 10:00 minus 08:30 gives 5,400,000, and results range from -86,399,999 to 86,399,999.
        return (int) (date1.getTime() % MILLIS_PER_DAY) - (int) (date2.getTime() % MILLIS_PER_DAY);
    }
}
