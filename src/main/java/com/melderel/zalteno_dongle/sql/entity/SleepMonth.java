/*
 * A Realm-stored record of one month's sleep, keyed by its date string. Sleep and wake times come
 * from snake_case JSON keys, while report and statistical text match keys equal to their own field
 * names. All values are strings.
 */
package com.melderel.zalteno_dongle.sql.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 实现用户一段月的睡眠情况的数据对象类
 */
public class SleepMonth extends RealmObject {
    /**
     * The date string is the Realm primary key, so two records with the same date text count as
     * the same month.
     */
    @PrimaryKey
    public String date;
    @SerializedName("sleep_time")
    public String sleepTime;
    @SerializedName("wake_time")
    public String wakeTime;
    /**
     * The report and statistical summaries are kept as opaque strings; nothing here parses them.
     */
    public String report;
    public String statistical;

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

    public void setDate(String date) {
        this.date = date;
    }

    public void setReport(String report) {
        // String.valueOf turns a null argument into the four-letter text "null". So
        // setReport(null) stores "null", not null.
        this.report = String.valueOf(report);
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
        // Lists every field in single quotes; a null field other than report prints as null.
        return "SleepMonth{" +
                "date='" + date + '\'' +
                ", sleepTime='" + sleepTime + '\'' +
                ", wakeTime='" + wakeTime + '\'' +
                ", report='" + report + '\'' +
                ", statistical='" + statistical + '\'' +
                '}';
    }
}
