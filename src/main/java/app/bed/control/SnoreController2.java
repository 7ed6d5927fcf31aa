/*
 * Drives an anti-snore settings screen through a BedCallback, keeping the chosen snore level and
 * bed side in step with shared preferences and server replies. loadAntiState shows the cached
 * level once, re-checks the saved bed selection and requests fresh user settings. Replies come
 * back through handleResult, which routes them by code to the private result handlers. UI actions
 * change only the pending values proLevel and chooseOri; clickAntiStart sends them, and the
 * success handlers copy them into level and oritation. The side picker is shown only for bed type
 * id 5, while the anti-snore switch is on or a level is already saved.
 */
package app.bed.control;

import android.content.Context;

import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.client.core.view.BedCallback;

import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防打鼾页控制
 */
public class SnoreController2 {
    /**
     * Makes loadAntiState run its load only on the first call.
     */
    public boolean firstCheck = true;
    /**
     * Pending level chosen on screen; 0 means no level chosen. It becomes level only after the
     * server accepts it.
     */
    public int proLevel = 0;
    /**
     * Level last confirmed by the server or cache; non-zero keeps the side picker visible for type
     * 5 beds.
     */
    public int level = 0;
    /**
     * Bed side last confirmed, from saved bed info or a successful side request.
     */
    public int oritation = 0;
    /**
     * Pending bed side; clickAntiStart sends it only when it is 1, 2 or 3.
     */
    public int chooseOri = 0;

    /**
     * True when the selected bed type has id 5, the only case that shows the side picker and
     * requires a side choice.
     */
    public boolean type5 = false;

    public BedCallback callback;
    public Context context;
    /**
     * Set just before each request in clickAntiStart. Each result handler clears its own flag.
     * Whichever reply arrives last, with the other flag already clear, fires onNextStep exactly
     * once.
     */
    public boolean waitLevel = false, waitOri = false;

