/*
 * Holds one sleep record not yet sent: an anti-snore count and a start and end time as longs. It
 * has an empty constructor, a constructor that sets all three fields, plain accessors and a debug
 * toString.
 */
package com.melderel.zalteno_dongle.sql.entity;

/**
 * 实现用户未上报的睡眠数据对象类
 */
public class UnDataUpReport {
    /**
     * Count of anti-snore actions within the span; nothing here checks that it is non-negative.
     */
    public int antiTimes;
    /**
     * Start and end are independent longs; this class does not require the end to be at or after
     * the start.
     */
    public long startMillion;
    public long endMillion;

    public UnDataUpReport() {
    }

    /**
     * Sets the count, start and end in that order.
     */
    public UnDataUpReport(int antiTimes, long startMillion, long endMillion) {
        this.antiTimes = antiTimes;
        this.startMillion = startMillion;
        this.endMillion = endMillion;
    }

    public int getAntiTimes() {
        return this.antiTimes;
    }

    public long getEndMillion() {
        return this.endMillion;
    }

    public long getStartMillion() {
        return this.startMillion;
    }

    public void setAntiTimes(int antiTimes) {
        this.antiTimes = antiTimes;
    }

    public void setEndMillion(long endMillion) {
        this.endMillion = endMillion;
    }

    public void setStartMillion(long startMillion) {
        this.startMillion = startMillion;
    }

    @Override
    public String toString() {
        // Wraps even the numeric fields in single quotes, e.g. antiTimes='3'.
        return "UnDataUpReport{" +
                "antiTimes='" + antiTimes + '\'' +
                ", startMillion='" + startMillion + '\'' +
                ", endMillion='" + endMillion + '\'' +
                '}';
    }
}
