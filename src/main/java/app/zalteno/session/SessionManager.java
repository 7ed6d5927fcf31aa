/*
 * Process-wide session store. A lazily created singleton keeps the token, user, bed, selection,
 * scan id and two flags in memory and mirrors each one into the private "zalteno" preferences
 * file. Each setter updates its field and writes through: most use commit, while setUserInfo uses
 * apply. The getters fill an empty field from the file on first read. Objects are stored as JSON
 * through JsonUtils, and a missing key reads back as "{}" or "".
 */
package app.zalteno.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.badge.JsonUtils;

import com.melderel.zalteno_dongle.App;
import com.melderel.zalteno_dongle.biz.BedInfo;
import com.melderel.zalteno_dongle.biz.SelectBedResponse;
import com.melderel.zalteno_dongle.biz.UserInfo;

/**
 * User session manager
 */
public class SessionManager {

    // TOKEN
    public static final String TOKEN_KEY = "token";
    // User info
    public static final String USER_KEY = "userkey";
    // Bed info
    public static final String BED_INFO_KEY = "bedinfokey";
    public static final String SELECT_INFO_KEY = "selectinfokey";
    public static final String CAMERA_REJECT_KEY = "camerarejectkey";
    public static final String IS_FEEDBACK_KEY = "isfeedbackkey";
    public static final String SCAN_ID_KEY = "scanidkey";

    public static SessionManager instance;
    /**
     * Opened lazily by getPreferences. Go through that method, because the field stays null until
     * the first access.
     */
    public SharedPreferences preferences;
    public String token;
    public UserInfo userInfo;
    public BedInfo bedInfo;
    public boolean feedback = false;
    public String scanId;
    public SelectBedResponse selectBedResponse;
    public boolean cameraReject;

    // Singleton
    public static SessionManager getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            // The "zalteno" file is opened on first use, so App.getInstance() must already be set
            // by then.
            preferences = App.getInstance().getSharedPreferences("zalteno", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * feedback and cameraReject are never loaded lazily. These update methods and the setters are
     * the only code that assigns them.
     */
    public boolean updateFeedback() {
        feedback = isFeedbackSaved();
        return feedback;
    }

    public void saveToken(String token) {
        this.token = token;
        // 同步存储，立即生效
        getPreferences().edit().putString(TOKEN_KEY, token).commit();
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // apply updates the in-memory preferences at once but writes to disk in the background,
        // unlike the commit calls in the other setters.
        getPreferences().edit().putString(USER_KEY, JsonUtils.toJson(userInfo)).apply();
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
        getPreferences().edit().putString(SCAN_ID_KEY, scanId).commit();
    }

    public void setBedInfo(BedInfo bedInfo) {
        this.bedInfo = bedInfo;
        // 同步存储，立即生效
        getPreferences().edit().putString(BED_INFO_KEY, JsonUtils.toJson(bedInfo)).commit();
    }

    public void setSelectBedResponse(SelectBedResponse selectBedResponse) {
        this.selectBedResponse = selectBedResponse;
        getPreferences().edit().putString(SELECT_INFO_KEY, JsonUtils.toJson(selectBedResponse)).commit();
    }

    public String readScanId() {
        return getPreferences().getString(SCAN_ID_KEY, "");
    }

    public SelectBedResponse readSelectBedResponse() {
        String json = getPreferences().getString(SELECT_INFO_KEY, "{}");
        return JsonUtils.fromJson(json, SelectBedResponse.class);
    }

    public boolean readCameraReject() {
        return getPreferences().getBoolean(CAMERA_REJECT_KEY, false);
    }

    public boolean updateCameraReject() {
        cameraReject = readCameraReject();
        return cameraReject;
    }

    public void setCameraReject(boolean reject) {
        cameraReject = reject;
        // 同步存储，立即生效
        getPreferences().edit().putBoolean(CAMERA_REJECT_KEY, reject).commit();
    }

    private boolean isFeedbackSaved() {
        return getPreferences().getBoolean(IS_FEEDBACK_KEY, false);
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
        // 同步存储，立即生效
        getPreferences().edit().putBoolean(IS_FEEDBACK_KEY, feedback).commit();
    }

    public BedInfo loadBedInfo() {
        String json = getPreferences().getString(BED_INFO_KEY, "{}");
        return JsonUtils.fromJson(json, BedInfo.class);
    }

    public String readToken() {
        return getPreferences().getString(TOKEN_KEY, "");
    }

    public UserInfo readUserInfo() {
        String json = getPreferences().getString(USER_KEY, "{}");
        return JsonUtils.fromJson(json, UserInfo.class);
    }

    public String getScanId() {
        // TextUtils.isEmpty treats null and "" alike, so an empty value is reread from the file on
        // every call. The object getters reload only on null.
        if (TextUtils.isEmpty(scanId)) {
            scanId = readScanId();
        }
        return scanId;
    }

    public String getToken() {
        if (TextUtils.isEmpty(token))
            token = readToken();
        return token;
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = readUserInfo();
        }
        return userInfo;
    }

    public boolean isLoggedIn() {
        // True exactly when getUserInfo returns non-null. After clearSession, that depends on what
        // JsonUtils.fromJson returns for "{}".
        return getUserInfo() != null;
    }

    public BedInfo getBedInfo() {
        if (bedInfo == null) {
            bedInfo = loadBedInfo();
        }
        return bedInfo;
    }

    public SelectBedResponse getSelectBedResponse() {
        if (selectBedResponse == null) {
            selectBedResponse = readSelectBedResponse();
        }
        return selectBedResponse;
    }

    public void clearSession() {
        // CAMERA_REJECT_KEY, IS_FEEDBACK_KEY and SCAN_ID_KEY stay in the file, and the feedback,
        // scanId and cameraReject fields keep their values.
        getPreferences().edit().remove(USER_KEY).remove(TOKEN_KEY).remove(BED_INFO_KEY).remove(SELECT_INFO_KEY).commit();
        this.token = null;
        this.userInfo = null;
        this.bedInfo = null;
        this.selectBedResponse = null;
    }

}
