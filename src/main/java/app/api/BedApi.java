package app.api;

import android.content.Context;
import android.os.Looper;

import app.badge.SharedPrefs;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Sends the bodies SleepRequests builds to the server. The server answers
 * {"code": 10000 ok | 40001/40002 login expired | 40004 no record | 50007 ..., "msg", "data"}; each
 * reply is posted on EventBus as ValueHolder(reply code, status, data): status 0 with the "data"
 * text, 1 with "msg", 20002 (login expired), -1 (no record) or 50007 with "msg", 2 on a network
 * error. The music calls hand the raw reply to the caller's handler instead.
 */
public class BedApi {

    /** Preference holding the server's base URL; it defaults to this machine. */
    public static final String BASE_URL_KEY = "base_url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private static final AsyncHttpClient client = new AsyncHttpClient() {
        // The client keeps one HttpContext, where a request notes the connection it holds; each
        // request gets a child of its own, so requests running at once keep their connections apart.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                Context context) {
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
                    contentType, responseHandler, context);
        }
    };

    private static String url(Context context, String path) {
        return SharedPrefs.get(context, BASE_URL_KEY, DEFAULT_BASE_URL) + path;
    }

    private static Header[] headers(Context context) {
        return new Header[]{new cz.msebera.android.httpclient.message.BasicHeader("token",
                (String) SharedPrefs.get(context, "alitoken", ""))};
    }

    private static <T extends TextHttpResponseHandler> T onLooper(T handler) {
        // Without a Looper on the calling thread (a service's worker) the reply runs on the pool.
        if (Looper.myLooper() == null) {
            handler.setUsePoolThread(true);
        }
        return handler;
    }

    private static void post(Context context, String path, String body, TextHttpResponseHandler handler) {
        client.post(context, url(context, path), headers(context),
                new StringEntity(body, StandardCharsets.UTF_8), "application/json", onLooper(handler));
    }

    private static void post(Context context, String path, String body, int replyCode) {
        post(context, path, body, new Reply(replyCode, null));
    }

    private static void get(Context context, String path, String query, TextHttpResponseHandler handler) {
        client.get(context, url(context, path) + "?" + query, headers(context), null, onLooper(handler));
    }

    private static void get(Context context, String path, String query, int replyCode) {
        get(context, path, query, new Reply(replyCode, null));
    }

    private static void upload(Context context, String path, RequestParams params, int replyCode) {
        client.post(context, url(context, path), headers(context), params, null,
                onLooper(new Reply(replyCode, null)));
    }

    /**
     * Posts the reply as ValueHolder(replyCode, status, data). okData, when set, is posted instead
     * of the reply's "data" on success. Reply code 0 posts nothing (no screen waits for it).
     */
    static class Reply extends TextHttpResponseHandler {
        private final int replyCode;
        private final String okData;

        Reply(int replyCode, String okData) {
            this.replyCode = replyCode;
            this.okData = okData;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String text) {
            int status;
            String data;
            try {
                JSONObject reply = new JSONObject(text);
                int code = reply.optInt("code");
                if (code == 10000) {
                    status = 0;
                    data = okData != null ? okData : String.valueOf(reply.opt("data"));
                } else {
                    status = code == 40001 || code == 40002 ? 20002 : code == 40004 ? -1 : code == 50007 ? 50007 : 1;
                    data = reply.optString("msg");
                }
            } catch (Exception e) {
                status = 2;
                data = "网络开小差了";
            }
            send(status, data);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String text, Throwable throwable) {
            send(2, "网络开小差了");
        }

        private void send(int status, String data) {
            if (replyCode != 0) {
                EventBus.getDefault().post(new ValueHolder(replyCode, status, data));
            }
        }
    }

    // Account

    public static void sendSmsCode(Context context, String params) {
        post(context, "api/v1/user/sendSmsCode", params, 101);
    }

    public static void login(Context context, String params) {
        post(context, "api/v1/user/login", params, 103);
    }

    public static void verifyCode(Context context, String params) {
        post(context, "api/v1/user/verifyCode", params, 104);
    }

    /** Sets the password of a phone that verifyCode has checked; creates the user when new. */
    public static void register(Context context, String params) {
        post(context, "api/v1/user/register", params, 105);
    }

    public static void changePassword(Context context, String params) {
        post(context, "api/v1/user/changePassword", params, 106);
    }

    /** Issues a fresh token for the token sent. */
    public static void loadCommonConfig(Context context) {
        post(context, "api/v1/user/refreshToken", "{}", 145);
    }

    public static void getUserInfo(Context context, String params) {
        post(context, "api/v1/user/getUserInfo", params, 122);
    }

    public static void updateUserInfo(Context context, String params) {
        post(context, "api/v1/user/updateUserInfo", params, 169);
    }

    public static void uploadUserFile(Context context, RequestParams params) {
        upload(context, "api/v1/user/uploadAvatar", params, 161);
    }

    /** Deregisters the user. */
    public static void getUserData(Context context, String query) {
        get(context, "api/v1/user/deregister", query, 276);
    }

    public static void getUserSettings(Context context, String params) {
        post(context, "api/v1/user/getAntiSnoreSettings", params, 212);
    }

    public static void setSnoreLevel(Context context, String params) {
        post(context, "api/v1/user/setSnoreLevel", params, 211);
    }

    public static void requestForUser(Context context, int userId, int type) {
        get(context, "api/v1/user/getSleepSettings", "user_id=" + userId + "&type=" + type, 287);
    }

    public static void setMusicSettings(Context context, String params) {
        post(context, "api/v1/user/setSleepSettings", params, 288);
    }

    public static void submitFeedback(Context context, String params) {
        post(context, "api/v1/app/feedback", params, 283);
    }

    public static void getAppVersion(Context context, String query) {
        get(context, "api/v1/app/latestVersion", query, 175);
    }

    public static void getAppConfig(Context context, String query) {
        get(context, "api/v1/app/versionList", query, 174);
    }

    public static void submitClassification(Context context, String params) {
        post(context, "api/v1/app/event", params, 0);
    }

    // Beds

    /** The account's beds. */
    public static void getUserProfile(Context context, String query) {
        get(context, "api/v1/device/list", query, 111);
    }

    /** Whether the account has beds: answered under the bed-page event. */
    public static void getDeviceState(Context context, String query) {
        get(context, "api/v1/device/list", query, 193);
    }

    /** The selected bed of the stored account, with its bed type. */
    public static void refreshUserAccount(Context context, String params) {
        post(context, "api/v1/device/selected", params, 110);
    }

    /** One bed's info, with its bed type. */
    public static void getDeviceConfig(Context context, String params) {
        post(context, "api/v1/device/info", params, 110);
    }

    public static void getDevicesState(Context context, String params) {
        post(context, "api/v1/device/state", params, 159);
    }

    public static void bindDevice(Context context, String params) {
        post(context, "api/v1/device/bind", params, 109);
    }

    /** Selects the bed for the account and answers its info. */
    public static void getDeviceInfo(Context context, String params) {
        post(context, "api/v1/device/select", params, 113);
    }

    /** Takes the bed off the account's selection. */
    public static void unbindDevice(Context context, String params) {
        post(context, "api/v1/device/unselect", params, 119);
    }

    public static void deleteDevice(Context context, String params) {
        post(context, "api/v1/device/remove", params, 108);
    }

    public static void setBedType(Context context, String params) {
        post(context, "api/v1/device/setBedType", params, 112);
    }

    /** The bed types. */
    public static void loadCommonData(Context context) {
        get(context, "api/v1/device/bedTypes", "platform=Android", 117);
    }

    public static void renameDevice(Context context, String params) {
        post(context, "api/v1/device/rename", params, 160);
    }

    public static void updateDevices(Context context, String params) {
        post(context, "api/v1/device/rename", params, 160);
    }

    public static void getDeviceOwner(Context context, String params) {
        post(context, "api/v1/device/owner", params, 165);
    }

    public static void getDeviceDetail(Context context, String params) {
        post(context, "api/v1/device/detail", params, 166);
    }

    public static void getDeviceVersion(Context context, String params) {
        post(context, "api/v1/device/version", params, 134);
    }

    public static void checkDevice(Context context, String params) {
        post(context, "api/v1/device/check", params, 0);
    }

    public static void setPosition(Context context, String params) {
        post(context, "api/v1/device/setPosition", params, 0);
    }

    /** The memory position names. */
    public static void getDeviceSettings(Context context, String params) {
        post(context, "api/v1/device/memory", params, 189);
    }

    public static void setMemoryPositions(Context context, String params) {
        post(context, "api/v1/device/setMemory", params, 187);
    }

    public static void setBedSide(Context context, String params) {
        post(context, "api/v1/device/setBedSide", params, 239);
    }

    /** A share code for the bed (owner side). */
    public static void getDeviceUsers(Context context, String params) {
        post(context, "api/v1/share/code", params, 167);
    }

    /** The bed's current share code (owner side). */
    public static void getDeviceStatus(Context context, String params) {
        post(context, "api/v1/share/code", params, 190);
    }

    /** Joins a bed by its share code. */
    public static void confirmShareRequest(Context context, String params) {
        post(context, "api/v1/share/join", params, 158);
    }

    public static void answerShareRequest(Context context, String params) {
        post(context, "api/v1/share/join", params, 158);
    }

    /** Cancels a share. */
    public static void applyShare(Context context, String params) {
        post(context, "api/v1/share/cancel", params, 191);
    }

    // Firmware

    public static void checkDeviceUpdates(Context context, String params) {
        post(context, "api/v1/firmware/devices", params, 247);
    }

    public static void getUpgradeDevices(Context context, String params) {
        post(context, "api/v1/firmware/devices", params, 251);
    }

    public static void submitUpgradeJob(Context context, String params) {
        post(context, "api/v1/firmware/submit", params, 248);
    }

    public static void getJobResult(Context context, String params) {
        post(context, "api/v1/firmware/job", params, 250);
    }

    // Alarms and rest

    public static void getAlarmList(Context context, String params) {
        post(context, "api/v1/alarm/list", params, 132);
    }

    public static void addAlarm(Context context, String params) {
        post(context, "api/v1/alarm/add", params, 131);
    }

    public static void updateAlarm(Context context, String params) {
        post(context, "api/v1/alarm/update", params, 142);
    }

    public static void deleteAlarm(Context context, String params) {
        post(context, "api/v1/alarm/delete", params, 133);
    }

    public static void setAlarmEnabled(Context context, String params) {
        post(context, "api/v1/alarm/setUse", params, 194);
    }

    public static void setRestReminder(Context context, String params) {
        post(context, "api/v1/rest/set", params, 168);
    }

    // Sleep, clock-in and reports

    public static void clockIn(Context context, String params) {
        post(context, "api/v1/clock/in", params, 172);
    }

    public static void getMainInfo(Context context, String params) {
        post(context, "api/v1/home/info", params, 242);
    }

    public static void getClockInDay(Context context, String params) {
        post(context, "api/v1/clock/day", params, 171);
    }

    public static void getClockInRecord(Context context, String params) {
        post(context, "api/v1/clock/record", params, 171);
    }

    /** reportDay is in the body already; the reply carries the report. */
    public static void getDailyReport(Context context, String params, String reportDay) {
        post(context, "api/v1/report/get", params, 197);
    }

    public static void getWeeklyReport(Context context, String params, String reportDay) {
        post(context, "api/v1/report/get", params, 198);
    }

    public static void getPkResult(Context context, String params) {
        post(context, "api/v1/report/pk", params, 196);
    }

    /** Days of the given month ("yyyy-MM") or year ("yyyy") that hold a night. */
    public static void queryForUser(Context context, int userId, String value) {
        get(context, "api/v1/report/days", "user_id=" + userId + "&date=" + value, 284);
    }

    public static void getSnoreReport(Context context, String params) {
        post(context, "api/v1/snore/report", params, 213);
    }

    /** A re-sent report; success answers the start millis, which the caller drops from its queue. */
    public static void getRepeatSnoreReport(Context context, String params, long startMillis) {
        post(context, "api/v1/snore/report", params, new Reply(214, String.valueOf(startMillis)));
    }

    public static void uploadSnoringData(Context context, String params) {
        post(context, "api/v1/snore/volumes", params, 246);
    }

    /** Success answers the command tag. */
    public static void sendCommand(Context context, String params, int commandTag) {
        post(context, "api/v1/snore/command", params, new Reply(215, String.valueOf(commandTag)));
    }

    public static void uploadAudio(Context context, RequestParams params) {
        upload(context, "api/v1/snore/upload", params, 207);
    }

    public static void uploadFile(Context context, RequestParams params) {
        upload(context, "api/v1/snore/upload", params, 207);
    }

    public static void uploadAudioFile(Context context, RequestParams params) {
        upload(context, "api/v1/snore/upload", params, 245);
    }

    public static void submitSleepData(Context context, String params) {
        post(context, "api/v1/snore/night", params, 0);
    }

    public static void submitUserData(Context context, String params) {
        post(context, "api/v1/user/updateUserInfo", params, 0);
    }

    public static void submitDeviceData(Context context, String params) {
        post(context, "api/v1/device/info", params, 0);
    }

    // Content

    public static void getTopicList(Context context, String params) {
        post(context, "api/v1/content/list", params, 176);
    }

    public static void getRecommendList(Context context, String params) {
        post(context, "api/v1/content/list", params, 177);
    }

    public static void getLatestList(Context context, String params) {
        post(context, "api/v1/content/list", params, 178);
    }

    public static void getHotList(Context context, String params) {
        post(context, "api/v1/content/list", params, 179);
    }

    public static void getContentList(Context context, String params) {
        post(context, "api/v1/content/list", params, 0);
    }

    public static void getContentDetail(Context context, String params) {
        post(context, "api/v1/content/detail", params, 0);
    }

    public static void getDetailById(Context context, String query) {
        get(context, "api/v1/content/detail", query, 0);
    }

    public static void queryRecord(Context context, String params) {
        post(context, "api/v1/content/list", params, 0);
    }

    // Music

    public static void getMusicRecommendation(Context context, int userId, TextHttpResponseHandler handler) {
        get(context, "api/v1/knowledge/musicRecommendation", "user_id=" + userId, handler);
    }

    public static void getMusicRecommendationByType(Context context, int userId, String floor, TextHttpResponseHandler handler) {
        get(context, "api/v1/knowledge/musicRecommendation", "user_id=" + userId + "&floor=" + floor, handler);
    }

    public static void requestFavoriteMusicList(Context context, int userId, TextHttpResponseHandler handler) {
        get(context, "api/v1/music/getUserFavoriteMusicList", "user_id=" + userId, handler);
    }

    public static void getUserFavoriteAlbumList(Context context, int userId, TextHttpResponseHandler handler) {
        get(context, "api/v1/music/getUserFavoriteAlbumList", "user_id=" + userId, handler);
    }

    public static void addFavoriteMusic(Context context, String params) {
        post(context, "api/v1/music/addUserFavoriteMusic", params, 269);
    }

    public static void deleteFavoriteMusic(Context context, String params) {
        post(context, "api/v1/music/deleteUserFavoriteMusic", params, 270);
    }

    public static void addUserFavoriteAlbum(Context context, String params) {
        post(context, "api/v1/music/addUserFavoriteAlbum", params, 271);
    }

    public static void deleteFavoriteAlbum(Context context, String params) {
        post(context, "api/v1/music/deleteUserFavoriteAlbum", params, 272);
    }
}
