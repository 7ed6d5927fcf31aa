/*
 * Handles naming a device. The constructor parses the passed bed JSON, and setDeviceName stores a
 * non-empty name and reports the chosen index. sendBedConfig issues the rename request once at a
 * time using the busy flag. The code-160 reply clears busy and, on success, either opens help or
 * goes back depending on mode.
 */
package app.alarm.presenter;

import android.content.Context;

import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import com.zalteno.core.view.ConfigCallback;

import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNameSetter {
    public Context context;
    public String deviceName = "";
    public ConfigCallback callback;
    public JSONObject bedType = null;
    /**
     * Set by sendBedConfig and cleared in the finally of handleNameResult, so a second send is
     * ignored until a code-160 reply has been handled, whatever its outcome.
     */
    public boolean busy = false;
    public int mode;

    public DeviceNameSetter(Context context, ConfigCallback callback, String bedType, int mode) {
        this.context = context;
        this.callback = callback;
        this.mode = mode;
        try {
            this.bedType = new JSONObject(bedType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDeviceName(int selectedIndex, String deviceName) {
        // An empty name leaves deviceName unchanged and triggers no callback.
        if (deviceName.length() == 0) return;
        this.deviceName = deviceName;
        callback.onPositionResult(selectedIndex);

    }

    public void onMessage(ValueHolder msg) {
        try {
            if (20002 == msg.getCount()) {
                callback.hideLoadingDialog();
                callback.showKickOutDialog();
                return;
            }
            switch (msg.getCode()) {
                case 160:
                    this.handleNameResult(msg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Count 0 is success, 1 shows the server's message from data, and any other count shows a
     * generic network error.
     */
    private void handleNameResult(ValueHolder msg) {
        try {
            try {
                switch (msg.getCount()) {
                    case 0:
                        callback.showToast("设置成功");

                        try {
                            // The success toast is already shown, so a body that is not a JSON
                            // string adds the unreachable-network toast after it.
                            String jobj = (String) msg.getData();
                            // parsing validates the response body
                            JSONObject jsonObj = new JSONObject(jobj);
                            // Mode 1 closes the page. Any other mode continues through
                            // openHelp.
                            if (this.mode != 1) {
                                callback.openHelp();
                            }
                            else callback.onBackAction();

                        } catch (Exception e) {
                            callback.showToast("网络无法到达哦");
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        callback.showToast((String) msg.getData());
                        break;

                    default:
                        callback.showToast("网络开小差了");
                        break;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } finally {
            busy = false;
        }

    }

    public void sendBedConfig(String cid) {

        // Guard against overlapping requests; busy is only cleared once a code-160 reply reaches
        // handleNameResult.
        if (busy) return;
        busy = true;
        // The bed handed over by a bed's detail page (its device_id at the top); otherwise the bed
        // just bound or joined, which is the stored one.
        String deviceId = bedType != null && bedType.has("device_id") ? bedType.optString("device_id") : (String) SharedPrefs.get(context, "deviceid", "");
        SleepRequests.renameDevice(context, (String) SharedPrefs.get(context, "loginname", ""), deviceId, cid);
    }

}
