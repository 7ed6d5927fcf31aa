// Stand-in for MXCHIP mDNS's SearchDeviceCallBack (io.fogcloud.sdk.mdns.helper): results of a device search.
package io.fogcloud.sdk.mdns.helper;

import org.json.JSONArray;

public abstract class SearchDeviceCallBack {
    public void onSuccess(int code, String message) {
    }

    public void onFailure(int code, String message) {
    }

    public void onDevicesFind(int code, JSONArray deviceStatus) {
    }
}
