/*
 * A Realm-stored record of one week's sleep, keyed by its date string. Like the monthly record it
 * holds sleep and wake times, a report and a statistical summary as strings. It adds a
 * show_samples flag. Values come from JSON through Gson, with snake_case keys for the two times.
 */
package com.melderel.zalteno_dongle.sql.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 实现用户每周睡眠情况的对象类
 */
public class SleepWeek extends RealmObject {
    /**
     * The date string is the Realm primary key, so saving another week with the same date text
     * refers to the same record.
     */
    @PrimaryKey
    public String date;
    /**
     * 用户睡觉时间
     */
    @SerializedName("sleep_time")
    public String sleepTime;
    /**
     * 用户起床时间
     */
    @SerializedName("wake_time")
    public String wakeTime;
    /**
     * 睡眠情况统计报告
     */
    public String report;
    /**
     * 睡眠情况的综合评估报告
     */
    public String statistical;

    /**
     * Boolean flag matched to the JSON key "show_samples"; it defaults to false and toString does
     * not print it.
     */
    public boolean show_samples;

    public String getDate() {
        return date;
    }

    public String getReport() {
        return report;
    }

    public String getSleepTime() {
        return this.sleepTime;
    }

    public String getStatistical() {
        return statistical;
    }

    public String getWakeTime() {
        return this.wakeTime;
    }

    /**
     * Returns the flag read from "show_samples", which stays false unless JSON or setShow_samples
     * sets it.
     */
    public boolean isShow_samples() {
        return this.show_samples;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setReport(String report) {
        // String.valueOf turns a null argument into the text "null". So after setReport(null),
        // getReport returns "null", not null.
        this.report = String.valueOf(report);
    }

    public void setShow_samples(boolean show_samples) {
        this.show_samples = show_samples;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setStatistical(String statistical) {
        this.statistical = statistical;
    }

    public void setWakeTime(String wakeTime) {
        this.wakeTime = wakeTime;
    }

    @Override
    public String toString() {
        // Prints date, times, report and statistical in single quotes; show_samples is left out of
        // the output.
        return "SleepWeek{" +
                "date='" + date + '\'' +
                ", sleepTime='" + sleepTime + '\'' +
                ", wakeTime='" + wakeTime + '\'' +
                ", report='" + report + '\'' +
                ", statistical='" + statistical + '\'' +
                '}';
    }
}
