/*
 * Holds a device id with its first and second memory values as public fields, with getters,
 * setters and a text form.
 */
package com.melderel.zalteno_dongle.model;

/**
 * 记忆一和记忆二
 */
public class RemoteMemoryPosition {
    public String deviceId;
    public String memoryOne;
    public String memoryTwo;

    /**
     * Leaves all three fields null.
     */
    public RemoteMemoryPosition() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMemoryOne() {
        return memoryOne;
    }

    public String getMemoryTwo() {
        return memoryTwo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMemoryOne(String memoryOne) {
        this.memoryOne = memoryOne;
    }

    public void setMemoryTwo(String memoryTwo) {
        this.memoryTwo = memoryTwo;
    }

    /**
     * Fills all three fields at once.
     */
    public RemoteMemoryPosition(String deviceId, String memoryOne, String memoryTwo) {
        this.deviceId = deviceId;
        this.memoryOne = memoryOne;
        this.memoryTwo = memoryTwo;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a null field prints as 'null' and cannot be told
        // from the text null; for example deviceId='d1', memoryOne='null'.
        return "RemoteMemoryPosition{" +
                "deviceId='" + deviceId + '\'' +
                ", memoryOne='" + memoryOne + '\'' +
                ", memoryTwo='" + memoryTwo + '\'' +
                '}';
    }
}
