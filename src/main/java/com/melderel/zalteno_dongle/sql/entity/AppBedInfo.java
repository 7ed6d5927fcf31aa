/*
 * A plain data holder for one bed device. Gson maps the snake_case JSON keys onto these camelCase
 * fields, and the getters, setters and toString only copy or print those fields. Nothing here
 * checks or converts a value, so whatever the JSON or a caller supplies is stored as it is.
 */
package com.melderel.zalteno_dongle.sql.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.annotations.PrimaryKey;

/**
 * 床对象
 */
public class AppBedInfo {
    /**
     * Device id read from the JSON key "device_id". It carries Realm's PrimaryKey annotation, so
     * it is the field meant to tell one bed record from another.
     */
    @PrimaryKey
    @SerializedName("device_id")
    public String deviceId;
    /**
     * 绑定标志
     */
    @SerializedName("bind_flag")
    public int bedFlag;
    /**
     * 床的IP地址
     */
    @SerializedName("ip_address")
    public String ipAddress;
    /**
     * 防打鼾等级
     */
    @SerializedName("anti_snore_level")
    public int antiSnore;
    /**
     * 床的位置
     */
    @SerializedName("bed_side")
    public int bedSide;

    /**
     * Version strings are stored as received; nothing here parses or compares them.
     */
    @SerializedName("hardware_version")
    public String hardwareVersion;

    @SerializedName("software_version")
    public String softwareVersion;

    /**
     * User-chosen display name from the JSON key "custom_name"; it may be null when the key is
     * absent.
     */
    @SerializedName("custom_name")
    public String customName;

    public int getAntiSnore() {
        return antiSnore;
    }

    /**
     * Returns the value Gson read from the JSON key "bind_flag", which is held in the field
     * bedFlag.
     */
    public int getBedFlag() {
        return bedFlag;
    }

    public int getBedSide() {
        return bedSide;
    }

    public String getCustomName() {
        return customName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setAntiSnore(int antiSnore) {
        this.antiSnore = antiSnore;
    }

    public void setBedFlag(int bedFlag) {
        this.bedFlag = bedFlag;
    }

    public void setBedSide(int bedSide) {
        this.bedSide = bedSide;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string in field order, with text fields wrapped in single
        // quotes; null fields print as the word null.
        return "AppBedInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", bedFlag=" + bedFlag +
                ", ipAddress='" + ipAddress + '\'' +
                ", antiSnore=" + antiSnore +
                ", bedSide =" + bedSide +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", customName='" + customName +
                '}';
    }
}
