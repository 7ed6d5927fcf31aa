/*
 * Shows the phone number bound to the account and requires an identity check before it can be
 * changed. onCreate reads the number from SharedPrefs under "loginname", with "" as the default,
 * and displays it with a label prefix. The verify button opens a two-button popup: the right
 * button opens code verification and the left button opens password verification. This page has no
 * presenter. Of the PhoneView callbacks, only setBoundPhone and showErrorMessage do anything, and
 * requestData only passes the message on to the base class.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.api.ValueHolder;
import core.common.app.view.PhoneView;

import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmDoubleHasTitlePopup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import com.lxj.xpopup.XPopup;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_phone)
public class ChangePhoneActivity extends Base2Activity implements PhoneView {

    @ViewInject(R.id.tvTitle)
    public TextView titleLabel;
    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;
    @ViewInject(R.id.tv_phone)
    public TextView phoneLabel;


    @Event(R.id.ivHeadBack)
    private void onBackClicked(View view) {
        finish();
    }

    @Event(R.id.tvVerify)
    private void onVerifyClicked(View view) {
        // The popup has a shadowed background and cannot be dragged. It asks the user to pick one
        // verification method to protect the account.
        new XPopup.Builder(this).hasShadowBg(Boolean.TRUE).enableDrag(false)
                .asCustom(new ConfirmDoubleHasTitlePopup(this, "安全验证", "为确保您的账号安全，请选择一种方式进行身份验证。", new ConfirmDoubleHasTitlePopup.DoubleButtonListener() {
                    @Override
                    public void onRightClick(View v) {
                        ActivityNavigator.openVerifyCode(ChangePhoneActivity.this);
                    }

                    @Override
                    public void onLeftClick(View v) {
                        ActivityNavigator.openVerifyPassword(ChangePhoneActivity.this);
                    }
                }))
                .show();
    }

    @Override
    public void setBoundPhone(String phoneNumber) {
        // Prefixes the number with "Bound phone number: ". An empty value leaves just the prefix.
        phoneLabel.setText("绑定的手机号：" + phoneNumber);
    }

    @Override
    public void onVerifyStarted() {
    }

    @Override
    public void onVerifyFinished() {
    }

    @Override
    public void onStepChanged(int step) {
    }

    @Override
    public void onCodeSent() {
    }

    @Override
    public void onCodeVerified() {
    }

    @Override
    public void onPhoneUpdated(String newPhone) {
    }

    @Override
    public void showErrorMessage(String message) {
        AppUtils.showCenterToast(this, message);
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLabel.setText("更换手机号");
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        // Read only at creation. onResume does not refresh it, so the label keeps its old text
        // after the user returns from the verification pages.
        setBoundPhone((String) SharedPrefs.get(this, "loginname", ""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void requestData(ValueHolder messageSet) {
        // Nothing beyond the base class handles messages on this page.
        super.requestData(messageSet);
    }
}
