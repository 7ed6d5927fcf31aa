/*
 * Drives the bed-type screen: the constructor reads the launch intent, and server replies come
 * back through onMessage, where code 117 fills the list and code 112 confirms a submitted choice.
 * The fields bedTypes, bedType and bedId are shared by all steps. Loading the list can preselect
 * the current type, selectBedType changes it, and submitBedType sends bedId for a device that
 * depends on flag. A successful set refreshes the stored device preferences only when the bind
 * flow has marked a selection and the reply's device matches the stored one; then it navigates on.
 */
package app.alarm.presenter;

import android.content.Context;
import android.content.Intent;

import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import core.common.app.view.BedTypeListener;

import com.google.gson.JsonSyntaxException;
import com.melderel.zalteno_dongle.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BedTypeSelector {
    public Context context;
    public BedTypeListener view;
    public JSONArray bedTypes;

    /**
     * Becomes true when the list reply failed or could not be parsed and the single default entry
     * is shown instead.
     */
    public boolean fallback = false;

    public JSONObject bed = null;
    public String bedType="";

    /**
     * Starts as the nowId extra (-1 when absent), so the current type can be matched when the list
     * arrives; selectBedType overwrites it.
     */
    public int bedId = -1;

    public int special = -1;

    /**
     * 0 and 2 lead to a further step ("next"), any other value to "complete". 0 submits for the
     * stored deviceid, 1 and 2 for the device_id in bed, and other values submit nothing.
     */
    public int flag=0;

    public BedTypeSelector(Context context, BedTypeListener view, Intent intent) {
        this.context = context;
        this.view = view;
        bedTypes = new JSONArray();
        try {
            // All extras are read inside one try in this order, so if parsing the bed extra fails,
            // bed stays null while flag, special and bedId keep their values.
            flag = intent.getIntExtra("flag", 0);
            special = intent.getIntExtra("special", 0);
            bedId = intent.getIntExtra("nowId", -1);
            bed = new JSONObject(intent.getStringExtra("bed"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (flag == 0 || flag == 2) {
            view.setConfirmText(context.getResources().getString(R.string.next));
        } else {
            view.setConfirmText(context.getResources().getString(R.string.complete));
        }
    }

    public void leavePage() {
        view.showLoading();
        SleepRequests.loadCommonData(context);
    }

    /**
     * position indexes the bedTypes list last shown. If the entry lacks an id, bedType may already
     * be updated when the JSONException is caught, and bedId is not.
     */
    public void selectBedType(int position) {
        try {
            JSONObject bed = bedTypes.getJSONObject(position);
            bedType = bed.getString("bed_type");
            bedId = bed.getInt("id");
            view.onStringEvent(bedType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Count 20002 is checked before the code, so an expired login stops every reply kind.
     */
    public void onMessage(ValueHolder msg) {
        try {
            if (20002 == msg.getCount()) {
                this.view.dismissLoading();
                this.view.showLoginExpiredDialog();
                return;
            }
            switch (msg.getCode()) {
                case 117:
                    this.handleBedTypeList(msg);
                    break;

                case 112:
                    this.handleSetBedType(msg);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Count 0 is success, 1 carries a server message in data, and any other count shows a generic
     * network error.
     */
    private void handleSetBedType(ValueHolder msg) {
        try {
            switch (msg.getCount()) {
                case 0:
                    view.showErrorMessage("设置床型成功");
                    try {
                        String jobj = (String) msg.getData();
                        try{
                            // select_flag is set true by EasyLinkConfigurator.saveBedInfo. The
                            // prefs are refreshed only when it is set and the reply's device_id
                            // equals the stored deviceid. Otherwise this step just navigates.
                            Boolean b =(Boolean) SharedPrefs.get(context,"select_flag",false);

                            if(b) {

                                JSONObject jsonObj = new JSONObject(jobj);
                                JSONObject bedInfo = jsonObj.getJSONObject("bed_info");
                                String currentDeviceId = bedInfo.getString("device_id");
                                String beforeDeciceId = (String) SharedPrefs.get(context, "deviceid", "");

                                if (currentDeviceId.equals(beforeDeciceId)) {
                                    // getString on the bed_type object stores its whole JSON text,
                                    // while "bedtype" below stores only its name field.
                                    SharedPrefs.put(context, "select_bed_type", jsonObj.getString("bed_type"));
                                    SharedPrefs.put(context, "deviceip", bedInfo.getString("ip_address"));
                                    SharedPrefs.put(context, "devicename", bedInfo.getString("custom_name"));
                                    SharedPrefs.put(context, "hardversion", bedInfo.getString("hardware_version"));
                                    SharedPrefs.put(context, "softversion", bedInfo.getString("software_version"));



                                    JSONObject bedType = jsonObj.getJSONObject("bed_type");
                                    SharedPrefs.put(context, "bedtype", bedType.getString("bed_type"));
                                    SharedPrefs.put(context, "bedtypeid", bedType.getInt("id"));

                                    // Bed types carry either time/speed or lift_time/up_speed, and
                                    // both forms are stored under the same keys.
                                    if (bedType.has("time")) {
                                        SharedPrefs.put(context, "time", bedType.getInt("time"));
                                        SharedPrefs.put(context, "speed", bedType.getInt("speed"));
                                    } else {
                                        SharedPrefs.put(context, "time", bedType.getInt("lift_time"));
                                        SharedPrefs.put(context, "speed", bedType.getInt("up_speed"));
                                    }
                                    // With no real_bed_type the stored type counts as best;
                                    // otherwise the ids are compared, e.g. bed_type id 3 and
                                    // real_bed_type id 5 store false.
                                    if(!jsonObj.has("real_bed_type")){

                                        SharedPrefs.put(context, "type_is_best", true);
                                    }else {
                                        JSONObject realBedType = jsonObj.getJSONObject("bed_type");
                                        JSONObject shouldBedType = jsonObj.getJSONObject("real_bed_type");
                                        SharedPrefs.put(context, "type_is_best", realBedType.getInt("id") == shouldBedType.getInt("id"));
                                    }

                                    // Rebroadcasts the raw reply under code 110, count 0, after
                                    // the prefs are written.
                                    AppUtils.postEventMessage(110, 0, jobj);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // Reached after the pref block whether it ran, was skipped, or threw a
                        // JSONException, because that exception is caught separately.
                        if (flag == 0||flag == 2) {
                            view.navigateWithResult(flag,jobj);
                        } else {
                            view.navigateToBedList();
                        }
                    }catch (Exception e){
                        // Any other failure here, such as a body that is not a string, reports
                        // navigateHome.
                        view.navigateHome();
                        e.printStackTrace();
                    }

                    break;

                case 1:
                    view.showErrorMessage((String) msg.getData());
                    break;

                default:
                    view.showErrorMessage("网络开小差了");
                    break;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-zero count falls back to the default entry with an error message. Count 0 parses the
     * list, drops entries named "default", and preselects the entry whose id matches bedId.
     */
    private void handleBedTypeList(ValueHolder msg) {
        view.dismissLoading();
        try {
            if (msg.getCount() != 0) {
                fallback = true;
                JSONArray fallbackList = new JSONArray();
                fallbackList.put(defaultBedType());
                bedTypes = fallbackList;
                view.showBedTypes(bedTypes,bedId);
                view.showErrorMessage("网络开小差了");
            } else if (msg.getCount() == 0) {
                JSONArray rawList = new JSONArray((String) msg.getData());
                JSONArray filterList = new JSONArray();
                for (int i = 0; i < rawList.length(); i++) {
                    JSONObject bedTpe = rawList.getJSONObject(i);
                    if (!"default".equals(bedTpe.getString("bed_type"))) {
                        filterList.put(bedTpe);
                        // Example: nowId 4 and a list holding {id 4, bed_type "A"} set bedType to
                        // "A". The screen is then told "A", so submitBedType works without a tap.
                        if(AppUtils.equalsSafe(bedTpe.getInt("id"),bedId))bedType = bedTpe.getString("bed_type");
                    }
                }
                // When every entry was "default" or the list was empty, only Y51 is offered.
                // bedType is not set by this, so the user must still select it.
                if(filterList.length()==0)filterList.put(defaultBedType());
                bedTypes = filterList;
                view.onStringEvent(bedType);
                view.showBedTypes(bedTypes,bedId);
            }
        } catch (JSONException e) {
            // Same fallback as a failed reply, but no error message is shown.
            fallback = true;
            JSONArray fallbackList = new JSONArray();
            fallbackList.put(defaultBedType());
            bedTypes = fallbackList;
            view.showBedTypes(bedTypes,bedId);
        }
    }

    /**
     * Builds the fallback entry {id 1, bed_type "Y51"}.
     */
    private JSONObject defaultBedType() {
        JSONObject bedType = new JSONObject();
        try {
            bedType.put("id", 1);
            bedType.put("bed_type", "Y51");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bedType;
    }

    public void submitBedType() {
        // bedType stays empty until selectBedType runs or the loaded list matched bedId.
        if (bedType.equals("")) {
            view.showErrorMessage("请选择床型");
            return;
        }
        switch (flag) {
            case 0:
                SleepRequests.setBedType(context, (String) SharedPrefs.get(context, "deviceid", ""), bedId);
                break;

            case 1:
            case 2:
                // When the bed extra could not be parsed, nothing is sent and no message is shown.
                if (bed == null) break;
                try {
                    SleepRequests.setBedType(context, bed.getString("device_id"), bedId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }


    }

}
