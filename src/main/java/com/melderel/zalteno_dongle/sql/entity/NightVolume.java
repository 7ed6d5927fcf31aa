/*
 * A record of one span of night-time sound measurement, with its start and end, snoring and
 * intervention flags, and several level and energy figures. Apart from plain accessors, its only
 * logic is toString. It writes the fields into JSON text, parses that text with org.json and
 * returns the parsed object serialized again.
 */
package com.melderel.zalteno_dongle.sql.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每晚音量记录的对象类
 */
public class NightVolume {
    /**
     * 一个功率单位的开始时间
     */
    public int start_date;
    /**
     * 一个功率单位的结束时间
     */
    public int end_date;
    /**
     * 是否为打鼾状态
     */
    public int is_snoring;
    /**
     * 是否进行了防打鼾干预
     */
    public int is_intervention;
    /**
     * 分贝值
     */
    public float decibel;
    /**
     * A second level figure next to decibel, carried through the accessors and printed by toString
     * as "wav_db".
     */
    public float wav_db;
    /**
     * 最高能量值
     */
    public float max_energy;
    /**
     * 平均能量值
     */
    public float average_energy;
    /**
     * 能量标准差
     */
    public float std_energy;

    public float getAverage_energy() {
        return average_energy;
    }

    public float getDecibel() {
        return decibel;
    }

    public int getEnd_date() {
        return end_date;
    }

    public int getIs_intervention() {
        return is_intervention;
    }

    public int getIs_snoring() {
        return is_snoring;
    }

    public float getMax_energy() {
        return max_energy;
    }

    public int getStart_date() {
        return start_date;
    }

    public float getStd_energy() {
        return std_energy;
    }

    public float getWav_db() {
        return wav_db;
    }

    public void setAverage_energy(float average_energy) {
        this.average_energy = average_energy;
    }

    public void setDecibel(float decibel) {
        this.decibel = decibel;
    }

    public void setEnd_date(int end_date) {
        this.end_date = end_date;
    }

    public void setIs_intervention(int is_intervention) {
        this.is_intervention = is_intervention;
    }

    public void setIs_snoring(int is_snoring) {
        this.is_snoring = is_snoring;
    }

    public void setMax_energy(float max_energy) {
        this.max_energy = max_energy;
    }

    public void setStart_date(int start_date) {
        this.start_date = start_date;
    }

    public void setStd_energy(float std_energy) {
        this.std_energy = std_energy;
    }

    public void setWav_db(float wav_db) {
        this.wav_db = wav_db;
    }

    @Override
    public String toString() {
        // Starts as an empty object, so if parsing below fails the method still returns "{}"
        // instead of throwing.
        JSONObject jsonObject = new JSONObject();
        // The text is built by concatenation, so each number appears in Java's default int or
        // float form. Any text that org.json cannot parse lands in the catch block.
        try {
            jsonObject = new JSONObject("{" +
                    "\"start_date\":" + this.start_date +
                    ",\"end_date\":" + this.end_date +
                    ",\"decibel\":" + decibel +
                    ",\"is_snoring\":" + is_snoring +
                    ",\"is_intervention\":" + is_intervention +
                    ",\"wav_db\":" + wav_db +
                    ",\"max_energy\":" + max_energy +
                    ",\"average_energy\":" + average_energy +
                    ",\"std_energy\":" + std_energy + "}");
        } catch (JSONException e) {
            // The parse failure is only printed; the caller gets no signal other than the empty
            // result.
            e.printStackTrace();
        }
        // Returns the parsed object's own serialization, not the concatenated text itself.
        return jsonObject.toString();
    }
}
