/*
 * Builds one request per server call and hands it to the matching BedApi method, which does the
 * sending. Most methods fill an org.json object from their arguments and pass its string form. A
 * few instead pass a "key=value" string, forward a caller-built string unchanged, build loopj
 * RequestParams carrying a file, or use fastjson for snoring data. Where the current user is
 * needed but not passed in, the id or login name is read from SharedPrefs under "userid" or
 * "loginname". The class keeps no fields of its own. In most methods a JSONException while filling
 * the body is printed, and the request still goes out with the keys added before the failure.
 */
package app.api;

import android.content.Context;

import app.badge.LogUtils;
import app.badge.SharedPrefs;

import com.loopj.android.http.RequestParams;
import com.melderel.zalteno_dongle.biz.UserInfo;
import com.melderel.zalteno_dongle.sql.entity.NightVolume;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request bodies for the server calls and hands them to {@link BedApi}.
 */
public class SleepRequests {

    /**
     * All five settings go out as JSON numbers exactly as given. No range or flag check happens
     * here, so the caller's values reach the server unchanged.
     */
    public static void setMusicSettings(Context context, int userId, int autoplayMusic, int musicDuration, int autoAntiSnoreAfterMusic, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("autoplay_music", autoplayMusic);
            jsonObject.put("music_duration", musicDuration);
            jsonObject.put("auto_anti_snore_after_music", autoAntiSnoreAfterMusic);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.setMusicSettings(context, jsonObject.toString());
    }

    /**
     * The user id is read from SharedPrefs under "userid", with -1 passed as the fallback. The
     * caller's value is forwarded unchanged as the second argument of BedApi.requestForUser.
     */
    public static void requestForCurrentUser(Context context, int value) {
        BedApi.requestForUser(context, ((Integer) SharedPrefs.get(context, "userid", Integer.valueOf(-1))).intValue(), value);
    }

    /**
     * No body is built here or in loadCommonConfig; only the context is forwarded.
     */
    public static void loadCommonData(Context context) {
        BedApi.loadCommonData(context);
    }

    public static void loadCommonConfig(Context context) {
        BedApi.loadCommonConfig(context);
    }

    /**
     * The params string is passed through as is, here and in queryRecord, so its format is the
     * caller's responsibility.
     */
    public static void getContentDetail(Context context, String params) {
        BedApi.getContentDetail(context, params);
    }

    public static void queryRecord(Context context, String params) {
        BedApi.queryRecord(context, params);
    }

    /**
     * The body has two keys, content_type and content_start_num. getRecommendList, getLatestList,
     * getHotList and getContentList build the same body and differ only in the BedApi method they
     * call.
     */
    public static void getTopicList(Context context, int contentType, int contentStartNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content_type", contentType);
            jsonObject.put("content_start_num", contentStartNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getTopicList(context, jsonObject.toString());
    }

    public static void bindDevice(Context context, String userAccount, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.bindDevice(context, jsonObject.toString());
    }

    /**
     * The login body has no platform key, whereas register, verifyCode and sendSmsCode all add the
     * literal "Android".
     */
    public static void login(Context context, String password, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", password);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.login(context, jsonObject.toString());
    }

    /**
     * The phone number and password are sent as given; no formatting or checking happens here.
     */
    public static void register(Context context, String phone, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", password);
            jsonObject.put("platform", "Android");
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.register(context, jsonObject.toString());
    }

    /**
     * submitUserData, submitSleepData and submitDeviceData forward a body the caller has already
     * serialized.
     */
    public static void submitUserData(Context context, String params) {
        BedApi.submitUserData(context, params);
    }

    public static void submitSleepData(Context context, String params) {
        BedApi.submitSleepData(context, params);
    }

    /**
     * Only user_account and signature go to the shared updateUserInfo endpoint. updateBirthday,
     * updateUserName, updateGender and updateAccount do the same with one other field each, so
     * each call carries a single changed field rather than the whole profile.
     */
    public static void updateSignature(Context context, String userAccount, String signature) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.updateUserInfo(context, jsonObject.toString());
    }

    public static void submitDeviceData(Context context, String params) {
        BedApi.submitDeviceData(context, params);
    }

    /**
     * The body has the same two keys as bindDevice; only the BedApi target differs.
     */
    public static void unbindDevice(Context context, String userAccount, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.unbindDevice(context, jsonObject.toString());
    }