    public SnoreController2(BedCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Shows loading and asks for the user's settings with the saved user id, or -1 when none is
     * stored.
     */
    private void renew() {
        callback.showLoading();
        SleepRequests.getUserSettings(context, ((int) SharedPrefs.get(context, "userid", -1)));
    }


    /**
     * Restores side state from the saved bed selection. With no selection, the side picker is
     * hidden. A JSON parse failure is printed and skips the remaining steps, leaving earlier
     * assignments in place.
     */
    private void checkFlag() {
        try {
            LogUtils.logDebug("++select flag = " + ((boolean) SharedPrefs.get(context, "select_flag", false)));
            LogUtils.logDebug("++select flag = " + ((String) SharedPrefs.get(context, "select_bed_info", "{}")));
            LogUtils.logDebug("++select flag = " + ((String) SharedPrefs.get(context, "select_bed_type", "{}")));
            if ((boolean) SharedPrefs.get(context, "select_flag", false)) {
                String bedinfo = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                String bedType = (String) SharedPrefs.get(context, "select_bed_type", "{}");
                JSONObject bedinfoJO = new JSONObject(bedinfo);
                JSONObject btJO = new JSONObject(bedType);
                // With the default "{}" there is no id, so type5 becomes false.
                type5 = btJO.has("id")&&5==btJO.getInt("id");
                LogUtils.logDebug("++ show side choose? " + callback.isSwitchChecked() + "," + (level != 0) + "." + type5);
                LogUtils.logDebug("++ show side choose? " +(( callback.isSwitchChecked()|| level!=0) && type5));
                callback.setSideVisible(( callback.isSwitchChecked()|| level!=0) && type5);
                if (bedinfoJO.has("bed_side")) {
                    // Both the confirmed and pending side take the saved value, which discards any
                    // unsent choice.
                    chooseOri = oritation = bedinfoJO.getInt("bed_side");
                }
                callback.setSideImages(oritation);
            } else {
                type5 = false;
                callback.setSideVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSetSideResult(ValueHolder v) {
        try {
            callback.hideLoading();
            // A count of 0 means success; any other count shows the reply data as the error text.
            if (v.getCount() == 0) {
                // Commits the pending side and writes it into the saved bed info, so a later
                // checkFlag restores it.
                oritation = chooseOri;
                String bedinfo = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                JSONObject bedinfoJO = new JSONObject(bedinfo);
                bedinfoJO.put("bed_side", oritation);
                SharedPrefs.put(context, "select_bed_info", bedinfoJO.toString());
                callback.setSideImages(oritation);
            } else {
                // On failure chooseOri keeps the unsent choice and the images are not reset.
                callback.showToast((String) v.getData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The save completes and onNextStep runs whether this request succeeded or failed.
        if (waitOri) {
            waitOri = false;
            if (!waitLevel) {
                SharedPrefs.put(context, "snore_set_anti", true);
                callback.onNextStep();
            }
        }
    }

    /**
     * Handles the reply to the level request sent by clickAntiStart, then takes part in the same
     * two-flag handshake as onSetSideResult.
     */
    private void onSetSnoreResult(ValueHolder v) {
        try {
            callback.hideLoading();
            if (v.getCount() == 0) {
                // Commits the pending level and reloads user settings so the screen reflects the
                // server.
                level = proLevel;
                renew();
                LogUtils.logDebug("fragment设置打鼾强度成功 为 " + level);
                String antiInfo = (String) SharedPrefs.get(context, "anti_info", "{}");
                try {
                    JSONObject jo = new JSONObject(antiInfo);
                    // Marks in the cached anti-snore info that a level has been set.
                    jo.put("snore_level_first", 1);
                    SharedPrefs.put(context, "anti_info", jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                callback.showToast((String) v.getData());
                LogUtils.logDebug("fragment设置失败了");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (waitLevel) {
            waitLevel = false;
            if (!waitOri) {
                SharedPrefs.put(context, "snore_set_anti", true);
                callback.onNextStep();
            }
        }
    }

    /**
     * 页面展示初始化，先展示后刷新数据
     */
    public void loadAntiState() {
        if (firstCheck) {
            firstCheck = false;
            try {
                // Shows cached values first; renew at the end then fetches current ones.
                LogUtils.logDebug("++step two anti info " + ((String) SharedPrefs.get(context, "anti_info", "{}")));
                String antiInfo =  (String) SharedPrefs.get(context, "anti_info", "{}");
                // A two-character string such as the default "{}" holds no keys, so parsing is
                // skipped.
                if(StringUtils.isEmpty(antiInfo) || antiInfo.length()==2){
                    // nothing to load
                }else{
                    JSONObject jo = new JSONObject(antiInfo);
                    if (jo.has("snore_level")) {
                        level = proLevel = jo.getInt("snore_level");
                        // Level 0 means none chosen, so nothing is highlighted.
                        if(level!=0){
                            callback.highlightLevel(proLevel);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            checkFlag();
            SleepRequests.refreshUserAccount(context, (String) SharedPrefs.get(context, "loginname", ""));
            renew();
        }

    }

    /**
     * Replaces the cached anti-snore info with the server copy and shows its level as both
     * confirmed and pending. A reply without snore_level throws and is only printed, after the
     * cache was already written.
     */
    private void onAntiInfoResult(ValueHolder v) {
        try {
            callback.hideLoading();
            if (v.getCount() == 0) {
                JSONObject jo = new JSONObject((String) v.getData());
                SharedPrefs.put(context, "anti_info", jo.toString());
                level = proLevel = jo.getInt("snore_level");
                callback.highlightLevel(proLevel);
            } else {
                callback.showToast((String) v.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按请求类型分发结果
     */
    public void handleResult(ValueHolder v) {
        // Codes other than the four listed are ignored.
        try {
            switch (v.getCode()) {
                case 110:
                    onBedInfoResult(v);
                    break;
                case 239:
                    onSetSideResult(v);
                    break;
                case 211:
                    onSetSnoreResult(v);
                    break;
                case 212:
                    onAntiInfoResult(v);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Count 0 stores the returned bed and its type. Count 50007 clears the stored device selection
     * and hides the side picker. Any other non-zero count leaves everything unchanged.
     */
    private void onBedInfoResult(ValueHolder v) {
        try {
            int count = v.getCount();
            if (count != 0) {
                if (count != 50007) {
                    return;
                }
                // 清除已保存的设备选择
                oritation = 0;
                chooseOri = 0;
                type5 = false;
                callback.setSideVisible(false);
                SharedPrefs.remove(context, "deviceid");
                SharedPrefs.remove(context, "devicename");
                SharedPrefs.remove(context, "select_flag");
                SharedPrefs.remove(context, "deviceip");
                SharedPrefs.remove(context, "bedtype");
                SharedPrefs.remove(context, "bedtypeid");
                return;
            }
            JSONObject jo = new JSONObject((String) v.getData());
            AppBedInfo info = JsonUtils.fromJson(jo.getString("bed_info"), AppBedInfo.class);
            LogUtils.logDebug("++JsonHelp=" + info.toString());
            SharedPrefs.put(context, "hardversion", info.getHardwareVersion());
            SharedPrefs.put(context, "softversion", info.getSoftwareVersion());
            SharedPrefs.put(context, "deviceip", info.getIpAddress());
            SharedPrefs.put(context, "deviceid", info.getDeviceId());
            // Kept in its own try so a failure here does not stop the remaining fields from being
            // saved.
            try {
                SharedPrefs.put(context, "devicename", info.getCustomName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPrefs.put(context, "select_flag", true);
            JSONObject btJO = jo.getJSONObject("bed_type");
            SharedPrefs.put(context, "bedtype", btJO.getString("bed_type"));
            SharedPrefs.put(context, "bedtypeid", btJO.getInt("id"));
            // Bed types carry timing as time/speed or as lift_time/up_speed; if neither pair is
            // present the throw is caught below and the later steps, including saving
            // select_bed_info, are skipped.
            if (btJO.has("time")) {
                SharedPrefs.put(context, "time", btJO.getInt("time"));
                SharedPrefs.put(context, "speed", btJO.getInt("speed"));
            } else {
                SharedPrefs.put(context, "time", btJO.getInt("lift_time"));
                SharedPrefs.put(context, "speed", btJO.getInt("up_speed"));
            }
            applyBedInfo(info, btJO);
            SharedPrefs.put(context, "select_bed_info", jo.getString("bed_info"));
            SharedPrefs.put(context, "select_bed_type", jo.getString("bed_type"));
            // Without real_bed_type the selected type counts as the best one; otherwise it is best
            // only when both ids match, for example 5 and 5.
            if (!jo.has("real_bed_type")) {
                SharedPrefs.put(context, "type_is_best", true);
                return;
            }
            JSONObject typeJO = jo.getJSONObject("bed_type");
            JSONObject realTypeJO = jo.getJSONObject("real_bed_type");
            SharedPrefs.put(context, "type_is_best", typeJO.getInt("id") == realTypeJO.getInt("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the server bed info with the same visibility rule as checkFlag, resetting both
     * confirmed and pending side to the server's bed side.
     */
    private void applyBedInfo(AppBedInfo info, JSONObject btJO) {
        try {
            type5 = btJO != null && btJO.has("id") && 5 == btJO.getInt("id");
            callback.setSideVisible((callback.isSwitchChecked() || level != 0) && type5);
            int bedSide = info.getBedSide();
            oritation = bedSide;
            chooseOri = bedSide;
            callback.setSideImages(bedSide);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * Turning on re-reads the saved bed to decide side visibility. Turning off clears only the
     * pending level; level keeps its confirmed value until a new level request succeeds.
     */
    public void setSnoreStatusOnOff(boolean isOn){
        if(isOn) {
            checkFlag();
        }else{
            proLevel = 0;
            callback.highlightLevel(proLevel);
        }
        callback.setLevelsVisible(isOn);
    }


    /**
     * ui写入
     */
    public void setSnoreLevel(int strengthLevel, boolean isOn) {
        // Taps made while the switch is off are ignored.
        if (isOn) {
            proLevel = strengthLevel;
            callback.highlightLevel(proLevel);
        }
    }

    /**
     * Changes only the pending side; oritation stays until the server accepts the request.
     */
    public void setBedSideUi(int bedside) {
        chooseOri = bedside;
        callback.setSideImages(bedside);
    }


    /**
     * Checks run in order: on with no level, then a type 5 bed with a level but no side, for
     * example proLevel 2 and chooseOri 0. Each failing check shows a toast and sends nothing.
     */
    public void clickAntiStart(boolean isAntiOn){
        if (isAntiOn && proLevel == 0) {
            callback.showToast("请选择打鼾干预强度");
            return;
        }
        if (type5 && proLevel != 0 && chooseOri == 0) {
            callback.showToast("请选择干预边");
            return;
        }
        callback.showLoading();
        if (type5) {
            // Other side values send no side request, so only the level reply releases the
            // handshake.
            if (1 == chooseOri || 2 == chooseOri || 3 == chooseOri) {
                waitOri = true;
                SleepRequests.setBedSide(context, (String) SharedPrefs.get(context, "loginname", ""), (String)SharedPrefs.get(context, "deviceid", ""), chooseOri);
            }
        }
        // The level is always sent, including 0 when the switch is off.
        waitLevel = true;
        SleepRequests.setSnoreLevel(context, (int) SharedPrefs.get(context, "userid", -1), proLevel);
    }
}
