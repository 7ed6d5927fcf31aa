/*
 * Describes one marked event: its start time, its duration and the sound file that goes with it.
 * It offers an empty constructor, a constructor that sets all three fields, plain accessors and a
 * toString that writes the fields as JSON-style text.
 */
package com.melderel.zalteno_dongle.sql.entity;

/**
 * 保存，上报 一次打点的信息
 */
public class SnoreInfo {
    /**
     * 打点时间
     */
    public long start_time;
    /**
     * 打点持续时间
     */
    public int durationTime;
    /**
     * 打点对应的音频
     */
    public String sound_file_name;

    /**
     * The empty constructor leaves start_time and durationTime at 0 and sound_file_name null.
     */
    public SnoreInfo() {
    }

    /**
     * Sets all three fields at once, in the same order they are declared.
     */
    public SnoreInfo(long start_time, int durationTime, String sound_file_name) {
        this.start_time = start_time;
        this.durationTime = durationTime;
        this.sound_file_name = sound_file_name;
    }

    public int getDurationTime() {
        return this.durationTime;
    }

    public String getSound_file_name() {
        return this.sound_file_name;
    }

    public long getStart_time() {
        return this.start_time;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public void setSound_file_name(String sound_file_name) {
        this.sound_file_name = sound_file_name;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    @Override
    public String toString() {
        // Numbers are written bare and the file name inside double quotes. A null name therefore
        // comes out as "null", and the name is inserted without escaping.
        return "{" +
                "\"start_time\":" + this.start_time +
                ",\"durationTime\":" + this.durationTime +
                ",\"sound_file_name\":\"" + this.sound_file_name + "\"" +
                "}";
    }
}
