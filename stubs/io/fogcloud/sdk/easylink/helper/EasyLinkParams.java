// Stand-in for MXCHIP EasyLink's EasyLinkParams (io.fogcloud.sdk.easylink.helper): the Wi-Fi credentials to send to a device.
package io.fogcloud.sdk.easylink.helper;

public class EasyLinkParams {
    public String ssid;
    public String password;
    /** How long to keep sending, in ms. */
    public int runSecond;
    /** Pause between packets, in ms. */
    public int sleeptime;
}
