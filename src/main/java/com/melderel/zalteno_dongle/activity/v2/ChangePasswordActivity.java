/*
 * Lets the user change their password and acts as the view for a PasswordChanger presenter. Three
 * text watchers turn the submit button on or off and fade it according to the lengths of the three
 * fields. Submit first passes a fast-click guard, then runs local checks in a fixed order; the
 * first failure shows its message and stops. If all checks pass, the three raw strings go to
 * changePassword. The presenter reports back through onPasswordChanged, which finishes the page,
 * onLoggedOut or onSessionExpired, which clear the app data and open login, and showError or
 * showToast.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.alarm.presenter.PasswordChanger;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.common.core.util.ToastUtils;
import app.api.ValueHolder;
import core.common.app.view.PasswordView;

import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import com.lxj.xpopup.XPopup;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends Base2Activity implements PasswordView {

    @ViewInject(R.id.tvTitle)
    public TextView titleLabel;
    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;
    @ViewInject(R.id.etPassword)
    public EditText newPasswordInput;
    @ViewInject(R.id.etPassword2)
    public EditText confirmPasswordInput;
    @ViewInject(R.id.etPassword3)
    public EditText oldPasswordInput;
    @ViewInject(R.id.ivClearCode)
    public ImageView clearNewPasswordButton;
    @ViewInject(R.id.ivClearCode2)
    public ImageView clearConfirmPasswordButton;
    @ViewInject(R.id.ivClearCode3)
    public ImageView clearOldPasswordButton;
    @ViewInject(R.id.tvConfirm)
    public TextView submitButton;

    public PasswordChanger presenter;


    @Event(R.id.ivHeadBack)
    private void onBackClicked(View view) {
        finish();
    }

    @Event(R.id.tvDelete)
    private void onSubmitClicked(View view) {
        // Returns early whenever FastClickGuard.isFastClick reports true, so no check runs and
        // nothing is sent.
        if (FastClickGuard.isFastClick()) return;
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        String oldPassword = oldPasswordInput.getText().toString();

        // The checks are ordered, and only the first failure is shown. The first field needs at
        // least 6 characters, and the second needs at least 8. Both failures show the same message
        // about a minimum length.
        if (6 > newPassword.length()) {
            showError("密码长度至少为8位");
            return;
        }
        if (8 > confirmPassword.length()) {
            showError("密码长度至少为8位");
            return;
        }
        // Compares the second field's text with the third field's text, exactly and untrimmed, so
        // trailing spaces count.
        if (!confirmPassword.equals(oldPassword)) {
            showError("两次新密码不一致");
            return;
        }
        // Only the second field's text is checked by AppUtils.isValidPassword, whose message asks
        // for both letters and digits.
        if (!AppUtils.isValidPassword(confirmPassword)) {
            showError("密码需同时包含字母和数字");
            return;
        }

        // Passes the untrimmed strings in field order: first, second, third.
        presenter.changePassword(newPassword, confirmPassword, oldPassword);
    }

    @Event(R.id.ivClearCode)
    private void onClearNewPasswordClicked(View view) {
        newPasswordInput.setText("");
    }

    @Event(R.id.ivClearCode2)
    private void onClearConfirmPasswordClicked(View view) {
        confirmPasswordInput.setText("");
    }

    @Event(R.id.ivClearCode3)
    private void onClearOldPasswordClicked(View view) {
        oldPasswordInput.setText("");
    }

    @Override
    public void showToast(String message) {
        // Uses ToastUtils with a duration argument of 1500. showError uses AppUtils' centered
        // toast instead.
        ToastUtils.show(this, message, 1500);
    }

    @Override
    public void showLoading() {
    }

    public void onPasswordChangeFinished() {
    }

    @Override
    public void onPasswordChanged() {
        // Called after a successful change and closes only this page.
        ActivityNavigator.finishActivity(this);
    }

    @Override
    public void onLoggedOut() {
        AppUtils.clearAppData(this);
        ActivityNavigator.openLoginClearTask(this);
    }

    @Override
    public void showError(String message) {
        AppUtils.showCenterToast(this, message);
    }

    @Override
    public void onSessionExpired() {
        new XPopup.Builder(this).dismissOnTouchOutside(Boolean.FALSE).dismissOnBackPressed(Boolean.FALSE)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        switch (v.getId()) {
                            case R.id.tvConfirm:
                                AppUtils.clearAppData(ChangePasswordActivity.this);
                                ActivityNavigator.openLoginClearTask(ChangePasswordActivity.this);
                                break;
                        }
                    }
                }))
                .show();
    }

    /**
     * Every watcher applies the same rule. The button is enabled at full opacity only when the
     * first field has at least 6 characters and the second and third each have at least 8;
     * otherwise it is disabled at half opacity. Each watcher trims its own field but reads the
     * other two untrimmed. Each call adds three new listeners, so this should run only once, after
     * view injection.
     */
    public void bindInputWatchers() {
        newPasswordInput.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the untrimmed length, so a field containing only spaces
                // still shows its icon.
                if (s.toString().length() == 0) {
                    clearNewPasswordButton.setVisibility(View.INVISIBLE);
                } else {
                    clearNewPasswordButton.setVisibility(View.VISIBLE);
                }
                String userInput = s.toString().trim();
                // The enabled state and the alpha are computed from two copies of the same
                // expression, so any change has to be made to both lines.
                submitButton.setEnabled(userInput.length() >= 6 && confirmPasswordInput.getText().toString().length() >= 8 && oldPasswordInput.getText().toString().length() >= 8);
                submitButton.setAlpha(userInput.length() >= 6 && confirmPasswordInput.getText().toString().length() >= 8 && oldPasswordInput.getText().toString().length() >= 8 ? 1.0f : 0.5f);
            }
        });
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    clearConfirmPasswordButton.setVisibility(View.INVISIBLE);
                } else {
                    clearConfirmPasswordButton.setVisibility(View.VISIBLE);
                }
                String userInput = s.toString().trim();
                submitButton.setEnabled(userInput.length() >= 8 && newPasswordInput.getText().toString().length() >= 6 && oldPasswordInput.getText().toString().length() >= 8);
                submitButton.setAlpha(userInput.length() >= 8 && newPasswordInput.getText().toString().length() >= 6 && oldPasswordInput.getText().toString().length() >= 8 ? 1.0f : 0.5f);
            }
        });
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    clearOldPasswordButton.setVisibility(View.INVISIBLE);
                } else {
                    clearOldPasswordButton.setVisibility(View.VISIBLE);
                }
                String userInput = s.toString().trim();
                submitButton.setEnabled(userInput.length() >= 8 && newPasswordInput.getText().toString().length() >= 6 && confirmPasswordInput.getText().toString().length() >= 8);
                submitButton.setAlpha(userInput.length() >= 8 && newPasswordInput.getText().toString().length() >= 6 && confirmPasswordInput.getText().toString().length() >= 8 ? 1.0f : 0.5f);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        titleLabel.setText("修改密码");
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        presenter = new PasswordChanger(this, this);
        // Called once, after the presenter exists, so watcher updates never run before the fields
        // are injected.
        bindInputWatchers();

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
        // Every resume puts focus back on the first field.
        newPasswordInput.setFocusable(true);
        newPasswordInput.setFocusableInTouchMode(true);
        newPasswordInput.requestFocus();
    }

    @Override
    public void requestData(ValueHolder messageSet) {
        // The base class handles the message first, and only then does the presenter receive it.
        super.requestData(messageSet);
        presenter.onResult(messageSet);
    }
}
