/*
 * Presenter that turns request results, delivered as ValueHolder objects, into SharedPrefs writes
 * and SettingsListener calls, and also handles push setup, badge reset, permission prompts and
 * image sharing. dispatchEvent is the entry for results: holder.getCode() picks a private handler,
 * and inside most handlers holder.getCount() picks the branch, with 0 being the one that parses
 * holder.getData(). Handlers chain further requests: a login result stores the token and calls
 * checkLoginDay, which requests user info and, unless a version result was stored today, the app
 * version; the user info result then sets the push alias. State shared between calls lives in the
 * public fields and in SharedPrefs keys. The permission flows depend on the Activity passing its
 * results to onPermissionResult with the request codes used here.
 */
package app.alarm.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import app.badge.AppUtils;
import app.badge.BadgeUtil;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.PermissionUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.bed.core.util.push.alias.PushManager;
import app.presenter.device.SettingsListener;

import cn.jpush.android.api.JPushInterface;

import com.melderel.zalteno_dongle.App;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;
import com.melderel.zalteno_dongle.sql.entity.UnDataUpReport;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.joda.time.format.DateTimeFormat;

public class BedControlPresenter
{
    public Context           context;
    public SettingsListener  view;
    /**
     * Set only by handleBedLists and read by handleSleepState, so a bed list result must arrive
     * before a sleep state result for the refresh branch to depend on it.
     */
    public boolean           hasBedList = false;
    /**
     * Both arrays hold JSON strings of UnDataUpReport entries loaded from the "fail_report" pref
     * by initUnDataUpReport; they start empty, so removeReport finds nothing to remove until that
     * load has run.
     */
    public JSONArray         unDataUpReport;
    public JSONArray         failReports;
    public boolean           localMode = true;
    /**
     * Filled by handleShareUrl and passed to the view by showWakeSleepShare; it stays "" until a
     * successful share URL result arrives.
     */
    public String shareUrl = "";
    /**
     * Requested with code 97 by handleShareRequest; onPermissionResult matches that code.
     */
    public String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Requested with code 1004 by checkAudioPermission; onPermissionResult matches that code and
     * calls onAudioGranted on success.
     */
    public String[] audioPermissions   = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                       Manifest.permission.RECORD_AUDIO};

    /**
     * The context is cast to Activity for permission requests and share actions, so it has to be
     * an Activity for those paths to work.
     */
    public BedControlPresenter(Context context, SettingsListener view)
    {
        this.unDataUpReport = new JSONArray();
        this.failReports = new JSONArray();
        this.context = context;
        this.view = view;
    }

    public void resume()
    {
    }

    private void handleLogin(final ValueHolder holder)
    {
        try {
            // A nonzero count means the data is shown to the user as text instead of being parsed
            // as a login result.
            if (holder.getCount() != 0) {
                view.showText((String) holder.getData());
            } else {
                JSONObject         j     = new JSONObject((String) holder.getData());
                LogUtils.logDebug("+++" + (String) holder.getData());
                // The token is saved before checkLoginDay runs, so the requests it starts can find
                // it in prefs.
                SharedPrefs.put(context, "alitoken", j.getString("token"));
                checkLoginDay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeReport(ValueHolder holder)
    {
        try {
            if (holder.getCount() == 0) {
                // The data is the start time of the uploaded report; if it is not a number, the
                // outer catch ends the method with nothing removed.
                long uploadedStart = Long.parseLong((String) holder.getData());
                // walk backwards so removals keep the remaining indices valid
                for (int i = failReports.length() - 1; i >= 0; i--) {
                    try {
                        long reportStart = new Gson().fromJson(failReports.getString(i), UnDataUpReport.class).getStartMillion();
                        // Every entry whose start time matches is removed, so duplicates with the
                        // same start are all dropped in one result.
                        if (uploadedStart == reportStart) {
                            LogUtils.logDebug("删除啦啦拉梁啊啦");
                            failReports.remove(i);
                            // The pref is rewritten after each removal, so it matches failReports
                            // even if a later entry fails to parse.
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

    private void handleSleepState(ValueHolder holder)
    {
        try {
            // Refreshes when a non-empty bed list was seen earlier or when this result has count
            // 1; every other case, including an exception, reports failure.
            if (hasBedList || holder.getCount() == 1) {
                view.refresh();
            } else {
                view.onFail();
            }
        } catch (Exception e) {
            view.onFail();
            e.printStackTrace();
        }
    }

    private void checkAudioPermission()
    {
        // Below Android M permissions are granted at install time, so the audio action runs at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This flag turns false once the user denies the request in onPermissionResult; after
            // that only the settings hint is shown and no further prompt is made.
            if ((boolean) SharedPrefs.get(context, "request_permission_audio", true)) {
                if (PermissionUtils.getDeniedPermissions((Activity) context, audioPermissions).size() > 0) {
                    PermissionUtils.requestPermissions((Activity) context, audioPermissions, 1004);
                } else {
                    onAudioGranted();
                }
            } else {
                // Hint telling the user to enable recording and storage permissions in the system
                // settings.
                view.showText("在设置-应用-听话的床-权限中开启录音和读写权限，以正常使用打鼾干预等功能");
            }
        } else {
            onAudioGranted();
        }
    }

    private void handleShareUrl(ValueHolder holder)
    {
        try {
            if (holder.getCount() == 0) {
                shareUrl = (String) holder.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleShareRequest(ValueHolder holder)
    {
        // Count 0 selects the wake pref key and default text; any other count selects the sleep
        // ones.
        boolean wake = holder.getCount() == 0;
        String shareMsg = (String) SharedPrefs.get(context, wake ? "wake_share_msg" : "sleep_share_msg",
                context.getResources().getString(wake ? R.string.default_wake_share : R.string.default_sleep_share));

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((boolean) SharedPrefs.get(context, "request_permission_storage", true)) {
                    if (PermissionUtils.getDeniedPermissions((Activity) context, storagePermissions).size() > 0) {
                        // On grant, onPermissionResult with code 97 calls view.lock, matching the
                        // branch where the permissions are already held.
                        PermissionUtils.requestPermissions((Activity) context, storagePermissions, 97);
                    } else {
                        view.lock();
                    }
                } else {
                    view.showText("为了您能正常分享，请您手动打开应用存储权限");
                }
            } else {
                view.lock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessage(ValueHolder holder)
    {
        view.showTitle((String) holder.getData());
    }

    private void handleUserInfo(ValueHolder holder)
    {
        try {
            JSONObject user = new JSONObject();
            // A nonzero count reuses the cached "user_info" pref, which defaults to "{}"; an empty
            // object has no "id", so getString throws, the catch ends the method and no alias is
            // set.
            if (holder.getCount() != 0) {
                String userStr = (String) SharedPrefs.get(context, "user_info", "{}");
                user = new JSONObject(userStr);
            } else {
                user = new JSONObject((String) holder.getData());
                // "id" is stored as an int here but read as a string for the alias below.
                SharedPrefs.put(context, "userid", user.getInt("id"));
                SharedPrefs.put(context, "user_info", user.toString());
            }
            setJPushAlias(user.getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportLoginName()
    {
        // The login name is read with a "" default, so the request is still sent when no login
        // name is stored.
        SleepRequests .getUserInfo(context, String.valueOf(SharedPrefs.get(context, "loginname", "")));
    }

    private void handleBedLists(ValueHolder holder)
    {
        if (holder.getCount() == 0) {
            try {
                if ((holder.getData()).equals("null") && ((String) holder.getData()).equals("")) {
                    hasBedList = false;
                } else {
                    String bedlist = (String) holder.getData();
                    JSONArray array = new JSONArray(bedlist);
                    // hasBedList becomes true only when the data parses as a JSON array with at
                    // least one element; a parse error or a nonzero count leaves it false.
                    hasBedList = array.length() != 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasBedList = false;
            }
        } else {
            hasBedList = false;
        }
        LogUtils.logDebug("+++bedLists" + hasBedList);
    }

    private void handleVersionUpdate(ValueHolder holder)
    {
        try {
            if (holder.getCount() == 0) {
                // The check day and raw result are stored before parsing, so checkLoginDay skips a
                // second version request today even if the data below fails to parse.
                SharedPrefs.put(context, "version_update_time", DateTime.now().toString("yyyy-MM-dd"));
                SharedPrefs.put(context, "version_info", (String) holder.getData());
                JSONObject json = new JSONObject((String) holder.getData());
                String version = AppUtils.getVersionName(context);
                String[] newVersion = json.getString("version").split("\\.");
                String[] localVesion = version.split("\\.");
                int min = Math.min(localVesion.length, newVersion.length);
                for (int i = 0; i < min; i++) {
                    // A part that is not a number throws NumberFormatException, which this
                    // method's catch does not cover; dispatchEvent's catch absorbs it.
                    if (Integer.parseInt(newVersion[i]) > Integer.parseInt(localVesion[i])) {
                        LogUtils.logDebug("true" + newVersion[i] + ",     " + localVesion[i]);
                        view.showDetails(json.getString("features"),
                                String.format(context.getResources().getString(R.string.new_version_title), json.getString("version")),
                                json.getString("download_address"),
                                (context.getResources().getString(R.string.start_download)));
                        break;
                    } else if (Integer.parseInt(newVersion[i]) == Integer.parseInt(localVesion[i])) {
                        LogUtils.logDebug("next" + newVersion[i] + ",     " + localVesion[i]);
                    } else {
                        LogUtils.logDebug("false" + newVersion[i] + ",     " + localVesion[i]);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void dispatchEvent(ValueHolder holder)
    {
        try {
            // Count 20002 is checked before the code, so any result with that count resets the
            // view whatever its code; codes not listed below are ignored.
            if (20002 == holder.getCount()) {
                view.reset();
            } else {
                switch (holder.getCode()) {
                    case 71:
                    case 72:
                        view.onDone();
                        LogUtils.logDebug("+++++网络状态变更2" + holder.getCode() + (String) holder.getData());
                        break;
                    case 110:
                        handleDeviceInfo(holder);
                        break;
                    case 122:
                        handleUserInfo(holder);
                        break;
                    case 134:
                        showMessage(holder);
                        break;
                    case 145:
                        handleLogin(holder);
                        break;
                    case 111:
                        handleBedLists(holder);
                        break;
                    case 214:
                        removeReport(holder);
                        break;
                    case 175:
                        handleVersionUpdate(holder);
                        break;
                    case 195:
                        handleShareUrl(holder);
                        break;
                    case 173:
                        handleShareRequest(holder);
                        break;
                    case 210:
                        checkAudioPermission();
                        break;
                    case 193:
                        handleSleepState(holder);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkLoginDay()
    {
        // User info is requested on every call, whatever the outcome of the version check below.
        SleepRequests .getUserInfo(context, (String)SharedPrefs.get(context, "loginname", ""));

        DateTime now = DateTime.now();
        String lastTime = (String)SharedPrefs.get(context, "version_update_time", "");
        DateTimeFormat.forPattern("yyyy-MM-dd");
        // look for a new version when none was checked yet or the last check was not today
        if(AppUtils.equalsSafe(lastTime, "") || !DateTime.parse(lastTime).toString("yyyy-MM-dd").equals(now.toString("yyyy-MM-dd")))
        {
            SleepRequests .getAppVersion(context);
        }
    }

    public void showWakeSleepShare()
    {
        DateTime now = new DateTime();
        // AppUtils.isMorning, fed the current hour, minute and second, decides whether the wake or
        // the sleep message is used; the pref value wins over the resource default when set.
        boolean wake = AppUtils.isMorning(now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute());
        String shareMsg = (String) SharedPrefs.get(context, wake ? "wake_share_msg" : "sleep_share_msg",
                context.getResources().getString(wake ? R.string.default_wake_share : R.string.default_sleep_share));
        view.showResult(wake, shareUrl, shareMsg);
    }

    private void handleDeviceInfo(ValueHolder holder)
    {
        try {
            switch (holder.getCount()) {
                case 0:
                    // The data holds "bed_info" as a JSON string for AppBedInfo and "bed_type" as
                    // an object; both are also stored as raw strings further down.
                    JSONObject preBed = new JSONObject((String) holder.getData());
                    AppBedInfo         appBedInfo  = JsonUtils.fromJson(preBed.getString("bed_info"), AppBedInfo.class);
                    LogUtils.logDebug("++JsonHelp=" + appBedInfo.toString());
                    SharedPrefs.put(context, "hardversion", appBedInfo.getHardwareVersion());
                    SharedPrefs.put(context, "softversion", appBedInfo.getSoftwareVersion());
                    SharedPrefs.put(context, "deviceip", appBedInfo.getIpAddress());
                    SharedPrefs.put(context, "deviceid", appBedInfo.getDeviceId());
                    try {
                        // Only the name write has its own catch, so a failure there still lets the
                        // rest of the selection be saved.
                        SharedPrefs.put(context, "devicename", appBedInfo.getCustomName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPrefs.put(context, "select_flag", true);
                    JSONObject bedType = preBed.getJSONObject("bed_type");
                    SharedPrefs.put(context, "bedtype", bedType.getString("bed_type"));
                    SharedPrefs.put(context, "bedtypeid", bedType.getInt("id"));
                    // Bed types that carry "time" supply "time" and "speed"; others supply
                    // "lift_time" and "up_speed", and both are saved under the same "time" and
                    // "speed" keys.
                    if (bedType.has("time")) {
                        SharedPrefs.put(context, "time", bedType.getInt("time"));
                        SharedPrefs.put(context, "speed", bedType.getInt("speed"));
                    } else {
                        SharedPrefs.put(context, "time", bedType.getInt("lift_time"));
                        SharedPrefs.put(context, "speed", bedType.getInt("up_speed"));
                    }
                    // The view is notified before the raw bed info and type strings and the
                    // best-type flag are saved.
                    view.onCancel();
                    SharedPrefs.put(context, "select_bed_info", preBed.getString("bed_info"));
                    SharedPrefs.put(context, "select_bed_type", preBed.getString("bed_type"));
                    saveBestType(preBed);
                    break;
                case 1:
                    // Count 1 stores nothing and requests the user profile again.
                    SleepRequests .getUserProfile(context, (String) SharedPrefs.get(context, "loginname", ""));
                    break;
                case 50007:
                    // Clears the device and bed type selection keys listed here; the hardware and
                    // software versions, time, speed and the raw select_bed_* strings are left as
                    // they were.
                    SharedPrefs.remove(context, "deviceid");
                    SharedPrefs.remove(context, "devicename");
                    SharedPrefs.remove(context, "select_flag");
                    SharedPrefs.remove(context, "deviceip");
                    SharedPrefs.remove(context, "bedtype");
                    SharedPrefs.remove(context, "bedtypeid");
                    view.wake();
                    SleepRequests .getUserProfile(context, (String) SharedPrefs.get(context, "loginname", ""));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetBadge()
    {
        //角标
        try {
            // Each step has its own catch, so a launcher that rejects the badge calls does not
            // stop the push badge reset, the counter reset or the navigation after it.
            BadgeUtil.hideBadge(context, R.mipmap.ic_launcher);
            BadgeUtil.updateBadge(context, 0, R.mipmap.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JPushInterface.setBadgeNumber(context, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored counter is zeroed even when both badge calls fail.
        SharedPrefs.put(context, "point_number", 0);
        navigateAfterLogin();
    }

    private void onAudioGranted()
    {
        view.mute();
    }

    public void navigateAfterLogin()
    {
        // localMode starts true, which sends a device state request; when false, a
        // ValueHolder(241, 0, "") is posted on the default EventBus instead.
        if(localMode) {
            SleepRequests .getDeviceState(context);
        }else
        {
            EventBus.getDefault().post(new ValueHolder(241, 0, ""));
        }
    }

    /**
     * Both arrays are parsed separately from the same "fail_report" text; removeReport
     * shrinks only failReports. One upload is sent per
     * stored entry. "userid" falls back to -1 when no user has been saved, and the upload is still
     * sent with it.
     */
    public void initUnDataUpReport()
    {
        LogUtils.logDebug("++++initUnDataUpReport" + (String) SharedPrefs.get(App.getInstance().getApplicationContext(), "fail_report", "[]"));
        try {
            unDataUpReport = new JSONArray((String) SharedPrefs.get(context, "fail_report", "[]"));
            // Each array is assigned only if its own parse succeeds; if the pref text is not a
            // JSON array, the old arrays stay and the loop below works on them.
            failReports = new JSONArray((String) SharedPrefs.get(context, "fail_report", "[]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("++++unDataUpReport=" + unDataUpReport.toString());
        int userid = (int) SharedPrefs.get(context, "userid", -1);
        for (int i = 0; i < unDataUpReport.length(); i++) {
            try {
                // An entry that fails to read as a string is skipped with a stack trace, and the
                // loop goes on to the next one.
                UnDataUpReport report      = new Gson().fromJson(unDataUpReport.getString(i), UnDataUpReport.class);
                long           startMillis = report.getStartMillion();
                long           endMillis   = report.getEndMillion();
                SleepRequests .getRepeatSnoreReport(context, userid, startMillis, endMillis);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveBestType(JSONObject preBed)
    {
        try {
            // With no "real_bed_type" the chosen type counts as best; otherwise it is best only
            // when both "id" values match, and a missing id leaves the flag as it was.
            if (!preBed.has("real_bed_type")) {
                SharedPrefs.put(context, "type_is_best", true);
            } else {
                JSONObject bedType     = preBed.getJSONObject("bed_type");
                JSONObject realBedType = preBed.getJSONObject("real_bed_type");
                boolean    bestType    = (bedType.getInt("id") == realBedType.getInt("id"));
                SharedPrefs.put(context, "type_is_best", bestType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void handleJPushIntent(Intent intent)
    {
        LogUtils.logDebug("+跳转冲突");
        String content = null;
        try {
            // Content is taken from the intent's data URI first and from the "JMessageExtra" extra
            // only when the URI is missing or empty.
            Uri uri = intent.getData();
            if (null != uri) {
                content = uri.toString();
            }
            if (TextUtils.isEmpty(content)) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    content = bundle.getString("JMessageExtra");
                }
            }
            LogUtils.logError("msg content is " + content);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONObject json   = new JSONObject(content);
            // optString and optInt give "" and 0 for missing keys, so the open is still reported
            // with those values; rom_type is narrowed to a byte for the call.
            String     msgId  = json.optString("msg_id");
            int        romIdx = json.optInt("rom_type");
            JPushInterface.reportNotificationOpened(context, msgId, (byte) romIdx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setJPushAlias(String alias)
    {
        LogUtils.logDebug("JPUSH ALIAS=" + alias);
        // Init and alias have separate catches, so an init failure still lets the alias action be
        // attempted.
        try {
            JPushInterface.init(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PushManager.AliasOptions aliasOptions = new PushManager.AliasOptions();
            aliasOptions.alias = alias;
            aliasOptions.isAliasAction = true;
            aliasOptions.action = 2;
            PushManager.getInstance().handleAction(context.getApplicationContext(), PushManager.sequence, aliasOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void handleNotificationExtras(JsonObject notification)
    {
        // Only presence matters: any "n_content" triggers view.onKeep, and "n_extras" is only
        // logged.
        String       content = notification.has("n_content") ? notification.getAsJsonPrimitive("n_content").getAsString() : null;
        JsonElement extra   = notification.has("n_extras") ? notification.get("n_extras") : null;
        try {
            LogUtils.logDebug("++++++++ extra " + (extra != null ? extra.toString() : "null"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content != null) {
            view.onKeep();
        }
    }

    public void onPermissionResult(int requestCode, int[] grantResults)
    {
        // Code 97 is the storage request from handleShareRequest; a denial stores false under
        // "request_permission_storage", so later share requests show the settings hint instead of
        // prompting.
        if (requestCode == 97) {
            //拒绝一次就默认不再提示
            if (PermissionUtils.isAllGranted(grantResults)) {
                view.lock();
            } else {
                SharedPrefs.put(context, "request_permission_storage", false);
            }
        } else if (requestCode == 1003) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                EventBus.getDefault().post(new ValueHolder(192, 0, ""));
            } else {
                SharedPrefs.put(context, "request_permission_camera", false);
                view.showText("在设置-应用-听话的床-权限中开启相机权限，以正常使用拍照、接受授权、扫一扫等功能");
            }
        } else if (requestCode == 1004) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                onAudioGranted();
            } else {
                SharedPrefs.put(context, "request_permission_audio", false);
                view.showText("在设置-应用-听话的床-权限中开启录音和读写权限，以正常使用打鼾干预等功能");
            }
        } else {
            LogUtils.logDebug("++++++++++++++++" + requestCode);
        }
    }

    public void showShareDialog(final View decorView)
    {
        // The view is captured before the board opens, and the image shared from
        // AppUtils.sharePath is read only once a platform is picked.
        AppUtils.captureView(context, decorView);
        // The flag stays true while the board is open; closing the board and every share callback
        // except onStart set it back to false.
        view.setEnabledFlag(true);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE, 20);
        config.setShareboardBackgroundColor(Color.WHITE);
        config.setIndicatorVisibility(false);
        config.setCancelButtonVisibility(true);
        config.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                view.setEnabledFlag(false);
            }
        });

        new ShareAction((Activity) context).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(new ShareBoardlistener()
                {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA media)
                    {

                        LogUtils.logDebug("++share+" + media.toString() + snsPlatform.toString());
                        if (snsPlatform.mPlatform == null) {
                            return;
                        }
                        // The platform is serialized and compared with quoted names, so
                        // JsonUtils.toJson has to return the enum as a JSON string literal for the
                        // WEIXIN branch to match.
                        String mediaStr = JsonUtils.toJson(snsPlatform.mPlatform);
                        if (mediaStr == null) {
                            return;
                        }

                        if (mediaStr.equals("\"WEIXIN\"") || mediaStr.equals("\"WEIXIN_CIRCLE\"")) {
                            // WEIXIN and WEIXIN_CIRCLE both need the WEIXIN app; when it is
                            // missing the flag is cleared here, since no share callback will run.
                            if (UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
                                new ShareAction((Activity) context)
                                        .setPlatform(media)
                                        .setCallback(new UMShareListener()
                                        {
                                            @Override
                                            public void onCancel(SHARE_MEDIA arg0)
                                            {
                                                view.setEnabledFlag(false);
                                            }
                                            @Override
                                            public void onError(SHARE_MEDIA arg0, Throwable arg1)
                                            {
                                                view.setEnabledFlag(false);
                                            }
                                            @Override
                                            public void onResult(SHARE_MEDIA arg0)
                                            {
                                                view.setEnabledFlag(false);
                                            }
                                            @Override
                                            public void onStart(SHARE_MEDIA arg0)
                                            {
                                            }
                                        })
                                        .withText("我正在使用智能电动床")
                                        .withMedia(new UMImage(context, new File(AppUtils.sharePath)))
                                        .share();
                            } else {
                                view.setEnabledFlag(false);
                                view.showText("您当前未安装微信");
                            }
                        } else {
                            new ShareAction((Activity) context)
                                    .setPlatform(media)
                                    .setCallback(new UMShareListener()
                                    {
                                        @Override
                                        public void onCancel(SHARE_MEDIA arg0)
                                        {
                                            view.setEnabledFlag(false);
                                        }
                                        @Override
                                        public void onError(SHARE_MEDIA arg0, Throwable arg1)
                                        {
                                            view.setEnabledFlag(false);
                                        }
                                        @Override
                                        public void onResult(SHARE_MEDIA arg0)
                                        {
                                            view.setEnabledFlag(false);
                                        }
                                        @Override
                                        public void onStart(SHARE_MEDIA arg0)
                                        {
                                        }
                                    })
                                    .withText("我正在使用智能电动床")
                                    .withMedia(new UMImage(context, new File(AppUtils.sharePath)))
                                    .share();
                        }
                    }
                }).open(config);
    }

    public void shareToPlatform(final SHARE_MEDIA media, final View decorView)
    {
        // Captures the view and shares it to the given platform directly, with no board; unlike
        // showShareDialog, onStart here calls view.restore.
        AppUtils.captureView(context, decorView);
        LogUtils.logDebug("++share+" + media.toString());
        if (media == null) {
            return;
        }
        String mediaStr = JsonUtils.toJson(media);
        if (mediaStr == null) {
            return;
        }

        // Same platform rule as in showShareDialog: both WEIXIN targets need the WEIXIN app, and
        // when it is missing the flag is cleared and a hint is shown.
        if (mediaStr.equals("\"WEIXIN\"") || mediaStr.equals("\"WEIXIN_CIRCLE\"")) {
            if (UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
                new ShareAction((Activity) context)
                        .setPlatform(media)
                        .setCallback(new UMShareListener()
                        {
                            @Override
                            public void onCancel(SHARE_MEDIA arg0)
                            {
                                view.setEnabledFlag(false);
                            }
                            @Override
                            public void onError(SHARE_MEDIA arg0, Throwable arg1)
                            {
                                view.setEnabledFlag(false);
                            }
                            @Override
                            public void onResult(SHARE_MEDIA arg0)
                            {
                                view.setEnabledFlag(false);
                            }
                            @Override
                            public void onStart(SHARE_MEDIA arg0)
                            {
                                view.restore();
                            }
                        })
                        .withText("我正在使用智能电动床")
                        .withMedia(new UMImage(context, new File(AppUtils.sharePath)))
                        .share();
            } else {
                view.setEnabledFlag(false);
                view.showText("您当前未安装微信");
            }
        } else {
            // Platforms other than the two WEIXIN targets are shared without an install check.
            new ShareAction((Activity) context)
                    .setPlatform(media)
                    .setCallback(new UMShareListener()
                    {
                        @Override
                        public void onCancel(SHARE_MEDIA arg0)
                        {
                            view.setEnabledFlag(false);
                        }
                        @Override
                        public void onError(SHARE_MEDIA arg0, Throwable arg1)
                        {
                            view.setEnabledFlag(false);
                        }
                        @Override
                        public void onResult(SHARE_MEDIA arg0)
                        {
                            view.setEnabledFlag(false);
                        }
                        @Override
                        public void onStart(SHARE_MEDIA arg0)
                        {
                            view.restore();
                        }
                    })
                    .withText("我正在使用智能电动床")
                    .withMedia(new UMImage(context, new File(AppUtils.sharePath)))
                    .share();
        }
    }
}
