/*
 * Listens for Wi-Fi broadcasts and forwards them through AppUtils.postEventMessage: code 71 when
 * the Wi-Fi radio reports disabled, and code 72 when the network connects or disconnects. The
 * second argument is one of the STATE_ constants and the third is a text tag. Any exception raised
 * inside onReceive is printed and swallowed, so the broadcast never fails.
 */
package c.d0.a.f.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import app.badge.AppUtils;

public class WifiStateReceiver extends BroadcastReceiver {

    public static final int STATE_CONNECTED = 0;    // 已连接
    public static final int STATE_DISABLED = 1;    // 已断开
    /**
     * Evaluates to 2.
     */
    public static final int STATE_OTHER = STATE_DISABLED + 1;             // 其他

    public static final int STATE_UNKNOWN = -1;  // 未知

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //得到广播中得到的Wifi状态，如果连接时
            if (AppUtils.equalsSafe(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {//监听手机WiFi的改变状态
                // A missing extra defaults to WIFI_STATE_DISABLED, so it is reported as switched
                // off.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);

                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {//WiFi断开
                    AppUtils.postEventMessage(71,WifiStateReceiver.STATE_DISABLED,"WIFI_STATE_DISABLED");
                }
            }else if (AppUtils.equalsSafe(intent.getAction(), WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//wifi连接上与否
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    //获取联网状态的NetWorkInfo对象
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    //获取的State对象则代表着连接成功与否等状态
                    NetworkInfo.State state = networkInfo.getState();
                    //判断网络是否已经连接
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    // Only CONNECTED and DISCONNECTED post a message; intermediate states such as
                    // CONNECTING are ignored.
                    if (isConnected) {
                        // The tag reads "CONNECTED0" because the constant's value is appended to
                        // it.
                        AppUtils.postEventMessage(72,WifiStateReceiver.STATE_CONNECTED,"CONNECTED"+STATE_CONNECTED);

                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        AppUtils.postEventMessage(72,WifiStateReceiver.STATE_DISABLED,"DISCONNECTED-1");

                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
