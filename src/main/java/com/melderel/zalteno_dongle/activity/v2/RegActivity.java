/*
 * Runs a screen that either registers an account or, when AppConstants.pendingState is 1, recovers
 * a password, using a phone number and a verification code. Taps on the send-code view and the
 * confirm button pass a fast-click guard and, in state 0, a privacy-checkbox check, then go to
 * RegisterCodeController. Results posted on EventBus reach requestData on the main thread and go
 * to the presenter's dispatchResult. The RegisterView methods here update the send-code label and
 * countdown, the error text, the progress HUD and navigation. The confirm button starts disabled,
 * and a watcher on the code field enables it.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.alarm.presenter.RegisterCodeController;
import app.api.ValueHolder;
import app.badge.ActivityNavigator;
import app.badge.AppConstants;
import app.badge.AppUtils;
import app.badge.FastClickGuard;
import app.badge.LogUtils;
import app.dialog.span.ColorClickSpan;
import com.zalteno.core.view.RegisterView;

import com.lxj.xpopup.XPopup;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_reg2)
public class RegActivity extends Base2Activity implements RegisterView {
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar6;

    @ViewInject(R.id.bt_confirm)
    public Button btConfirm;
    // 顶部标题，忘记密码或注册
    @ViewInject(R.id.tv_title)
    public TextView tvTitle;
    // 验证码
    @ViewInject(R.id.et_code)
    public EditText etCode;
    // 手机号
    @ViewInject(R.id.et_new_account)
    public EditText etNewAccount;
    // 获取验证码，文字会变化
    @ViewInject(R.id.tv_send_code)
    public TextView tvSendCode;
    // 显示错误
    @ViewInject(R.id.tv_error)
    public TextView tvError;
    @ViewInject(R.id.tv_reg_protocol)
    public TextView tvRegProtocol;

    // 隐私条款
    @ViewInject(R.id.cb_privacy)
    public CheckBox cbPrivacy;

    /**
     * Created in onCreate. Both click handlers and requestData dereference it.
     */
    public RegisterCodeController presenter;

    // 滴滴等待框
    public KProgressHUD progressHud;
    /**
     * Held only so the HUD's cancel callback is built once in initProgressHud.
     */
    public DialogInterface.OnCancelListener cancelListener;

    /**
     * Attached to etCode in onCreate and removed in onDestroy. The confirm button is enabled
     * exactly while the code field holds at least one character, so an empty code cannot be
     * submitted by tapping it.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                //当长度大于0时，按钮可用
                btConfirm.setEnabled(charSequence.toString().length() > 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // 获取验证码
    @Event(R.id.tv_send_code)
    private void onSendCodeClick(View view) {
        // Rapid repeat taps are dropped before any other check, so they cause neither a toast nor
        // a request.
        if (FastClickGuard.isFastClick())
            return;
        // 状态为注册，隐私条款没有被选中
        if (AppConstants.pendingState == 0 && !cbPrivacy.isChecked()) {
            // In recovery state 1 the checkbox is hidden, so only state 0 demands it. The request
            // stops here without reaching the presenter.
            AppUtils.showBottomToast(this, "请阅读并同意《用户协议》和《隐私政策》");
            return;
        }
        presenter.submitPhone(etNewAccount.getText().toString());
    }

    /**
     * 初始化协议字符串
     *
     */
    private void initProtocolText() {
        try {
            String protocol = getResources().getString(R.string.tv_reg_protol);
            SpannableStringBuilder style = new SpannableStringBuilder(protocol);

            // These are fixed character offsets into the tv_reg_protol text. Characters 20 up to
            // but not including 26 form the first clickable link. They have to match that string's
            // content, or the links land on other words.
            int start = 20;
            int end = 26;

            style.setSpan(new ColorClickSpan(), start, end, 1);
            style.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start, end, 1);


            // The second link covers characters 27 up to but not including 33. It uses
            // ColorClickSpan(1) instead of the no-argument span, so the two links are told apart.
            int start2 = 27;
            int end2 = 33;
            style.setSpan(new ColorClickSpan(1), start2, end2, 1);
            style.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start2, end2, 1);

            //必须设置可点击
            tvRegProtocol.setMovementMethod(LinkMovementMethod.getInstance());

            tvRegProtocol.setText(style);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initProgressHud() {
        // Built once here and reused by showLoading and hideLoading. It spins without progress and
        // shows the label "等待..".
        progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("等待..");
        cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.logDebug("++++++fuck auto dismiss");
            }
        };
        // The HUD can be cancelled, but its listener only logs, so a cancel just hides the HUD and
        // leaves any pending request running.
        progressHud.setCancellable(cancelListener);
    }

    /**
     * EventBus delivers this on the main thread, so the presenter can touch the views directly
     * from dispatchResult.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder holder) {
        presenter.dispatchResult(holder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar6.setNavigationIcon(R.mipmap.icon_back);
        toolbar6.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(RegActivity.this);
            }
        });

        // Disabled at start because the code field is empty. Only textWatcher enables it.
        btConfirm.setEnabled(false);
        etCode.addTextChangedListener(textWatcher);

        presenter = new RegisterCodeController(this, this);

        // State 1 gives the password-recovery title and hides the protocol text and checkbox.
        // INVISIBLE keeps their layout space. Any other state shows the registration title with
        // both views visible.
        if (AppConstants.pendingState == 1) {
            tvTitle.setText(R.string.password_found);
            tvRegProtocol.setVisibility(View.INVISIBLE);
            cbPrivacy.setVisibility(View.INVISIBLE);
        } else {
            tvTitle.setText(R.string.register);
            tvRegProtocol.setVisibility(View.VISIBLE);
            cbPrivacy.setVisibility(View.VISIBLE);

        }
        initProgressHud();

        initProtocolText();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        etCode.removeTextChangedListener(textWatcher);
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.onStop();
    }

    /**
     * Restores the default send-code label and colour and makes the view tappable again after a
     * countdown.
     */
    @Override
    public void showSendCodeText() {
        try {
            tvSendCode.setText(getResources().getString(R.string.send_code));
            tvSendCode.setTextColor(getResources().getColor(R.color.main_bottom_blue));
            tvSendCode.setClickable(true);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackToLogin() {
        // Leaves this screen for the initial-password screen.
        ActivityNavigator.openInitPasswordAndFinish(this);
    }

    @Override
    public void hideLoading() {
        // 隐藏滴滴等待框
        try {
            progressHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    // 注册提交按钮
    @Event(R.id.bt_confirm)
    private void onRegisterClick(View view) {
        // Same guard and privacy check as onSendCodeClick. It then submits the phone and the code
        // together.
        if (FastClickGuard.isFastClick())
            return;
        if (AppConstants.pendingState == 0 && !cbPrivacy.isChecked()) {
            AppUtils.showBottomToast(this, "请阅读并同意《用户协议》和《隐私政策》");
            return;
        }
        presenter.submitRegister(etNewAccount.getText().toString(), etCode.getText().toString());
    }

    @Override
    public void showKickOutDialog() {
        // Back press and outside touches cannot close this dialog, so the user must press its
        // confirm button.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        // Only tvConfirm acts. App data is cleared before the login screen opens
                        // with the task cleared.
                        switch (view.getId()) {
                            default:
                                break;
                            case R.id.tvConfirm:
                                AppUtils.clearAppData(RegActivity.this);

                                ActivityNavigator.openLoginClearTask(RegActivity.this);
                                break;
                        }
                    }
                })).show();
    }

    @Override
    public void showLoading() {
        try {
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String error) {
        // Stays visible with the last message. Nothing in this class hides it again.
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(error);
    }

    @Override
    public void showCountdown(int second) {
        try {
            // Guarded because the countdown may tick after the view is gone.
            if (null != tvSendCode) {

                // Locale.ENGLISH formats the number with ASCII digits on any device locale, e.g.
                // second 60 goes into had_send as "60". The view stays untappable until
                // showSendCodeText or showReSendCodeText re-enables it.
                tvSendCode.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.had_send), second));
                tvSendCode.setTextColor(getResources().getColor(R.color.main_bottom_blue_unabled));
                tvSendCode.setClickable(false);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String content) {
        AppUtils.showCenterToast(this, content);
    }

    @Override
    public void showApiError(int errorCode) {
        // Opens the protocol screen and passes it the error code.
        ActivityNavigator.openProtocol(this, errorCode);
    }

    @Override
    public void showReSendCodeText() {
        try {
            tvSendCode.setText(getResources().getString(R.string.re_send_code));
            tvSendCode.setTextColor(getResources().getColor(R.color.main_bottom_blue));
            tvSendCode.setClickable(true);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
