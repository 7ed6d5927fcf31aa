/*
 * Immutable holder: the constructor fills six final fields and each getter returns one, pairing
 * every number with the unit text shown after it.
 */
package app.core.main.util.span;

/**
 * A duration split into hours, minutes and seconds, each with its unit text.
 */
public class DurationParts {
    private final int hours;
    private final String hourUnit;
    private final int minutes;
    private final String minuteUnit;
    private final int seconds;
    private final String secondUnit;

    /**
     * No checks are made, so minutes or seconds above 59, negative counts and null units are
     * stored as given.
     */
    public DurationParts(int hours, String hourUnit, int minutes, String minuteUnit, int seconds, String secondUnit) {
        this.hours = hours;
        this.hourUnit = hourUnit;
        this.minutes = minutes;
        this.minuteUnit = minuteUnit;
        this.seconds = seconds;
        this.secondUnit = secondUnit;
    }

    public int getHours() {
        return hours;
    }

    public String getHourUnit() {
        return hourUnit;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getMinuteUnit() {
        return minuteUnit;
    }

    public int getSeconds() {
        return seconds;
    }

    public String getSecondUnit() {
        return secondUnit;
    }
}
