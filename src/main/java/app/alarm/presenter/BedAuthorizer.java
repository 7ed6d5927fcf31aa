/*
 * Presenter that loads a bed device's detail and authorization status through SleepRequests and
 * turns user actions into view calls. Replies come back through onResult, which routes them by
 * request code to handlers. The handlers store parsed JSON in bedInfo or authInfo, set the
 * matching loaded flag and derive authState. performAction then reads that shared state: it
 * refuses to act until bed info is present and the reply it needs has arrived. Every handler
 * treats a response count of 0 as success; otherwise the reply's data text is usually shown as an
 * error.
 */
package app.alarm.presenter;

import android.content.Context;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import core.common.app.view.BedAuthView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.AuthorizationOutActivity;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BedAuthorizer {
    public Context context;
    public BedAuthView view;
    public String deviceId = null;
    public JSONObject authInfo;
    public JSONObject bedInfo;
    public int authType;
    /**
     * Both loaded flags are set by onResult as soon as the matching reply arrives, whether it
     * succeeded or failed, so they mean that a reply came back, not that the data is valid.
     */
    public boolean bedInfoLoaded;
    public boolean authInfoLoaded;
    /**
     * -1 at start or after a failed authorization reply; 0 when apply_account is empty or the
     * server returns count -1; 1 when apply_account equals the saved login name; 2 when it names
     * another account.
     */
    public int authState;

    /**
     * Constructs a new instance.
     *
     * @param context  The context
     * @param deviceId The device id
     * @param iView    The view
     * @param authType The authorization type
     */
    public BedAuthorizer(Context context, BedAuthView iView, String deviceId, int authType) {
        authInfo = null;
        this.authType = -1;
        bedInfo = null;
        bedInfoLoaded = false;
        authInfoLoaded = false;
        authState = -1;

        this.context = context;
        this.view = iView;
        this.deviceId = deviceId;
        this.authType = authType;
    }

    /**
     * Whether bed information is available.
     *
     * @return Boolean
     */
    private boolean hasBedInfo() {
        // An empty JSONObject prints as "{}", which has length 2, so this needs a non-null object
        // with at least one key.
        return null != bedInfo && 2 < bedInfo.toString().length();
    }

    /**
     * Handles authorization state.
     */
    private void handleAuthState() {
        try {
            // Called only from performAction case 3 once the authorization reply has arrived; each
            // authState maps to exactly one view action, and a state outside -1..2 does nothing.
            switch (authState) {
                case 0:
                    view.startPageWithExtra(AuthorizationOutActivity.class, bedInfo.toString());
                    break;
                case 1:
                    // authInfo is non-null here because state 1 is only set after authInfo was
                    // parsed; the bed_type copy changes the stored authInfo, so repeated calls
                    // overwrite the same key.
                    authInfo.put("type", bedInfo.getString("bed_type"));
                    LogUtils.logDebug("+auth=" + authInfo.toString());
                    view.showToast(authInfo.toString());
                    break;
                case 2:
                    view.showWarningDialog("该智能电动床来自" +
                            authInfo.getString("apply_account") + "的授权，不能再次授权给其他人");
                    break;
                case -1:
                    view.showErrorMessage("床授权信息获取异常，请尝试刷新页面");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds the current account from this bed.
     */
    public void unbind() {
        try {
            view.showLoading();
            // Both requests are sent back to back without waiting, and their replies arrive later
            // through onResult; on the normal path only the code 166 reply dismisses the loading
            // shown above. The catch covers only exceptions thrown while the requests are being
            // issued.
            SleepRequests.getDeviceOwner(context,
                    (String) SharedPrefs.get(context, "loginname", ""), deviceId);
            SleepRequests.getDeviceDetail(context, deviceId);
        } catch (Exception e) {
            view.dismissLoading();
            view.clearDeviceInfo();
            e.printStackTrace();
        }
    }

    /**
     * Starts the authorization process.
     */
    public void startAuthorize() {
        // Guarded by hasBedInfo, so nothing is sent until a successful bed-detail reply has filled
        // bedInfo.
        if (hasBedInfo()) {
            SleepRequests.unbindDevice(context, (String) SharedPrefs.get(context, "loginname", ""), deviceId);
        } else {
            view.showErrorMessage(context.getResources().getString(R.string.error_bed_info));
        }
    }

    /**
     * Initiates the authorization revocation process.
     */
    public void startRevoke() {
        if (hasBedInfo()) {
            SleepRequests.deleteDevice(context, (String) SharedPrefs.get(context, "loginname", ""), deviceId);
        } else {
            view.showErrorMessage(context.getResources().getString(R.string.error_bed_info));
        }
    }

    /**
     * Handles the unbind response.
     *
     * @param response The response
     */
    private void onUnbindResult(ValueHolder response) {
        if (0 == response.getCount()) {
            view.openDeviceSettings();
        } else {
            view.showErrorMessage((String) response.getData());
        }
    }

    private void onAuthInfoResult(ValueHolder response) {
        try {
            if (0 == response.getCount()) {
                LogUtils.logDebug("auth=" + (String) response.getData());
                authInfo = new JSONObject((String) response.getData());
                String applyAccount = authInfo.getString("apply_account");
                // Example: a blank apply_account gives 0, one equal to the saved loginname gives
                // 1, and any other value gives 2; the result is pushed to the view with
                // setShareStatus.
                if (StringUtils.isEmpty(applyAccount)) {
                    authState = 0;
                } else if (AppUtils.equalsSafe(applyAccount, (String) SharedPrefs.get(context, "loginname", ""))) {
                    authState = 1;
                } else {
                    authState = 2;
                }
                view.setShareStatus(authState);
            } else if (-1 == response.getCount()) {
                authState = 0;
                view.setShareStatus(authState);
            } else {
                // Any other count sets state -1, so a later performAction(3) shows the refresh
                // message from handleAuthState.
                authState = -1;
                view.showErrorMessage((String) response.getData());
                view.showErrorMessage("授权信息获取异常");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onBedInfoResult(ValueHolder response) {
        try {
            if (0 == response.getCount()) {
                JSONObject jsInfo = new JSONObject((String) response.getData());
                // bedInfo is replaced before select_status is read, so if that key is missing the
                // exception is logged, but hasBedInfo already passes and the labels are not
                // filled.
                bedInfo = jsInfo;
                view.onVisibilityChanged(bedInfo.getBoolean("select_status"));
                showBedInfo(bedInfo);
            } else {
                view.showErrorMessage((String) response.getData());
                view.clearDeviceInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs an action based on the authorization type.
     *
     * @param authType The authorization type
     */
    public void performAction(int authType) {
        // The parameter shadows the authType field; only the argument decides the branch.
        if (hasBedInfo()) {
            switch (authType) {
                case 2:
                    if (bedInfoLoaded) {
                        try {
                            LogUtils.logDebug("+++bed = " + bedInfo.toString());
                            // real_bed_type_id is optional and passed as -1 when absent;
                            // bed_type_id is required, and if it is missing the exception is only
                            // logged and no navigation happens.
                            int realBedTypeId = bedInfo.has("real_bed_type_id") ? bedInfo.getInt("real_bed_type_id") : -1;
                            view.navigateWithParams(bedInfo.toString(), realBedTypeId, bedInfo.getInt("bed_type_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        view.showErrorMessage("数据获取中，请稍后再试");
                    }
                    break;
                // Any type other than 2 and 3 lands here; Java matches case 3 by its value, so
                // placing default before it does not change which branch runs.
                default:


                    {
                        if (bedInfoLoaded) {
                            view.showDeviceData(bedInfo, 1);
                        } else {
                            view.showErrorMessage("数据获取中，请稍后再试");
                        }
                        break;
                    }
                case 3:
                    // Besides the hasBedInfo check above, this branch waits only for the
                    // authorization reply, not for the bed reply.
                    if (authInfoLoaded) {
                        handleAuthState();
                    } else {
                        view.showErrorMessage("数据获取中，请稍后再试");
                    }
                    break;
            }
        } else {
            view.showErrorMessage(context.getResources().getString(R.string.error_bed_info));
        }
    }

    private void onStatusResult(ValueHolder response) {
        if (0 == response.getCount()) {
            view.navigateHome();
        } else {
            view.showErrorMessage((String) response.getData());
        }
    }

    /**
     * Handles the result based on the request code.
     *
     * @param result The response result.
     */
    public void onResult(ValueHolder result) {
        try {
            // Codes other than 108, 119, 165 and 166 are ignored. For 165 and 166 the loaded flag
            // is set before the handler runs, so even a failed reply unlocks performAction.
            switch (result.getCode()) {
                case 108:
                    onUnbindResult(result);
                    break;
                case 119:
                    onStatusResult(result);
                    break;
                case 165:
                    authInfoLoaded = true;
                    onAuthInfoResult(result);
                    break;
                case 166:
                    // On the normal path, this is the only place that clears the loading
                    // indicator.
                    view.dismissLoading();
                    bedInfoLoaded = true;
                    onBedInfoResult(result);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            view.dismissLoading();
            e.printStackTrace();
        }
    }

    private void showBedInfo(JSONObject bedInfo) {
        try {
            // Shows the last nine characters of deviceId; for example, a 12-character id keeps
            // characters 4 to 12. An id shorter than nine throws StringIndexOutOfBoundsException,
            // which this catch does not handle, so onBedInfoResult's catch logs it.
            view.setIdText(deviceId.substring(deviceId.length() - 9));
            view.setTypeText(bedInfo.getString("bed_type"));
            view.setNameText(bedInfo.getString("custom_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
