/*
 * Presents the user's device list and the selected bed. Public methods show a loading state and
 * send a request through SleepRequests. onResult later receives each reply as a ValueHolder and
 * routes it by its code to a handler. Each handler dismisses loading and then shows an error, or
 * updates the view and SharedPrefs. The parsed device list and the selected index live in fields
 * between calls. A list reply must therefore arrive before the index-based methods are used, and
 * selectDeviceAt must run before a removal reply so that the right entry is dropped.
 */
package app.alarm.presenter;

import android.content.Context;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.JsonUtils;
import app.badge.SharedPrefs;
import app.zalteno.core.view.BedView2;

import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListHandler
{

    public Context context;
    public BedView2 view;
    /**
     * Stays null until the first successful list reply, and is replaced whole by each later one.
     */
    public JSONArray deviceList;
    /**
     * Index into deviceList of the entry picked for deletion. It stays -1 until selectDeviceAt
     * runs.
     */
    public int selectedIndex = -1;

    public DeviceListHandler( Context context , BedView2 view ) {
        this.context = context;
        this.view = view;
    }

    /**
     * Count 20002 is checked before the code, so such a reply ends in the relogin popup whatever
     * its code. Unknown codes are ignored. Any exception thrown below is printed here, so a
     * malformed reply stops at the failing step.
     */
    public void onResult( ValueHolder data ) {
        try {
            if  ( 20002 == data.getCount() ) {
                view.dismissLoading();
                view.showReLoginPopup();
                return;
            }
            switch ( data.getCode() ) {
                case 113:
                    onSelectBedResult( data );
                    break;
                case 111:
                    onDeviceListResult( data );
                    break;
                case 108:
                    onRemoveDeviceResult( data );
                    break;
                case 119:
                    onUnbindResult( data );
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Count 0 is the only branch that changes state. Count 1 shows the server's own text, count 2
     * shows a fixed network message, and any other count just dismisses loading.
     */
    private void onUnbindResult(ValueHolder data) {
        view.dismissLoading();
        try {
            switch ( data.getCount() ) {
                case 1:
                    view.showMessage( (String)data.getData() );
                    break;
                case 2:
                    view.showMessage( "网络开小差了" );
                    break;
                case 0:
                    if( !((String)data.getData()).equals("null") || !((String)data.getData()).equals("") )    {

                        // Removes every stored key for the current selection so a bed no longer
                        // reads as chosen, then asks for a fresh profile.
                        SharedPrefs.remove( context , "select_flag" );
                        SharedPrefs.remove( context , "deviceid" );
                        SharedPrefs.remove( context , "devicename" );
                        SharedPrefs.remove( context , "deviceip" );
                        SharedPrefs.remove( context , "bedtype" );

                        clearDeviceData();
                    }
                    break;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Counts 1 and 2 both show the server text. Only count 0 changes the list.
     */
    private void onRemoveDeviceResult(ValueHolder data) {
        view.dismissLoading();
        try {
            switch ( data.getCount() ) {
                case 1:
                    view.showMessage( (String)data.getData() );
                    break;
                case 2:
                    view.showMessage( (String)data.getData() );
                    break;
                case 0:
                    // Edits the local list in place and redraws it without refetching. This relies
                    // on the list being unchanged since selectDeviceAt stored the index.
                    deviceList.remove( selectedIndex );
                    view.refreshCups( deviceList );
                    break;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    private void onDeviceListResult( ValueHolder data ) {
        view.dismissLoading();
        try {
            switch ( data.getCount() ) {
                case 1:
                    view.showMessage( (String)data.getData() );
                    break;
                case 2:
                    view.showMessage( "网络开小差了" );
                    break;
                case 0:
                    if( !((String)data.getData()).equals("null") || !((String)data.getData()).equals("") )    {
                        // Replaces the whole list. selectedIndex is not reset, so it may point at
                        // a different entry afterwards.
                        deviceList = new JSONArray((String) data.getData() );
                        //刷新列表
                        view.refreshCups( deviceList );
                    }
                    break;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }


    }

    /**
     * On count 0, stores the chosen bed in SharedPrefs and hands its info and type ids to the
     * view. Keys written before a missing JSON key throws stay stored.
     */
    private void onSelectBedResult( ValueHolder data ) {
        view.dismissLoading();
        try    {
            switch ( data.getCount() ) {
                case 1:
                    view.showMessage( (String)data.getData() );
                    break;
                case 2:
                    view.showMessage( "网络开小差了" );
                    break;
                case 0:
                    JSONObject ojb = new JSONObject((String)data.getData());
                    // bed_info holds JSON text, which is decoded into AppBedInfo.
                    AppBedInfo bed = JsonUtils.fromJson( ojb.getString( "bed_info" ) , AppBedInfo.class);
                    SharedPrefs.put( context , "hardversion" ,  bed.getHardwareVersion() );
                    SharedPrefs.put( context , "softversion" ,  bed.getSoftwareVersion() );
                    SharedPrefs.put( context , "deviceip" ,  bed.getIpAddress() );
                    SharedPrefs.put( context , "deviceid" ,  bed.getDeviceId() );

                    // Wrapped on its own, so a failure here does not skip the selection flag and
                    // type keys that follow.
                    try {
                        SharedPrefs.put( context , "devicename" ,  bed.getCustomName() );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPrefs.put( context , "select_flag" , true  );

                    JSONObject bedType = ojb.getJSONObject("bed_type");

                    SharedPrefs.put( context , "bedtype" ,  bedType.getString( "bed_type" ) );

                    SharedPrefs.put( context, "bedtypeid", bedType.getInt("id"));
                    // Type objects carry either time and speed or lift_time and up_speed. For
                    // example, {"id":3,"lift_time":20,"up_speed":5} stores time 20 and speed 5.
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
                    // Both nested objects are also kept as raw JSON text.
                    SharedPrefs.put( context, "select_bed_info", ojb.getString("bed_info"));
                    SharedPrefs.put( context, "select_bed_type", ojb.getString("bed_type"));

                    // Stays -1 when real_bed_type is absent or malformed. The inner catch keeps
                    // that case from aborting the view call below.
                    int realBeTypeId = -1;
                    //获得实际床体类型的id
                    try {
                        if (ojb.has("real_bed_type"))
                        {
                            JSONObject reaBedType = ojb.getJSONObject("real_bed_type");
                            realBeTypeId = reaBedType.getInt("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    view.showEditTypeHint(ojb.getString( "bed_info" ), realBeTypeId, bedType.getInt("id"));
                    break;
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    public void clearDeviceData() {
        view.showLoading();
        // An unsaved login name is sent as an empty string.
        String loginName = (String) SharedPrefs.get( context , "loginname" , "" );
        SleepRequests.getUserProfile(context , loginName);
    }

    /**
     * The index comes from the view. It is stored before the lookup, so it is updated even when
     * the lookup throws.
     */
    public void selectDeviceAt( int i ) {
        try {
            selectedIndex = i;
            JSONObject device = deviceList.getJSONObject( i );
            view.confirmDeleteCup( device.getString( "device_id" ) );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    public void removeDevice( String deviceId )    {
        view.showLoading();
        String loginName = (String) SharedPrefs.get( context , "loginname" , "" );
        SleepRequests.deleteDevice(context , loginName , deviceId );
    }

    /**
     * Sends an unbind request for the given device id.
     */
    public void updateDevice( String s ) {
        view.showLoading();
        String loginName = (String) SharedPrefs.get( context , "loginname" , "" );
        SleepRequests.unbindDevice(context , loginName , s );

    }

    public void addDevice( String s ) {
        view.showLoading();
        String loginName = (String) SharedPrefs.get( context , "loginname" , "" );
        // Unlike the other requests, the device string comes before the login name here.
        SleepRequests.getDeviceInfo(context , s , loginName );

    }

    /**
     * select_status true leads to the unbind confirmation, false to the bind one. A missing key
     * throws JSONException, which is printed, and no dialog is shown.
     */
    public void toggleDeviceAt( int position ) {
        try {
            JSONObject  obj = deviceList.getJSONObject( position );
            boolean status = obj.getBoolean( "select_status" );

            if(status)
                view.confirmUnbind( obj.getString( "device_id" ) );
            else
                view.confirmBind( obj.getString( "device_id" ) );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on select_status exactly as toggleDeviceAt does.
     */
    public void toggleDeviceSelection( int position )
    {
        try {
            JSONObject  obj = deviceList.getJSONObject( position );
            boolean status = obj.getBoolean( "select_status" );

            if(status) {
                view.confirmUnbind( obj.getString( "device_id" ) );
            }
            else {
                view.confirmBind( obj.getString( "device_id" ) );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
