/*
 * Provisions a device over Wi-Fi and binds it. startConfig broadcasts the current SSID and
 * password with EasyLink and runs mDNS discovery. Devices found are filtered by product key and
 * posted as event 153, which onMessage turns into a list of device names whose states are
 * requested. The code-159 reply is shown as beds. bindDevice starts the chain of code 109 (bind),
 * then getDeviceInfo, then code 113, which saves the device to preferences. A 90-second timer
 * reports a timeout when no device name has appeared, and the stopped flag switches it to asking
 * for a restart.
 */
package app.alarm.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.net.MdnsDiscovery;
import app.common.lib.callback.SetupCallback;

import com.google.gson.Gson;

import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;

import io.fogcloud.sdk.mdns.helper.SearchDeviceCallBack;

import io.fogcloud.sdk.easylink.api.EasyLink;
import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EasyLinkConfigurator {

    public EasyLink easyLink;
    public Context context;
    public MdnsDiscovery deviceSearcher;
    public String password;
    public CountDownTimer timer;
    /**
     * Replaced on every discovery callback by the filtered list of that callback, not merged.
     */
    public JSONArray foundDevices;
    /**
     * Accumulates each distinct Devicename across discovery rounds. Nothing here clears it, so a
     * later startConfig queries the earlier names at once.
     */
    public ArrayList<String> deviceNames = new ArrayList<>();
    /**
     * Set by stopConfig and cleared by startConfig, so the timer ticks and onFinish can tell a
     * user stop from a timeout.
     */
    public boolean stopped = false;
    public JSONObject deviceInfo;
    public SetupCallback callback;


    public EasyLinkConfigurator(Context context, SetupCallback callback, String password) {
        this.context = context;
        this.callback = callback;
        foundDevices = new JSONArray();
        this.password = password;
        deviceSearcher=new MdnsDiscovery(context);
        easyLink = new EasyLink(context);
        deviceInfo = new JSONObject();
        // 90 s countdown with 1 s ticks. After stopConfig, each remaining tick calls restartSearch
        // until the timer ends or cancelTimer runs.
        timer = new CountDownTimer((long)90000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (stopped) {
                    callback.restartSearch();
                    LogUtils.logDebug("+++" + (timer == null));
                }

            }
            public void onFinish() {
                LogUtils.logDebug("end counting");

                try {
                    // The timeout popup appears only if no device name was collected and
                    // stopConfig was not called during the 90 s.
                    if(deviceNames.size() == 0&&!stopped) callback.showSearchTimeoutPopup();



                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Only drops the two references; the timer is untouched and is stopped only by cancelTimer.
     */
    public void release(){




        try {
            if(deviceSearcher!=null)deviceSearcher = null;
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(easyLink!=null)easyLink = null;
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    public void stopSearch() {
        try {
            deviceSearcher.stop(new SearchDeviceCallBack() {
                @Override
                public void onFailure(int i, String msg) {
                    LogUtils.logVerbose("+++++ stop search device fail " + msg);
                }

                @Override
                public void onSuccess(int i, String msg) {
                    LogUtils.logVerbose("+++++ stop search device success " + msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, stores nothing: it sends the comma-joined names to getDevicesState.
     */
    private void saveDeviceNames(Context context, String devicenames) {
        SleepRequests.getDevicesState(context, devicenames);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void startConfig() {
        // Android reports "<unknown ssid>" when the current SSID cannot be read, and then nothing
        // starts. The context must be an Activity because of the cast.
        if(AppUtils.getWifiSsid((Activity) context).equals("<unknown ssid>")){
            callback.showToast("请检查网络连接");
            return;
        }
        LogUtils.logDebug("==wifi==" + AppUtils.getWifiSsid((Activity) context));
        EasyLinkParams params = new EasyLinkParams();
        params.ssid = AppUtils.getWifiSsid((Activity) context);
        params.password = password;
        params.runSecond = 1200000;
        params.sleeptime = 20;
        easyLink.startEasyLink(params, new EasyLinkCallBack() {
            @Override
            public void onSuccess(int code, String message) {
                LogUtils.logDebug("+++++start easylink success" + code + message);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.logDebug("+++++start easylink fail" + code + message);
            }
        });

        // Browses the EasyLink mDNS service type while the credentials are being broadcast.
        deviceSearcher.startDiscovery("_easylink._tcp.local.", (new SearchDeviceCallBack() {
            @Override
            public void onFailure(int i, String msg) {
                super.onFailure(i, msg);
                LogUtils.logDebug("+++++ search device fail" + i + "  " + msg);

            }


            @Override
            public void onSuccess(int i, String msg) {
                super.onSuccess(i, msg);
                LogUtils.logDebug("+++++ search device success" + i + "  " + msg);
            }

            @Override
            public void onDevicesFind(int code, JSONArray devices) {
                super.onDevicesFind(code, devices);
                // Posts the filtered list as event 153, count 0, the code onMessage routes to
                // handleDeviceNames.
                foundDevices = filterDevices(devices);
                AppUtils.postEventMessage(153, 0, foundDevices.toString());
            }
        }));

        // On a repeated start, names from earlier rounds are queried right away, and the view is
        // told whether any are known before the timer restarts.
        if (deviceNames.size() > 0) this.saveDeviceNames(context, StringUtils.join(deviceNames.toArray(), ","));
        callback.updateViewState(deviceNames.size() > 0);
        stopped = false;
        timer.start();
    }

    /**
     * Keeps entries whose Productkey equals the constant and drops repeats by Devicename. Entries
     * without the key or that fail to parse are skipped; e.g. A, A, B with the key give [A, B].
     */
    private JSONArray filterDevices(JSONArray devices) {
        JSONArray filteredDevices = new JSONArray();
        LogUtils.logDebug("++ devices" + devices.toString());

        if(devices!=null&&devices.length()!=0) {

            try {
            for (int i = 0; i < devices.length(); i++) {
                try {
                    JSONObject device = devices.getJSONObject(i);
                    if (device.has("Productkey")) {
                        if ("YOUR_PRODUCT_KEY".equals(device.getString("Productkey"))) {
                            if (!containsDevice(filteredDevices, device))
                                // 去重
                                filteredDevices.put(device);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        LogUtils.logVerbose("未被绑定的设备" + filteredDevices);

        return filteredDevices;
    }

    /**
     * Setting stopped first lets the next tick report restartSearch and keeps onFinish from
     * reporting a timeout.
     */
    public void stopConfig(final boolean targetReached) {
        stopped = true;
        stopSearch();
        try {


            easyLink.stopEasyLink(new EasyLinkCallBack() {

                @Override
                public void onSuccess(int arg0, String arg1) {
                    LogUtils.logVerbose("+++++ stop easylink success " + arg0 + "  " + arg1);
                }

                @Override
                public void onFailure(int arg0, String arg1) {
                    LogUtils.logVerbose("+++++ stop easylink fail " + arg0 + "  " + arg1);
                }

            });


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Routes replies by code: 109 is the bind result, 113 device info, 153 discovered devices, and
     * 159 device states. Count 20002 means an expired login and is checked first.
     */
    public void onMessage(ValueHolder msg) {
        try {
            if (20002 == msg.getCount()) {
                callback.hideLoading();
                callback.showLoginExpiredPopup();
                return;
            }
            switch (msg.getCode()) {
                case 109:
                    handleBindResult(msg);
                    break;

                case 113:
                    saveBedInfo(msg);
                    break;

                case 153:
                    handleDeviceNames(msg);
                    break;
                case 159:
                    handleDevicesFound(msg);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The local JSONArray shadows the field, and this.deviceNames is the list kept across rounds.
     * The query is re-sent with the full list only if new names arrived; e.g. known [A] plus reply
     * A, B grows 1 to 2 and sends "A,B".
     */
    private void handleDeviceNames(ValueHolder msg) {
        try {
            int oldSize = deviceNames.size();
            JSONArray deviceNames = new JSONArray((String) msg.getData());
            for (int i = 0; i < deviceNames.length(); i++) {
                try {
                    String name = deviceNames.getJSONObject(i).getString("Devicename");
                    if (!this.deviceNames.contains(name)) {
                        this.deviceNames.add(name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (oldSize != this.deviceNames.size()) {
                if (this.deviceNames.size() != 0) {
                    this.saveDeviceNames(context, StringUtils.join(this.deviceNames.toArray(), ","));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Count 0 passes the parsed array to showBeds, 1 and 2 show the message in data, and other
     * counts are ignored.
     */
    private void handleDevicesFound(ValueHolder msg) {
        try {
            switch (msg.getCount()) {
                case 0:
                    JSONArray devices = new JSONArray((String) msg.getData());
                    callback.showBeds(devices);
                    break;

                case 2:
                case 1:
                    callback.showToast((String) msg.getData());
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * On success, stores the device and bed type in preferences and sets select_flag, which
     * BedTypeSelector checks before refreshing them.
     */
    private void saveBedInfo(ValueHolder msg) {
        this.callback.hideLoading();
        try {
            switch (msg.getCount()) {

                case 0:
                    JSONObject jsonObj = new JSONObject((String) msg.getData());
                    String bedInfo = jsonObj.getString("bed_info");
                    AppBedInfo appBedInfo = new Gson().fromJson(bedInfo, AppBedInfo.class);
                    LogUtils.logDebug("+++appbedinfo"+appBedInfo.toString());
                    SharedPrefs.put(this.context, "select_flag", true);
                    SharedPrefs.put(this.context, "hardversion", appBedInfo.getHardwareVersion());
                    SharedPrefs.put(this.context, "softversion", appBedInfo.getSoftwareVersion());
                    SharedPrefs.put(this.context, "deviceip", appBedInfo.getIpAddress());
                    SharedPrefs.put(this.context, "deviceid", appBedInfo.getDeviceId());
                    try {
                        SharedPrefs.put(this.context, "devicename", appBedInfo.getCustomName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONObject bedType = jsonObj.getJSONObject("bed_type");
                    SharedPrefs.put(this.context, "bedtype", bedType.getString("bed_type"));
                    SharedPrefs.put(this.context, "bedtypeid", bedType.getInt("id"));
                    if (bedType.has("time")) {
                        SharedPrefs.put(this.context, "time", bedType.getInt("time"));
                        SharedPrefs.put(this.context, "speed", bedType.getInt("speed"));
                    } else {
                        SharedPrefs.put(this.context, "time", bedType.getInt("lift_time"));
                        SharedPrefs.put(this.context, "speed", bedType.getInt("up_speed"));
                    }

                    SharedPrefs.put(this.context, "select_bed_info", jsonObj.getString("bed_info"));
                    // Overwrites the deviceip stored from appBedInfo with the one from the device
                    // passed to bindDevice. If that lacks ip_address, the outer catch skips
                    // showTip, but the earlier prefs are already written.
                    SharedPrefs.put(this.context, "deviceip", deviceInfo.getString("ip_address"));
                    // Stays -1 when the reply has no real_bed_type, and is passed to showTip
                    // beside the actual bed type id.
                    int realBedTypeId=-1;
                    try {
                        if(jsonObj.has("real_bed_type")) realBedTypeId = jsonObj.getJSONObject("real_bed_type").getInt("id");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    callback.showTip(bedInfo,realBedTypeId,bedType.getInt("id"));

                    break;

                case 1:

                    callback.showToast((String) msg.getData());
                    break;

                case 2:

                    callback.showToast("网络开小差了");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on Devicename with equalsSafe. If either entry has no Devicename, get throws, the
     * exception is caught, and the method reports no match.
     */
    private boolean containsDevice(JSONArray devices, JSONObject device) {
        try {
            for (int i = 0; i < devices.length(); i++) {
                if (AppUtils.equalsSafe(devices.getJSONObject(i).get("Devicename"), device.get("Devicename"))) {
                    LogUtils.logDebug("傻屌重复返回了2");
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The loading shown by bindDevice is hidden first. Success shows it again and asks for the
     * device info of deviceInfo, whose code-113 reply reaches saveBedInfo.
     */
    private void handleBindResult(ValueHolder msg) {
        callback.hideLoading();
        try {
            switch (msg.getCount()) {
                case 0:
                    try {
                        callback.showLoading();
                        SleepRequests.getDeviceInfo(this.context, deviceInfo.getString("device_id"), (String) SharedPrefs.get(this.context, "loginname", ""));
                    } catch (Exception e) {
                        callback.hideLoading();
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    callback.showToast((String) msg.getData());
                    break;

                default:
                    callback.showToast("请检查您的网络连接！");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindDevice(JSONObject device) {
        try {
            callback.showLoading();
            // Kept so handleBindResult and saveBedInfo later read this device's device_id and
            // ip_address.
            deviceInfo = device;
            SleepRequests.bindDevice(this.context, (String) SharedPrefs.get(this.context, "loginname", ""), this.deviceInfo.getString("device_id"));
        } catch (Exception e) {
            callback.hideLoading();
            e.printStackTrace();
        }
    }
}
