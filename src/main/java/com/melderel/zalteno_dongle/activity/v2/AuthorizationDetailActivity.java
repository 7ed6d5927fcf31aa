/*
 * Shows the details of one share and lets the owner cancel it. onCreate parses the "device_auth"
 * intent extra into authInfo. onResume fills the recipient's name and account from that object.
 * The cancel button asks for confirmation before sending a cancel request built from the same
 * object. The reply arrives later as an EventBus message with code 191, which either closes the
 * screen or shows the returned error text.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.api.SleepRequests;
import app.api.ValueHolder;
import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitlePopup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import com.lxj.xpopup.XPopup;
import org.json.JSONObject;

@ContentView(R.layout.activity_authorization_detail)
public class AuthorizationDetailActivity extends Base2Activity {
    /**
     * Stays null when the extra is missing or is not valid JSON; the cancel handler and onResume
     * both do nothing in that case.
     */
    public JSONObject authInfo = null;

    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;

    @ViewInject(R.id.tvTitle)
    public TextView titleView;

    @ViewInject(R.id.tvNick)
    public TextView nickView;

    @ViewInject(R.id.tvPhone)
    public TextView phoneView;

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.tvShareCancel)
    private void onCancelShareClick(View view) {
        // 多次点击拦截
        if (FastClickGuard.isFastClickFor(R.id.tvConfirm)) {
            return;
        }
        if (authInfo == null) {
            return;
        }

        try {
            // getString throws if any of these three keys is missing, which lands in the catch
            // below, so no popup is shown.
            final String devId = authInfo.getString("device_id");
            final String applyAccount = authInfo.getString("apply_account");
            final String replyAccount = authInfo.getString("reply_account");
            final String statusMsg = "取消分享后，被分享人将不能再使用App遥控您的智能电动床。是否继续？";
            // confirmation popup
            new XPopup.Builder(this)
                    .hasShadowBg(Boolean.valueOf(true))
                    .dismissOnBackPressed(Boolean.valueOf(true))
                    .dismissOnTouchOutside(Boolean.valueOf(true))
                    .enableDrag(false)
                    .asCustom(new ConfirmHasTitlePopup(this,  1,"取消分享",
                            statusMsg, "取消分享", "暂时不了", new ConfirmHasTitlePopup.HasTitleConfirmListener() {
                        @Override
                        public void onButtonClick(View btn) {
                            // Only the confirm button sends the request; the other button triggers
                            // nothing in this listener.
                            switch (btn.getId()) {
                                case R.id.tvConfirm:
                                    SleepRequests.applyShare(AuthorizationDetailActivity.this,
                                            applyAccount, replyAccount, devId);
                                    break;
                            }
                        }
                    }))
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("分享详情");
        // status bar padding and colour
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white).init();

        try {
            String json = getIntent().getStringExtra("device_auth");
            if (json != null) {
                authInfo = new JSONObject(json);
            } else {
                // A missing extra closes the screen right away, whereas malformed JSON is only
                // logged and leaves the screen open with authInfo null.
                AppUtils.showCenterToast(getApplicationContext(), "授权信息获取异常，请尝试重新获取");
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (authInfo != null) {
            try {
                // All five keys must be present: a missing one throws before showAuthInfo runs, so
                // neither field is filled.
                showAuthInfo(authInfo.getString("device_id"),
                        authInfo.getString("custom_name"),
                        authInfo.getString("type"),
                        authInfo.getString("reply_name"),
                        authInfo.getString("reply_account")
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestData(ValueHolder obj) {
        // The base call runs first so its own code 180 handling still applies on this screen.
        super.requestData(obj);
        switch (obj.getCode()) {
            // cancel share result
            case 191:
                handleCancelShareResult(obj);
                break;
        }
    }

    private void handleCancelShareResult(ValueHolder value) {
        // A count of zero is read as success and closes the screen; otherwise the data is cast to
        // String and shown as the error message, so it must be a String.
        if (value.getCount() == 0) {
            showToast("取消分享成功");
            ActivityNavigator.finishActivity(this);
        } else
            showToast((String) value.getData());
    }

    /**
     * Only the recipient's name and account reach the views.
     */
    private void showAuthInfo(String devId, String nick, String type, String replyName, String replyAccount) {
        try {
            nickView.setText(replyName);
            phoneView.setText(replyAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String msg) {
        AppUtils.showCenterToast(this, msg);
    }
}
