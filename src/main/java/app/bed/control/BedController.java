/*
 * Keeps a socket link to a bed's control box and turns event-bus messages into command packets for
 * it. onMessage is the hub: codes 1001–1046 become one-shot sends (sendSingle, sendSingleFixed) or
 * sends repeated every 300 ms on a Timer (startCircularSend), while codes 110, 181 and 247–250
 * handle server replies about the bound bed, address changes and firmware upgrade jobs.
 * connectSocket opens the connection with a 4-byte-header framing and routes incoming frames by
 * header byte 2 to logging or parseBedStatus. The fields connection, timer/timerTask, lastAddress
 * and state are shared across these paths. Music lists are also fetched over HTTP and handed to
 * the view.
 */
package app.bed.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.badge.VibrateHelper;
import app.api.BedApi;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.bed.core.badge.bytes.ByteUtil;
import app.presenter.music.MusicPlayerListener;

import com.melderel.zalteno_dongle.biz.DeviceUpdate;
import com.melderel.zalteno_dongle.model.MusicResponse;
import com.melderel.zalteno_dongle.model.RecommendMusic;
import com.melderel.zalteno_dongle.util.socket2.PingPackage;
import com.melderel.zalteno_dongle.util.socket2.SendPackage;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.core.protocol.IReaderProtocol;

import java.lang.reflect.Type;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * 监听EB,处理活动连接
 * 处理位移逻辑
 */
public class BedController {

    /**
     * Holds the Timer for the current repeating send. A cancelled java.util.Timer cannot schedule
     * again, so each repeat-send start creates a fresh one after stopTimers has cancelled the old
     * one.
     */
    public Timer timer = null;
    public TimerTask timerTask = null;
    /**
     * Set by the socket success and failure callbacks; isConnected does not read it and asks the
     * connection itself instead.
     */
    public boolean connected = false;
    public ConnectionInfo connectionInfo;
    public IConnectionManager connection;
    public SocketActionAdapter socketListener = null;
    public Context context;
    public MusicPlayerListener view;
    /**
     * Becomes true after the first touch vibration. Nothing in this class sets it back, so later
     * touches on the same controller do not vibrate again.
     */
    public boolean vibrateSent = false;
    /**
     * Lets notifyOnce show its message only on its first call per controller.
     */
    public boolean firstError = true;
    /**
     * Address of the live connection, written in the success callback. disconnectAll clears it so
     * that the next connectAddress cannot take the "already connected" shortcut.
     */
    public String lastAddress = "";
    /**
     * The address most recently passed to connectAddress, recorded even when no reconnect follows.
     */
    public String address = "";
    /**
     * Progress marker written by the constructor, refreshBed and the upgrade handlers. For
     * example, -2 after an upgrade job is submitted, 8 when the job fails or times out, and -4
     * when a request reports a non-zero count.
     */
    public int state = -1;
    public int mode = 0;
    /**
     * Remembers the last decoded top-bits value (1 or 0) of the key byte in 18-byte status frames,
     * so the toggle branches only act when that value changes.
     */
    public boolean toggleFlag = false;
    /**
     * Job id returned by the upgrade submit reply, later passed to SleepRequests.getJobResult when
     * polling.
     */
    public String jobId;
    /**
     * Wall-clock millis when the submit reply arrived. handleTimeoutCheck measures its 480000 ms
     * limit from this value.
     */
    public long jobStartTime;
    /**
     * The DeviceUpdate entry whose device_id matched the stored "deviceid", or the one passed to
     * setDeviceUpdate.
     */
    public DeviceUpdate deviceUpdate;

    /**
     * A bound bed ("select_flag" true) shows the cover and requests the device config for the
     * stored device id, leaving state at -1. Otherwise refreshBed runs and state ends at -3.
     */
    public BedController(Context con, MusicPlayerListener r) {
        this.context = con;
        this.view = r;
        // SharedPrefs.get returns an Object, so the default false must stay a Boolean for this
        // cast to work.
        if((Boolean) SharedPrefs.get(con, "select_flag", false)) {

            state = -1;
            r.showCover("");
            SleepRequests.getDeviceConfig(con, (String) SharedPrefs.get(con, "deviceid",""));
        }else {
            refreshBed();
            // Runs after refreshBed, so it overwrites the 0 that refreshBed writes at its start.
            state = -3;
        }
    }

    /**
     * Requests the current user from the server with the argument 2; any reply is handled
     * elsewhere.
     */
    public void sendMode2(){
        SleepRequests.requestForCurrentUser(context,2);
    }

    public void setMode(int id){
        mode = id;
    }

    public int getMode(){
        return mode;
    }
    /**
     * Cancels the task first and then the Timer. The timer field is not nulled here;
     * startCircularSend replaces it. Exceptions are logged and swallowed, so callers can invoke
     * this at any point.
     */
    public void stopTimers() {
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        try {

            // purge drops cancelled tasks from the queue before cancel stops the Timer's thread.
            if (timer != null) {
                timer.purge();
                timer.cancel();
                LogUtils.logVerbose("++++prei stop timer");
            }
        } catch (Exception e3) {
            LogUtils.logDebug("");
            e3.printStackTrace();
        }
    }