    /**
     * deviceIds is sent as one JSON string, not as an array. BedApi.updateDevices is also reached
     * from setDeviceCustomName, with a custom_name key instead.
     */
    public static void updateDeviceList(Context context, String deviceIds, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("device_ids", deviceIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.updateDevices(context, jsonObject.toString());
    }

    /**
     * This method takes (deviceId, userAccount) and sends device_id plus user_account. The same
     * body is built by getDeviceInfo, getDeviceStatus, getDeviceUsers, getDeviceVersion and
     * checkDevice, while deleteDevice and getDeviceOwner take the two arguments in the reverse
     * order.
     */
    public static void getDeviceSettings(Context context, String deviceId, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDeviceSettings(context, jsonObject.toString());
    }

    public static void getDeviceInfo(Context context, String deviceId, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDeviceInfo(context, jsonObject.toString());
    }

    /**
     * Here the parameters are (number, replyAccount), while answerShareRequest takes
     * (replyAccount, number) and builds the same keys. Swapping the arguments at a call site would
     * send the number as the account.
     */
    public static void confirmShareRequest(Context context, String number, String replyAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reply_account", replyAccount);
            jsonObject.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.confirmShareRequest(context, jsonObject.toString());
    }

    public static void getDeviceStatus(Context context, String deviceId, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDeviceStatus(context, jsonObject.toString());
    }

    public static void getDeviceUsers(Context context, String deviceId, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDeviceUsers(context, jsonObject.toString());
    }

    public static void getDeviceVersion(Context context, String deviceId, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDeviceVersion(context, jsonObject.toString());
    }

    /**
     * The body matches confirmShareRequest, but the call goes to BedApi.answerShareRequest.
     */
    public static void answerShareRequest(Context context, String replyAccount, String number) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reply_account", replyAccount);
            jsonObject.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.answerShareRequest(context, jsonObject.toString());
    }

    /**
     * user_id is sent as a JSON number; getUserData sends the id as a "user_id=" string instead.
     */
    public static void getUserSettings(Context context, int userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getUserSettings(context, jsonObject.toString());
    }

    public static void submitFeedback(Context context, String feedbackContent, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedback_content", feedbackContent);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.submitFeedback(context, jsonObject.toString());
    }

    /**
     * Both passwords go into the body as given; nothing here compares or transforms them.
     */
    public static void changePassword(Context context, String oldPassword, String newPassword, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("new_password", newPassword);
            jsonObject.put("old_password", oldPassword);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.changePassword(context, jsonObject.toString());
    }

    /**
     * target is passed through unchanged; no check of its value happens here.
     */
    public static void verifyCode(Context context, String phone, String verificationCode, String target) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("platform", "Android");
            jsonObject.put("verification_code", verificationCode);
            jsonObject.put("target", target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.verifyCode(context, jsonObject.toString());
    }

    public static void updateBirthday(Context context, String userAccount, String birthday) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("birthday", birthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.updateUserInfo(context, jsonObject.toString());
    }

