/*
 * Checks the account password before the phone number can be changed. The password watcher enables
 * confirm at six or more trimmed characters. Confirm sends a login with the typed password and the
 * stored "loginname". A 103 success opens the number-change screen with this page left underneath,
 * and a failure shows the server message. The eye icon toggles the password between plain and
 * masked text, tracked in mIsVisible.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @des 验证密码
 */
@ContentView(R.layout.activity_verify_password)
public class VerifyPasswordActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;

    @ViewInject(R.id.etPassword)
    public EditText etPassword;

    @ViewInject(R.id.tvConfirm)
    public TextView tvAction;

    @ViewInject(R.id.ivClearPassword)
    public ImageView ivClear;

    @ViewInject(R.id.ivSee)
    public ImageView ivSee;

    /**
     * True while the password is shown as plain text; it starts false to match the masked default.
     */
    public boolean mIsVisible = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("安全验证");
        ImmersionBar.setStatusBarView(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    ivClear.setVisibility(View.INVISIBLE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
                // loginName holds the trimmed password; six or more characters enable confirm, so
                // "abc12" stays disabled.
                String loginName = s.toString().trim();
                tvAction.setEnabled(loginName.length() >= 6);
                tvAction.setAlpha(loginName.length() >= 6 ? 1f : 0.5f);
            }
        });

    }

    @Override
    public void requestData(ValueHolder holder) {
        super.requestData(holder);
        switch (holder.getCode()) {
            case 103:
                if (holder.getCount() == 0) {
                    // This page is not finished here, so going back from the next screen returns
                    // to it.
                    ActivityNavigator.openVerifyEnd(this);
                } else {
                    showToast(holder.getData().toString());
                }
                break;
        }
    }

    public void showToast(String msg) {
        AppUtils.showCenterToast(this, msg);
    }

    @Event({R.id.ivBack, R.id.ivClearPassword, R.id.ivSee, R.id.tvConfirm})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvConfirm:
                // The password is the first argument and the stored number the second.
                SleepRequests.login(this, etPassword.getText().toString(), (String) SharedPrefs.get(this, "loginname", ""));
                break;
            case R.id.ivClearPassword:
                etPassword.setText("");
                break;
            case R.id.ivSee:
                // When the password is hidden, this switches to plain text with the open-eye icon;
                // otherwise it masks the text again, and the flag is flipped only after the swap.
                if (!mIsVisible) {
                    ivSee.setImageResource(R.mipmap.icon_see);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivSee.setImageResource(R.mipmap.icon_unsee);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                CharSequence text = etPassword.getText();    //获取EditText的文字
                // Changing the transformation can move the caret, so it is put after the last
                // character; text that isn't Spannable is left alone.
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());    //重新将光标移动到最后面
                }
                mIsVisible = !mIsVisible; //标记密码是否可见
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
