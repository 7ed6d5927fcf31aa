/*
 * Holds the bed that is currently selected: its device id, read from "device_id" and marked as the
 * Realm primary key, and its bed side. Both are reached through plain accessors.
 */
package com.melderel.zalteno_dongle.sql.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.annotations.PrimaryKey;

/**
 * 当前选中的床
 */
public class AppSelectBed {
    @PrimaryKey
    @SerializedName("device_id")
    public String deviceId;
    /**
     * 床的位置
     */
    @SerializedName("bed_side")
    public int bedSide;

    public int getBedSide() {
        return bedSide;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setBedSide(int bedSide) {
        this.bedSide = bedSide;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
