/*
 * Drives the firmware-upgrade screen: it asks for user info and the list of upgradeable devices,
 * turns the device JSON into DeviceUpdate beans in devices, submits upgrade jobs, and polls each
 * running job until it completes, fails or passes eight minutes. Replies come back asynchronously
 * through onMessage, which routes each result code to a handler. A job's state lives in each
 * bean's success field (0 running, 2 failed or timed out, -1 completed). checkUpgradeList and
 * startUpdate use that field and the IN_PROGRESS flag so that onStartUpdate and onView fire once
 * per batch. The device list must be loaded before unbindDevice or a job reply can match a device.
 */
package app.bed.control;

import android.content.Context;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.presenter.music.DeviceUpdateListener;

import com.melderel.zalteno_dongle.biz.BedUpdateStatus;
import com.melderel.zalteno_dongle.biz.DeviceUpdate;
import com.melderel.zalteno_dongle.biz.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件更新
 */
public class FirmwareUpdatePresenter {

    /**
     * Passed to every SleepRequests call and SharedPrefs access.
     */
    public Context context;
    public DeviceUpdateListener view;
    /**
     * Replaced as a whole by disposeEarly, and indexed by unbindDevice, so indexes refer to the
     * list as last shown.
     */
    public ArrayList<DeviceUpdate> devices;
    /**
     * Beans whose success is 0, appended by disposeMessage and rebuilt from devices by
     * checkUpgradeList.
     */
    public ArrayList<DeviceUpdate> upgradeList;
    /**
     * True from the first accepted job until checkUpgradeList finds no bean with success 0.
     */
    public boolean IN_PROGRESS = false;

    public FirmwareUpdatePresenter(Context context, DeviceUpdateListener view) {
        this.context = context;
        this.view = view;
        devices = new ArrayList<DeviceUpdate>();
        upgradeList = new ArrayList<DeviceUpdate>();
    }

    /**
     * Sends both requests with the stored login name, or an empty string when none is stored; the
     * results arrive later through onMessage, not as return values.
     */
    public void clearLoginSession() {
        SleepRequests.getUserInfo(this.context, (String)SharedPrefs.get(this.context, "loginname", ""));
        SleepRequests.getUpgradeDevices(this.context, (String)SharedPrefs.get(this.context, "loginname", ""));
    }

    /**
     * Reads the cached user_info JSON ("{}" when absent), sets firmware_upgrade to 1 or 0 and
     * sends the whole bean back.
     */
    public void saveFirmwareUpgrade(boolean switchLayout) {
        String userInfo = (String) SharedPrefs.get(this.context, "user_info", "{}");
        UserInfo bean = JsonUtils.fromJson(userInfo, UserInfo.class);
        bean.firmware_upgrade = switchLayout ? 1 : 0;
        SleepRequests.updateUserInfo(this.context, bean);
    }

    /**
     * The index must be a valid position in devices, or get throws IndexOutOfBoundsException. The
     * job reply is matched back to this device by device_id in disposeMessage.
     */
    public void unbindDevice(int index) {
        DeviceUpdate bean = this.devices.get(index);
        SleepRequests.submitUpgradeJob(context, bean.device_id);
    }

    /**
     * Codes not listed are ignored; the handlers treat a count of 0 as success and, in most cases,
     * show any other count's data as text.
     */
    public void onMessage(ValueHolder holder) {
        switch (holder.getCode()) {
            case 251:
                disposeEarly(holder);
                break;
            case 249:
                disposeNext(holder);
                break;
            case 122:
                disposeLast(holder);
                break;
            case 248:
                disposeMessage(holder);
                break;
            case 250:
                disposeOther(holder);
                break;
            case 169:
                disposeJump(holder);
                break;
        }
    }

