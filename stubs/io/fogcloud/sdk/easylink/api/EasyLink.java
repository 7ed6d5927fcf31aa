// Stand-in for MXCHIP EasyLink (io.fogcloud.sdk.easylink.api.EasyLink): the Wi-Fi provisioning broadcast is not rebuilt; requests are logged and reported as accepted.
package io.fogcloud.sdk.easylink.api;

import android.content.Context;
import android.util.Log;

import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

public class EasyLink {
    private static final String TAG = "EasyLink";

    public EasyLink(Context context) {
    }

    /**
     * Sends nothing and never calls onFailure, unlike the real EasyLink, which broadcasts the SSID
     * and password over Wi-Fi.
     */
    public void startEasyLink(EasyLinkParams params, EasyLinkCallBack callback) {
        Log.i(TAG, "startEasyLink ssid=" + params.ssid + " runSecond=" + params.runSecond
                + " sleeptime=" + params.sleeptime);
        if (callback != null) {
            callback.onSuccess(0, "{\"message\":\"easylink started\"}");
        }
    }

    public void stopEasyLink(EasyLinkCallBack callback) {
        Log.i(TAG, "stopEasyLink");
        if (callback != null) {
            callback.onSuccess(0, "{\"message\":\"easylink stopped\"}");
        }
    }
}
