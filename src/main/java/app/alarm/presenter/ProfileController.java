/*
 * Drives a profile screen: loadUserInfo reads the cached user JSON from SharedPrefs, shows its
 * fields and a stored avatar bitmap through the ProfileView, then asks SleepRequests for fresh
 * data. Server replies are passed to dispatchResult, which routes them by code to handlers that
 * refresh the view and rewrite the cache. Birthday and gender edits are sent with the stored login
 * name, and an avatar change goes from onImagePicked or a granted permission into uploadAvatar.
 * The userInfo field is shared by most methods, so loadUserInfo is expected to run before the
 * getters that read it. imageUri is kept from the pick until the upload result, because
 * handleAvatarResult copies that same file.
 */
package app.alarm.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.PermissionUtils;
import app.badge.SharedPrefs;
import app.zalteno.view.ProfileView;

import com.melderel.zalteno_dongle.R;

import android.util.Base64;
import org.joda.time.format.DateTimeFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the user profile: loads and edits user info and the avatar.
 */
public class ProfileController {
    public ProfileView view ;
    public Context context;
    /**
     * The camera and external-storage permissions that openCamera checks and requests as one set
     * under request code 1003.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Sentinel meaning no birthday was chosen: applyUserInfo shows placeholder text instead of it,
     * and initBirthday opens the picker at a default date.
     */
    public final String defaultBirthday = "1900-01-01";
    /**
     * Null until loadUserInfo runs; handleUserInfo replaces it with the server copy.
     */
    public JSONObject userInfo = null;
    /**
     * Set by onImagePicked and read later by uploadAvatar and handleAvatarResult, which both work
     * from this field.
     */
    public Uri imageUri = null;
    public String lastError = "";
    public Bitmap avatar = null;
    public ProfileController(ProfileView view, Context context) {
        this.view = view;
        this.context = context;
    }
    /**
     * Writes the bitmap as PNG, whose quality argument Android ignores, into app-private storage
     * under the name tagid_key, so tag "id" with key "42" gives file "id_42". A null or empty name
     * part, or a null bitmap, makes this a no-op, and write failures are only logged.
     */
    public void saveBitmap(String tagid, String key, Bitmap bitmapImage) {
        LogUtils.logDebug("storePic begin tabid = "+tagid +"key = "+key);
        if(tagid == null || key == null || tagid.isEmpty() || key.isEmpty()) return;
        FileOutputStream fileOutputStream = null;
        if (null == bitmapImage) return;
        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            fileOutputStream = context.openFileOutput(tagid+"_"+key,Context.MODE_PRIVATE);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            LogUtils.logDebug("storePic "+ "FileNotFoundException"+" e = " + e);
        } finally {
            try {
                // The stream stays null when openFileOutput threw, so there is nothing to close.
                if (null != fileOutputStream) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                LogUtils.logDebug("storePic "+ "IOException"+" e = " + e);
            }
        }
    }
    /**
     * Shows cached data first, then fires a request whose reply reaches handleUserInfo through
     * dispatchResult with code 169. On a first run the cache default "{}" gives an empty object,
     * so getString("id") throws and the avatar step is skipped, while applyUserInfo catches its
     * own missing keys.
     */
    public void loadUserInfo() {
        try {
            userInfo = new JSONObject((String)SharedPrefs.get(context, "user_info", "{}"));
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            view.showAvatar(AppUtils.loadStoredBitmap(context, "id", userInfo.getString("id")));
        }catch (Exception e){
            e.printStackTrace();
        }
        applyUserInfo(userInfo);
        // Uses the stored "loginname", or an empty string when none is stored.
        SleepRequests.getUserInfo(context,(String) SharedPrefs.get(context, "loginname", ""));
    }

    /**
     * On Android 6 and later, if either permission is denied it requests both with code 1003 while
     * the "request_permission_camera" flag is true; after a denial onPermissionResult stores
     * false, so later calls only show a message. Below Android 6 the camera starts directly.
     * context is cast to Activity, so the controller must be built with an Activity.
     */
    public void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> permissionsList = PermissionUtils.getDeniedPermissions(
                    (Activity) context, permissions);
            if (permissionsList.size() > 0) {
                Boolean check = (Boolean)SharedPrefs.get(context, "request_permission_camera", true);
                if(check)
                    PermissionUtils.requestPermissions(
                        (Activity) context,
                        permissions,
                        1003);
                else
                    view.showMessage(context.getResources().getString(R.string.permission_camera));
            } else {
                view.startCamera();
            }
        } else {
            view.startCamera();
        }
    }
    /**
     * Returns an empty string when userInfo has no signature key or reading it fails.
     */
    public String getSignature() {
        if(userInfo.has("signature"))
            try {
                return userInfo.getString("signature");
            } catch (Exception e){
                e.printStackTrace();
            }
        return "";
    }
    /**
     * Splits a "yyyy-MM-dd" value into picker arguments with a zero-based month, so "1995-07-20"
     * gives (1995, 6, 20). The sentinel, a missing key or a malformed value falls through to
     * (1980, 0, 1), which is January 1, 1980.
     */
    public void initBirthday() {
        try{
            if (!AppUtils.equalsSafe(userInfo.getString("birthday"), defaultBirthday)) {
                String birthday[] = userInfo.getString("birthday").split("-");
                view.showDatePicker(Integer.parseInt(birthday[0]), Integer.parseInt(birthday[1]) - 1, Integer.parseInt(birthday[2]));
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        view.showDatePicker(1980, 0, 1);
    }

    public void initGender() {
        try{
            // Passes the stored gender number unchanged; a missing key leaves the selection as it
            // was.
            view.selectGender(userInfo.getInt("gender"));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the name is missing.
     */
    public String getUserName() {
        try{
            return userInfo.getString("user_name");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    public void saveBirthday(Date date) {
        try{
            // Locale.ENGLISH keeps ASCII digits whatever the device locale. This only sends the
            // request; setBirthday is what updates the view.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SleepRequests.updateBirthday(context, (String) SharedPrefs.get(context, "loginname", ""), format.format(date));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the picker index to the value sent to the server: 0→1, 1→2, 2→3, anything else→0. The
     * view is then given the mapped value, as applyUserInfo gives it.
     */
    public void saveGender(int gender) {
        int newgender = 0;
        switch (gender) {
            case 0:
                newgender = 1;
                break;
            case 1:
                newgender = 2;
                break;
            case 2:
                newgender = 3;
                break;
            default:
                newgender = 0;
                break;
        }
        try {
            SleepRequests.updateGender(context, (String) SharedPrefs.get(context, "loginname", ""), newgender);
            view.showGender(newgender);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Unlike applyUserInfo, this shows the sentinel date itself when the birthday is missing.
     */
    public void showBirthday() {
            try{
                view.showBirthday(userInfo.getString("birthday"));
            }catch (Exception e){
                view.showBirthday(defaultBirthday);
                e.printStackTrace();
            }
    }

    /**
     * Three separate try blocks let a missing birthday leave the signature and avatar updates
     * intact, though inside the first block a missing birthday also skips gender and name. The
     * avatar updates only when both the time and the URL are present and the time matches
     * "yyyy-MM-dd HH:mm:ss"; its epoch millis go to the view with the URL. Also used for the
     * settings reply in handleSettingsResult.
     */
    private void applyUserInfo(JSONObject userInfo) {
        try{
            String bir = userInfo.getString("birthday");
            // Fixed placeholder text replaces the sentinel date.
            view.showBirthday(bir.equals(defaultBirthday) ? "选择生日" : userInfo.getString("birthday"));
            view.showGender(userInfo.getInt("gender"));
            view.showUserName(userInfo.getString("user_name"));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            if (userInfo.has("signature")) {
                view.showSignature(userInfo.getString("signature"));
            }
            else{
               // Fixed placeholder text is shown when there is no signature key.
               view.showSignature("编辑签名");
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }
        if(userInfo.has("head_portrait_time") && userInfo.has("head_portrait_url")){
            BaseDateTime datetime = null;
            try{
                datetime = DateTime.parse(userInfo.getString("head_portrait_time"),
                        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
                view.showAvatarUrl(userInfo.getString("head_portrait_url"), datetime.getMillis());
            }
            catch (Exception e){
                // A time that does not parse shows this message and leaves the avatar unchanged.
                view.showMessage("error in time");
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code 1003 comes from openCamera and starts the camera once granted; 1005 retries the
     * upload of the stored imageUri. A denial stores a false flag for that request and shows a
     * message. Any other request code is ignored.
     */
    public void onPermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // 判断是否获得了系统权限
        boolean hasAllPermissions = PermissionUtils.isAllGranted(grantResults);
        if (hasAllPermissions) {
            if(requestCode == 1003){
                view.startCamera();
            }
            else if(requestCode == 1005){
                uploadAvatar(imageUri);
            }
        } else {
            if(requestCode == 1003){
                SharedPrefs.put(context, "request_permission_camera", false);
                view.showMessage(context.getResources().getString(R.string.permission_camera));
            }
            else if(requestCode == 1005){
                SharedPrefs.put(context, "request_permission_storage", false);
                view.showMessage(context.getResources().getString(R.string.permission_read_write));
            }
        }
    }

    public void onImagePicked(Activity activity, Uri uri) {
        imageUri = uri;
        // Only file-scheme URIs start an upload at once; any other URI is just stored in imageUri.
        if (uri.getScheme().equals("file")) {
            uploadAvatar(uri);
        }
    }
    /**
     * Converts imageUri through java.net.URI into a File, which throws for URIs that are not
     * hierarchical file URIs. Any failure before the request is sent hides the loading indicator
     * and shows a fixed toast, while the upload reply is handled by handleAvatarResult under code
     * 161.
     */
    private void uploadAvatar(Uri uri){
        File file = null;
        try {
            LogUtils.logDebug("+++"+uri.toString());
            file = new File(new URI(imageUri.toString()));
            view.showLoading();
            LogUtils.logDebug("++++"+file.getPath());
            SleepRequests.uploadUserFile(context,(String)SharedPrefs.get(context, "loginname",""), file);
        }
        catch (Exception e){
            view.hideLoading();
            AppUtils.showBottomToast(context, "头像上传失败，请稍后重试");
            e.printStackTrace();
        }
    }

    /**
     * Count 20002 is checked before the code, so it ends every kind of reply. Codes 122, 169 and
     * 161 each go to their own handler, and other codes are ignored.
     */
    public void dispatchResult(ValueHolder valueHolder){
        try {
            // token expired
            if(20002 == valueHolder.getCount()){
                this.view.hideLoading();
                this.view.onTokenExpired();
                return;
            }
            int code = valueHolder.getCode();
            switch (code){
                case 122:
                    handleSettingsResult(valueHolder);
                    break;
                case 169:
                    handleUserInfo(valueHolder);
                    break;
                case 161:
                    handleAvatarResult(valueHolder);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Count 0 means the data is the user JSON string: it replaces userInfo, refreshes the view,
     * and is cached raw under "user_info" for the next loadUserInfo. Any other count means the
     * data is a message.
     */
    private void handleUserInfo(ValueHolder valueHolder){
        try {
            if(0 == valueHolder.getCount()){
                userInfo= new JSONObject((String)valueHolder.getData());
                applyUserInfo(userInfo);
                SharedPrefs.put(context, "user_info", (String)valueHolder.getData());
            }
            else {
                view.showMessage((String) valueHolder.getData());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * On success it copies the picked file into the app's external Documents/use folder as "id_"
     * plus the user id, replacing any older copy, then shows the new URL with the parsed time. A
     * failed copy jumps to the outer catch, so the view is not updated.
     */
    private void handleAvatarResult(ValueHolder valueHolder){
        try {
            if(0 == valueHolder.getCount()){
                LogUtils.logDebug("+++++++++");
                File file = new File(context
                        .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                        .getPath() + File.separator + "use" + File.separator);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String fileName = String.format("id_%s", userInfo.getString("id"));
                File file1 = new File(file, fileName);
                //copy file
                FileInputStream in = null;
                FileOutputStream out = null;
                FileChannel inChannel = null;
                FileChannel outChannel = null;
                try {
                    in = new FileInputStream(new File(new URI(imageUri.toString())));
                    out = new FileOutputStream(file1);
                    inChannel = in.getChannel();
                    outChannel = out.getChannel();
                    // transferTo copies the whole file, starting at position 0 and running for the
                    // input channel's size.
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } finally {
                    // The nested finally closes the output even when closing the input throws.
                    try {
                        if (in != null) in.close();
                    } finally {
                        if (out != null) out.close();
                    }
                }

                JSONObject jresult = new JSONObject((String) valueHolder.getData());
                view.showAvatarUrl(jresult.getString("head_portrait_url"),
                        DateTime.parse(jresult.getString("head_portrait_time"),
                                DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).getMillis());

            }
            else {
                view.showMessage((String) valueHolder.getData());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Count 0 stores the sleep and wake times, applies the JSON to the view, then caches the id as
     * "userid" and the whole JSON as "user_info". Missing sleep or wake times do not block the
     * rest, but a missing id throws to the outer catch after the view update, so "user_info" is
     * not written. Counts 1 and 2 show the data as a message.
     */
    private void handleSettingsResult(ValueHolder valueHolder){
        try {
            switch (valueHolder.getCount()) {
                case 0:
                    String result = (String)valueHolder.getData();
                    JSONObject jsonResult = new JSONObject(result);
                    try{
                        SharedPrefs.put(context, "sleeptime", jsonResult.getString("sleep_time"));
                        SharedPrefs.put(context, "waketime", jsonResult.getString("wake_time"));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        applyUserInfo(jsonResult);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    SharedPrefs.put(context, "userid", jsonResult.getInt("id"));
                    SharedPrefs.put(context, "user_info", jsonResult.toString());
                    break;
                case 1:
                case 2:
                    view.showMessage((String)valueHolder.getData());
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Formats the date and shows it without sending a request; saveBirthday does the sending.
     */
    public void setBirthday(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        view.showBirthday(format.format(date));
    }

    /**
     * Compresses at JPEG quality 100, then Base64-encodes with flags 0, which is Base64.DEFAULT. A
     * null bitmap returns null. Closing a ByteArrayOutputStream does not clear it, so toByteArray
     * still works after close.
     */
    public static String encodeBitmap(Bitmap bitmap){
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
