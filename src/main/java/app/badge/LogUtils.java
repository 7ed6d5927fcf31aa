/*
 * Static logging helpers. The untagged methods use logTag, and the ForContext methods use the
 * runtime class name of the given Context as the tag. All of them funnel into the five Tagged
 * methods, whose bodies call isLoggable and drop its result.
 */
package app.badge;

import android.content.Context;

public class LogUtils {

    public static final String logTag = "zalteno_dongle111";

    /**
     * Throws so the class is used only through its static members. A subclass constructor hits the
     * same exception through its implicit super call.
     */
    public LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Always returns true; none of the callers use the value.
     */
    public static boolean isLoggable() {
        return true;
    }

    public static void logVerbose(final String logMessage) {
        logVerboseTagged(logTag, logMessage);
    }

    public static void logDebug(final String logMessage) {
        logDebugTagged(logTag, logMessage);
    }

    public static void logInfo(final String logMessage) {
        logInfoTagged(logTag, logMessage);
    }

    public static void logWarning(final String logMessage) {
        logWarningTagged(logTag, logMessage);
    }

    public static void logError(final String logMessage) {
        logErrorTagged(logTag, logMessage);
    }

    // Output is disabled; only the loggable check remains.
    public static void logVerboseTagged(String tag, final String logMessage) {
        isLoggable();
    }

    public static void logDebugTagged(String tag, final String logMessage) {
        isLoggable();
    }

    public static void logInfoTagged(String tag, final String logMessage) {
        isLoggable();
    }

    public static void logWarningTagged(String tag, final String logMessage) {
        isLoggable();
    }

    public static void logErrorTagged(String tag, final String logMessage) {
        isLoggable();
    }

    /**
     * context must be non-null: context.getClass() throws NullPointerException before the tagged
     * call runs.
     */
    public static void logVerboseForContext(Context context, String logMessage) {
        logVerboseTagged(context.getClass().getName(), logMessage);
    }

    public static void logDebugForContext(Context context, String logMessage) {
        logDebugTagged(context.getClass().getName(), logMessage);
    }

    public static void logInfoForContext(Context context, String logMessage) {
        logInfoTagged(context.getClass().getName(), logMessage);
    }

    public static void logWarningForContext(Context context, String logMessage) {
        logWarningTagged(context.getClass().getName(), logMessage);
    }
}
