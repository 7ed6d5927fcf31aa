/*
 * Pairs a device id with one memory value, set through the constructor or directly.
 */
package com.melderel.zalteno_dongle.model;

public class RemoteMemory {
    public String deviceId;
    public String memory;

    public RemoteMemory() {
    }

    public RemoteMemory(String deviceId, String memory) {
        this.deviceId = deviceId;
        this.memory = memory;
    }
}
