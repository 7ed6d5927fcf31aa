/*
 * Fetches a bed device's pairing details for a device code and shows them as a number, a QR image
 * and an expiry time. loadBedInfo and refreshBedInfo both check the code and then start a request
 * through different SleepRequests calls. Replies come back through handleMessage, where a count of
 * 20002 ends the refresh and reports an expired session before the code is looked at. Codes 167
 * and 190 both go to the same handler, which builds the QR bitmap from the returned number.
 */
package app.alarm.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.SharedPrefs;
import c.common.base.view.BedInfoView;

import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.encode.QREncode;
import com.melderel.zalteno_dongle.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能电动床信息展示与二维码生成。
 */
public class BedInfoQrPresenter {
    public Context context;
    public BedInfoView view;               // MVP 视图接口
    public String deviceCode = "";       // 设备码
    public JSONObject bedInfo;

    public BedInfoQrPresenter(BedInfoView view, Context context, String code) {
        this.view = view;
        this.context = context;
        deviceCode = code;
    }

    /**
     * Any exception from fetchBedInfo is printed rather than passed to the caller.
     */
    public void loadBedInfo() {
        try {
            fetchBedInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新设备信息
     */
    public void refreshBedInfo() {
        // A null or empty code only shows a toast; no request is made.
        if(deviceCode==null || deviceCode.length() <= 0) {
            view.showToast("智能电动床信息获取异常，请尝试返回上一页刷新");
            return;
        }
        String loginname = (String)SharedPrefs.get(context, "loginname", "");
        SleepRequests.getDeviceUsers(context, deviceCode, loginname);
    }

    /**
     * 16 位设备码只保留后 9 位
     */
    private String trimDeviceCode(String devicecode) {
        try {
            if (devicecode != null) {
                if (devicecode.length() == 16) {
                    return devicecode.substring(devicecode.length()-9);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devicecode;
    }


    /**
     * 拉取床信息
     */
    private void fetchBedInfo() {
        if(deviceCode!=null && deviceCode.length()>0) {
            String loginname = (String)SharedPrefs.get(context, "loginname", "");
            SleepRequests.getDeviceStatus(context, deviceCode, loginname);
        }else{
            view.showToast("智能电动床信息获取异常，请尝试返回上一页刷新");
        }
    }

    /**
     * 生成二维码图片
     */
    private Bitmap generateQrCode(String contents) {
        // Encodes the contents as plain TEXT at size 500 with no margin, using the black_33 colour
        // on a white background.
        QREncode.Builder encoder = new QREncode.Builder(context)
                .setColor(context.getResources().getColor(R.color.black_33))
                .setQrBackground(Color.WHITE)
                .setMargin(0)
                .setParsedResultType(ParsedResultType.TEXT)
                .setContents(contents)
                .setSize(500);
        return encoder.build().encodeAsBitmap();
    }

    /**
     * 统一消息入口：处理二维码与机器码信息
     */
    public void handleMessage(ValueHolder msg) {
            try {
                // The 20002 check runs first for every code and returns early, so a session error
                // never reaches the code switch.
                switch (msg.getCount()) {
                    case 20002: {
                        view.onRefreshEnd();
                        view.onSessionExpired();
                        return ;
                    }
                    default:
                        break;
                }
                switch (msg.getCode()) {
                    case 167: {
                        onBedInfoResponse(msg);
                        break;
                    }
                    case 190: {
                        onBedInfoResponse(msg);
                        break;
                    }

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * 处理床信息响应：更新机器码/二维码/过期时间或提示错误。
     */
    private void onBedInfoResponse(ValueHolder msg){
        try {
            // Count 0 carries JSON with number and expiration_time, and the same number is shown
            // as text and encoded as the QR image; any other count carries a message for the
            // toast.
            if (msg.getCount() == 0) {
                JSONObject info = new JSONObject((String) msg.getData());
                view.showCode(info.getString("number"));
                view.showQrCode(generateQrCode(info.getString("number")));
                view.showTimeout(info.getString("expiration_time"));
            } else {
                view.showToast((String) msg.getData());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
