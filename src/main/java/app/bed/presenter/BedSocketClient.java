/*
 * Keeps one OkSocket TCP connection to a bed controller on port 20000, sends bit-flag command
 * packages over it and decodes the status frames it returns. Events arrive through handleEvent,
 * which maps each event code to a one-shot send, a Timer that repeats a command every 300 ms until
 * stopped, or a bed-selection step. Those selection steps store device details in SharedPrefs and
 * then call connectTo, which asks the ShareCallbacks to connect. openSocket builds the connection,
 * its 4-byte-header reader protocol and the listener that routes replies. Connection state is
 * shared through the connection field, the connected flag, lastAddress and the
 * "socket_connect_status" preference, and results leave as EventBus ValueHolder posts.
 */
package app.bed.presenter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.badge.VibrateHelper;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.bed.core.badge.bytes.ByteUtil;
import app.bed.core.share.ShareCallbacks;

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

import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Each repeating command replaces the previous one, and each reconnect through connectTo
 * disconnects the old socket first.
 */
public class BedSocketClient {

    /**
     * Null until openSocket runs; every send path checks it for null, and all but the Timer tasks
     * also check isConnect() before sending.
     */
    public IConnectionManager connection;
    public ConnectionInfo connectionInfo;
    /**
     * Registered on the connection in openSocket and unregistered in disconnect, so the same
     * instance must stay in this field between those two calls.
     */
    public SocketActionAdapter socketListener = null;


    public Context context;

    /**
     * Repeats a command while a control is held; startCircularSend replaces it, and stopTimer and
     * disconnect cancel it.
     */
    public Timer timer = null;
    public TimerTask timerTask = null;
    /**
     * Set only by the listener's success and failure callbacks; isConnected asks the connection
     * directly instead.
     */
    public boolean connected = false;
    /**
     * Stored and returned through setSequence and getSequence; nothing else in this class reads
     * it.
     */
    public int sequence = 0;
    /**
     * Once true, vibrateOnKey stops vibrating; nothing in this class sets it back to false.
     */
    public boolean vibrated = false;

    /**
     * Starts true so that checkWifiAndLogin shows the Wi-Fi warning only the first time, then
     * clears it.
     */
    public boolean wifiWarned = true;

    public ShareCallbacks callback;

    /**
     * callback is used later for connection requests, on-screen messages and the connected state.
     */
    public BedSocketClient(Context context, ShareCallbacks callback){
        this.context = context;
        this.callback = callback;
    }
    /**
     * Holds the peer IP after a successful connect and is emptied by disconnect; connectTo
     * compares against it to avoid reconnecting to the same live peer.
     */
    public String lastAddress = "";
    /**
     * Records the last address passed to connectTo, whether or not a reconnect followed.
     */
    public String currentIp = "";

    public void setSequence(int sequence){
        this.sequence = sequence;
    }

    public int getSequence(){
        return this.sequence;
    }

    public void clearData(){
        AppUtils.noopInit(context);
    }

    /**
     * Reconnects unless the address equals lastAddress and the current connection is still up. For
     * example, with lastAddress A and a live socket, connectTo(A) only logs, while connectTo(B),
     * or connectTo(A) after a drop, disconnects and asks the callback to connect.
     */
    public void connectTo(String address){
        this.currentIp = address;
        if (!(AppUtils.equalsSafe(address, lastAddress) && (connection != null && connection.isConnect()))) {

            try {
                // Teardown errors are swallowed so that requestConnect is still reached.
                disconnect();
            }catch (Exception e){
                e.printStackTrace();
            }

            callback.requestConnect(address);

        } else {
            LogUtils.logDebug("+++socket已连接");
        }
    }

