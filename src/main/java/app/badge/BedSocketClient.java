package app.badge;

import app.core.common.util.bytes.ByteUtil;
import c.f0.a.b.a.b.b.e.c_2;

import com.melderel.zalteno_dongle.util.socket2.PingPackage;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;

import java.nio.ByteOrder;

/**
 * 创建 连接socket的工具类
 */
public class BedSocketClient {

    public ConnectionInfo connectionInfo;
    public c_2 client;
    public OkSocketOptions socketOptions;
    public c.f0.a.b.a.b.b.c.c_2 connectListener = null;
    public boolean connected = false;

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
        LogUtils.logDebug("getRes:" + ByteUtil.bytesToString(b));
        res = ByteUtil.bytesToString(b);
        if (18 == b.length) {
            // The shift is signed: 0x40-0x7F gives 1 and 0x00-0x3F gives 0, while 0x80-0xFF give
            // -2 or -1, so neither light string is set for those.
            int lightLeft = b[13] >> 6;
            if (1 == lightLeft)
                lightStr =lightStr+ "灯带亮";
            if (0 == lightLeft)
                lightStr = lightStr+"灯带灭";
            int timerLight = b[14];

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

                // A byte of 0xFF sign-extends to -1, so only that byte matches here.
                case -1:
                    timeStr+="全灭";
                    break;
            }
            // Only the 18-byte layout carries the two mode bytes; every length other than 18 or 15
            // is only logged raw.
            ctrlStr+=ByteUtil.byteToString(b[15]);
            massgeStr+=ByteUtil.byteToString(b[16]);
            ctrlStr+="";
            massgeStr+="";

        }else if(15==b.length){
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
        // Port 20000 is fixed; only the address varies per call.
        connectionInfo = new ConnectionInfo(ip, 20000);
        client =  c.f0.a.b.a.b.a_2.a(connectionInfo);
        OkSocketOptions ops = client.b();
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder(ops);
        builder.a(new c.f0.a.a.b.a_2() {
            // 包头第4个字节为包体长度
            @Override
            public int a(byte[] headerBuf, ByteOrder order) {
                // The mask reads the byte unsigned, so 0xC8 gives 200, not -56, keeping the body
                // length in 0..255.
                return headerBuf[3] & 0xff;
            }

            @Override
            public int a() {
                // The header is 4 bytes, so index 3 above is its last byte.
                return 4;
            }

        });
        OkSocketOptions mOkOptions = builder.a();
        client.a(mOkOptions);
         connectListener = new c.f0.a.b.a.b.b.c.c_2() {
            @Override
            public void a(ConnectionInfo info, String action) {
                super.a(info, action);
                // connected becomes true only after the ping registration runs, and only while a
                // client exists.
                if (client!=null) {
                    client.d().a(new PingPackage()).a();
                    LogUtils.logDebug("连接成功onSocketConnectionSuccess");
                    connected = true;
                }

            }

            @Override
            public void a(ConnectionInfo info, String action, Exception e) {
                super.a(info, action, e);

                LogUtils.logDebug("连接失败onSocketConnectionFailed");
                connected = false;
            }

            @Override
            public void a(ConnectionInfo info, String action, OriginalData data) {
                super.a(info, action, data);
                if(client==null){
                    LogUtils.logDebug("连接出问题了");
                    return;
                }
                byte[] bodyBytes = data.b();
                byte[] headBytes = data.a();
                // This assumes a body of at least 3 bytes; a shorter one throws here.
                byte beat=  bodyBytes[2];
                if(beat==3){
                    LogUtils.logDebug("主控盒状态返回");
                    parseStatus(data.a());
                }


            }

            @Override
            public void a(ConnectionInfo info, String action, ISendable sendable) {
                super.a(info, action, sendable);
            }

            @Override
            public void a(ConnectionInfo info, IPulseSendable sendable) {
                super.a(info, sendable);
            }
        };


        client.a(connectListener);
        client.connect();
    }

    public void onHeartbeatReply(byte[] bs) {
        if (bs.length==0){
            LogUtils.logDebug("send_back结果空的");
            return;
        }
        if(client!=null) {
            // Empty input returns above, so bs[0] is always present here; only a first byte of -85
            // triggers the call.
            if (bs[0] == -85) {
                client.d().c();
                LogUtils.logDebug("send_back喂狗");
            }
        }
    }

    public void disconnect(){
        // The listener is unregistered before disconnecting, and then set to null, so a second
        // call does nothing.
        if(client!=null&&connectListener!=null){
            client.b(connectListener);
            connectListener=null;
            client.disconnect();
        }
    }

}
