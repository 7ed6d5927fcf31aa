/*
 * Connects a device-list screen (the BedActionListener) with SleepRequests. The public request
 * methods show loading and fire a request, and the reply comes back later through handleResponse.
 * handleResponse routes the reply by code to one handler, which hides loading and updates the view
 * or the shared preferences. Two pieces of state are shared: the devices array from the last list
 * reply, and selectedIndex set by showDeviceDetail. The removal handler deletes the row at
 * selectedIndex, so showDeviceDetail for that row must run before the removal reply arrives.
 */
package app.bed.presenter;

import android.content.Context;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.JsonUtils;
import app.badge.SharedPrefs;
import app.zalteno.listener.BedActionListener;

import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceController {
    /**
     * Null until the first successful list reply. The position-based methods read it by index.
     */
    public JSONArray devices;
    public Context context;
    /**
     * Starts at -1 and changes only when showDeviceDetail records a position. handleDeviceRemove
     * removes the row at this index.
     */
    public int selectedIndex = -1;
    /**
     * Receives every UI callback: loading, messages, the list, and the selection and login events.
     */
    public BedActionListener view;

    public DeviceController(Context context, BedActionListener deviceListFragment) {
        this.context = context;
        this.view = deviceListFragment;
    }

    /**
     * Handle response
     */
    public void handleResponse(ValueHolder response) {
        try {
            // This check reads getCount, not getCode, and runs before the code switch, so it takes
            // priority over every code. A count of 20002 hides loading, calls onLoginExpired and
            // skips all handlers.
            if (20002 == response.getCount()) {
                view.hideLoading();
                view.onLoginExpired();
                return;
            }

            // Codes other than 108, 111, 113 and 119 do nothing here, so any loading indicator
            // that is showing stays visible.
            switch (response.getCode()) {
                case 108:
                    handleDeviceRemove(response);
                    break;
                case 111:
                    handleDeviceList(response);
                    break;
                case 113:
                    handleBedSelect(response);
                    break;
                case 119:
                    handleUnbind(response);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理设备列表返回数据
     */
    private void handleDeviceList(ValueHolder response) {
        // Loading is hidden first, so the indicator goes away whatever the count is, even if
        // parsing fails below.
        view.hideLoading();
        try {
            // Count 0 is success, 1 carries a server message string in getData, and 2 shows a
            // fixed network-trouble message.
            switch (response.getCount()) {
                case 0:
                    // Only a non-empty payload that is not the text "null" replaces the list.
                    // Otherwise devices and the view keep what they had.
                    if (!(response.getData()).equals("null") && !(((String) response.getData()).equals(""))) {
                        // If parsing throws, the JSONException is caught below before the
                        // assignment, so devices keeps its old array.
                        devices = new JSONArray(((String) response.getData()));
                        view.showDevices(devices);
                    }
                    break;
                case 1:
                    view.showMessage((String) response.getData());
                    break;
                case 2:
                    view.showMessage("网络开小差了");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理绑定或切换设备返回数据
     */
    private void handleBedSelect(ValueHolder response) {
        view.hideLoading();
        try {
            switch (response.getCount()) {
                case 0:
                    // The payload is a JSON object with a bed_info string, a bed_type object and
                    // an optional real_bed_type object.
                    JSONObject jsonObject = new JSONObject((String) response.getData());
                    // bed_info is parsed into AppBedInfo only to copy its version, IP and id
                    // fields into preferences.
                    AppBedInfo appBedInfo = JsonUtils.fromJson(jsonObject.getString("bed_info"), AppBedInfo.class);
                    SharedPrefs.put(context, "hardversion", appBedInfo.getHardwareVersion());
                    SharedPrefs.put(context, "softversion", appBedInfo.getSoftwareVersion());
                    SharedPrefs.put(context, "deviceip", appBedInfo.getIpAddress());
                    SharedPrefs.put(context, "deviceid", appBedInfo.getDeviceId());
                    // The name write has its own catch, so a failure there does not stop the rest
                    // of the selection from being stored.
                    try {
                        SharedPrefs.put(context, "devicename", appBedInfo.getCustomName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPrefs.put(context, "select_flag", true);
                    JSONObject bedType = jsonObject.getJSONObject("bed_type");
                    SharedPrefs.put(context, "bedtype", bedType.getString("bed_type"));
                    SharedPrefs.put(context, "bedtypeid", bedType.getInt("id"));
                    // Two bed_type shapes are accepted, and both land under the same keys. For
                    // example, {time: 30, speed: 5} stores time=30 and speed=5, and {lift_time:
                    // 30, up_speed: 5} stores the same two values.
                    if (bedType.has("time")) {
                        SharedPrefs.put(context, "time", bedType.getInt("time"));
                        SharedPrefs.put(context, "speed", bedType.getInt("speed"));
                    } else {
                        SharedPrefs.put(context, "time", bedType.getInt("lift_time"));
                        SharedPrefs.put(context, "speed", bedType.getInt("up_speed"));
                    }
                    SharedPrefs.put(context, "select_bed_info", jsonObject.getString("bed_info"));
                    // getString on the bed_type object returns its JSON text, so the whole object
                    // is stored as a string.
                    SharedPrefs.put(context, "select_bed_type", jsonObject.getString("bed_type"));
                    // Stays -1 when real_bed_type is absent or unreadable. The inner catch keeps a
                    // bad real_bed_type from aborting the callback.
                    int realTypeId = -1;
                    try {
                        if (jsonObject.has("real_bed_type")) {
                            realTypeId = jsonObject.getJSONObject("real_bed_type").getInt("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Called last, after every preference write, so the view reacts with the new
                    // selection already stored.
                    view.onBedSelected(jsonObject.getString("bed_info"), realTypeId, bedType.getInt("id"));
                    break;
                case 1:
                    view.showMessage((String) response.getData());
                    break;
                case 2:
                    view.showMessage("网络开小差了");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理删除设备返回数据
     */
    private void handleDeviceRemove(ValueHolder response) {
        view.hideLoading();
        try {
            switch (response.getCount()) {
                case 0:
                    // On success, the row is removed from the local array and the list is redrawn
                    // without refetching it. Both failure counts show the server's message.
                    devices.remove(selectedIndex);
                    view.showDevices(devices);
                    break;
                case 1:
                    view.showMessage((String) response.getData());
                    break;
                case 2:
                    view.showMessage((String) response.getData());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the reply to taking a bed off the selection (updateDeviceName).
     */
    private void handleUnbind(ValueHolder response) {
        view.hideLoading();
        try {
            switch (response.getCount()) {
                case 0:
                    if (!(response.getData()).equals("null") || !(((String) response.getData()).equals(""))) {
                        // Removes only these five keys. hardversion, softversion, bedtypeid, time,
                        // speed and the select_bed_* entries written by handleBedSelect stay in
                        // place.
                        SharedPrefs.remove(context, "select_flag");
                        SharedPrefs.remove(context, "deviceid");
                        SharedPrefs.remove(context, "devicename");
                        SharedPrefs.remove(context, "deviceip");
                        SharedPrefs.remove(context, "bedtype");
                        // Reloads the list, showing loading again right after hideLoading.
                        logout();
                    }
                    break;
                case 1:
                    view.showMessage((String) response.getData());
                    break;
                case 2:
                    view.showMessage("网络开小差了");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 按设备码发起请求
     */
    public void fetchDeviceInfo(String device_code) {
        view.showLoading();
        // The login name comes from preferences with "" as the default, as in every request method
        // here.
        SleepRequests.getDeviceInfo(context, device_code, (String) SharedPrefs.get(context, "loginname", ""));
    }

    /**
     * 记录选中位置并显示设备详情
     */
    public void showDeviceDetail(int position) {
        try {
            // selectedIndex is recorded before the lookup, so it is set even when the lookup
            // throws.
            selectedIndex = position;
            JSONObject jsonObject = devices.getJSONObject(position);
            view.openDeviceDetail(jsonObject.getString("device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads the device list (reply 111).
     */
    public void logout() {
        view.showLoading();
        SleepRequests.getUserProfile(context, (String) SharedPrefs.get(context, "loginname", ""));
    }

    public void toggleDeviceSelection(int position) {
        try {
            JSONObject device = devices.getJSONObject(position);
            // Routes a row tap by select_status. An unselected row goes to onUnselectedDeviceClick
            // and a selected row to onSelectedDeviceClick. If either key is missing, the
            // JSONException is caught and no callback runs.
            if (!device.getBoolean("select_status")) {
                view.onUnselectedDeviceClick(device.getString("device_id"));
            } else {
                view.onSelectedDeviceClick(device.getString("device_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void toggleDeviceState(int adapterPosition) {
        try {
            JSONObject device = devices.getJSONObject(adapterPosition);
            // Uses the same routing as toggleDeviceSelection, indexed by the adapter position.
            if (!device.getBoolean("select_status")) {
                view.onUnselectedDeviceClick(device.getString("device_id"));
            } else {
                view.onSelectedDeviceClick(device.getString("device_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeDevice(String deviceId) {
        // The removal handler deletes the row at selectedIndex instead of searching for deviceId,
        // so selectedIndex must already point at this device's row.
        view.showLoading();
        SleepRequests.deleteDevice(context, (String) SharedPrefs.get(context, "loginname", ""), deviceId);
    }

    public void updateDeviceName(String newName) {
        view.showLoading();
        // Takes the bed with this device id off the account's selection (reply 119).
        SleepRequests.unbindDevice(context, (String) SharedPrefs.get(context, "loginname", ""), newName);
    }

}