    /**
     * Clearing lastAddress first makes the next connectTo reconnect for any address. Each teardown
     * step has its own try block, so a failing step does not stop the socket from closing.
     */
    public void disconnect() {
        LogUtils.logDebug("++disconnect断开连接");
        lastAddress = "";
        try {
            SharedPrefs.put(context, "socket_connect_status", false);
            stopTimer();
        } catch (Exception e){e.printStackTrace();}

        try {
            // stopTimer cancels the timer but keeps the reference; this block cancels it again and
            // drops it, so the field reads null afterwards.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (connection != null) {
                connection.disconnect();
                connection.unRegisterReceiver(socketListener);
            }
        } catch (Exception e){e.printStackTrace();}

    }

    /**
     * Builds a connection to address on port 20000, installs the framing protocol and the
     * listener, then starts an asynchronous connect whose outcome arrives only through the
     * listener callbacks. Removing "socket_connect_status" first leaves the status unknown until
     * success or failure writes it. Any exception is printed and can leave the fields partly set.
     */
    public void openSocket(String address) {
        try {
            SharedPrefs.remove(context, "socket_connect_status");
            connectionInfo = new ConnectionInfo(address, 20000);
            connection = OkSocket.open(connectionInfo);
            OkSocketOptions options = connection.getOption();
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(options);
            // Each frame is a 4-byte header followed by a body whose length byte sits in the
            // header, so a body is at most 255 bytes long.
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    return 4;
                }

                // The fourth header byte holds the body length as an unsigned value
                @Override
                public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                    int bodyLength = header[3];
                    // Java bytes are signed, so a length byte of 0xC8 reads as -56 and adding 256
                    // gives 200; values 0x00 to 0x7F pass through unchanged.
                    if (bodyLength < 0) {
                        bodyLength = bodyLength + 256;
                    }

                    return bodyLength;
                }
            });
            connection.option(builder.build());
            socketListener = new SocketActionAdapter() {
                @Override
                public void onSocketConnectionFailed(ConnectionInfo connectionInfo, String action, Exception e) {
                    super.onSocketConnectionFailed(connectionInfo, action, e);
                    LogUtils.logDebug("连接失败onSocketConnectionFailed");
                    // Failure writes false to the stored status and to the connected flag, but
                    // leaves lastAddress as it was.
                    SharedPrefs.put(context, "socket_connect_status", false);
                    connected = false;
                }

                @Override
                public void onSocketConnectionSuccess(ConnectionInfo connectionInfo, String action) {
                    super.onSocketConnectionSuccess(connectionInfo, action);
                    if (connection != null) {
                        try {
                            // Heartbeats start only after a successful connect, with PingPackage
                            // as the pulse.
                            connection.getPulseManager().setPulseSendable(new PingPackage()).pulse();
                            LogUtils.logDebug("连接成功onSocketConnectionSuccess");
                            connected = true;
                            SharedPrefs.put(context, "socket_connect_status", true);
                            try{
                                // The address passed to openSocket is stored first and then
                                // overwritten two lines down by the IP the connection reports, so
                                // lastAddress ends up holding the reported IP.
                                lastAddress = address;
                            }catch (Exception e){e.printStackTrace();}
                            lastAddress = connectionInfo.getIp();
                        }catch (Exception e){e.printStackTrace();}
                        // Runs even if the block above threw, as long as connection is set.
                        postInitEvent();
                    }
                }


                @Override
                public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                    super.onSocketReadResponse(info, action, data);
                    if (connection == null) {
                        LogUtils.logDebug("连接出问题了");
                        return;
                    }
                    // This array holds the 4-byte header, not the body; header byte 2 picks the
                    // handler, and the body is read separately below.
                    byte[] bodyBytes = data.getHeadBytes();
                    data.getBodyBytes();


                    // Incoming data is routed by the third header byte: 0x01 is a Wi-Fi box reply
                    // and 0x03 is a control box status. The body is what gets decoded.
                    if (bodyBytes[2] == (byte) 0x01) {
                        LogUtils.logVerbose("wifi盒返回,发送数据和心跳");
                        logWifiResponse(data.getBodyBytes());
                    } else if (bodyBytes[2] == (byte) 0x03) {
                        LogUtils.logVerbose("主控盒状态返回");
                        parseStatus(data.getBodyBytes());
                    } else {
                        LogUtils.logDebug("==wifi==  other");
                    }

                }

                @Override
                public void onSocketWriteResponse(ConnectionInfo connectionInfo, String action, ISendable packet) {
                    super.onSocketWriteResponse(connectionInfo, action, packet);
                }

                @Override
                public void onPulseSend(ConnectionInfo connectionInfo, IPulseSendable pulse) {
                    super.onPulseSend(connectionInfo, pulse);

                }
            };

            connection.registerReceiver(socketListener);
            connection.connect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postInitEvent() {
        try {
            LogUtils.logDebug("eventbus?");
            EventBus.getDefault().post(new ValueHolder(
                    218, 0, ""
            ));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the same command package twice in a row while connected; when the socket is down,
     * nothing is sent or queued. For example, event 1003 sends two packages built from 0x08000000.
     */
    private void sendSingle(int commandCode) {
        try {
            LogUtils.logVerbose("++++singleSend" + (connection != null && connection.isConnect()));
            if (connection != null && connection.isConnect()) {
                connection.send(new SendPackage(commandCode));

                connection.send(new SendPackage(commandCode));

                LogUtils.logVerbose("++++Pre i am single here");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one package built from a literal hex string, and only while connected.
     */
    private void sendFixedCommand(String hexString) {
        try {
            LogUtils.logVerbose("++++sendSingleFixed" + (connection != null && connection.isConnect()));
            if (connection != null && connection.isConnect()) {
                SendPackage singlePackage = new SendPackage(AppUtils.hexStringToBytes(hexString));
                connection.send(singlePackage);


                LogUtils.logVerbose("++++Pre i am single fixed here");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a control box status body by its length. The 18-byte and 15-byte layouts share head
     * and foot intensity at bytes 6 and 7 and a countdown in bytes 8 to 11, but they place the
     * light state and light timer one byte apart. Any other non-empty length gets only the final
     * log line and posts no events.
     */
    private void parseStatus(byte[] result) {
        String time = "";
        String lightStr = "";
        if (result.length == 0) {
            LogUtils.logDebug("结果空的");
            return;
        }
        LogUtils.logDebug("getRes:" + ByteUtil.toHexString(result));

        String message = ByteUtil.toHexString(result);
        String CtrlMode = "";
        String MassageMode = "";


        if (18 == result.length) {
            ByteUtil.bytesToInt(result[2], result[3]);
            ByteUtil.bytesToInt(result[4], result[5]);

            int speedHead = ByteUtil.toUnsigned(result[6]);
            int speedFoot = ByteUtil.toUnsigned(result[7]);

            long countdown = ByteUtil.bytesToLong(result[8], result[9], result[10], result[11]);

            // The two highest bits carry the light strip state
            int u2_state = result[13] >> 6;
            // The shift works on a signed byte: 0x45 >> 6 gives 1 and 0x30 >> 6 gives 0, but any
            // byte from 0x80 up gives -1 or -2, so neither branch below changes lightOn or the log
            // text.
            if (1 == u2_state && !lightOn) {
                lightOn = true;
            }
            if (0 == u2_state && lightOn) {
                lightOn = false;
            }

            if (1 == u2_state) {
                lightStr += "灯带亮";
            }
            if (0 == u2_state) {
                lightStr += "灯带灭";
            }

            // Each recognised timer byte posts code 186, with a count of 0 for 0xFF and 1 to 3 for
            // 0x01 to 0x03; any other byte posts nothing and leaves the text empty.
            switch (result[14]) {
                case (byte) 0xFF:
                    EventBus.getDefault().post(new ValueHolder(186, 0, ""));
                    time += "全灭";
                    break;
                case 0x01:
                    EventBus.getDefault().post(new ValueHolder(186, 1, ""));
                    time += "10min亮";
                    break;
                case 0x02:
                    EventBus.getDefault().post(new ValueHolder(186, 2, ""));
                    time += "20min 亮";
                    break;
                case 0x03:
                    EventBus.getDefault().post(new ValueHolder(186, 3, ""));
                    time += "30min亮";
                    break;
            }

            // Only the 18-byte layout carries these two mode bytes, and they feed only the final
            // log line.
            CtrlMode += ByteUtil.toUnsigned(result[15]);
            MassageMode += ByteUtil.toUnsigned(result[16]);

            postStatusEvent(speedHead, speedFoot, countdown);
            LogUtils.logDebug("头部震动强度" + speedHead + "脚部震动" + speedFoot + "震动倒计时" + countdown + "ms");
        } else if (15 == result.length) {
            ByteUtil.bytesToInt(result[2], result[3]);
            ByteUtil.bytesToInt(result[4], result[5]);

            int speedHead = ByteUtil.toUnsigned(result[6]);
            int speedFoot = ByteUtil.toUnsigned(result[7]);

            ByteUtil.toUnsigned(result[8]);

            long countdown = ByteUtil.bytesToLong(result[8], result[9], result[10], result[11]);

            int u2_state = result[12] >> 6;
            if (1 == u2_state) {
                lightStr += "灯带亮";
            }
            if (0 == u2_state) {
                lightStr += "灯带灭";
            }

            switch (result[13]) {
                case (byte) 0xFF:
                    EventBus.getDefault().post(new ValueHolder(186, 0, ""));
                    time += "全灭";
                    break;
                case 0x01:
                    EventBus.getDefault().post(new ValueHolder(186, 1, ""));
                    time += "10min亮";
                    break;
                case 0x02:
                    EventBus.getDefault().post(new ValueHolder(186, 2, ""));
                    time += "20min 亮";
                    break;
                case 0x03:
                    EventBus.getDefault().post(new ValueHolder(186, 3, ""));
                    time += "30min亮";
                    break;
            }

            postStatusEvent(speedHead, speedFoot, countdown);
            LogUtils.logDebug("头部震动强度" + speedHead + "脚部震动" + speedFoot + "震动倒计时" + countdown + "ms");
        }


        LogUtils.logDebug("主控盒状态返回" + message + "  ," + lightStr + "   ," + time + "   ,结果body长度" + result.length + "ctrlMode" + CtrlMode + "    MassageMode" + MassageMode);
    }

    /**
     * Packs the three values as a JSON string, for example {"head":3,"foot":5,"time":600}, and
     * posts it with code 252; if a put fails, whatever was added before it is still posted.
     */
    private void postStatusEvent(int head, int foot, long time) {
        JSONObject message = new JSONObject();
        try {
            message.put("head", head);
            message.put("foot", foot);
            message.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new ValueHolder(252, 0, message.toString()));
    }

    /**
     * Tracks the light strip state as last decoded from an 18-byte status; it changes only when
     * the state bits read exactly 0 or 1.
     */
    public boolean lightOn = false;

    /**
     * Treats the bytes as UTF-8 JSON with line breaks stripped. If any required key is missing,
     * getInt or getString throws and the catch only logs. device_id is optional, and lb wins over
     * lc when both are present, with 0 when neither is.
     */
    private void parseJsonData(byte[] data) {
        try {
            LogUtils.logDebug("real_message" + ByteUtil.toHexString(data));
            String dataStr = new String(data, Charset.forName("utf-8"));
            String origin = dataStr.replaceAll("\r|\n", "");
            LogUtils.logDebug("+++" + origin);
            JSONObject jsonObject = new JSONObject(origin);
            int type = jsonObject.getInt("type");
            int sensorNum = jsonObject.getInt("sensor_num");
            int hr = jsonObject.getInt("hr");
            int br = jsonObject.getInt("br");
            int bm = jsonObject.getInt("bm");
            int sn = jsonObject.getInt("sn");
            String interval = jsonObject.getString("rr_interval");
            String rssi = jsonObject.getString("wifi_rssi");
            String unixTime = jsonObject.getString("unix_time");
            String uId = "";
            if (jsonObject.has("device_id")) {
                uId = jsonObject.getString("device_id");
            }

            int lStatus = 0;

            if (jsonObject.has("lb")) {
                lStatus = jsonObject.getInt("lb");
            } else if (jsonObject.has("lc")) {
                lStatus = jsonObject.getInt("lc");
            }

            String info = "解析后:" + hr + br;
            LogUtils.logDebug("++" + info);
        } catch (Exception e) {
            LogUtils.logDebug("解析数据失败" + e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * Wi-Fi box replies are only logged as hex.
     */
    public void logWifiResponse(byte[] result) {
        String data = AppUtils.bytesToHex(result);
        LogUtils.logDebug("++wifi盒返回" + data);
    }

    /**
     * Sends its command each time the Timer fires. A null connection makes the task cancel itself,
     * and a code of 0 makes every run do nothing. Unlike the one-shot senders, it checks only for
     * null and not isConnect().
     */
    public class SingleCommandTask extends TimerTask {

        public int code = 0;
        public SingleCommandTask(int code){
            super();
            this.code = code;
        }

        @Override
        public void run() {
            if (connection == null) {
                cancel();
                return;
            }

            if (code != 0) {
                connection.send(new SendPackage(code));
                LogUtils.logVerbose("++++Pre i am circual here" + code);
            }

        }
    }

    /**
     * Sends both codes on every run, but only when the first code is non-zero;
     * startCircularSendDouble schedules it.
     */
    @Deprecated
    public class DoubleCommandTask extends TimerTask{

        public int firstCode = 0;
        public int secondCode = 0;
        public DoubleCommandTask(int first, int second) {
            super();
            firstCode = first;
            secondCode = second;
        }

        @Override
        public void run() {
            if (connection == null) {
                cancel();
                return;
            }

            if (firstCode != 0) {
                connection.send(new SendPackage(firstCode));
                connection.send(new SendPackage(secondCode));
                LogUtils.logVerbose("++++TimerTaskForDouble i am circual here" + firstCode + "," + secondCode);
            }
        }
    }

    /**
     * On a new thread, waits 200 ms, sends the code, waits another 1000 ms and sends it again,
     * checking the connection before each send, so the caller never blocks. handleEvent uses it
     * with code 0 for event 1002.
     */
    private void sendStopDelayed(int code){
        new Thread(() -> {
            try {
                Thread.sleep(200);
                if (connection != null && connection.isConnect()) {
                    connection.send(new SendPackage(code));
                }
                LogUtils.logVerbose("++++Pre i have to stop");
                Thread.sleep(1000);
                if (connection != null && connection.isConnect()) {
                    connection.send(new SendPackage(code));
                }
                LogUtils.logVerbose("++++Pre i have to stop");
            } catch (Exception e){
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Two independent switches run for every event. The first turns codes 1001 to 1046 into
     * commands: one-shot sends through sendSingle, repeats through startCircularSend, or a stop.
     * The second handles bed-selection codes 110 and 181. Codes found in neither, such as 1016 or
     * 1017, do nothing, and several codes share a command; for example, 1009 and 1037 both repeat
     * 0x00000080.
     */
    public void handleEvent(ValueHolder event) {
        if (event.getCode() > 1002) {
            event.getCode();
        }
        switch (event.getCode()) {
            case 1001:
                // Stops only the repeating timer; the socket stays open.
                stopTimer();
                break;
            case 1002:
                // Sends command 0 in the background; cancelling the repeating timer is handled
                // separately by code 1001.
                sendStopDelayed(0);
                break;
            case 1003:
                sendSingle(0x08000000);
                break;
            case 1004:
                sendSingle(0x00001000);
                break;
            case 1005:
                // Repeating commands fire at once and then every 300 ms until stopTimer runs.
                startCircularSend(0x00000004);
                break;
            case 1006:
                startCircularSend(0x00000008);
                break;
            case 1007:
                startCircularSend(0x00000001);
                break;
            case 1008:
                startCircularSend(0x00000002);
                break;
            case 1009:
            case 1037:
                startCircularSend(0x00000080);
                break;
            case 1010:
            case 1035:
                startCircularSend(0x00000040);
                break;
            case 1011:
            case 1036:
                startCircularSend(0x00000020);
                break;
            case 1012:
            case 1034:
                startCircularSend(0x00000010);
                break;
            case 1013:
                sendSingle(0x00008000);
                break;
            case 1014:
                sendSingle(0x00004000);
                break;
            case 1015:
                sendSingle(0x00002000);
                break;
            case 1018:
                sendSingle(0x00000100);
                break;
            case 1019:
            case 1025:
            case 1046:
                sendSingle(0x02000000);
                break;
            case 1020:
                sendSingle(0x01000000);
                break;
            case 1021:
                sendSingle(0x00000400);
                break;
            case 1022:
                sendSingle(0x00800000);
                break;
            case 1023:
                sendSingle(0x00000800);
                break;
            case 1024:
                sendSingle(0x00020000);
                break;
            case 1026:
                sendSingle(0x00000200);
                break;
            case 1027:
                sendSingle(0x00040000);
                break;
            case 1028:
                sendSingle(0x00400000);
                break;
            case 1029:
                sendSingle(0x00080000);
                break;
            case 1030:
                sendSingle(0x00100000);
                break;
            case 1031:
                sendSingle(0x00200000);
                break;
            case 1032:
                sendSingle(0x40000000);
                break;
            case 1033:
                sendSingle(0x00010000);
                break;
            case 1038:
                startCircularSend(0x00004000);
                break;
            case 1039:
                startCircularSend(0x00002000);
                break;
            case 1040:
                sendSingle(0x00002000);
                break;
            case 1041:
                sendSingle(0x00004000);
                break;
            case 1042:
                sendSingle(0x40000000);
                break;
            case 1043:
                // The only command sent as a fixed byte string rather than as a bit-flag code.
                sendFixedCommand("AA0100040018E255");
                break;
            case 1044:
                sendSingle(0x04000000);
                break;
            case 1045:
                startCircularSend(0x00000009);
                break;
            default:
                break;
        }

        try {
            switch (event.getCode()) {
                case 110:
                    // Counts 20001 to 20004 are ignored here; 20000 and 20005 fall through to
                    // handleBedInfo.
                    if (20000 < event.getCount()
                            && 20005 > event.getCount()) {
                        return;
                    }

                    LogUtils.logDebug("+++disposeSelectBedInfo2");
                    handleBedInfo(event);

                    break;
                case 181:
                    LogUtils.logDebug("dispose+CHANGEUSEREMOTE");
                    handleChangeRemote(event);
                    break;
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses by event count: 0 carries the selected bed's JSON, 1 a message to show, 50007 clears
     * the stored selection, and any other count reconnects to the stored device IP. Any exception,
     * including a missing required key, also reconnects to the stored IP and shows an error
     * message. Values are written one at a time, so a failure part-way leaves the earlier keys
     * stored.
     */
    private void handleBedInfo(ValueHolder event){
        try {
            switch (event.getCount()) {

                case 0:
                    // Expects an object with "bed_info" and "bed_type" members; hardware_version,
                    // software_version, ip_address and device_id are required, and custom_name is
                    // optional.
                    String info = (String) event.getData();
                    JSONObject obj = new JSONObject(info);
                    LogUtils.logDebug("++info" + info);
                    JSONObject data = obj.getJSONObject("bed_info");



                    SharedPrefs.put(context, "hardversion", data.getString("hardware_version"));
                    SharedPrefs.put(context, "softversion", data.getString("software_version"));
                    SharedPrefs.put(context, "deviceip", data.getString("ip_address"));
                    SharedPrefs.put(context, "deviceid", data.getString("device_id"));
                    // A missing custom_name is logged and skipped so the rest of the selection is
                    // still saved.
                    try {
                        SharedPrefs.put(context, "devicename", data.getString("custom_name"));
                    } catch (Exception e) {e.printStackTrace();
                    }
                    SharedPrefs.put(context, "select_flag", true);


                    JSONObject data2 = obj.getJSONObject("bed_type");
                    SharedPrefs.put(context, "bedtype", data2.getString("bed_type"));
                    SharedPrefs.put(context, "bedtypeid", data2.getInt("id"));
                    // When the bed type carries "time", its time and speed are stored; otherwise
                    // lift_time and up_speed fill the same two keys, and both must then be
                    // present.
                    if (data2.has("time")) {
                        SharedPrefs.put(context, "time", data2.getInt("time"));
                        SharedPrefs.put(context, "speed", data2.getInt("speed"));
                    } else {
                        SharedPrefs.put(context, "time", data2.getInt("lift_time"));
                        SharedPrefs.put(context, "speed", data2.getInt("up_speed"));

                    }



                    LogUtils.logDebug("++++ip" + data.getString("ip_address"));
                    // Connecting last means the stored selection is already in place before the
                    // callback is asked to connect.
                    connectTo(data.getString("ip_address"));


                    break;
                case 1:
                    callback.showMessage((String) event.getData());
                    break;
                case 50007:
                    // Removes the selection keys so that noBedSelected reports no bed; the stored
                    // versions, time and speed are left in place.
                    SharedPrefs.remove(context, "select_flag");
                    SharedPrefs.remove(context, "deviceid");
                    SharedPrefs.remove(context, "devicename");
                    SharedPrefs.remove(context, "deviceip");
                    SharedPrefs.remove(context, "bedtype");
                    SharedPrefs.remove(context, "bedtypeid");
                    SharedPrefs.remove(context, "remote_700_mode");
                    break;
                default:
                    connectTo((String) SharedPrefs.get(context, "deviceip", ""));
                    break;
            }
        } catch (Exception e) {
            connectTo((String) SharedPrefs.get(context, "deviceip", ""));
            callback.showMessage("连接异常，请尝试重新打开该页面");
        }
    }
    /**
     * Count 0 switches to the remote whose address is the event data; other counts are ignored.
     */
    private void handleChangeRemote(ValueHolder event){
        try {
            LogUtils.logDebug("++++++++++++disposeChangeRemote");
            switch (event.getCount()) {
                case 0:
                    connectTo((String) event.getData());

                    break;
                default:
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * With a bed selected and no Wi-Fi, warns once and marks the callback as disconnected. In
     * every other case, including when no bed is selected, refreshes the account for the stored
     * login name.
     */
    public void checkWifiAndLogin() {


        if ((boolean) SharedPrefs.get(context, "select_flag", false)) {
            if (!AppUtils.isWifiConnected(context)) {
                if (wifiWarned) {
                    wifiWarned = false;
                    callback.showMessage("请连接Wi-Fi");
                }
                callback.setConnected(false);
            } else {
                SleepRequests.refreshUserAccount(context, (String) SharedPrefs.get(context, "loginname", ""));
            }
        } else {
            SleepRequests.refreshUserAccount(context, (String) SharedPrefs.get(context, "loginname", ""));
        }
    }


    /**
     * Posts code 1024, which handleEvent maps to a single 0x00020000 command, but only when a bed
     * is selected.
     */
    public void postPressStart() {
        if (noBedSelected()) return;
        EventBus.getDefault().post(new ValueHolder(1024, 0, ""));
    }

    /**
     * Reads the "select_flag" preference that handleBedInfo writes; when it is absent, shows a
     * message and returns true so callers stop early.
     */
    private boolean noBedSelected() {
        if (!(boolean) SharedPrefs.get(context, "select_flag", false)) {

            callback.showMessage("没有使用中的床");
            return true;

        }
        return false;
    }

    /**
     * Vibrates only if key vibration is enabled and vibrated is still false, then sets vibrated,
     * so later touches stay silent.
     */
    private void vibrateOnKey() {
        if ((boolean) SharedPrefs.get(context, "is_key_vibrate", false) && !vibrated){
            vibrated = true;
            VibrateHelper.vibrate(context);
        }
    }

    /**
     * Code 1002 is the one handleEvent turns into the delayed stop sends.
     */
    private void postStopEvent() {


        EventBus.getDefault().post(new ValueHolder(1002, 0, ""));
    }

    /**
     * Cancels any previous repeat first so that at most one SingleCommandTask runs. When the
     * socket is down, nothing is scheduled and the old repeat stays cancelled.
     */
    public void startCircularSend(int command) {
        LogUtils.logDebug("++circularlySend" + command);

        try {
            stopTimer();

            if (connection != null && connection.isConnect()) {
                timer = new Timer();
                timerTask = new SingleCommandTask(command);
                timer.schedule(timerTask, 0, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like startCircularSend, but schedules a DoubleCommandTask with both codes.
     */
    public void startCircularSendDouble(int commandFirst, int commandSecond) {
        LogUtils.logDebug("++circularlySend" + commandFirst);

        try {
            stopTimer();

            if (connection != null && connection.isConnect()) {
                timer = new Timer();
                timerTask = new DoubleCommandTask(commandFirst, commandSecond);
                timer.schedule(timerTask, 0, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the task and the timer but keeps the timer reference. A cancelled Timer cannot
     * schedule again, which is why the start methods always create a new one.
     */
    public void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        try {
            if (timer != null) {
                // purge drops cancelled tasks from the queue before the timer itself is cancelled.
                timer.purge();
                timer.cancel();
                LogUtils.logVerbose("++++prei stop timer");

            }
        } catch (Exception e) {
            LogUtils.logDebug("+++++ stop try");
            e.printStackTrace();
        }

    }


    /**
     * vibrateOnKey runs for every touch event, before the action check. A press posts the start
     * event, a release or cancel posts the stop event, and moves are ignored.
     */
    public void onTouch(View v, MotionEvent event) {

        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            postPressStart();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            postStopEvent();
        }

    }

    public void onWifiInfo(String info) {

    }

    public void onBedInfo(String info) {

    }

    public void onConnecting() {

    }

    public void onReady() {

    }

    public void onIdle() {

    }

    public void onClosed() {

    }

    public void onError(String msg) {

    }

    /**
     * Asks the connection directly, so the answer can differ from the connected field, which only
     * the listener updates.
     */
    public boolean isConnected(){
        if(connection != null && connection.isConnect()){
            return true;
        }else {
            return false;
        }
    }

}
