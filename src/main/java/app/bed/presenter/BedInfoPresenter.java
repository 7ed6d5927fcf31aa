/*
 * Presenter that turns server responses and stored preferences into calls on a BedView3 for the
 * selected bed and the user profile. onResponse routes each ValueHolder by its code to the
 * bed-info, device-list or user-info handler. Those handlers update the shared fields bedInfo,
 * selectedDevice, deviceList and bedSelected, and persist some results through SharedPrefs.
 * loadLocalState fills the view from stored preferences, and refreshDeviceState later reads
 * whatever state the handlers left. checkPermissions and requestCamera check location, camera
 * permission and GPS before opening settings, and both cast the current context to Activity.
 */
package app.bed.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.PermissionUtils;
import app.badge.SharedPrefs;
import app.zalteno.core.view.BedView3;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;

import org.joda.time.format.DateTimeFormat;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class BedInfoPresenter {
    public Context context;
    public BedView3 view;
    /**
     * Set true by a bed-info success or by a device flagged select_status, cleared by bed-info
     * counts 1 and 50007, and restored from "select_flag" in loadLocalState.
     */
    public boolean bedSelected = false;
    public JSONArray cachedDevices;
    public JSONObject userInfo = new JSONObject();
    /**
     * Always holds at least "device_id" once a handler or loadLocalState has run; it may be a
     * whole device-list item. Before that it is empty, and refreshDeviceState's getString fails.
     */
    public JSONObject selectedDevice = new JSONObject();
    public JSONArray deviceList = new JSONArray();
    public AppBedInfo bedInfo = new AppBedInfo();

    public BedInfoPresenter(Context context, BedView3 view){
        this.context = context;
        this.view = view;
        cachedDevices = new JSONArray();
    }

    /**
     * Count 0 carries a JSON string whose "bed_info" text is parsed into AppBedInfo and whose
     * "bed_type" object supplies the type. A missing "bed_type" throws before any view call, so
     * the view is left untouched. Only JSONException is caught here; a failed String cast reaches
     * onResponse, which resets the view.
     */
    private void handleBedInfo(ValueHolder valueHolder){
        try {
            switch (valueHolder.getCount()){
                case 0:
                    JSONObject response = new JSONObject((String) valueHolder.getData());
                    bedInfo = JsonUtils.fromJson(response.getString("bed_info"),AppBedInfo.class);
                    selectedDevice = new JSONObject().put("device_id", bedInfo.getDeviceId());
                    JSONObject bedType = response.getJSONObject("bed_type");

                    view.updateBedVisibility(true,true);
                    view.setBedId(trimDeviceId(bedInfo.getDeviceId()));
                    view.setBedType(bedType.getString("bed_type"));
                    view.setBedName(bedInfo.getCustomName());
                    bedSelected = true;

                    // Stored under select_bed_info and select_bed_type, which loadLocalState does
                    // not read; it reads bedtype, deviceid and devicename instead.
                    SharedPrefs.put(context,"select_bed_info",response.getString("bed_info"));
                    SharedPrefs.put(context,"select_bed_type",response.getString("bed_type"));

                    break;
                case 1:
                    bedSelected = false;
                    break;
                case 2:
                    view.showToast((String) valueHolder.getData());
                    break;
                case 50007:
                    bedSelected = false;
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each handler catches its own failures, but handleBedInfo and handleUserInfo catch only
     * JSONException. Any other exception from them, such as a failed cast of the data, lands in
     * the catch below and calls onReset.
     */
    public void onResponse(Context context,ValueHolder valueHolder){
        // Replaced on every call, so later SharedPrefs writes and the Activity cast in
        // requestCamera use the latest caller's context.
        this.context = context;

        try {
            // The bounds are strict: a count of 20003 resets the view and hides loading whatever
            // the code is, while 20000 or 20005 goes on to the switch.
            if(20000<valueHolder.getCount()&&20005>valueHolder.getCount()){
                view.onReset();
                view.hideLoading();
                return;
            }

            switch (valueHolder.getCode()) {
                case 110:
                    handleBedInfo(valueHolder);
                    break;
                case 111:
                    handleDeviceList(valueHolder);
                    break;
                case 122:
                    handleUserInfo(valueHolder);
                    break;
                case 192:
                    requestCamera();
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            view.onReset();
            e.printStackTrace();
        }
    }

    /**
     * The two try blocks are independent, so stored user_info that fails to parse skips only the
     * profile step and the bed fields are still restored.
     */
    public void loadLocalState(){

        try {
            userInfo = new JSONObject((String)SharedPrefs.get(context,"user_info",""));
            applyUserInfo(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // "-1" is the default meaning no stored type and is shown as empty text.
            // String.valueOf tolerates non-string stored values.
            String bedtype = String.valueOf(SharedPrefs.get(context, "bedtype", "-1"));
            view.setBedType(bedtype.equals("-1") ? "" : bedtype);
            String deviceid = String.valueOf(SharedPrefs.get(context, "deviceid", ""));
            selectedDevice = new JSONObject().put("device_id", deviceid);
            view.setBedId(trimDeviceId(deviceid));
            String devicename = String.valueOf(SharedPrefs.get(context, "devicename", ""));
            view.setBedName(devicename);
            // The cast needs a Boolean under "select_flag". Otherwise the exception is caught
            // after the bed id and name are already set, and visibility is not updated.
            bedSelected = (boolean) SharedPrefs.get(context,"select_flag",false);
            view.updateBedVisibility(bedSelected,bedSelected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same stored loginname is sent in three requests, each in its own try, so a failure in
     * one still lets the others be sent.
     */
    public void clearLoginCache(){
        try {
            SleepRequests.getUserInfo(context, (String) SharedPrefs.get(context, "loginname", ""));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            SleepRequests.refreshUserAccount(context, (String) SharedPrefs.get(context, "loginname", ""));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            SleepRequests.getUserProfile(context, (String) SharedPrefs.get(context, "loginname", ""));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Four independent try blocks, so a failure in one field (nick, signature, gender, avatar)
     * leaves the others applied.
     */
    private void applyUserInfo(JSONObject response){
        try {
            String username = response.getString("user_name");
            String phone = response.getString("phone");
            SharedPrefs.put(context, "user_account", phone);
            // For "default user" the phone is masked: "13812345678" becomes "138****5678". A phone
            // shorter than four characters makes substring throw, so the nick is not set, but
            // user_account was already stored.
            view.setNick(username.equals("default user") ? phone.substring(0, 3) + "****" +
                    phone.substring(phone.length() - 4) : response.getString("user_name"));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // A missing or empty signature falls back to the default_signal string resource.
            String signature = response.has("signature") ? response.getString("signature") : "";
            view.setSignal(TextUtils.isEmpty(signature) ?
                    context.getResources().getString(R.string.default_signal) : signature);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // A missing gender is passed on as 0.
            int gender = response.has("gender") ? response.getInt("gender") : 0;

            view.onGenderChanged(gender);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Both keys are needed. The time text must match the pattern, otherwise parsing throws
            // and loadAvatar is not called. Without the keys, an empty URL is passed with the
            // current time in millis.
            if (response.has("head_portrait_time") && response.has("head_portrait_url")){
                BaseDateTime dateTime = DateTime.parse(response.getString("head_portrait_time"), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
                view.loadAvatar(response.getString("head_portrait_url"),dateTime.getMillis());
            }else{
                view.loadAvatar("",new DateTime().getMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On count 0, the view is updated first, then "id" and the full JSON are stored; user_info is
     * what loadLocalState parses later. A missing "id" throws after the view update, so user_info
     * is not saved.
     */
    private void handleUserInfo(ValueHolder valueHolder){
        try {
            switch (valueHolder.getCount()){
                case 0:
                    String str = (String) valueHolder.getData();
                    JSONObject response = new JSONObject(str);
                    applyUserInfo(response);
                    SharedPrefs.put(context, "userid", response.getInt("id"));
                    SharedPrefs.put(context, "user_info", response.toString());
                    break;
                case 1:
                case 2:
                    view.showToast((String) valueHolder.getData());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshDeviceState(){
        try {
            // With nothing selected and no devices, the view is reset. Otherwise the id kept in
            // selectedDevice is shown.
            if(!bedSelected&&deviceList.length()==0){
                view.updateBedVisibility(false,false);
                return;
            }
            // With bedSelected false but devices loaded, this shows the first device that
            // handleDeviceList picked as a fallback.
            view.showMessage(selectedDevice.getString("device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Data of "null" or "" leaves all state unchanged. An empty array hides the bed and reports a
     * count of 0. Otherwise the count is reported before a device is chosen.
     */
    private void handleDeviceList(ValueHolder valueHolder){
        try {

            switch (valueHolder.getCount()){
                case 0:
                    if(((String)valueHolder.getData()).equals("null")||((String)valueHolder.getData()).equals(""))
                        return;

                    String str = (String) valueHolder.getData();
                    deviceList = new JSONArray(str);
                    if(deviceList.length()==0){
                        view.updateBedVisibility(false,false);
                        view.onBedCountChanged(0);
                        return;
                    }

                    view.onBedCountChanged(deviceList.length());
                    // The first device flagged select_status wins, is kept in selectedDevice, and
                    // the method returns.
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject item = deviceList.getJSONObject(i);
                        // A device lacking select_status throws, and the catch below leaves the
                        // count already reported while the selection is unchanged.
                        if (item.getBoolean("select_status")) {
                            bedSelected = true;
                            selectedDevice = item;
                            view.updateBedVisibility(true,true);

                            view.setBedId(trimDeviceId(item.getString("device_id")));
                            view.setBedName(item.getString("custom_name"));
                            view.setBedType(item.getString("bed_type"));

                            return;
                        }
                    }

                    // With no device flagged, the first device is shown and stored in
                    // selectedDevice with the second visibility flag false. bedSelected keeps its
                    // previous value.
                    view.updateBedVisibility(true,false);
                    selectedDevice = deviceList.getJSONObject(0);
                    view.setBedId(trimDeviceId(selectedDevice.getString("device_id")));
                    view.setBedName(selectedDevice.getString("custom_name"));
                    view.setBedType(selectedDevice.getString("bed_type"));

                    break;
                case 1:
                case 2:
                    view.showToast((String) valueHolder.getData());
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only ids of exactly 16 characters are cut to their last 9 (indexes 7 to 15). Null and any
     * other length are returned unchanged.
     */
    private String trimDeviceId(String str){
        try{
            if (str!=null&&str.length()==16){
                return str.substring(str.length()-9);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Requested together with request code 1003, the same code requestCamera uses when it asks for
     * CAMERA alone.
     */
    public String[] cameraPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Below API level 23 there are no runtime permissions, so the flow goes straight to
     * requestCamera. From API 23 on, nothing happens while "request_permission_camera" is false.
     * Otherwise all three permissions are requested if any is denied. A context that is not an
     * Activity throws and is caught.
     */
    public void checkPermissions(Context context){
        try {
            this.context = context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((boolean) SharedPrefs.get(context, "request_permission_camera", true)) {
                    List<String> deniedPermissions = PermissionUtils.getDeniedPermissions((Activity) this.context, cameraPermissions);
                    if (deniedPermissions.size() > 0) {
                        PermissionUtils.requestPermissions((Activity) this.context, cameraPermissions, 1003);
                    } else {
                        requestCamera();
                    }
                }
            } else {
                requestCamera();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Also reached from onResponse code 192. GPS off shows the GPS dialog. GPS on without CAMERA
     * requests it and stops. Only GPS on with CAMERA granted opens system settings. There is no
     * catch here, so callers' handlers absorb failures.
     */
    public void requestCamera() {
        if (AppUtils.isGpsEnabled(context)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.CAMERA}, 1003);
                return;
            }
            view.openSystemSettings();
            return;
        }
        view.showGpsPermissionDialog();
    }
}
