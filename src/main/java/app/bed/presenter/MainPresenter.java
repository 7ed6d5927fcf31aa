/*
 * Drives the main screen by routing SleepRequests result events and user actions to MainCallbacks
 * view methods and SharedPrefs. onEvent is the central dispatcher. It picks a private handler by
 * event code, and each handler mostly branches on the event count, where 0 is the success path.
 * Several handlers start follow-up requests whose results come back through onEvent, so order
 * matters. A token result leads to syncLoginState, which asks for user info and, once per
 * presenter, the app version. Shared fields link the handlers: hasBeds from the bed-list result is
 * read by the bed-status handler, shareTime from the share event is read by shareDaily, and the
 * two report arrays from SharedPrefs "fail_report" are used for resending and for deletion.
 */
package app.bed.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.badge.AppUtils;
import app.badge.BadgeUtil;
import app.badge.ImageUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.PermissionUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.bed.core.util.push.alias.PushManager;
import app.bed.core.view.MainCallbacks;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.jpush.android.api.JPushInterface;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;
import com.melderel.zalteno_dongle.sql.entity.UnDataUpReport;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.format.DateTimeFormat;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter {
    public Context context;
    public MainCallbacks view;

    /**
     * Set by handleBedListsResult (code 111) and read by handleBedStatus (code 193), so a bed-list
     * result only counts if it arrives before the status event.
     */
    public boolean hasBeds = false;
    /**
     * Makes syncLoginState request the app version only on its first run for each presenter
     * instance.
     */
    public boolean firstLaunch = true;

    /**
     * Reloaded from "fail_report" by loadFailReports, where each entry starts one resend request.
     */
    public JSONArray unDataUpReports = new JSONArray();
    /**
     * Loaded from the same "fail_report" key. handleDeleteReport removes entries from this copy
     * and writes it back.
     */
    public JSONArray failReports = new JSONArray();

    /**
     * Starts true. syncReports reads it to choose between loading the common config and posting a
     * failure event.
     */
    public boolean loggedIn = true;

    /**
     * Holds the "H:M" text from the last code 195 event. shareDaily reads it.
     */
    public String shareTime = "";

    public MainPresenter(Context context, MainCallbacks view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 默认主界面
     */
    private void handleBedStatus(ValueHolder mm) {
        try {
            // Count 1 leads to onSessionCleared even when no beds are known.
            if (hasBeds || mm.getCount() == 1) {
                view.onSessionCleared();
            } else {
                view.openSystemSettings();
            }
        } catch (Exception e) {
            // Any failure falls back to the same page as the case with no beds.
            view.openSystemSettings();
            e.printStackTrace();

        }
    }

    /**
     * 请求网络同步
     */
    private void syncLoginState() {
        // The user info result comes back as code 122 and is handled by handleUserInfo.
        SleepRequests.getUserInfo(context, (String) SharedPrefs.get(context, "loginname", ""));
        DateTime dateTime = DateTime.now();
        String time = (String) SharedPrefs.get(context, "version_update_time", "");
        DateTimeFormat.forPattern("yyyy-MM-dd");
        // The version result comes back as code 175 and is handled by handleVersion.
        if (firstLaunch) {
            firstLaunch = false;
            SleepRequests.getAppVersion(context);
        }
    }

    /**
     * 处理分享
     */
    private void handleShareText(ValueHolder mm) {
        LogUtils.logDebug("+++=share");
        try {
            // Count 0 only records the time. Any other count also shows the dialog at once.
            if (mm.getCount() == 0) {
                shareTime = (String) mm.getData();
            } else {
                shareTime = (String) mm.getData();
                // Example: "07:30" splits into 7 and 30, which are passed to AppUtils.isMorning as
                // hour and minute. A value without a colon throws, and the catch below absorbs it.
                String[] dates = shareTime.split(":");
                boolean morning = AppUtils.isMorning(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), 0);
                String defv = morning ? context.getResources().getString(R.string.default_wake_share) :
                        context.getResources().getString(R.string.default_sleep_share);
                // A custom message saved for the wake or sleep half overrides the string resource,
                // which serves only as the default.
                String shareTip = (String) SharedPrefs.get(context, morning ? "wake_share_msg" : "sleep_share_msg", defv);
                view.showRetryDialog(morning, shareTime, shareTip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理刷新
     */
    private void handleRefresh(ValueHolder mm) {
        try {
            // Any code 173 event stops monitoring, whatever its count.
            view.stopMonitoring();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理版本
     */
    private void handleVersion(ValueHolder mm) {
        try {
            if (mm.getCount() == 0) {
                // The check date and the raw JSON are stored before parsing, so they are kept even
                // if the parsing below fails.
                SharedPrefs.put(context, "version_update_time", DateTime.now().toString("yyyy-MM-dd"));
                SharedPrefs.put(context, "version_info", (String) mm.getData());
                JSONObject jsonObject;
                jsonObject = new JSONObject((String) mm.getData());
                String vname = AppUtils.getVersionName(context);
                String newname = jsonObject.getString("version");
                // The dot is escaped because split takes a regular expression.
                String[] newarr = newname.split("\\.");
                String[] valuearr = vname.split("\\.");
                // Only the components both versions share are compared. For example, "1.2" against
                // "1.2.1" compares two parts.
                int max = Math.min(valuearr.length, newarr.length);
                for (int i = 0; i < max; i++) {
                    // Example: current "1.2.3" against new "1.3.0". At i=0, 1 equals 1, so the
                    // loop goes on. At i=1, 3 is greater than 2, so the update dialog opens and
                    // the loop ends. A lower part at any position ends the loop with no dialog.
                    if (Integer.parseInt(newarr[i]) > Integer.parseInt(valuearr[i])) {
                        LogUtils.logDebug("true" + newarr[i] + ",     " + valuearr[i]);
                        view.showUpdateDialog(jsonObject.getString("features"), String.format(context.getResources().getString(R.string.new_version_title), jsonObject.getString("version"))
                                , jsonObject.getString("download_address"), context.getResources().getString(R.string.start_download));
                        break;
                    } else if (Integer.parseInt(newarr[i]) == Integer.parseInt(valuearr[i])) {
                        LogUtils.logDebug("next" + newarr[i] + ",     " + valuearr[i]);
                    } else {
                        LogUtils.logDebug("false" + newarr[i] + ",     " + valuearr[i]);
                        break;
                    }
                    //弹出更新
                    if (!((String) SharedPrefs.get(context, "shownewversion", "")).equals(newname)) {

                        if (i == max - 1) {
                            // Reaching the last shared part with equal lengths means the versions
                            // match. The "latest version" dialog then shows once for each version
                            // name, because shownewversion records the name. A non-numeric part
                            // makes parseInt throw, and the outer catch handles it.
                            if (valuearr.length == newarr.length) {
                                //弹出最新版本
                                SharedPrefs.put(context, "shownewversion", newname);
                                view.showVersionUpdateDialog(newname, jsonObject.getString("features"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新床信息
     */
    private void handleBedInfo(ValueHolder mm) {
        try {
            switch (mm.getCount()) {
                // Clears the stored device keys, opens settings, then falls into case 1 with no
                // break, so the profile is requested as well.
                case 50007:
                    SharedPrefs.remove(context, "deviceid");
                    SharedPrefs.remove(context, "devicename");
                    SharedPrefs.remove(context, "select_flag");
                    SharedPrefs.remove(context, "deviceip");
                    SharedPrefs.remove(context, "bedtype");
                    SharedPrefs.remove(context, "bedtypeid");
                    SharedPrefs.remove(context, "memory_one_text");
                    view.openSettings();
                case 1:
                    String phone = (String) SharedPrefs.get(context, "loginname", "");
                    SleepRequests.getUserProfile(context, phone);
                    break;
                case 0:
                    // The success payload must hold the "bed_info" text and a "bed_type" object.
                    // Any missing key throws, after the earlier keys are already saved.
                    JSONObject jsonObject = new JSONObject((String) mm.getData());
                    String bedInfoJson = jsonObject.getString("bed_info");
                    AppBedInfo appBedInfo = JsonUtils.fromJson(bedInfoJson
                            , AppBedInfo.class);
                    LogUtils.logDebug("++JsonHelp=" + appBedInfo.toString());
                    SharedPrefs.put(context, "hardversion", appBedInfo.getHardwareVersion());
                    SharedPrefs.put(context, "softversion", appBedInfo.getSoftwareVersion());
                    SharedPrefs.put(context, "deviceip", appBedInfo.getIpAddress());
                    SharedPrefs.put(context, "deviceid", appBedInfo.getDeviceId());
                    // A separate try here means a failure to store devicename does not skip the
                    // rest of the bed data.
                    try {
                        SharedPrefs.put(context, "devicename", appBedInfo.getCustomName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPrefs.put(context, "select_flag", true);
                    JSONObject bedtype = jsonObject.getJSONObject("bed_type");
                    SharedPrefs.put(context, "bedtype", bedtype.getString("bed_type"));
                    SharedPrefs.put(context, "bedtypeid", bedtype.getInt("id"));
                    // The bed type carries either time and speed, or lift_time and up_speed. Both
                    // pairs are saved under the same "time" and "speed" keys.
                    if (bedtype.has("time")) {
                        SharedPrefs.put(context, "time", bedtype.getInt("time"));
                        SharedPrefs.put(context, "speed", bedtype.getInt("speed"));
                    } else {
                        SharedPrefs.put(context, "time", bedtype.getInt("lift_time"));
                        SharedPrefs.put(context, "speed", bedtype.getInt("up_speed"));
                    }
                    // onRemoteStart runs before select_bed_info, select_bed_type and type_is_best
                    // are written.
                    view.onRemoteStart();
                    SharedPrefs.put(context, "select_bed_info", jsonObject.getString("bed_info"));
                    SharedPrefs.put(context, "select_bed_type", jsonObject.getString("bed_type"));
                    updateBedType(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBedType(JSONObject jsonObject) {
        try {
            // type_is_best is true when there is no real_bed_type, or when its id matches the
            // chosen bed_type id.
            if (!jsonObject.has("real_bed_type")) {
                SharedPrefs.put(context, "type_is_best", true);
            } else {
                JSONObject jsonObjectSelect = jsonObject.getJSONObject("bed_type");
                JSONObject jsonObjectDefault = jsonObject.getJSONObject("real_bed_type");
                SharedPrefs.put(context, "type_is_best", jsonObjectSelect.getInt("id") == jsonObjectDefault.getInt("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户资料
     */
    private void handleUserInfo(ValueHolder mm) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A failed fetch falls back to the cached user_info. With the default "{}",
            // getString("id") below throws, the catch absorbs it, and no push alias is set.
            if (mm.getCount() != 0) {
                jsonObject = new JSONObject((String) SharedPrefs.get(context, "user_info", "{}"));
            } else {
                jsonObject = new JSONObject((String) mm.getData());

                SharedPrefs.put(context, "userid", jsonObject.getInt("id"));
                SharedPrefs.put(context, "user_account", jsonObject.getString("phone"));
                // Rest times are treated as off only when both sleep_time and wake_time are
                // "00:00:00".
                if (jsonObject.getString("sleep_time").equals("00:00:00") && jsonObject.getString("wake_time").equals("00:00:00")) {
                    SharedPrefs.put(context, "snore_set_rest", false);
                } else {
                    SharedPrefs.put(context, "snore_set_rest", true);
                }
                // A missing time key is caught here, so user_info is still saved as a whole.
                try {
                    SharedPrefs.put(context, "sleeptime", jsonObject.getString("sleep_time"));
                    SharedPrefs.put(context, "waketime", jsonObject.getString("wake_time"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SharedPrefs.put(context, "user_info", jsonObject.toString());

            }
            // Both the fresh and the cached paths register the user id, read as a string, as the
            // push alias.
            setJPushAlias(jsonObject.getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新用户名
     */
    public void refreshLoginName() {
        // String.valueOf accepts whatever type is stored under loginname.
        Object phone = SharedPrefs.get(context, "loginname", "");
        SleepRequests.getUserInfo(context, String.valueOf(phone));
    }

    /**
     * 处理判断列表
     */
    private void handleBedListsResult(ValueHolder mm) {
        if (mm.getCount() == 0) {
            try {
                if (((String) mm.getData()).equals("null") && ((String) mm.getData()).equals("")) {
                    hasBeds = false;
                } else {
                    // An empty array leaves hasBeds false. Parse errors and non-zero counts also
                    // give false.
                    JSONArray jsonArray = new JSONArray((String) mm.getData());
                    hasBeds = jsonArray.length() != 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasBeds = false;
            }
        } else {
            hasBeds = false;
        }
        LogUtils.logDebug("+++bedLists" + hasBeds);
    }

    /**
     * 处理token结果
     */
    private void handleTokenResult(ValueHolder mm) {
        try {
            switch (mm.getCount()) {
                case 0:
                    JSONObject jsonObject = new JSONObject((String) mm.getData());
                    LogUtils.logDebug("+++" + (String) mm.getData());
                    SharedPrefs.put(context, "alitoken", jsonObject.getString("token"));
                    // The new token is stored before syncLoginState, so the requests it starts go
                    // out after the token is saved.
                    syncLoginState();
                    break;
                case 2:
                    view.showLoginExpiredDialog();
                    break;
                default:
                    String message = (String) mm.getData();
                    view.showMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(ValueHolder mm) {
        try {
            // Count 20006 shows the expired dialog for any event code, before the code is
            // dispatched.
            if (20006 == mm.getCount()) {
                view.showLoginExpiredDialog();
                return;
            }
            // Codes not listed here are ignored.
            switch (mm.getCode()) {
                case 111:
                    handleBedListsResult(mm);
                    break;
                case 110:
                    handleBedInfo(mm);
                    break;
                case 122:
                    handleUserInfo(mm);
                    break;
                case 145:
                    handleTokenResult(mm);
                    break;
                case 175:
                    handleVersion(mm);
                    break;
                case 173:
                    handleRefresh(mm);
                    break;
                case 195:
                    handleShareText(mm);
                    break;
                case 193:
                    handleBedStatus(mm);
                    break;
                case 71:
                case 72:
                    // Codes 71 and 72 both schedule a refresh.
                    view.scheduleRefresh();
                    LogUtils.logDebug("+++++网络状态变更2" + mm.getCode() + (String) mm.getData());
                    break;
                case 214:
                    handleDeleteReport(mm);
                    break;
                case 134:
                    handleDeviceInfo(mm);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理设备版本信息
     */
    private void handleDeviceInfo(ValueHolder mm) {
        // The event data is passed to the view as a version string, with no checks.
        String version = (String) mm.getData();
        view.showWifiAction(version);
    }

    /**
     * 每日分享
     */
    public void shareDaily() {
        // shareTime must already hold an "H:M" value from a code 195 event. If it is empty,
        // parseInt throws, and the exception reaches the caller because nothing here catches it.
        String[] datas = shareTime.split(":");
        boolean morning = AppUtils.isMorning(Integer.parseInt(datas[0]), Integer.parseInt(datas[1]), 0);
        String defv = morning ? context.getResources().getString(R.string.default_wake_share) :
                context.getResources().getString(R.string.default_sleep_share);
        String shareTip = (String) SharedPrefs.get(context, morning ? "wake_share_msg" : "sleep_share_msg", defv);
        view.showShareDialog(morning, shareTime, shareTip);
    }

    /**
     * 处理上报结果
     */
    private void handleDeleteReport(ValueHolder mm) {
        try {
            if (0 == mm.getCount()) {
                // The data carries the start time in milliseconds, as text, that identifies the
                // report to drop.
                long deletemillion = Long.parseLong((String) mm.getData());
                // The loop runs backwards so that removing index i does not shift entries not yet
                // checked. Every match is removed, and the pref is rewritten after each removal.
                for (int i = failReports.length() - 1; i >= 0; i--) {
                    try {
                        UnDataUpReport unDataUpReport = new Gson().fromJson(failReports.getString(i), UnDataUpReport.class);
                        if (deletemillion == unDataUpReport.getStartMillion()) {
                            LogUtils.logDebug("删除啦啦拉梁啊啦");
                            failReports.remove(i);
                            SharedPrefs.put(context, "fail_report", failReports.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空通知
     */
    public void clearNotifications() {
        try {
            // The launcher badge and the JPush badge are reset in separate try blocks, so a
            // failure in one does not skip the other.
            BadgeUtil.hideBadge(context, R.mipmap.ic_launcher);
            BadgeUtil.updateBadge(context, 0, R.mipmap.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //JPush角标
        try {
            JPushInterface.setBadgeNumber(context, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The stored counter is zeroed, and then pending reports are sent again through
        // syncReports.
        SharedPrefs.put(context, "point_number", 0);
        LogUtils.logDebug("account55");
        syncReports();
    }

    private void onHome() {
        view.switchPage(0);
    }

    /**
     * 加载失败报告
     */
    public void loadFailReports() {
        try {
            // Both arrays are parsed from the same stored text, so each starts as its own copy of
            // the failed reports, with "[]" when none are stored.
            unDataUpReports = new JSONArray((String) SharedPrefs.get(context, "fail_report", "[]"));
            failReports = new JSONArray((String) SharedPrefs.get(context, "fail_report", "[]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("++++unDataUpReport=" + unDataUpReports.toString());
        // When no user id is stored, -1 is sent.
        int userid = (Integer) SharedPrefs.get(context, "userid", -1);
        for (int i = 0; i < unDataUpReports.length(); i++) {
            try {
                UnDataUpReport unDataUpReport = new Gson().fromJson(unDataUpReports.getString(i), UnDataUpReport.class);
                // Each stored report starts one repeat request for its start and end times.
                SleepRequests.getRepeatSnoreReport(context, userid, unDataUpReport.getStartMillion(), unDataUpReport.getEndMillion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重新上报
     */
    public void syncReports() {
        if (loggedIn) {
            SleepRequests.loadCommonConfig(context);
        } else {
            //没有登陆，上报失败
            EventBus.getDefault().post(new ValueHolder(241, 0, ""));
        }
    }

    /**
     * 跳转冲突
     */
    public void handleNotificationIntent(Intent intent) {
        LogUtils.logDebug("+跳转冲突");
        String content = null;
        try {
            // 从推送广播启动的intent
            //跳转冲突
            if (intent.getData() != null) {
                // A data URI on the intent has priority over the JPush extra.
                content = intent.getData().toString();
            }

            // 从push进来
            if (TextUtils.isEmpty(content) && intent.getExtras() != null) {
                // 从jpush进来
                content = intent.getExtras().getString("JMessageExtra");
            }
            LogUtils.logError("msg content is " + content);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // optString returns "" and optInt returns 0 when a key is absent, so a report is still
            // sent with those defaults.
            JSONObject json = new JSONObject(content);
            String msgId = json.optString("msg_id");
            int romType = json.optInt("rom_type");
            // rom_type is narrowed to a byte, as reportNotificationOpened expects.
            JPushInterface.reportNotificationOpened(context, msgId, (byte) romType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置别名
     */
    private void setJPushAlias(String userID) {
        LogUtils.logDebug("JPUSH ALIAS=" + userID);
        try {
            // Init failure is only logged, and the alias is still attempted.
            JPushInterface.init(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PushManager.AliasOptions aliasOptions = new PushManager.AliasOptions();
            aliasOptions.alias = userID;
            aliasOptions.isAliasAction = true;
            aliasOptions.action = 2;
            // The request is sent with the application context and the shared
            // PushManager.sequence.
            PushManager.getInstance().handleAction(context.getApplicationContext(), PushManager.sequence, aliasOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param message 收到的message
     */
    public void onNotificationMessage(JsonObject message) {
        String content = null;
        // Each field is read only when present. n_extras is only logged.
        if (message.has("n_content")) {
            content = message.getAsJsonPrimitive("n_content").getAsString();
        }
        String title = null;
        if (message.has("n_title")) {
            title = message.getAsJsonPrimitive("n_title").getAsString();
        }
        JsonElement extra = null;
        if (message.has("n_extras")) {
            extra = message.get("n_extras");
        }
        try {
            LogUtils.logDebug("++++++++ extra " + (extra != null ? extra.toString() : "null"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A message with neither a title nor content is dropped without a view call.
        if (content == null && title == null) {
            return;
        }
        view.onSleepReport(title, content);
    }

    /**
     * 权限回复
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 97:
                // Request 97 stops monitoring once granted. If it is denied, the storage flag is
                // set to false.
                if (PermissionUtils.isAllGranted(grantResults)) {
                    view.stopMonitoring();
                } else {
                    SharedPrefs.put(context, "request_permission_storage", false);
                }
                break;
            case 1003:
                if (PermissionUtils.isAllGranted(grantResults)) {
                    // A granted camera request posts a code 192 event on EventBus. A denial shows
                    // help text and sets the camera flag to false.
                    EventBus.getDefault().post(new ValueHolder(192, 0, ""));
                } else {
                    view.showMessage("在设置-应用-听话的床-权限中开启相机权限，以正常使用拍照、接受授权、扫一扫等功能");
                    SharedPrefs.put(context, "request_permission_camera", false);
                }
                break;
            default:
                LogUtils.logDebug("++++++++no++++++++" + requestCode);
        }
    }

    /**
     * 分享
     *
     * @param resID     分享类型
     * @param mScrollAll 要分享的View
     */
    public void shareImage(SHARE_MEDIA resID, View mScrollAll) {
        try {
            // The statistics call has its own try, so a failure there does not stop the share.
            SleepRequests.submitClassification(context, "操作使用", "分享", "打卡", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is drawn into its drawing cache, and the bitmap is saved as a 90-quality PNG.
        // The cache is then destroyed and disabled.
        mScrollAll.setDrawingCacheEnabled(true);
        mScrollAll.buildDrawingCache();
        Bitmap bitmap = mScrollAll.getDrawingCache();
        Uri uri = ImageUtils.saveBitmap(context, bitmap, Bitmap.CompressFormat.PNG, 90, true);
        mScrollAll.destroyDrawingCache();
        mScrollAll.setDrawingCacheEnabled(false);

        LogUtils.logDebug("++share+" + resID.toString());
        LogUtils.logDebug("++share_PATH+适配android10," + ImageUtils.getPath(context, uri));
        // A failed save dismisses the progress indicator and ends the method before any share
        // starts.
        if (uri == null) {
            LogUtils.logDebug("+++图片路径异常");
            view.dismissProgress();
            return;
        }
        if (resID == null) {
            return;
        }
        // The serialized platform is compared with the quoted JSON names of the enum constants.
        String json = JsonUtils.toJson(resID);
        if (json == null) {
            return;
        }
        // Both WeChat targets require the WEIXIN app to be installed. context must be an Activity
        // for the cast here and below.
        if ((json.equals("\"WEIXIN\"") || json.equals("\"WEIXIN_CIRCLE\""))
                && !UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
            view.clearCache();
            view.showMessage("您当前未安装微信");
        } else {
            // Every callback dismisses the progress indicator. All of them except onStart also
            // clear the cache.
            new ShareAction((Activity) context).setPlatform(resID).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    view.dismissProgress();
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    view.dismissProgress();
                    view.clearCache();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    view.dismissProgress();
                    view.clearCache();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    view.dismissProgress();
                    view.clearCache();
                }
            }).withText("我正在使用智能电动床").withMedia(new UMImage(context, new File(ImageUtils.getPath(context, uri)))).share();

        }
    }

    public void onDestroy() {

    }
}
