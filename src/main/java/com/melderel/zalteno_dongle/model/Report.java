/*
 * Plain data holder for a report entry: a day, the real sleep and wake times as strings, a cycle
 * type and a data source, each with a getter and a setter.
 */
package com.melderel.zalteno_dongle.model;

public class Report {

    public String day;
    public String real_sleep_time;
    public String real_wake_time;
    public int cycle_type;
    public int data_source;

    /**
     * The accessors do no checks or conversions: unset ints read as 0 and unset strings as null.
     */
    public int getCycle_type() {
        return cycle_type;
    }

    public void setCycle_type(int cycle_type) {
        this.cycle_type = cycle_type;
    }

    public int getData_source() {
        return data_source;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getReal_sleep_time() {
        return real_sleep_time;
    }

    public void setReal_sleep_time(String real_sleep_time) {
        this.real_sleep_time = real_sleep_time;
    }

    public String getReal_wake_time() {
        return real_wake_time;
    }

    public void setReal_wake_time(String real_wake_time) {
        this.real_wake_time = real_wake_time;
    }
}