    private void disposeEarly(ValueHolder holder) {
        try {
            JSONObject data;
            if (holder.getCount() == 0) {
                data = new JSONObject((String) holder.getData());
                if (data.has("information")) {
                    JSONArray arr = data.getJSONArray("information");
                    int len = arr.length();
                    // A new list is built, so job ids and success states held by the previous
                    // beans are dropped on reload.
                    devices = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        JSONObject item = arr.getJSONObject(i);
                        DeviceUpdate bean = new DeviceUpdate();
                        // getBoolean, getString and getInt throw when a key is missing. The catch
                        // below then ends the parse, so showUpdates is not called and devices
                        // keeps only the entries read so far.
                        bean.select_status = item.getBoolean("select_status");
                        if (item.has("custom_name")) {
                            bean.custom_name = item.getString("custom_name");
                        } else {
                            bean.custom_name = "";
                        }
                        bean.bed_type = item.getString("bed_type");
                        bean.bed_type_id = item.getInt("bed_type_id");
                        bean.device_id = item.getString("device_id");
                        bean.latest_version = item.getString("latest_version");
                        bean.firmware_version = item.getString("firmware_version");
                        bean.device_status = item.getString("device_status");
                        bean.need_upgrade = item.getInt("need_upgrade");
                        bean.ip_address = item.getString("ip_address");
                        bean.gmt_create = item.getString("gmt_create");
                        bean.gmt_active = item.getString("gmt_active");
                        bean.gmt_online = item.getString("gmt_online");
                        this.devices.add(bean);
                    }
                } else {
                    // A reply without "information" shows an empty list.
                    devices = new ArrayList<>();
                }
                this.view.showUpdates(devices);
            } else {
                this.view.showText((String) holder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polling pass: each running bean either times out or has its job result requested. For
     * example, a job whose start_time lies 481000 ms ago exceeds 480000 ms (8 × 60 × 1000), so it
     * is set to 2 and onEnd is called.
     */
    private void disposeNext(ValueHolder holder) {
        if (holder.getCount() == 0) {
            LogUtils.logDebug("===============updateStatus");
            long now = System.currentTimeMillis();
            for (int i = 0; i < devices.size(); i++) {
                DeviceUpdate bean = devices.get(i);
                if (bean.success == 0) {
                    if (now - bean.start_time > 8 * 60 * 1000) {
                        bean.success = 2;
                        devices.set(i, bean);
                        this.view.onEnd();
                    } else {
                        // The result comes back later to disposeOther, so the list shown below
                        // still has this bean running.
                        SleepRequests.getJobResult(context, bean.job_id);
                    }
                }
            }
            // Rebuilding upgradeList after timeouts can end the batch through onView.
            checkUpgradeList();
            this.view.showUpdates(devices);
        }
    }

    /**
     * On success the server's firmware_upgrade decides the toggle and is cached as auto_rink_up;
     * on failure the cached value is used, defaulting to false.
     */
    private void disposeLast(ValueHolder holder) {
        if (holder.getCount() == 0) {
            String userInfo = (String) holder.getData();
            UserInfo obj = JsonUtils.fromJson(userInfo, UserInfo.class);
            boolean flag = false;
            if (obj.firmware_upgrade == 1) {
                flag = true;
            }
            updateAutoUi(flag);
            SharedPrefs.put(this.context, "auto_rink_up", flag);
        } else {
            boolean auto_rink_up = ((Boolean) SharedPrefs.get(this.context, "auto_rink_up", false)).booleanValue();
            updateAutoUi(auto_rink_up);
        }
    }

    /**
     * view.start runs for every reply. On success the raw user JSON and the auto flag are cached
     * but the toggle is not updated; on failure the toggle is restored from the cache and the
     * error text is shown.
     */
    private void disposeJump(ValueHolder holder) {
        this.view.start();
        if (holder.getCount() == 0) {
            try {
                JSONObject save = new JSONObject((String) holder.getData());
                SharedPrefs.put(this.context, "user_info", (String) holder.getData());
                // If firmware_upgrade is missing, getInt throws after user_info was already
                // stored, so auto_rink_up keeps its old value.
                SharedPrefs.put(this.context, "auto_rink_up", save.getInt("firmware_upgrade") == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            boolean auto_rink_up = ((Boolean) SharedPrefs.get(this.context, "auto_rink_up", false)).booleanValue();
            updateAutoUi(auto_rink_up);
            this.view.showText((String) holder.getData());
        }
    }

    private void updateAutoUi(boolean auto_rink_up) {
        this.view.setRetryEnabled(auto_rink_up);
    }

    private void disposeOther(ValueHolder holder) {
        try {
            // Only payloads with success 0 are examined; any other success value is ignored
            // without a message.
            if (holder.getCount() == 0) {
                JSONObject data = new JSONObject((String) holder.getData());
                int success = data.getInt("success");
                if (success == 0) {
                    String status = data.getString("job_status");
                    if (status.equals("IN_PROGRESS")) {
                        // still running, wait for the next status poll
                    } else if (status.equals("COMPLETED")) {
                        updateDeviceVersion(data);
                    } else {
                        // Any job_status other than IN_PROGRESS or COMPLETED counts as a failure.
                        refreshUpdateFailed(data);
                    }
                }
            } else {
                this.view.showText((String) holder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first bean whose device_id matches gets the job fields. start_time set here is the base
     * for the eight-minute timeout in disposeNext. If no bean matches, only the list is
     * redisplayed.
     */
    private void disposeMessage(ValueHolder holder) {
        try {
            if (holder.getCount() == 0) {
                JSONObject data = new JSONObject((String) holder.getData());
                int i = 0;
                while (i < devices.size()) {
                    DeviceUpdate bean = devices.get(i);
                    if (bean.device_id.equals(data.getString("device_id"))) {
                        bean.success = data.getInt("success");
                        bean.job_id = data.getString("job_id");
                        bean.start_time = System.currentTimeMillis();
                        if (data.has("errorMessage")) {
                            bean.errorMessage = data.getString("errorMessage");
                        }
                        this.devices.set(i, bean);
                        // success 0 means the job was accepted: the bean is queued and the batch
                        // started; any other value ends it for this device.
                        if (bean.success == 0) {
                            // The next checkUpgradeList rebuilds upgradeList from devices, so a
                            // bean appended twice here appears only once after that.
                            this.upgradeList.add(bean);
                            startUpdate();
                        } else {
                            this.view.onEnd();
                        }
                        break;
                    }
                    i++;
                }
                this.view.showUpdates(devices);
                LogUtils.logDebug("===============bus" + JsonUtils.toJson(JsonUtils.fromJson((String) holder.getData(), BedUpdateStatus.class)));
            } else {
                this.view.showText((String) holder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the bean by job_id and sets success to -1 so it leaves upgradeList, copies
     * dest_version into firmware_version, and clears need_upgrade when dest_version equals
     * latest_version.
     */
    private void updateDeviceVersion(JSONObject o) {
        try {
            String job_id = o.getString("job_id");
            int i = 0;
            while (i < devices.size()) {
                DeviceUpdate bean = devices.get(i);
                if (bean.job_id != null && bean.job_id.equals(job_id)) {
                    bean.success = -1;
                    try {
                        if (bean.latest_version.equals(o.getString("dest_version"))) {
                            bean.need_upgrade = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bean.firmware_version = o.getString("dest_version");
                    this.devices.set(i, bean);
                    break;
                }
                i++;
            }
            this.view.showUpdates(devices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the batch state is recomputed even when job_id or dest_version
        // is missing.
        checkUpgradeList();
    }

    /**
     * Sets the matching bean to 2. onEnd and checkUpgradeList run even when no bean matched or
     * job_id was missing.
     */
    private void refreshUpdateFailed(JSONObject o) {
        try {
            String job_id = o.getString("job_id");
            for (int i = 0; i < devices.size(); i++) {
                DeviceUpdate bean = devices.get(i);
                if (bean.job_id != null && bean.job_id.equals(job_id)) {
                    bean.success = 2;
                    devices.set(i, bean);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.view.onEnd();
        checkUpgradeList();
    }

    /**
     * Example: three devices with success 0, -1 and 2 leave one bean in the list. When the list
     * becomes empty during a batch, the flag is cleared and onView fires once.
     */
    private void checkUpgradeList() {
        ArrayList<DeviceUpdate> list = new ArrayList();
        for (int i = 0; i < this.devices.size(); i++) {
            DeviceUpdate bean = (DeviceUpdate) this.devices.get(i);
            if (bean.success == 0) {
                list.add(bean);
            }
        }
        this.upgradeList = list;
        if (this.IN_PROGRESS && list.size() == 0) {
            this.IN_PROGRESS = false;
            this.view.onView();
        }
    }

    /**
     * Repeated accepted jobs within one batch call onStartUpdate only once.
     */
    private void startUpdate() {
        if (!this.IN_PROGRESS) {
            this.IN_PROGRESS = true;
            this.view.onStartUpdate();
        }
    }
}
