/*
 * Drives the signature editing screen: it shows the starting signature and sends a non-empty new
 * one through SleepRequests. On a code 169 reply it either stores the returned user info and
 * reports success, or shows the server message.
 */
package app.alarm.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.SharedPrefs;
import app.module.core.presenter.SignatureView;

import org.json.JSONObject;

public class SignaturePresenter {
    public Context context;
    public SignatureView view;
    public String signature = "";

    public SignaturePresenter(Context context, SignatureView view, String signature) {
        this.context = context;
        this.view = view;
        this.signature = signature;
        view.setSignalText(signature);
    }

    /**
     * On success the data is parsed only to check that it is JSON before being stored as
     * user_info. If it is not JSON nothing is stored, but onSaveSuccess is still called.
     */
    private void onSignResult(ValueHolder holder) {
        switch (holder.getCount()) {
            case 0: //成功
                try {
                    new JSONObject((String) holder.getData());
                    SharedPrefs.put(context, "user_info", (String) holder.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.onSaveSuccess();
                break;
            default:
                view.showToastMessage((String) holder.getData());
        }
    }

    public void release() {

    }

    /**
     * The argument is sent as is; the signature field keeps the value given to the constructor.
     */
    public void saveSignature(String signature) {
        if (TextUtils.isEmpty(signature))
            view.showToastMessage("请输入个性签名");
        else
            SleepRequests.updateSignature(context, (String) SharedPrefs.get(context, "loginname", ""), signature);
    }

    public void onResponse(ValueHolder holder) {
        switch (holder.getCode()) {
            case 169: //更新签名
                onSignResult(holder);
        }
    }
}
