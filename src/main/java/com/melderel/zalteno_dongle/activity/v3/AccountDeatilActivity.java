package com.melderel.zalteno_dongle.activity.v3;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.alarm.presenter.PasswordChanger;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.common.core.util.DeviceInfo;
import app.badge.FastClickGuard;
import app.badge.SharedPrefs;
import app.common.core.util.ToastUtils;
import app.api.ValueHolder;
import app.common.core.view.PasswordView;
import c.m.a.h_2;
import c.y.a.f_2;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitleCancelGreyPopup;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;
import com.melderel.zalteno_dongle.util.xpopup.SetPasswordPopup;

import m.k.f.e.a_2;
import m.k.f.e.b_2;
import m.k.f.e.c_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account and security screen: shows the stored account name and offers password setup or change
 * and account cancellation. It gets results from PasswordChanger through the PasswordView
 * callbacks.
 */
@a_2(R.layout.activity_account_deatil)
public class AccountDeatilActivity extends Base2Activity implements PasswordView {

    @c_2(R.id.tvTitle)
    public TextView titleView;

    @c_2(R.id.fakeStatusBar)
    public View statusBarView;

    @c_2(R.id.tvAccount)
    public TextView accountView;

    public PasswordChanger presenter;

    /**
     * Starts empty and is replaced from the "user_info" preference on every set-password tap.
     */
    public JSONObject userInfo = new JSONObject();

    @b_2(R.id.llCancelAccount)
    private void onCancelAccountClick(View view) {
        if (FastClickGuard.isFastClick())
            return;

        new c.x.b.b_2.b_3(this)
                .e(Boolean.valueOf(true))
                .d(Boolean.valueOf(true))
                .e(true)
                .a(new ConfirmHasTitleCancelGreyPopup(this,
                        "注销账号",
                        "账号注销后，该账号下的所有个人数据（包含该账号下连接的智能电动床，设置的个人信息内容等）都将被彻底删除。是否确定注销账号？",
                        "取消",
                        "确定注销", new ConfirmHasTitleCancelGreyPopup.HasTitleCancelGreyListener() {
                    @Override
                    public void onButtonClick(View v) {
                        // Only the button with id tvCancel triggers presenter.logout(); a tap on
                        // any other button runs nothing here.
                        if (v.getId() == R.id.tvCancel) {
                            presenter.logout();
                        }
                    }
                })).w();
    }

    @b_2(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }

    @b_2(R.id.tvNav)
    private void onNavClick(View view) {
        ActivityNavigator.toNav(this);
    }

    private void initPresenter() {
        presenter = new PasswordChanger(this, this);
    }

    @Override
    public void logout() {
        // The f_2 calls have their own catch, so a failure there still reaches toLogin. The outer
        // catch only logs, so if clearLogin or toLogin throws, the user stays on this screen.
        try {
            AppUtils.clearLogin(AccountDeatilActivity.this);
            try {
                f_2.t().E();
                f_2.t().b();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ActivityNavigator.toLogin(AccountDeatilActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String msg){
        ToastUtils.show(AccountDeatilActivity.this, msg, 1500);
    }

    @Override
    public void showLoginExpiredDialog() {
        c.x.b.b_2.b_3 builder = new c.x.b.b_2.b_3(AccountDeatilActivity.this);
        builder.c(Boolean.FALSE)
                .d(Boolean.FALSE)
                .a(new ConfirmSingleHasTitlePopup(AccountDeatilActivity.this,
                        "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。",
                        "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        // Login is cleared and the login screen opened only from the confirm
                        // button.
                        if (v.getId() == R.id.tvConfirm) {
                            AppUtils.clearLogin(AccountDeatilActivity.this);
                            ActivityNavigator.toLogin(AccountDeatilActivity.this);
                        }
                    }
                })).w();
    }

    /**
     * Loading state and errors get no visual feedback on this screen.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void showError(String password) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("账号与安全");
        h_2.a(this, new View[]{statusBarView});
        h_2.j(this)
                .p(true)
                .h(R.color.white)
                .l();

        try {
            // A missing "user_account" shows as an empty string. A stored non-String value throws
            // ClassCastException, which is caught and leaves the text as laid out.
            String userAccount = (String) SharedPrefs.get(AccountDeatilActivity.this, "user_account", "");
            accountView.setText(userAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created last in onCreate. Click handlers and requestData use it without a null check.
        initPresenter();
    }

    @Override
    public void requestData(ValueHolder response) {
        super.requestData(response);
        presenter.onResult(response);
    }

    @b_2(R.id.llSetPassword)
    private void onSetPasswordClick(View view) {
        if (FastClickGuard.isFastClick())
            return;

        try {
            // With no stored "user_info" the default "" is not valid JSON, so JSONException is
            // thrown and neither a dialog nor navigation happens. The same applies when
            // "initial_password" is missing.
            userInfo = new JSONObject((String) SharedPrefs.get(AccountDeatilActivity.this, "user_info", ""));
            // 0 means the account has no login password yet, so a new one is collected in the
            // popup. Any other value opens the change-password screen.
            if (userInfo.getInt("initial_password") == 0) {
                new c.x.b.b_2.b_3(this)
                        .e(Boolean.valueOf(true))
                        .d(Boolean.valueOf(true))
                        .c(Boolean.valueOf(true))
                        .b(Boolean.valueOf(true))
                        .c(DeviceInfo.hasNavigationBar(this))
                        .e(false)
                        .a(new SetPasswordPopup(this, "确定", "取消",
                                "您的账号还未设置过登录密码，请先设置登录密码。",
                                new SetPasswordPopup.PasswordListener() {
                                    @Override
                                    public void onButtonClick(View v) {
                                        v.getId();
                                    }

                                    @Override
                                    public void onPasswordConfirm(String password) {
                                        presenter.submitInitialPassword(password);
                                    }
                                })).w();
            } else {
                ActivityNavigator.toChangePassword(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
