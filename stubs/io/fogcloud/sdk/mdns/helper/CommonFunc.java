// Stand-in for MXCHIP mDNS's CommonFunc (io.fogcloud.sdk.mdns.helper): checks arguments and hands results to a SearchDeviceCallBack.
package io.fogcloud.sdk.mdns.helper;

import org.json.JSONArray;

public class CommonFunc {
    /** True when every argument is non-null and non-empty. */
    public boolean checkPara(String... params) {
        if (params == null || params.length == 0) {
            return false;
        }
        for (String p : params) {
            if (p == null || p.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void successCBmDNS(int code, String message, SearchDeviceCallBack callback) {
        if (callback != null) {
            callback.onSuccess(code, message);
        }
    }

    public void failureCBmDNS(int code, String message, SearchDeviceCallBack callback) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    public void onDevsFindmDNS(JSONArray devices, SearchDeviceCallBack callback) {
        if (callback != null) {
            callback.onDevicesFind(MDNSErrCode.MDNS_CODE, devices);
        }
    }
}
