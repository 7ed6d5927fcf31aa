/*
 * Runs the snore-intervention screen. onEvent receives ValueHolder results by code and hands them
 * to handlers that cache bed and snore settings in SharedPrefs, update the MusicControlListener
 * view and send follow-up SleepRequests. onResume restores bedSide and snoreLevel from that cache
 * before asking the server for fresh data. A change is sent as a pending value (pendingSide,
 * pendingLevel) that becomes current only when its result reports count 0. Event 210, which this
 * class posts on EventBus, runs the chain checkAudioTip, then checkPermission, then
 * checkBatteryOptimization, ending in view.mute once the audio tip flag is cleared.
 */
package app.bed.control;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.PermissionUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.presenter.music.MusicControlListener;

import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前端适配中间模块，逻辑处理
 */

public class SnorePresenter {
    /**
     * Requested under request code 1004, the only code onRequestPermissionsResult reacts to.
     */
    public String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
    public MusicControlListener view;
    public Context context;

    public SnorePresenter(Context context, MusicControlListener view) {
        this.context = context;
        this.view = view;
    }

    public void onDestroy(){

    }

    /**
     * 获取打鼾信息
     * @param info
     */
    private void onAntiInfo(ValueHolder info){
        // Handles event 212. On count 0 the whole JSON is cached as "anti_info" for onResume, and
        // both levels are read from it; otherwise the data is shown as a message.
        try {
            view.start();
            if (0==info.getCount()){
                JSONObject jsonObject = new JSONObject((String)info.getData());
                SharedPrefs.put(context,"anti_info",jsonObject.toString());
                firstSnoreLevel = jsonObject.getInt("snore_level_first");
                snoreLevel = jsonObject.getInt("snore_level");
                view.showError(getSnoreLevelTitle(snoreLevel));
            }else{
                view.showText((String) info.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定或者解绑当前床信息
     * @param deviceInfo 信息
     */
    private void onBedInfo(ValueHolder deviceInfo){
        try {
            // Count 50007 clears the selected device from the cache and falls through to case 1,
            // so both counts refresh the user profile and return. Count 0 caches the bound bed,
            // and any other count does nothing.
            switch (deviceInfo.getCount()){
                case 50007:
                    bedSide = 0;
                    view.setPlaying(false);
                    SharedPrefs.remove(context, "deviceid");
                    SharedPrefs.remove(context, "devicename");
                    SharedPrefs.remove(context, "select_flag");
                    SharedPrefs.remove(context, "deviceip");
                    SharedPrefs.remove(context, "bedtype");
                    SharedPrefs.remove(context, "bedtypeid");
                case 1:
                    SleepRequests.getUserProfile(context,(String) SharedPrefs.get(context,"loginname",""));
                    return;
                case 0:
                    // The data must be JSON with "bed_info" (a string parsed into AppBedInfo) and
                    // a "bed_type" object; "real_bed_type" is optional.
                    JSONObject bedInfo = new JSONObject((String)deviceInfo.getData());
                    AppBedInfo AppBedInfo = JsonUtils.fromJson(bedInfo
                            .getString("bed_info"), AppBedInfo.class);
                    LogUtils.logDebug("++JsonHelp=" + AppBedInfo.toString());
                    SharedPrefs.put(context, "hardversion",AppBedInfo.getHardwareVersion());
                    SharedPrefs.put(context, "softversion", AppBedInfo.getSoftwareVersion());
                    SharedPrefs.put(context, "deviceip", AppBedInfo.getIpAddress());
                    SharedPrefs.put(context, "deviceid", AppBedInfo.getDeviceId());
                    try {
                        SharedPrefs.put(context, "devicename", AppBedInfo.getCustomName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPrefs.put(context, "select_flag", true);
                    JSONObject bedType = bedInfo.getJSONObject("bed_type");
                    SharedPrefs.put(context, "bedtype", bedType.getString("bed_type"));
                    SharedPrefs.put(context, "bedtypeid", bedType.getInt("id"));
                    // Bed types carry either time and speed or lift_time and up_speed; both forms
                    // are stored under the same "time" and "speed" keys.
                    if (bedType.has("time")) {
                        SharedPrefs.put(context, "time", bedType.getInt("time"));
                        SharedPrefs.put(context, "speed", bedType.getInt("speed"));
                    } else {
                        SharedPrefs.put(context, "time", bedType.getInt("lift_time"));
                        SharedPrefs.put(context, "speed", bedType.getInt("up_speed"));
                    }
                    applyBedInfo(AppBedInfo,bedType);
                    // onResume reads these raw strings back to restore the side and the playing
                    // state.
                    SharedPrefs.put(context, "select_bed_info", bedInfo.getString("bed_info"));
                    SharedPrefs.put(context, "select_bed_type", bedInfo.getString("bed_type"));
                    try {
                        // A bed with no real_bed_type, or whose real type id equals its bed_type
                        // id, is stored as the best type.
                        if (!bedInfo.has("real_bed_type")) {
                            SharedPrefs.put(context, "type_is_best",true);
                        } else {
                            JSONObject virBedType = bedInfo.getJSONObject("bed_type");
                            JSONObject getJSONObject = bedInfo.getJSONObject("real_bed_type");
                            if (virBedType.getInt("id") == getJSONObject.getInt("id")) {//床型id与实际床型id相同时记为最佳
                                SharedPrefs.put(context, "type_is_best",true);
                            } else {
                                SharedPrefs.put(context, "type_is_best",false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    default:
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置床方位的方法
     * @param valueHolder 设置结果信息
     */
    private void onBedSideResult(ValueHolder valueHolder) {
        // Handles event 239. On success the pending side becomes current and is written into the
        // cached select_bed_info, so onResume shows it again.
        try {
            view.start();
            if (0==valueHolder.getCount()){
                bedSide = pendingSide;
                String bedInfoStr = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                JSONObject bedInfo = new JSONObject(bedInfoStr);
                bedInfo.put("bed_side", bedSide);
                SharedPrefs.put(context, "select_bed_info", bedInfo.toString());
                view.setMode(bedSide);
            }else{
                view.showText((String) valueHolder.getData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the request failed, so a sync is never left waiting. The refresh is
        // posted by whichever of the two sync results arrives last.
        if (pendingSideSave){
            pendingSideSave = false;
            if (!pendingLevelSave){
                postRefreshOnce();
            }
        }
    }

    /**
     * 设置打鼾强度的方法
     * @param valueHolder 设置结果信息
     */
    private void onLevelResult(ValueHolder valueHolder) {
        // Handles event 211. On success the level is committed and the settings are fetched again.
        // The first successful save also writes snore_level_first as 1 into the cached anti_info,
        // so startMonitor stops treating the user as new.
        try {
            view.start();
            if (0==valueHolder.getCount()){
                snoreLevel = pendingLevel;
                fetchAntiInfo(snoreLevel);
                LogUtils.logDebug("fragment设置打鼾强度成功 为 " + getSnoreLevelTitle(snoreLevel));
                if (0==firstSnoreLevel){
                    firstSnoreLevel = 1;
                    String anti_info = (String) SharedPrefs.get(context, "anti_info", "{}");
                    JSONObject jsonObject = new JSONObject(anti_info);
                    jsonObject.put("snore_level_first", firstSnoreLevel);
                    SharedPrefs.put(context, "anti_info", jsonObject);
                }
            }else{
                view.showText((String) valueHolder.getData());
                LogUtils.logDebug("fragment设置失败了");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Mirrors the bed-side check. For example, with both saves pending, the first result
        // clears only its own flag and posts nothing; the second finds the other flag false and
        // posts the refresh.
        if (pendingLevelSave){
            pendingLevelSave = false;
            if (!pendingSideSave){
                postRefreshOnce();
            }
        }
    }

    /**
     * Set only by onResume and onPause.
     */
    public boolean resumed = false;
    /**
     * 0 is also the value after the device is unbound; startMonitor treats a side of 0 on bed type
     * 5 as needing a side.
     */
    public int bedSide = 0;
    /**
     * Values that were sent but not yet confirmed. The result handlers copy them into bedSide and
     * snoreLevel on count 0.
     */
    public int pendingSide = 0;
    /**
     * 0 means the user has never saved a snore level; isFirstTime and startMonitor depend on this.
     */
    public int firstSnoreLevel = 0;
    public int snoreLevel = 0;
    public int pendingLevel = 0;
    /**
     * Set only by syncSettings, so results of setBedSide or setSnoreLevel on their own never post
     * a refresh.
     */
    public boolean pendingLevelSave = false;
    public boolean pendingSideSave = false;
    /**
     * Blocks more than one refresh per syncSettings call; syncSettings resets it.
     */
    public boolean syncing = false;

    private void postRefreshEvent() {
        // Code 210 comes back into onEvent and starts checkAudioTip.
        EventBus.getDefault().post(new ValueHolder(210, 0,""));
    }

    /**
     * Unlike postRefreshEvent, this posts at most once until syncSettings clears syncing.
     */
    private void postRefreshOnce() {
        if (syncing) {
            return;
        }
        EventBus.getDefault().post(new ValueHolder(210, 0,""));
        syncing = true;
    }

    /**
     * 打鼾监听事件接收
     * @param data
     */
    public void onEvent(ValueHolder data){
        // Codes not listed here are ignored.
        switch (data.getCode()){
            case 239:
                onBedSideResult(data);
                break;
            case 211:
                onLevelResult(data);
                break;
            case 210:
                checkAudioTip();
                break;
            case 212:
                onAntiInfo(data);
                break;
            case 110:
                onBedInfo(data);
                break;
        }
    }

    private void checkAudioTip() {
        // The tip flag starts true and is cleared by checkBatteryOptimization or warnPowerSaving.
        // While it is true, the view is stopped and the permission checks are skipped.
        boolean shouldShow = (Boolean) SharedPrefs.get(context, "snore_audio_tip", true);
        if (shouldShow) {
            view.stop();
            return;
        }
        checkPermission();
    }

    private void checkBatteryOptimization() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean ignore = true;
        boolean ok = false;
        // Below API 23 there is no battery optimization setting, so the check counts as passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ignore = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        if (ignore) {
            ok = true;
        }
        if (ok) {
            SharedPrefs.put(context, "snore_audio_tip", false);
            view.mute();
        } else {
            view.clear();
        }
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        LogUtils.logDebug("onresume request anti info");
        resumed = true;
        try {
            // With the fallback "{}" there is no snore_level, so the level stays as is. The
            // missing snore_level_first then throws into the catch, which leaves firstSnoreLevel
            // unchanged too.
            String anti_info = (String) SharedPrefs.get(context, "anti_info", "{}");
            if (!StringUtils.isEmpty(anti_info)) {
                JSONObject jsonObject = new JSONObject(anti_info);
                if (jsonObject.has("snore_level")) {
                    snoreLevel = jsonObject.getInt("snore_level");//打鼾强度
                    view.showError(getSnoreLevelTitle(snoreLevel));
                }
                firstSnoreLevel = jsonObject.getInt("snore_level_first");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            boolean selected = (Boolean) SharedPrefs.get(context,
                    "select_flag", false);
            if (selected) {
                String bedInfoStr = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                String bedTypeStr = (String) SharedPrefs.get(context,
                        "select_bed_type", "{}");
                JSONObject bedInfo = new JSONObject(bedInfoStr);
                JSONObject bedType = new JSONObject(bedTypeStr);
                // Bed type id 5 is the only type that sets the playing state to true, here and in
                // applyBedInfo.
                boolean isPlaying = bedType.has("id") && 5 == bedType.getInt("id");
                view.setPlaying(isPlaying);
                if (bedInfo.has("bed_side")){
                    bedSide = bedInfo.getInt("bed_side");//床方位
                }
                view.setMode(bedSide);
            } else {
                view.setPlaying(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server refreshes are sent after the cached values are shown. The settings fetch uses
        // the stored userid, or -1 when there is none.
        SleepRequests.refreshUserAccount(context,(String) SharedPrefs.get(context,"loginname",""));
        fetchAntiInfo(snoreLevel);
    }

    /**
     * context must be an Activity for the permission calls. After one denial,
     * request_permission_audio is false and only the settings hint is shown, with no new request.
     * Granted permission goes on to the battery check.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean asked = (Boolean) SharedPrefs.get(context, "request_permission_audio", true);
            if (asked) {
                if (PermissionUtils.getDeniedPermissions((Activity) context, permissions).size() > 0) {
                    PermissionUtils.requestPermissions((Activity) context, permissions, 1004);
                } else {
                    checkBatteryOptimization();
                }
            } else {
                view.showText("在设置-应用-安睡助手-权限中开启录音和读写权限，以正常使用打鼾干预等功能");
            }
        } else {
            checkBatteryOptimization();
        }
    }

    /**
     * Levels 0 to 4 map to off, low, medium, high and very high; any other level gives an empty
     * title.
     */
    private String getSnoreLevelTitle(int level) {
        switch (level) {
            case 1:
                return "低";
            case 2:
                return "中";
            case 3:
                return "高";
            case 4:
                return "极高";
            case 0:
                return "关闭";
            default:
                return "";
        }
    }

    private void applyBedInfo(AppBedInfo AppBedInfo, JSONObject bedType){
        try {
            // A null bedType counts as not playing instead of throwing.
            boolean isPlaying = bedType != null && bedType.has("id") && 5 == bedType.getInt("id");
            view.setPlaying(isPlaying);
            bedSide = AppBedInfo.getBedSide();
            view.setMode(bedSide);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The side becomes bedSide only after event 239 reports success. No refresh follows, because
     * pendingSideSave is not set.
     */
    public void setBedSide(int bedSide) {
        pendingSide = bedSide;
        view.showTitle("");
        SleepRequests.setBedSide(context,(String) SharedPrefs.get(context,"loginname",""),(String) SharedPrefs.get(context,"deviceid",""),pendingSide);
    }

    /**
     * The level is sent for the stored userid (-1 when none) and is committed by onLevelResult on
     * success.
     */
    public void setSnoreLevel(int level) {
        pendingLevel = level;
        view.showTitle("");
        SleepRequests.setSnoreLevel(context,((int) SharedPrefs.get(context,"userid",-1)),pendingLevel);
    }

    /**
     * Resets syncing so that this round can post one refresh. A side of 0 is never sent, and if
     * neither value is sent no result arrives, so no refresh is posted.
     */
    public void syncSettings(boolean bedSideChanged, int initialSide, boolean levelChanged, int initialLevel) {
        view.showTitle("");
        syncing = false;
        if (bedSideChanged && initialSide != 0) {
            pendingSide = initialSide;
            pendingSideSave = true;
            SleepRequests.setBedSide(context,(String) SharedPrefs.get(context,"loginname",""),
                    (String) SharedPrefs.get(context,"deviceid",""),pendingSide);
        }
        if (levelChanged) {
            pendingLevel = initialLevel;
            pendingLevelSave = true;
            SleepRequests.setSnoreLevel(context,((int) SharedPrefs.get(context,"userid",-1)),pendingLevel);
        }
    }

    private void fetchAntiInfo(int level) {
        view.showTitle("");
        SleepRequests.getUserSettings(context,(int)SharedPrefs.get(context,"userid",-1));
    }

    public int getBedSide() {
        return bedSide;
    }

    /**
     * needDeviceOn is true for a selected bed of type 5 whose side is still 0. A first-time user
     * or such a bed goes to view.applySettings; otherwise the refresh event is posted at once and
     * leads to checkAudioTip. Example: firstSnoreLevel 1 with bed type 3 posts the refresh.
     */
    public void startMonitor() {
        boolean selected = (Boolean) SharedPrefs.get(context, "select_flag", false);
        int bedTypeId = (Integer) SharedPrefs.get(context, "bedtypeid", -1);
        boolean needDeviceOn = selected && bedTypeId ==5 && bedSide==0;
        if (firstSnoreLevel==0||needDeviceOn){
            view.applySettings(0==firstSnoreLevel, snoreLevel,  needDeviceOn, bedSide);
        }else{
            postRefreshEvent();
        }
    }

    public boolean isFirstTime() {
        return firstSnoreLevel==0;
    }

    public int getSnoreLevel() {
        return snoreLevel;
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (1004 == requestCode) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                checkBatteryOptimization();
            } else {
                SharedPrefs.put(context, "request_permission_audio", false);
                view.showText("在设置-应用-安睡助手-权限中开启录音和读写权限，以正常使用打鼾干预等功能");
            }
        }
    }

    /**
     * Warns when battery optimization still applies, but clears the tip flag and mutes either way,
     * so later 210 events go on to checkPermission.
     */
    public void warnPowerSaving() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean ignoring = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ignoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        if (!ignoring) {
            view.showText("省电策略被限制，APP无法确保长时间后台运行");
        }
        SharedPrefs.put(context, "snore_audio_tip", false);
        view.mute();
    }
}
