/*
 * Keeps a TCP connection to a controller device at a given IP on port 20000, built on the OkSocket
 * library. connect sets a reader protocol that frames each message as a 4-byte header plus a body
 * of the length in the header's fourth byte. It then registers a listener that keeps the connected
 * flag current, starts a PingPackage heartbeat on success, and for frames whose third header byte
 * is 3 decodes a status body in parseStatus, which only logs. onHeartbeatReply feeds the heartbeat
 * watchdog and disconnect tears the listener down; both do nothing until connect has created
 * client.
 */
package app.badge;

import app.bed.core.badge.bytes.ByteUtil;

import com.melderel.zalteno_dongle.util.socket2.PingPackage;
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

/**
 * 创建 连接socket的工具类
 */
public class BedSocketClient {

    /**
     * These fields are null until connect runs. connect replaces them on each call.
     */
    public ConnectionInfo connectionInfo;
    public IConnectionManager client;
    public OkSocketOptions socketOptions;
    public SocketActionAdapter connectListener = null;
    /**
     * Updated only by the listener callbacks and by disconnect.
     */
    public boolean connected = false;

    /**
     * Decodes a status body into readable strings and only logs them; nothing is returned or
     * stored. Only 18-byte and 15-byte bodies are decoded, and any other non-empty length logs
     * just its hex.
     */
    private void parseStatus(byte[] b) {
        String res = "";
        String lightStr = "";
        String timeStr = "";
        String ctrlStr = "";
        String massgeStr = "";
        if (b.length==0){
            LogUtils.logDebug("结果空的");
            return;
        }
        LogUtils.logDebug("getRes:" + ByteUtil.toHexString(b));
        res = ByteUtil.toHexString(b);
        if (18 == b.length) {
            // The shift is on a signed byte, so only the top two bits decide the light text. For
            // example, 0x40 gives 64>>6 = 1 ("on") and 0x00 gives 0 ("off"), but 0xC0 gives -64>>6
            // = -1, so no light text is added.
            int lightLeft = b[13] >> 6;
            if (1 == lightLeft)
                lightStr =lightStr+ "灯带亮";
            if (0 == lightLeft)
                lightStr = lightStr+"灯带灭";
            int timerLight = b[14];

            // Timer values 1, 2 and 3 map to 10, 20 and 30 minutes. 0xFF reads as -1 and means all
            // off, and any other value adds nothing.
            switch (timerLight) {
                case 2: //'\002'
                    timeStr+="20min 亮";
                    break;

                case 1: //'\001'
                    timeStr+="10min亮";
                    break;

                case 3: //'\003'
                    timeStr+="30min亮";
                    break;

                default:
                    timeStr+="";
                    break;

                case -1:
                    timeStr+="全灭";
                    break;
            }
            // The two mode bytes are read unsigned, so 0x90 is logged as 144 instead of -112. The
            // 15-byte layout has no mode bytes, so both stay empty there.
            ctrlStr+=ByteUtil.toUnsigned(b[15]);
            massgeStr+=ByteUtil.toUnsigned(b[16]);
            ctrlStr+="";
            massgeStr+="";

        }else if(15==b.length){
            // The 15-byte layout uses the same light and timer encoding as the 18-byte one, one
            // byte earlier.
            int lightLeft = b[12] >> 6;
            if (1 == lightLeft)
                lightStr = lightStr+"灯带亮";
            if (0 == lightLeft)
                lightStr = lightStr+"灯带灭";
            int timerLight = b[13];

            switch (timerLight) {
                case 2: //'\002'
                    timeStr=timeStr+"20min 亮";
                    break;

                case 1: //'\001'
                    timeStr=timeStr+"10min亮";
                    break;

                case 3: //'\003'
                    timeStr=timeStr+"30min亮";
                    break;

                default:
                    timeStr=timeStr+"";
                    break;

                case -1:
                    timeStr=timeStr+"全灭";
                    break;
            }
            ctrlStr=ctrlStr+"";
            massgeStr=massgeStr+"";

        }
        LogUtils.logDebug("主控盒状态返回"+res+"  ,"+lightStr+"   ,"+timeStr+"   ,结果body长度"+b.length+ "ctrlMode"+ctrlStr+"    MassageMode"+massgeStr);
    }

    public BedSocketClient(){

    }


    public void connect(String ip) {
        // Every connection uses port 20000. Calling connect again opens a new manager and replaces
        // client and connectListener without unregistering the old listener.
        connectionInfo = new ConnectionInfo(ip, 20000);
        client =  OkSocket.open(connectionInfo);
        OkSocketOptions ops = client.getOption();
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder(ops);
        builder.setReaderProtocol(new IReaderProtocol() {
            // 包头第4个字节为包体长度
            @Override
            public int getBodyLength(byte[] headerBuf, ByteOrder order) {
                // Masking keeps lengths of 128–255 positive: a header byte of 0x90 gives a body of
                // 144 bytes rather than -112.
                return headerBuf[3] & 0xff;
            }

            @Override
            public int getHeaderLength() {
                return 4;
            }

        });
        OkSocketOptions mOkOptions = builder.build();
        client.option(mOkOptions);
         connectListener = new SocketActionAdapter() {
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                super.onSocketConnectionSuccess(info, action);
                if (client!=null) {
                    // The heartbeat starts only after a successful connection, so PingPackage is
                    // sent only on a live socket.
                    client.getPulseManager().setPulseSendable(new PingPackage()).pulse();
                    LogUtils.logDebug("连接成功onSocketConnectionSuccess");
                    connected = true;
                }

            }

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                super.onSocketConnectionFailed(info, action, e);

                LogUtils.logDebug("连接失败onSocketConnectionFailed");
                connected = false;
            }

            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                super.onSocketDisconnection(info, action, e);
                connected = false;
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                super.onSocketReadResponse(info, action, data);
                if(client==null){
                    LogUtils.logDebug("连接出问题了");
                    return;
                }
                byte[] bodyBytes = data.getHeadBytes();
                byte[] headBytes = data.getBodyBytes();
                // Routed by the third header byte (the header is always 4 bytes); the body is decoded.
                byte beat=  bodyBytes[2];
                if(beat==3){
                    LogUtils.logDebug("主控盒状态返回");
                    // Only frames whose type byte is 3 are decoded; every other type is read and
                    // dropped.
                    parseStatus(data.getBodyBytes());
                }


            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable sendable) {
                super.onSocketWriteResponse(info, action, sendable);
            }

            @Override
            public void onPulseSend(ConnectionInfo info, IPulseSendable sendable) {
                super.onPulseSend(info, sendable);
            }
        };


        client.registerReceiver(connectListener);
        client.connect();
    }

    public void onHeartbeatReply(byte[] bs) {
        if (bs.length==0){
            LogUtils.logDebug("send_back结果空的");
            return;
        }
        if(client!=null) {
            // A first byte of -85 (0xAB as a signed byte) counts as a heartbeat reply and feeds
            // the pulse manager. Other replies, or calls before connect, do nothing.
            if (bs[0] == -85) {
                client.getPulseManager().feed();
                LogUtils.logDebug("send_back喂狗");
            }
        }
    }

    public void disconnect(){
        // Clearing connectListener makes a second call a no-op. client is kept, so
        // onHeartbeatReply can still reach its pulse manager afterwards.
        if(client!=null&&connectListener!=null){
            client.unRegisterReceiver(connectListener);
            connectListener=null;
            client.disconnect();
            connected = false;
        }
    }

}
