package core.smartbed.app.util;

/**
 * Checks on the fields of an alarm's cron expression.
 */
public class Utils {

    /** A minute or hour field is valid only as a plain number of one or two digits. */
    public static boolean isInvalidTime(String field) {
        return field == null || !field.matches("\\d{1,2}");
    }

    /** A day or month field is valid as "*", "?" or a plain number of one or two digits. */
    public static boolean isInvalidDate(String field) {
        return field == null || !(field.equals("*") || field.equals("?") || field.matches("\\d{1,2}"));
    }
}