    public static void updateUserName(Context context, String userAccount, String userName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("user_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.updateUserInfo(context, jsonObject.toString());
    }

    /**
     * The account comes before the device id in the parameters, unlike getDeviceSettings.
     */
    public static void deleteDevice(Context context, String userAccount, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.deleteDevice(context, jsonObject.toString());
    }

    /**
     * report_type 0 selects the daily report, and getWeeklyReport sends 1 with the same other
     * keys. reportDay goes into the body and is also passed to BedApi as a separate argument.
     */
    public static void getDailyReport(Context context, String userAccount, String reportDay) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("report_type", 0);
            jsonObject.put("report_day", reportDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDailyReport(context, jsonObject.toString(), reportDay);
    }

    public static void setSnoreLevel(Context context, int userId, int snoreLevel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("snore_level", snoreLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.setSnoreLevel(context, jsonObject.toString());
    }

    /**
     * The job id is sent as a JSON string under job_id.
     */
    public static void getJobResult(Context context, String jobId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("job_id", jobId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getJobResult(context, jsonObject.toString());
    }

    public static void updateGender(Context context, String userAccount, int gender) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.updateUserInfo(context, jsonObject.toString());
    }

    /**
     * This sends the same three keys as setDeviceCustomName, but to BedApi.renameDevice rather
     * than BedApi.updateDevices.
     */
    public static void renameDevice(Context context, String userAccount, String deviceId, String customName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("custom_name", customName);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.renameDevice(context, jsonObject.toString());
    }

    /**
     * The stored-user-id lookup is the same as in requestForCurrentUser, but the extra value is a
     * String and goes to BedApi.queryForUser.
     */
    public static void queryForCurrentUser(Context context, String value) {
        BedApi.queryForUser(context, ((Integer) SharedPrefs.get(context, "userid", Integer.valueOf(-1))).intValue(), value);
    }

    /**
     * A JSON body is sent here, whereas getUserProfile sends the same account as a "user_account="
     * string.
     */
    public static void getUserInfo(Context context, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getUserInfo(context, jsonObject.toString());
    }

    public static void getRecommendList(Context context, int contentType, int contentStartNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content_type", contentType);
            jsonObject.put("content_start_num", contentStartNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getRecommendList(context, jsonObject.toString());
    }

    /**
     * A key=value string is built instead of JSON, so an account "abc" gives "user_account=abc".
     * The account is appended with no encoding step here.
     */
    public static void getUserProfile(Context context, String userAccount) {
        BedApi.getUserProfile(context, "user_account=" + userAccount);
    }

    /**
     * The parameters are (userAccount, deviceId), the reverse of getDeviceSettings.
     */
    public static void getDeviceOwner(Context context, String userAccount, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDeviceOwner(context, jsonObject.toString());
    }

    /**
     * No account is sent, only the device and the bed type id as a number.
     */
    public static void setBedType(Context context, String deviceId, int bedTypeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("bed_type_id", bedTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.setBedType(context, jsonObject.toString());
    }

    public static void getLatestList(Context context, int contentType, int contentStartNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content_type", contentType);
            jsonObject.put("content_start_num", contentStartNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getLatestList(context, jsonObject.toString());
    }

    public static void refreshUserAccount(Context context, String account) {
        JSONObject jsonObject = new JSONObject();
        try {
            // the stored login name is sent, not the argument
            jsonObject.put("user_account", (String) SharedPrefs.get(context, "loginname", ""));
        } catch (Exception e) {
            // Catching Exception also covers a stored "loginname" that is not a String. The failed
            // cast is printed, and the request goes out as an empty JSON object.
            e.printStackTrace();
        }
        BedApi.refreshUserAccount(context, jsonObject.toString());
    }

    /**
     * clockTime is sent as a string exactly as given; no format check happens here.
     */
    public static void clockIn(Context context, String userAccount, int clockInType, String clockTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("clock_in_type", clockInType);
            jsonObject.put("clock_time", clockTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.clockIn(context, jsonObject.toString());
    }

    /**
     * Only device_ids is sent, as one string; no account is included.
     */
    public static void getDevicesState(Context context, String deviceIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_ids", deviceIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDevicesState(context, jsonObject.toString());
    }

    /**
     * device_id is the only key; getDeviceConfig builds the same body for a different BedApi
     * method.
     */
    public static void getDeviceDetail(Context context, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDeviceDetail(context, jsonObject.toString());
    }

    /**
     * The keys PK_type and PK_day are spelled with capitals; JSON keys are case-sensitive, so they
     * are sent exactly as written.
     */
    public static void getPkResult(Context context, String userAccount, int pkType, String pkDay) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("PK_type", pkType);
            jsonObject.put("PK_day", pkDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getPkResult(context, jsonObject.toString());
    }

    public static void getHotList(Context context, int contentType, int contentStartNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content_type", contentType);
            jsonObject.put("content_start_num", contentStartNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getHotList(context, jsonObject.toString());
    }

    /**
     * report_type 1 selects the weekly report; everything else matches getDailyReport.
     */
    public static void getWeeklyReport(Context context, String userAccount, String reportDay) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("report_type", 1);
            jsonObject.put("report_day", reportDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getWeeklyReport(context, jsonObject.toString(), reportDay);
    }

    public static void checkDevice(Context context, String deviceId, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.checkDevice(context, jsonObject.toString());
    }

    /**
     * The current user_account and the new_account go together to the shared updateUserInfo
     * endpoint.
     */
    public static void updateAccount(Context context, String userAccount, String newAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("new_account", newAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.updateUserInfo(context, jsonObject.toString());
    }

    /**
     * The request carries only the fixed string "platform=Android", as getAppConfig also does.
     */
    public static void getAppVersion(Context context) {
        BedApi.getAppVersion(context, "platform=Android");
    }

    /**
     * The applicant's account, the replying account and the device id are all sent as strings.
     */
    public static void applyShare(Context context, String applyAccount, String replyAccount, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apply_account", applyAccount);
            jsonObject.put("reply_account", replyAccount);
            jsonObject.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.applyShare(context, jsonObject.toString());
    }

    /**
     * The parameter order here is (deviceId, customName, userAccount); the request goes to
     * updateDevices, not renameDevice.
     */
    public static void setDeviceCustomName(Context context, String deviceId, String customName, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
            jsonObject.put("custom_name", customName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.updateDevices(context, jsonObject.toString());
    }

    /**
     * The id is appended to "id=", so "42" becomes "id=42".
     */
    public static void getDetailById(Context context, String id) {
        BedApi.getDetailById(context, "id=" + id);
    }

    /**
     * The day goes under clock_day, whereas getClockInRecord and getMainInfo use date.
     */
    public static void getClockInDay(Context context, String userAccount, int clockInType, String clockDay) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("clock_in_type", clockInType);
            jsonObject.put("clock_day", clockDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getClockInDay(context, jsonObject.toString());
    }

    /**
     * The body matches updateAlarm except that it has no effect key; both go to
     * BedApi.updateAlarm.
     */
    @Deprecated
    public static void updateAlarmLegacy(Context context, int id, String userAccount, int type, String cron) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("id", id);
            jsonObject.put("type", type);
            jsonObject.put("cron", cron);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.updateAlarm(context, jsonObject.toString());
    }

    /**
     * id and is_use are both sent as JSON numbers.
     */
    public static void setAlarmEnabled(Context context, int id, int isUse) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("is_use", isUse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.setAlarmEnabled(context, jsonObject.toString());
    }

    public static void getContentList(Context context, int contentType, int contentStartNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content_type", contentType);
            jsonObject.put("content_start_num", contentStartNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getContentList(context, jsonObject.toString());
    }

    /**
     * The times are converted from milliseconds to whole seconds by integer division, which
     * truncates: 1,699,999 ms becomes 1699. The BedApi call sits inside the try, so a failed put
     * here means no request is sent. startMillis is also passed on in milliseconds.
     */
    public static void getRepeatSnoreReport(Context context, int userId, long startMillis, long endMillis) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("start_time", startMillis / 1000L);
            jsonObject.put("end_time", endMillis / 1000L);
            BedApi.getRepeatSnoreReport(context, jsonObject.toString(), startMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The analytics event is built after the request is handed off and has its own try, so a
        // failure here is printed and does not affect the request.
        try {
            Map<String, String> eventMap = new HashMap<>();
            // The user is the stored "userid", not the userId argument, so the two can differ.
            eventMap.put("user", String.valueOf(((Integer) SharedPrefs.get(context, "userid", Integer.valueOf(-1))).intValue()));
            eventMap.put("start", String.valueOf(startMillis / 1000L));
            eventMap.put("end", String.valueOf(endMillis / 1000L));
            MobclickAgent.onEvent(context, "umeng_snore_report_repeat", eventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the same as addAlarm without the effect key.
     */
    @Deprecated
    public static void addAlarmLegacy(Context context, String userAccount, int type, String cron) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("type", type);
            jsonObject.put("cron", cron);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.addAlarm(context, jsonObject.toString());
    }

    /**
     * Logging sits in its own try, so a null file cannot stop the method here. If adding the file
     * throws, user_id is skipped as well, because it follows in the same try; BedApi.uploadAudio
     * is still called.
     */
    @Deprecated
    public static void uploadAudio(Context context, File file, int userId) {
        try {
            LogUtils.logDebug("上传文件file_name" + file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.put("audio", file);
            requestParams.put("user_id", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BedApi.uploadAudio(context, requestParams);
    }

    /**
     * The body has the same keys as updateAlarmLegacy, plus effect as a number.
     */
    public static void updateAlarm(Context context, int id, String userAccount, int type, String cron, int effect) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("id", id);
            jsonObject.put("type", type);
            jsonObject.put("cron", cron);
            jsonObject.put("effect", effect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.updateAlarm(context, jsonObject.toString());
    }

    /**
     * This matches uploadAudio, part names included, and differs only in calling
     * BedApi.uploadAudioFile.
     */
    @Deprecated
    public static void uploadAudioFile(Context context, File file, int userId) {
        try {
            LogUtils.logDebug("上传文件file_name" + file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.put("audio", file);
            requestParams.put("user_id", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BedApi.uploadAudioFile(context, requestParams);
    }

    /**
     * Unlike updateAlarm, no id is sent; the type, cron string and effect go to BedApi.addAlarm.
     */
    public static void addAlarm(Context context, String userAccount, int type, String cron, int effect) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("type", type);
            jsonObject.put("cron", cron);
            jsonObject.put("effect", effect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.addAlarm(context, jsonObject.toString());
    }

    /**
     * bed_side is sent as a number together with the account and device.
     */
    public static void setBedSide(Context context, String userAccount, String deviceId, int bedSide) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("bed_side", bedSide);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.setBedSide(context, jsonObject.toString());
    }

    /**
     * user_account is added before the file, so it stays in the params even if adding the file
     * throws.
     */
    public static void uploadUserFile(Context context, String userAccount, File file) {
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.put("user_account", userAccount);
            requestParams.put("file", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BedApi.uploadUserFile(context, requestParams);
    }

    /**
     * The account is the stored "loginname" rather than an argument, and the platform is fixed to
     * "Android".
     */
    public static void submitClassification(Context context, String first, String second, String third, String fourth) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", (String) SharedPrefs.get(context, "loginname", ""));
            jsonObject.put("platform", "Android");
            jsonObject.put("first_classification", first);
            jsonObject.put("second_classification", second);
            jsonObject.put("third_classification", third);
            jsonObject.put("fourth_classification", fourth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.submitClassification(context, jsonObject.toString());
    }

    /**
     * The sleep time, wake time and cycle are passed as strings exactly as given.
     * advance_remind_time is a number whose unit is not set here.
     */
    public static void setRestReminder(Context context, String userAccount, int restSwitch, String sleepTime, String wakeTime, String restCycle, int advanceRemindTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("rest_switch", restSwitch);
            jsonObject.put("sleep_time", sleepTime);
            jsonObject.put("wake_time", wakeTime);
            jsonObject.put("rest_cycle", restCycle);
            jsonObject.put("advance_remind_time", advanceRemindTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.setRestReminder(context, jsonObject.toString());
    }

    public static void getDeviceConfig(Context context, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getDeviceConfig(context, jsonObject.toString());
    }

    public static void getAppConfig(Context context) {
        BedApi.getAppConfig(context, "platform=Android");
    }

    /**
     * The loop builds exactly two entries: i=0 gives memory_id 1 named firstName, and i=1 gives
     * memory_id 2 named secondName.
     */
    public static void setMemoryPositions(Context context, String userAccount, String deviceId, String firstName, String secondName) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < 2; i++) {
            try {
                JSONObject memory = new JSONObject();
                memory.put("memory_id", i + 1);
                memory.put("memory_name", i == 0 ? firstName : secondName);
                jsonArray.put(memory);
            } catch (JSONException e) {
                e.printStackTrace();
                // An entry is added to the array only after both its puts succeed, so stopping
                // here leaves the entries finished before the failure.
                break;
            }
        }
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("device_id", deviceId);
            // memory_location is nested as a real JSON array, not as a string.
            jsonObject.put("memory_location", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.setMemoryPositions(context, jsonObject.toString());
    }

    public static void setPosition(Context context, String deviceId, String position, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("user_account", userAccount);
            jsonObject.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.setPosition(context, jsonObject.toString());
    }

    /**
     * The id is appended to "user_id=", so 12 becomes "user_id=12".
     */
    public static void getUserData(Context context, int userId) {
        BedApi.getUserData(context, "user_id=" + userId);
    }

    /**
     * The same millisecond-to-second truncation as getRepeatSnoreReport applies. The request is
     * sent only if both puts succeed, and no raw start time is passed to BedApi.
     */
    public static void getSnoreReport(Context context, int userId, long startMillis, long endMillis) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("start_time", startMillis / 1000L);
            jsonObject.put("end_time", endMillis / 1000L);
            BedApi.getSnoreReport(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("+++start=" + startMillis / 1000L + ",endTime=" + endMillis / 1000L);
        try {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("user", String.valueOf(((Integer) SharedPrefs.get(context, "userid", Integer.valueOf(-1))).intValue()));
            eventMap.put("start", String.valueOf(startMillis / 1000L));
            eventMap.put("end", String.valueOf(endMillis / 1000L));
            // date is the device's current day at call time, formatted yyyy-MM-dd, and does not
            // depend on the report range.
            eventMap.put("date", DateTime.now().toString("yyyy-MM-dd"));
            MobclickAgent.onEvent(context, "umeng_snore_report", eventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With fastjson, snoringData goes in as a string value, so it is sent as an escaped JSON
     * string rather than nested data.
     */
    @Deprecated
    public static void uploadSnoringData(Context context, int userId, String deviceId, String snoringData) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("user_id", Integer.valueOf(userId));
        jsonObject.put("device_id", deviceId);
        jsonObject.put("snoring_data", snoringData);
        BedApi.uploadSnoringData(context, jsonObject.toString());
    }

    /**
     * This uses the same snoring_data key and endpoint as uploadSnoringData. Here the list is
     * serialized by fastjson when toJSONString runs, so the value becomes a JSON array.
     */
    public static void uploadNightVolumes(Context context, int userId, String deviceId, List<NightVolume> volumes) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("user_id", Integer.valueOf(userId));
        jsonObject.put("device_id", deviceId);
        jsonObject.put("snoring_data", volumes);
        BedApi.uploadSnoringData(context, jsonObject.toJSONString());
    }

    /**
     * This follows uploadAudio, but the file part is keyed "file" and the call goes to
     * BedApi.uploadFile.
     */
    public static void uploadFile(Context context, File file, int userId) {
        try {
            LogUtils.logDebug("上传文件file_name" + file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.put("file", file);
            requestParams.put("user_id", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BedApi.uploadFile(context, requestParams);
    }

    /**
     * commandTag goes into the body and is also passed to BedApi separately. The send is inside
     * the try, so nothing is sent if a put fails.
     */
    public static void sendCommand(Context context, int userId, int commandTag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("command_tag", commandTag);
            BedApi.sendCommand(context, jsonObject.toString(), commandTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body has the same three keys as getMainInfo; only the BedApi target differs.
     */
    public static void getClockInRecord(Context context, String userAccount, String date, int clockInType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("date", date);
            jsonObject.put("clock_in_type", clockInType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getClockInRecord(context, jsonObject.toString());
    }

    /** The home page's banners, last night, its snoring and the day's clock-in of that type. */
    public static void getMainInfo(Context context, String userAccount, String date, int clockInType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
            jsonObject.put("date", date);
            jsonObject.put("clock_in_type", clockInType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getMainInfo(context, jsonObject.toString());
    }

    /**
     * The account is the stored "loginname", not a field of userInfo. Because Exception is caught,
     * a null userInfo fails at its first field read, and only user_account is sent.
     */
    public static void updateUserInfo(Context context, UserInfo userInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", (String) SharedPrefs.get(context, "loginname", ""));
            jsonObject.put("user_name", userInfo.user_name);
            jsonObject.put("firmware_upgrade", userInfo.firmware_upgrade);
            jsonObject.put("gender", userInfo.gender);
            jsonObject.put("birthday", userInfo.birthday);
            jsonObject.put("height", userInfo.height);
            jsonObject.put("weight", userInfo.weight);
            jsonObject.put("rest_switch", userInfo.rest_switch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BedApi.updateUserInfo(context, jsonObject.toString());
    }

    /**
     * Asks the server to send an SMS verification code to the phone; the platform is the literal
     * "Android", as in register and verifyCode.
     */
    public static void sendSmsCode(Context context, String phone) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("platform", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.sendSmsCode(context, jsonObject.toString());
    }

    public static void getAlarmList(Context context, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getAlarmList(context, jsonObject.toString());
    }

    /**
     * Here the id goes out as a JSON string, for example "id":"7", while updateAlarm and
     * setAlarmEnabled send the id as a number.
     */
    public static void deleteAlarm(Context context, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.deleteAlarm(context, jsonObject.toString());
    }

    /**
     * Lists the account's beds with their firmware update information. getUpgradeDevices asks
     * the same and is answered under its own reply code.
     */
    public static void checkDeviceUpdates(Context context, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.checkDeviceUpdates(context, jsonObject.toString());
    }

    /**
     * The body matches checkDeviceUpdates, but the call goes to BedApi.getUpgradeDevices.
     */
    public static void getUpgradeDevices(Context context, String userAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_account", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.getUpgradeDevices(context, jsonObject.toString());
    }

    /**
     * Only device_id is sent; no account is included.
     */
    public static void submitUpgradeJob(Context context, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BedApi.submitUpgradeJob(context, jsonObject.toString());
    }

    /**
     * Asks for the stored account's beds; the answer only tells whether the account has any.
     */
    public static void getDeviceState(Context context) {
        // The stored "loginname" is appended to "user_account=", with "" passed as the fallback.
        BedApi.getDeviceState(context, "user_account=" + (String) SharedPrefs.get(context, "loginname", ""));
    }
}