    /**
     * Tears down everything tied to the current link: persisted status, timers, socket and
     * listener. The connection field keeps its object, so later checks rely on
     * connection.isConnect() returning false after disconnect.
     */
    public void disconnectAll() {
        LogUtils.logDebug("");
        // Cleared first so that a later connectAddress to the same address reconnects instead of
        // returning early.
        lastAddress = "";
        try {
            SharedPrefs.put(context, "socket_connect_status", false);
            stopTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // stopTimers does not null the field; this block nulls it so CircularSendTask-style code
        // sees no stale Timer.
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

        } catch (Exception t) {
            t.printStackTrace();
        }
        // Each teardown step has its own try block, so a failure in one does not skip the socket
        // disconnect.
        try {
            if (connection != null) {
                connection.disconnect();
                connection.unRegisterReceiver(socketListener);
            }
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * Reconnects only when needed. The same address as lastAddress on a live connection is a
     * no-op. Otherwise everything is torn down and the view is asked to connect.
     */
    public void connectAddress(String address) {


        this.address = address;


        // Example: after a success callback sets lastAddress to info.getIp(), a second call with
        // that IP while isConnect() is true returns here without touching timers or the socket.
        if (AppUtils.equalsSafe(address, lastAddress) && connection != null && connection.isConnect()) {
            LogUtils.logDebug("");
            return;
        }
        try {
            disconnectAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The socket is opened through the view, not by calling connectSocket here directly.
        view.connectSocket(address);

    }

    /**
     * True only when a connection object exists and reports itself connected; the connected field
     * is not consulted.
     */
    public boolean isConnected() {
        boolean toogle = false;

            toogle = connection != null && connection.isConnect();

        return toogle;
    }

    /**
     * 床状态对象返回
     */
    private void parseBedStatus(byte[] bytes) {

        // Body length comes from header byte 3 and can be 0, which yields an empty body. That case
        // is logged and ignored.
        if (bytes.length == 0) {
            LogUtils.logDebug("");
            return;
        }
        LogUtils.logDebug("getRes:" + ByteUtil.toHexString(bytes));
        String resultStr = ByteUtil.toHexString(bytes);

        String toggleMsg = "";
        String str = "";
        String bedstringData = "";
        String bodyH = "";
        String messageMode = "";
        // Two layouts are decoded by length. An 18-byte body carries the key byte at index 13, the
        // event byte at 14 and extra values at 15 and 16. A 15-byte body has the key byte at 12,
        // the event byte at 13, and no extras. Other lengths only reach the summary log.
        if (18 == bytes.length) {// 床的状态

            String huContext = "";
            String beh = "";
            String mbz = "";
            String yyc = "";
            String data = "";

            // Multi-byte values are combined by ByteUtil from adjacent bytes (2–3 and 4–5), and
            // single bytes are read unsigned, so 0xFF gives 255 rather than -1.
            huContext = huContext + ByteUtil.bytesToInt(bytes[2], bytes[3]);
            beh = beh + ByteUtil.bytesToInt(bytes[4], bytes[5]);
            mbz = mbz + ByteUtil.toUnsigned(bytes[6]);
            yyc = yyc + ByteUtil.toUnsigned(bytes[7]);

            bedstringData = bedstringData + ByteUtil.toUnsigned(bytes[8]);

            // Four bytes starting at index 8 are combined into one long, so byte 8 is read both
            // alone and as part of this value.
            data = data + ByteUtil.bytesToLong(bytes[8], bytes[9], bytes[10], bytes[11]);

            String mainControl = "";
            // The byte widens to int with sign extension, and >> 6 is arithmetic. So 0x00–0x3F
            // gives 0, 0x40–0x7F gives 1, 0x80–0xBF gives -2 and 0xC0–0xFF gives -1. Only 0 and 1
            // are handled below. Example: 0x4A is 74, and 74 >> 6 is 1.
            int keyValue = bytes[13];
            keyValue = keyValue >> 6;
            // toggleFlag changes only on a transition. Repeated frames with the same top bits
            // leave it as is.
            if (keyValue == 1) {
                if (!toggleFlag) {
                    toggleFlag = true;
                    toggleMsg = "";
                }
            }
            if (keyValue == 0) {
                if (toggleFlag) {
                    toggleFlag = false;
                    toggleMsg = "";
                }
            }
            if (1 == keyValue) {
                mainControl = "";
            }
            if (keyValue == 0) {
                mainControl = "";
            }
            // Java bytes are signed, so case -1 matches 0xFF. The event byte maps to a ValueHolder
            // with code 186: 0xFF posts count 0, and 1, 2 and 3 post the same count. Any other
            // value posts nothing.
            switch (bytes[14]) {
                case -1:
                    mainControl = "";
                    EventBus.getDefault().post(new ValueHolder(186, 0, ""));
                    break;
                case 1:
                    mainControl = "";
                    EventBus.getDefault().post(new ValueHolder(186, 1, ""));

                    break;
                case 2:
                    EventBus.getDefault().post(new ValueHolder(186, 2, ""));

                    break;
                case 3:
                    EventBus.getDefault().post(new ValueHolder(186, 3, ""));

                    break;
            }
            // Only the 18-byte layout fills these two values; for 15-byte frames they stay empty
            // in the log below.
            bodyH = bodyH + ByteUtil.toUnsigned(bytes[15]);
            messageMode = messageMode + ByteUtil.toUnsigned(bytes[16]);
        } else if (15 == bytes.length) {

            String huContext = "";
            String beh = "";
            String mbz = "";
            String yyc = "";
            String data = "";

            huContext = huContext + ByteUtil.bytesToInt(bytes[2], bytes[3]);
            beh = beh + ByteUtil.bytesToInt(bytes[4], bytes[5]);
            mbz = mbz + ByteUtil.toUnsigned(bytes[6]);
            yyc = yyc + ByteUtil.toUnsigned(bytes[7]);

            bedstringData = bedstringData + ByteUtil.toUnsigned(bytes[8]);

            data = data + ByteUtil.bytesToLong(bytes[8], bytes[9], bytes[10], bytes[11]);
            String mainControl = "";
            int keyValue = bytes[12];
            keyValue = keyValue >> 6;

            if (1 == keyValue) {
                mainControl = "";
            }
            if (keyValue == 0) {
                mainControl = "";
            }
            switch (bytes[13]) {
                case -1:
                    mainControl = "";
                    EventBus.getDefault().post(new ValueHolder(186, 0, ""));
                    break;
                case 1:
                    mainControl = "";
                    EventBus.getDefault().post(new ValueHolder(186, 1, ""));

                    break;
                case 2:
                    EventBus.getDefault().post(new ValueHolder(186, 2, ""));

                    break;
                case 3:
                    EventBus.getDefault().post(new ValueHolder(186, 3, ""));

                    break;
            }


        }
        // Logs the hex dump, body length and the two extra values. This runs for every non-empty
        // body, including unrecognised lengths.
        LogUtils.logDebug("主控盒状态返回"
                + resultStr + "  ,"+str+"   ," +
                toggleMsg + "" + bytes.length +
                "" + bodyH + "    MassageMode"+messageMode);


    }

    /**
     * 切换连接
     *
     * @param origin
     */
    private void handleChangeRemote(ValueHolder origin) {

        // A non-String payload or a failure inside connectAddress is caught and printed, so a bad
        // message never reaches onMessage's caller.
        try {
            LogUtils.logDebug("++++++++++++disposeChangeRemote");

            // Only count 0 triggers a reconnect, using the payload as the new address.
            if (origin.getCount() == 0) {

                connectAddress((String) origin.getData());

            }
        } catch (Exception ez) {
            ez.printStackTrace();
        }
    }

    /**
     * The msg argument is not forwarded; the first call per controller shows an empty name on the
     * view, and later calls do nothing.
     */
    private void notifyOnce(String msg) {
        if(firstError){
            firstError = false;
            view.showName("");
        }
    }

    /**
     * 处理所选床信息的返回
     */
    private void handleBedSelect(ValueHolder origin) {
        // Any exception here (a missing JSON key, a bad cast) falls to the catch below, which
        // reconnects to the stored "deviceip" and shows a retry message.
        try {
            switch (origin.getCount()) {
                // Count 0 carries the bound-bed JSON: "bed_info" holds versions, IP, device id and
                // an optional custom name, and "bed_type" holds the type, id and timing values.
                // These are stored in SharedPrefs, and then the socket and update check are
                // refreshed.
                case 0:
                    // 绑定的床信息
                    String rece = (String) origin.getData();
                    JSONObject jsonObj = new JSONObject(rece);
                    LogUtils.logDebug("++info" + rece);
                    JSONObject jsonObject = jsonObj.getJSONObject("bed_info");
                    SharedPrefs.put(context, "hardversion", jsonObject.getString("hardware_version"));
                    SharedPrefs.put(context, "softversion", jsonObject.getString("software_version"));
                    SharedPrefs.put(context, "deviceip", jsonObject.getString("ip_address"));
                    SharedPrefs.put(context, "deviceid", jsonObject.getString("device_id"));
                    // custom_name may be absent, so it gets its own catch and its absence does not
                    // abort storing the rest.
                    try {
                        SharedPrefs.put(context, "devicename", jsonObject.getString("custom_name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //绑定标志位
                    SharedPrefs.put(context, "select_flag", true);
                    // "select_flag" and the bed_info keys are already saved at this point. If
                    // "bed_type" is missing, the catch path reconnects using the "deviceip" just
                    // written.
                    JSONObject obj = jsonObj.getJSONObject("bed_type");

                    //床类型
                    SharedPrefs.put(context, "bedtype", obj.getString("bed_type"));
                    //床类型id
                    SharedPrefs.put(context, "bedtypeid", obj.getInt("id"));
                    // Two shapes of bed_type are accepted. If "time" exists, "time" and "speed"
                    // are used; otherwise "lift_time" and "up_speed" are stored under the same
                    // preference keys.
                    if (obj.has("time")) {
                        SharedPrefs.put(context, "time", obj.getInt("time"));
                        SharedPrefs.put(context, "speed", obj.getInt("speed"));
                    }else {
                        SharedPrefs.put(context, "time", obj.getInt("lift_time"));
                        SharedPrefs.put(context, "speed", obj.getInt("up_speed"));
                    }
                    LogUtils.logDebug(""+jsonObject.getString("ip_address"));
                    // Connect happens before refreshBed, so the socket setup is requested even if
                    // the update check then stops for lack of Wi-Fi.
                    connectAddress(jsonObject.getString("ip_address"));
                    refreshBed();

                    break;
                // Count 1 carries a plain message to show.
                case 1:
                    view.showName((String) origin.getData());
                    break;
                // Clears six binding keys; "hardversion", "softversion", "time" and "speed" are
                // left in SharedPrefs.
                case 50007:

                    // 解除绑定，清空缓存
                    SharedPrefs.remove(context, "select_flag");
                    SharedPrefs.remove(context, "deviceid");
                    SharedPrefs.remove(context, "devicename");
                    SharedPrefs.remove(context, "deviceip");
                    SharedPrefs.remove(context, "bedtype");
                    SharedPrefs.remove(context, "bedtypeid");

                    break;
                // Any other count falls back to the last stored bed IP.
                default:
                    connectAddress((String) SharedPrefs.get(context, "deviceip", ""));
                    break;

            }
        } catch (Exception jsonex) {
            // Recovery for a failed parse: reconnect to the previously stored address and tell the
            // user to reopen the page.
            connectAddress((String) SharedPrefs.get(context, "deviceip", ""));
            view.showName("连接异常，请尝试重新打开该页面");
        }
    }

    /**
     * Returns true when no bed is bound, after showing a message, so callers treat true as "stop
     * here".
     */
    private boolean checkBedInUse() {
        if (!(Boolean) SharedPrefs.get(context, "select_flag", false)) {
            view.showName("没有使用中的床");
            return true;
        }
        return false;
    }

    /**
     * Vibrates only if the user setting "is_key_vibrate" is on and no vibration has happened yet
     * for this controller.
     */
    private void handleKeyVibrate() {
        if ((Boolean) SharedPrefs.get(context, "is_key_vibrate", false) && !vibrateSent) {
            vibrateSent = true;
            VibrateHelper.vibrate(context);
        }
    }

    /**
     * Posts code 218 after a successful socket connection; posting errors are printed and
     * swallowed.
     */
    private void postBedEvent() {
        try {
            LogUtils.logDebug("eventbus?");
            EventBus.getDefault().post(new ValueHolder(218, 0, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts code 1002, which onMessage turns into sendStopPackages(0).
     */
    private void postStopEvent( ) {

        EventBus.getDefault().post(new ValueHolder(1002, 0, ""));

    }
    /**
     * Runs on its own thread so the sleeps do not block the caller. The packet is sent at about
     * 200 ms and again about 1200 ms after the call, each time only if the link is still up. A
     * drop between the two sends skips only the later one.
     */
    private void sendStopPackages(int flag) {
        new Thread(() -> {
            try {
                Thread.sleep(200);
                if (connection != null && connection.isConnect()) {
                    connection.send(new SendPackage(flag));
                }
                LogUtils.logVerbose("++++Pre i have to stop");
                Thread.sleep(1000);
                if (connection != null && connection.isConnect()) {
                    connection.send(new SendPackage(flag));
                }
                LogUtils.logVerbose("++++Pre i have to stop");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Two switches run in sequence over the same code. The first maps command codes to packet
     * sends, and the second handles server replies. Their code sets do not overlap, so each code
     * acts in at most one. Example: a touch-down posts 1024, which reaches sendSingle(131072) and
     * sends that packet twice.
     */
    public void onMessage(ValueHolder origin) {

        // Shared codes (such as 1009 and 1037) send the same flag, and repeating cases replace any
        // repeat already running. Nothing in this switch stops a repeat except code 1001.
        switch (origin.getCode()) {
            case 1001:
                stopTimers();
                break;
            case 1002:
                sendStopPackages(0);
                break;
            case 1003:
                sendSingle(134217728);
                break;
            case 1004:
                sendSingle(4096);
                break;
            case 1005:
                startCircularSend(4);
                break;
            case 1006:
                startCircularSend(8);
                break;
            case 1007:
                startCircularSend(1);
                break;
            case 1008:
                startCircularSend(2);
                break;
            case 1009:
            case 1037:
                startCircularSend(128);
                break;
            case 1010:
            case 1035:
                startCircularSend(64);
                break;
            case 1011:
            case 1036:
                startCircularSend(32);
                break;
            case 1012:
            case 1034:
                startCircularSend(16);
                break;
            case 1013:
                sendSingle(32768);
                break;
            case 1014:
                sendSingle(16384);
                break;
            case 1015:
                sendSingle(8192);
                break;
            case 1018:
                sendSingle(256);
                break;
            case 1019:
            case 1025:
            case 1046:
                sendSingle(33554432);
                break;
            case 1020:
                sendSingle(16777216);
                break;
            case 1021:
                sendSingle(1024);
                break;
            case 1022:
                sendSingle(8388608);
                break;
            case 1023:
                sendSingle(2048);
                break;
            case 1024:
                sendSingle(131072);
                break;
            case 1026:
                sendSingle(512);
                break;
            case 1027:
                sendSingle(262144);
                break;
            case 1028:
                sendSingle(4194304);
                break;
            case 1029:
                sendSingle(524288);
                break;
            case 1030:
                sendSingle(1048576);
                break;
            case 1031:
                sendSingle(2097152);
                break;
            case 1032:
                sendSingle(1073741824);
                break;
            case 1033:
                sendSingle(65536);
                break;
            case 1038:
                startCircularSend(16384);
                break;
            case 1039:
                startCircularSend(8192);
                break;
            case 1040:
                sendSingle(8192);
                break;
            case 1041:
                sendSingle(16384);
                break;
            case 1042:
                sendSingle(1073741824);
                break;
            case 1043:
                // Sends a literal byte sequence instead of a flag-built packet, and only once.
                sendSingleFixed("AA0100040018E255");
                break;
            case 1044:
                sendSingle(67108864);
                break;
            case 1045:
                startCircularSend(9);
                break;
            default:
                break;
        }
        // Errors thrown by the reply handlers, including unchecked ones that their own catch
        // blocks do not cover, are printed here.
        try {
            switch (origin.getCode()) {
                case 181:

                    LogUtils.logDebug("dispose+CHANGEUSEREMOTE");

                    handleChangeRemote(origin);
                    break;

                // Counts 20001 through 20004 are dropped before reaching handleBedSelect; 20000
                // and 20005 still pass.
                case 110:
                    if (20000 < (origin.getCount())
                            && 20005 > (origin.getCount())) {
                        return;
                    }
                    LogUtils.logDebug("+++disposeSelectBedInfo2");

                    handleBedSelect(origin);
                    break;
                case 247:
                    handleUpdateInfo(origin);
                    break;
                case 248:
                    handleJobSubmit(origin);
                    break;
                case 250:
                    handleJobStatus(origin);
                    break;
                case 249:
                    handleTimeoutCheck(origin);
                    break;
            }
        } catch (Exception withcharEx2) {
            withcharEx2.printStackTrace();

        }

    }


    /**
     * Count 0 means a timeout tick. If more than 480000 ms (8 minutes) have passed since the
     * submit reply, the job is treated as ended. Otherwise the job result is polled. Example: a
     * tick 500000 ms after submit sets state 8 and ends the view's progress.
     */
    private void handleTimeoutCheck(ValueHolder o) {
        if (o.getCount() == 0) {

            if (System.currentTimeMillis() - jobStartTime > 480000) {
                state = 8;
                view.onUpdateFinished();
                view.onEnd();
                return;
            }else {
                SleepRequests.getJobResult(context,jobId);
            }

        }
    }

    /**
     * Reads the job result. With success 0, "IN_PROGRESS" changes nothing, "COMPLETED" finishes,
     * unlocks and re-runs refreshBed, and any other status sets state 8. A non-zero "success"
     * shows the server's "errorMessage".
     */
    private void handleJobStatus(ValueHolder origin) {
        try {
            if (origin.getCount() == 0) {

                JSONObject jsonObject = new JSONObject((String) origin.getData());
                if (jsonObject.getInt("success") == 0) {
                    String status = jsonObject.getString("job_status");
                    if (status.equals("IN_PROGRESS")) {
                        return;
                    } else if (status.equals("COMPLETED")) {
                      // refreshBed resets state to 0 and checks for updates again, so a completed
                      // job ends with a fresh update check.
                      view.onUpdateFinished();
                        view.onUnlock();
                        refreshBed();
                    } else {
                        // Failed, cancelled or unknown statuses all end the job the same way.
                        state = 8;
                        view.onUpdateFinished();
                        view.onEnd();
                    }
                } else {
                    state = 8;
                    view.showName(jsonObject.getString("errorMessage"));
                }
            } else {
                // A non-zero count means the request itself failed, which is separate from a job
                // failure.
                state = -4;
                view.showName("");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A successful submit sets state -2 and records the job id and start time that
     * handleTimeoutCheck and getJobResult use. A rejected submit sets state 8 and ends the view's
     * flow.
     */
    private void handleJobSubmit(ValueHolder origin) {
       try {
           if (origin.getCount() == 0) {

               JSONObject jsonObject = new JSONObject((String) origin.getData());
               if (jsonObject.getInt("success") == 0) {
                   state = -2;
                   jobId = jsonObject.getString("job_id");
                   jobStartTime = System.currentTimeMillis();
                   view.setProgress(jobId,jobStartTime);
               } else {
                   // The error text is only logged; the user just sees the flow end.
                   state = 8;
                   view.onEnd();
                   try {
                       LogUtils.logDebug("===============+"+jsonObject.getString("errorMessage"));
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           } else {
               // A failed request shows its payload text as the message.
               state = -4;
               view.showName((String) origin.getData());
           }
       }catch (JSONException e){
           e.printStackTrace();
       }
    }

    /**
     * need_upgrade == 1 hands the entry to the view and sets state -1; any other value sets state
     * 0.
     */
    private void applyDeviceUpdate(DeviceUpdate update) {
        if (1 == update.need_upgrade) {
            state = -1;
            view.applyUpdate(update);

        } else {
            state = 0;
        }
    }

    /**
     * Parses "information" from the reply into a DeviceUpdate list with Gson and applies the first
     * entry whose device_id equals the stored "deviceid". An empty list or no match sets state -3
     * and shows that no bed info was found.
     */
    private void handleUpdateInfo(ValueHolder origin) {
        try {
            if (origin.getCount() == 0) {



                LogUtils.logDebug("===========update" + (String) origin.getData());
                JSONObject obj = new JSONObject((String) origin.getData());
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<DeviceUpdate> type so
                // Gson can build typed elements.
                Type type = new TypeToken<List<DeviceUpdate>>() {
                }.getType();
                List<DeviceUpdate> informationList = gson.fromJson(obj.getString("information"), type);
                LogUtils.logDebug(""+(informationList == null ? 0 : informationList.size()));
                if(informationList!=null&&informationList.size()>0){

                    for(DeviceUpdate deviceUpdate:informationList){

                        // device_id is dereferenced first, so an entry without an id throws. That
                        // exception escapes this method's JSONException catch and ends up in
                        // onMessage's catch.
                        if(deviceUpdate.device_id.equals((String)SharedPrefs.get(context, "deviceid",""))){

                            this.deviceUpdate = deviceUpdate;

                            applyDeviceUpdate(deviceUpdate);
                            return;
                        }
                    }
                }
                // Reached both when the list is empty and when no entry matches the stored device
                // id.
                state = -3;
                view.showName("获取床信息为空");

            } else {
                state = -4;
                view.showName((String) origin.getData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets state 0 and requests the update list for the stored "loginname". A bound bed without
     * Wi-Fi stops first and marks the network unavailable. An unbound bed goes ahead with the
     * request whatever the Wi-Fi state.
     */
    public void refreshBed() {
        state = 0;
        if ((Boolean) SharedPrefs.get(context, "select_flag", false) && !AppUtils.isWifiConnected(context)) {

            notifyOnce("");
            view.setNetworkAvailable(false);
            return;
        }
        SleepRequests.checkDeviceUpdates(context, (String) SharedPrefs.get(context, "loginname", ""));
    }

    /**
     * Sends the same packet twice back to back, only when connected; exceptions are printed and
     * swallowed.
     */
    private void sendSingle(int flag) {

        try {

            LogUtils.logVerbose("++++singleSend" + (connection != null && connection.isConnect()));
            if (connection != null && connection.isConnect()) {
                connection.send(new SendPackage(flag));
                connection.send(new SendPackage(flag));
                LogUtils.logVerbose("++++Pre i am single here");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * Converts the hex text to bytes and sends it once, only when connected.
     */
    private void sendSingleFixed(String flag) {

        try {

            LogUtils.logVerbose("++++sendSingleFixed" + (connection != null && connection.isConnect()));
            if (connection != null && connection.isConnect()) {
                connection.send(new SendPackage(AppUtils.hexStringToBytes(flag)));
                LogUtils.logVerbose("++++Pre i am single fixed here");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only one repeat runs at a time, because any earlier repeat is stopped first. The first send
     * is immediate, then one follows every 300 ms on the Timer thread. Example: a repeat stopped 1
     * s after starting has sent at 0, 300, 600 and 900 ms, four packets. Without a live connection
     * nothing is scheduled and the old repeat is still stopped.
     */
    public void startCircularSend(int flag) {

        LogUtils.logDebug("++circularlySend" + flag);



        try {
            stopTimers();
            if (connection != null && connection.isConnect()) {
                timer = new Timer();
                timerTask = new CircularSendTask(flag);
                timer.schedule(timerTask, 0, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Same scheduling as startCircularSend, but each tick sends two packets, first then last.
     */
    public void startDoubleCircularSend(int first, int last) {

        LogUtils.logDebug("++circularlySend" + first);
        try {

            stopTimers();
            if (connection != null && connection.isConnect()) {
                timer = new Timer();
                timerTask = new DoubleSendTask(first, last);
                timer.schedule(timerTask, 0, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void resetBedSession() {
        AppUtils.noopInit(context);
    }

    /**
     * Each event first passes the one-time vibration check. Down starts a command through the
     * event bus, and up or cancel posts the stop code. Other actions such as move do nothing.
     */
    public void onTouch(View v, MotionEvent event) {


        handleKeyVibrate();
        if (event.getAction() == MotionEvent.ACTION_DOWN
                ) {
            postStartEvent();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            postStopEvent();


        }

    }

    /**
     * Posts code 1024 only when a bed is bound; otherwise checkBedInUse has already shown a
     * message.
     */
    public void postStartEvent() {
        // 开始的事件
        if (checkBedInUse()) {
            return;
        }
        EventBus.getDefault().post(new ValueHolder(1024, 0, ""));

    }

    /**
     * 定时器间隔发送数据
     */
    public class CircularSendTask extends TimerTask {
        /**
         * Flag for each tick; 0 makes the task run without sending.
         */
        public int flag = 0;

        public CircularSendTask(int data) {
            flag = data;

        }

        /**
         * Runs on the Timer's thread, not the caller's. With no connection object the task cancels
         * itself, which ends the repeat without stopTimers.
         */
        @Override
        public void run() {
            if(connection==null){
                cancel();
                return;
            }

            // There is no isConnect() check here, so a send after a drop goes to the connection
            // object as is.
            if (flag != 0) {
                connection.send(new SendPackage(flag));
                LogUtils.logVerbose("++++Pre i am circual here" + flag);
            }


        }
    }

    /**
     * 定时器间隔发送数据
     */
    @Deprecated
    public class DoubleSendTask extends TimerTask {
        public int first = 0;
        public int last = 0;

        /**
         * Holds the two flags sent on every tick, in the order first then last.
         */
        public DoubleSendTask(int head, int foot) {
            first = head;
            last = foot;
        }

        @Override
        public void run() {
            if(connection==null){
                cancel();
                return;
            }
            // Only first is checked; when it is non-zero, last is sent even if it is 0.
            if (first != 0) {
                connection.send(new SendPackage(first));
                connection.send(new SendPackage(last));
                LogUtils.logVerbose("++++TimerTaskForDouble i am circual here" + first + "," + last);
            }


        }
    }

    /**
     * 连接到指定地址的套接字并注册连接状态回调
     */
    public void connectSocket(String kp) {

        // Any setup failure, from option building to connect, is printed and swallowed, leaving
        // connection as far as it got. This method does not close an earlier connection;
        // disconnectAll does that.
        try {

            // Uses the given address with fixed port 20000; the object is also kept in the
            // connectionInfo field.
            ConnectionInfo info = new ConnectionInfo(kp, 20000);
            connectionInfo = info;

            connection = OkSocket.open(info);
            OkSocketOptions options = connection.getOption();
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(options);
            // Frames are a 4-byte header followed by a body whose length is header byte 3 read
            // unsigned, so 0–255 bytes. Example: header byte 3 of 0x12 gives an 18-byte body,
            // which parseBedStatus decodes as a full status frame.
            builder.setReaderProtocol(new IReaderProtocol() {

                @Override
                public int getHeaderLength() {
                    return 4;
                }

                @Override
                public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                    return (int) (header[3] & 0xFF);
                }
            });

            OkSocketOptions mOkOptions = builder.build();

            connection.option(mOkOptions);
            // Listener for this connection; disconnectAll unregisters the same object.
            socketListener = new SocketActionAdapter() {
                @Override
                public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                    super.onSocketConnectionSuccess(info, action);

                    if (connection != null) {

                        try {
                            // Starts the heartbeat with PingPackage as soon as the link is up.
                            connection.getPulseManager().setPulseSendable(new PingPackage()).pulse();
                            LogUtils.logDebug("连接成功onSocketConnectionSuccess");
                            connected = true;
                            SharedPrefs.put(context, "socket_connect_status", true);
                            try {
                                lastAddress = kp;
                            } catch (Exception ez) {
                                ez.printStackTrace();
                            }
                            // Overwrites the value set just above, so lastAddress ends as the IP
                            // reported by the ConnectionInfo, which connectAddress then compares
                            // against.
                            lastAddress = info.getIp();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Posted even if the block above threw, as long as a connection object
                        // exists.
                        postBedEvent();
                    }


                }

                @Override
                public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                    super.onSocketConnectionFailed(info, action, e);
                    LogUtils.logDebug("连接失败onSocketConnectionFailed");
                    // Persists the disconnected state so other screens reading
                    // "socket_connect_status" see the failure.
                    SharedPrefs.put(context, "socket_connect_status", false);
                    connected = false;
                }

                @Override
                public void onSocketReadResponse(ConnectionInfo i, String name, OriginalData originalData) {
                    super.onSocketReadResponse(i, name, originalData);
                    if (connection == null) {
                        LogUtils.logDebug("连接出问题了");

                    } else {
                        // Header byte 2 selects the frame type: 1 is only hex-logged, 3 is a
                        // status body for parseBedStatus, and other values are ignored.
                        byte[] err = originalData.getHeadBytes();
                        byte[] bytes = originalData.getBodyBytes();
                        if (err[2] == 1) {
                            LogUtils.logVerbose("wifi盒返回,发送数据和心跳");
                            logReceived(originalData.getBodyBytes());
                        } else if (err[2] == 3) {
                            LogUtils.logVerbose("主控盒状态返回");
                            parseBedStatus(originalData.getBodyBytes());

                        }
                    }

                }

                @Override
                public void onSocketWriteResponse(
                        ConnectionInfo connectionInfo,
                        String action, ISendable sendable) {
                    super.onSocketWriteResponse(connectionInfo, action, sendable);

                }

                @Override
                public void onPulseSend(
                        ConnectionInfo connectionInfo, IPulseSendable pulse) {
                    super.onPulseSend(connectionInfo, pulse);
                }
            };
            // The listener is registered before connect() so that it receives the outcome of this
            // first attempt.
            connection.registerReceiver(socketListener);
            connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's favourite music. Code 10000 with a non-empty "data" array passes the
     * parsed list and flag to the view, and an empty array passes null. Codes 40001 and 40002 post
     * event 267 with 20002 and the server message. HTTP failure is only logged.
     */
    public void loadFavoriteMusic(int forUser,int flag) {
        BedApi.requestFavoriteMusicList(context, forUser, new TextHttpResponseHandler() {
            @Override
            public void onFailure(final int i, final Header[] headers, final String s, final Throwable throwable) {
                LogUtils.logVerbose("+++d2++use  /api/v1/music/getUserFavoriteMusicList fail" + s);

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {


                try {
                    LogUtils.logVerbose("+++d2++use /api/v1/music/getUserFavoriteMusicList success" + s);


                    JSONObject response = new JSONObject(s);
                    final int code = response.getInt("code");
                    if (10000 == code) {


                        // 返回成功

                        if (response.getJSONArray("data").length() > 0) {
                            // The anonymous TypeToken subclass keeps the generic
                            // List<RecommendMusic> type so JsonUtils can build typed elements.
                            List<RecommendMusic> list = JsonUtils.fromJson(
                                    response.getString("data"),
                                    new TypeToken<List<RecommendMusic>>() {
                                    }.getType());
                            LogUtils.logDebug("==response==" + JsonUtils.toJson(list));

                            view.showRecommend(list,flag);

                        } else {
                            view.showRecommend(null,flag);
                        }

                    } else if (40001 == code || 40002 == code) {
                        // The two codes take the same route, as an app-wide event rather than a
                        // message on this view.
                        AppUtils.postEventMessage(267, 20002, response.getString("msg"));
                    } else if (50007 == code) {
                        view.showName(response.getString("msg"));

                    } else {
                        view.showName(response.getString("msg"));
                    }
                } catch (final JSONException e) {
                    view.showName("网络开小差了");

                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Fetches recommended music by type. On code 10000, "data" is parsed as one MusicResponse and
     * passed to the view with am. Codes 40001 and 40002 post event 254. An HTTP failure moves the
     * view on with next().
     */
    public void loadRecommendMusic(int pm, String amcc,int am) {
        BedApi.getMusicRecommendationByType(context, pm, amcc, new TextHttpResponseHandler() {
            @Override
            public void onFailure(final int i, final Header[] headers, final String s, final Throwable throwable) {
                LogUtils.logVerbose("+++d2++use  /api/v1/knowledge/musicRecommendation fail" + s);
                // Unlike the favourites request, a network failure here advances the view instead
                // of only logging.
                view.next();

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {


                try {
                    LogUtils.logVerbose("+++d2++use /api/v1/knowledge/musicRecommendation success" + s);


                    JSONObject response = new JSONObject(s);
                    final int code = response.getInt("code");
                    if (10000 == code) {
                        // 返回成功

                        MusicResponse responset = JsonUtils.fromJson(
                                response.getString("data"),
                                MusicResponse.class);
                        LogUtils.logDebug("==response==" + JsonUtils.toJson(responset));

                        // A JSON error anywhere above shows the generic network message instead of
                        // a result.
                        view.showResponse(responset,am);
                    } else if (40001 == code || 40002 == code) {
                        AppUtils.postEventMessage(254, 20002, response.getString("msg"));
                    } else if (50007 == code) {
                        view.showName(response.getString("msg"));

                    } else {
                        view.showName(response.getString("msg"));
                    }
                } catch (final JSONException e) {
                    view.showName("网络开小差了");

                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Marks the upgrade as started (state -2) before any reply arrives, keeps the chosen entry,
     * and submits an upgrade job for its device_id.
     */
    public void setDeviceUpdate(DeviceUpdate divdate) {
        state = -2;
        deviceUpdate = divdate;
        SleepRequests.submitUpgradeJob(context, divdate.device_id);
    }

    /**
     * Logs the body of header-type-1 frames as hex; no other action is taken on them.
     */
    public void logReceived(byte[] bytes) {
        LogUtils.logDebug("" + AppUtils.bytesToHex(bytes));

     }
}
