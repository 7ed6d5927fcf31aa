/*
 * Handles login-time replies and bed restoration for a LoginView. Request results arrive in
 * onResult as ValueHolder objects and are routed by code to handlers that write token, bed and
 * user data to SharedPrefs and drive the view. A login reply saves the token and then requests
 * user info. The user-info reply caches the profile and registers the user id as a push alias. Bed
 * replies store or clear the selected bed and then pick the remote-control fragment through
 * applyBedType. checkBedConnection does the same from cached prefs, without waiting for the
 * network.
 */
package app.alarm.presenter;

import android.content.Context;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.bed.core.util.push.alias.PushManager;
import app.common.core.view.LoginView;

import cn.jpush.android.api.JPushInterface;

import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler {

    public LoginView callback;
    public Context context;

    public LoginHandler( LoginView callback ,  Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Count 20002 shows the relogin dialog before the code is looked at. Unknown codes are
     * ignored, and exceptions are printed.
     */
    public void onResult( ValueHolder data ) {
        try {
            if  ( 20002 == data.getCount() ) {
                callback.showReloginDialog();
                return;
            }
            switch ( data.getCode() ) {
                case 134:
                    forwardMessage( data );
                    break;
                case 110:
                    onBedInfoResult( data );
                    break;
                case 145:
                    onLoginResult( data );
                    break;
                case 122:
                    onUserInfoResult( data );
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only count 0 acts; other counts are ignored silently. The token is stored before the
     * follow-up user-info request is sent.
     */
    private void onLoginResult( ValueHolder data ) {
        try {
            switch ( data.getCount() ) {
                case 0:
                    JSONObject obj = new JSONObject((String)data.getData());
                    SharedPrefs.put(context, "alitoken", obj.getString("token"));
                    logoutUser();

                    break;
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the reply data as text whatever its count. A non-String value fails the cast, and
     * onResult catches that.
     */
    private void forwardMessage( ValueHolder data ) {
        callback.showMessage((String) data.getData());

    }

    /**
     * 处理床体信息
     */
    private void onBedInfoResult( ValueHolder data ) {
        // Count 50007 clears every selection key, bedtypeid included. Count 0 stores the same keys
        // that DeviceListHandler writes on a bed selection, plus the type_is_best flag.
        try {
            switch ( data.getCount() ) {
                case 50007:
                    callback.showExitOldTip( "" );
                    SharedPrefs.remove( context , "deviceid" );
                    SharedPrefs.remove( context , "devicename" );
                    SharedPrefs.remove( context , "select_flag" );
                    SharedPrefs.remove( context , "deviceip" );
                    SharedPrefs.remove( context , "bedtype" );
                    SharedPrefs.remove( context , "bedtypeid" );
                    break;
                case 0:
                    JSONObject obj = new JSONObject((String)data.getData());
                    AppBedInfo bed = JsonUtils.fromJson( obj.getString( "bed_info" ) , AppBedInfo.class);
                    SharedPrefs.put( context , "hardversion" ,  bed.getHardwareVersion() );
                    SharedPrefs.put( context , "softversion" ,  bed.getSoftwareVersion() );
                    SharedPrefs.put( context , "deviceip" ,  bed.getIpAddress() );
                    SharedPrefs.put( context , "deviceid" ,  bed.getDeviceId() );

                    try {
                        SharedPrefs.put( context , "devicename" ,  bed.getCustomName() );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPrefs.put( context , "select_flag" , true  );

                    JSONObject bedType = obj.getJSONObject("bed_type");

                    SharedPrefs.put( context , "bedtype" ,  bedType.getString( "bed_type" ) );

                    SharedPrefs.put( context, "bedtypeid", bedType.getInt("id"));
                    if(bedType.has("time"))
                    {
                        SharedPrefs.put( context, "time", bedType.getInt("time"));
                        SharedPrefs.put( context, "speed", bedType.getInt("speed"));
                    }
                    else
                    {
                        SharedPrefs.put( context, "time", bedType.getInt("lift_time"));
                        SharedPrefs.put( context, "speed", bedType.getInt("up_speed"));
                    }
                    SharedPrefs.put( context, "select_bed_info", obj.getString("bed_info"));
                    SharedPrefs.put( context, "select_bed_type", obj.getString("bed_type"));

                    saveBestFlag( obj );
                    break;
            }
            // bound becomes false only for 50007. Any other count, failures included, keeps it
            // true with bedTypeId -1.
            boolean bound = true;
            if(50007 == data.getCount())
            {
                bound = false;
            }

            int bedTypeId = -1;
            if(data.getCount() == 0)
            {
                // Parses the reply again to get the type id. For example, a bed_type id of 6
                // reaches switchRemoteFragment(6). A parse failure throws before applyBedType, so
                // no fragment switch happens.
                JSONObject obje = new JSONObject((String)data.getData());
                JSONObject bedType = obje.getJSONObject("bed_type");
                bedTypeId = bedType.getInt("id");
            }
            applyBedType(bound, bedTypeId );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /**
     * 用户信息
     */
    private void onUserInfoResult( ValueHolder data ) {
        try {
            // Every branch replaces this placeholder.
            JSONObject obj = new JSONObject();
            switch ( data.getCount() ) {
                default:
                    // Any count other than 0 falls back to the cached profile, or to "{}" when
                    // nothing is cached.
                    obj = new JSONObject((String) SharedPrefs.get(context , "user_info" , "{}" ));
                    break;
                case 0:
                    obj = new JSONObject((String)data.getData());
                    try {
                        // Sleep and wake times are optional. Their own catch keeps a missing one
                        // from skipping the id and the cache.
                        SharedPrefs.put(context, "sleeptime", obj.getString("sleep_time"));
                        SharedPrefs.put(context, "waketime", obj.getString("wake_time"));
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }

                    // A missing id throws here, which skips both the cache write and the alias
                    // binding.
                    SharedPrefs.put( context , "userid" ,obj.getInt( "id" ) );

                    //缓存用户信息
                    SharedPrefs.put( context , "user_info" , obj.toString() );
                    break;
            }

            // getString turns a numeric id into text, so 42 becomes "42". With the "{}" fallback
            // this throws, and no alias is bound.
            bindPushAlias( obj.getString( "id" ) );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * 保存标识位
     * @param obj
     */
    private void saveBestFlag( JSONObject obj ) {
        try {
            // With no real type to compare, the declared type counts as the best one.
            if(!obj.has("real_bed_type")) {
                SharedPrefs.put( context ,    "type_is_best" , true );
                return;
            }

            JSONObject bedType = obj.getJSONObject("bed_type");
            JSONObject bedRealType = obj.getJSONObject("real_bed_type");
            // Stores whether the two ids match. For example, ids 3 and 5 store false.
            SharedPrefs.put( context ,    "type_is_best" , bedType.getInt( "id" ) == bedRealType.getInt( "id" ) );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * 上报用户ID作为alias
     *
     * @param userId
     */
    private void bindPushAlias( String userId ) {
        LogUtils.logDebug("JPUSH ALIAS=" + userId);
        try {
            // Init sits in its own try so that a failure here still lets the alias request run.
            JPushInterface.init( context.getApplicationContext() );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        try {
            PushManager.AliasOptions options = new PushManager.AliasOptions();
            options.alias = userId;
            options.isAliasAction = true;
            // The action value and PushManager.sequence are passed through to handleAction as they
            // are.
            options.action = 2;

            PushManager.getInstance().handleAction( context.getApplicationContext() ,  PushManager.sequence , options );
        }catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * 检测床体是否有连接
     */
    public void checkBedConnection() {
        // The refresh is only sent here. The fragment below is chosen from cached prefs right
        // away.
        SleepRequests.refreshUserAccount(context, (String) SharedPrefs.get(context, "loginname", ""));
        boolean bound = (boolean) SharedPrefs.get( context , "select_flag" , false );
        int bedTypeId = -1;
        // bedtypeid is read only when a bed is flagged as selected; otherwise -1 is used.
        if(bound)
            bedTypeId = (int) SharedPrefs.get( context, "bedtypeid", -1);
        applyBedType(bound  ,  bedTypeId);
        // The hint is shown only when Wi-Fi is off and the hotspot is off as well.
        if( ! AppUtils.isWifiConnected(context) ) {
            if( !  AppUtils.isHotspotOn(context)){
                callback.showMessage( "请保持与智能电动床相同Wi-Fi" );
            }
        }
    }

    /**
     * 选择智能控制床体的自适应
     */

    @Deprecated
    public void applyBedNameMode( boolean bound  , String bedTypeName ) {

        // Maps the two names in the first group to fragment 4, the two in the second to 6, and any
        // other name to -1. equalsSafe lets a null name fall through to -1.
        LogUtils.logDebug("+++name=" + bedTypeName + "," + AppUtils.equalsSafe(bedTypeName, "e sleep 300"));
        if(  AppUtils.equalsSafe( bedTypeName   , "e sleep 300" ) ||
                AppUtils.equalsSafe( bedTypeName   , "双子星" ))
            callback.switchRemoteFragment( 4 );
        else
        if(
                AppUtils.equalsSafe( bedTypeName   , "e sleep 500") ||
                AppUtils.equalsSafe( bedTypeName   , "e sleep 700" ))
            callback.switchRemoteFragment( 6 );
        else
            callback.switchRemoteFragment( -1);
    }



    /**
     * Only bedType reaches the view, and -1 is passed when no bed is known.
     */
    public void applyBedType( boolean bound , int bedType ) {

        callback.switchRemoteFragment( bedType );
    }

    private void logoutUser() {
        // Sends a user-info request for the stored login name, or an empty string if none is
        // saved.
        String loginName = (String) SharedPrefs.get( context , "loginname" , "" );
        SleepRequests.getUserInfo( context , loginName );
    }
}
