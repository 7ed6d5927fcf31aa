/*
 * Screen for setting or resetting a password. The title comes from AppConstants.pendingState: 0
 * means set, 1 means reset, and other values keep the layout's title. Text watchers enable the
 * confirm button once both fields hold at least 8 characters. The click then checks length, match
 * and letter-plus-digit content before passing both entries to PasswordPresenter.submitPassword.
 * The presenter gets this activity as its PasswordView2, whose methods here show loading, toasts,
 * inline errors, a forced re-login prompt, and delayed finishing or navigation. ValueHolder events
 * arrive at requestData on the main thread and are forwarded to presenter.handleEvent.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.alarm.presenter.PasswordPresenter;
import app.badge.ActivityNavigator;
import app.badge.AppConstants;
import app.badge.AppUtils;
import app.api.ValueHolder;
import app.zalteno.core.view.PasswordView2;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_init_password)
public class InitPasswordActivity extends Base2Activity implements PasswordView2 {
    /**
     * Created in onCreate with this activity as both its context and its view.
     */
    public PasswordPresenter presenter;
    @ViewInject(R.id.toolbar)
    public Toolbar toolbar4;
    @ViewInject(R.id.tv_title)
    public TextView tvTitle;
    @ViewInject(R.id.tv_error)
    public TextView tvError;
    @ViewInject(R.id.et_new)
    public EditText etNewPassword;
    @ViewInject(R.id.et_new_2)
    public EditText etNewPassword2;
    @ViewInject(R.id.bt_confirm)
    public Button btConfirm;

    /**
     * Null until the first showLoading. If hideLoading runs before that, the catch absorbs the
     * exception.
     */
    public KProgressHUD progressHud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots, screen recordings and the recent-apps
        // preview while passwords are typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        toolbar4.setNavigationIcon(R.mipmap.icon_back);
        toolbar4.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(InitPasswordActivity.this);
            }
        });
        presenter = new PasswordPresenter(this, this);
        // The switch has no default branch, so any other pendingState leaves the title from the
        // layout.
        switch (AppConstants.pendingState) {
            case 0:
                tvTitle.setText(this.getResources().getString(R.string.set_password));
                break;
            case 1:
                tvTitle.setText(this.getResources().getString(R.string.reset_password));
                break;

        }
        bindPasswordWatchers();
    }

    /**
     * Bound to the main looper, so both delayed runnables run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Opens login and clears the task stack, so back cannot return to this screen.
     */
    public Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityNavigator.openLoginClearTask(InitPasswordActivity.this);
        }
    };

    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private void bindPasswordWatchers() {
        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPassword1 = editable.toString().trim();
                // The button becomes enabled and fully opaque only when both fields reach 8
                // characters. The field just edited is counted after trim, the other one as typed.
                btConfirm.setEnabled(newPassword1.length() >= 8
                        && etNewPassword2.getText().toString().length() >= 8);
                btConfirm.setAlpha(newPassword1.length() >= 8
                        && etNewPassword2.getText().toString().length() >= 8 ? 1f : 0.5f);
            }
        });
        etNewPassword2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPassword2 = editable.toString().trim();
                // Same rule as the first watcher, with the roles of the two fields swapped.
                btConfirm.setEnabled(newPassword2.length() >= 8
                        && etNewPassword.getText().toString().length() >= 8);
                btConfirm.setAlpha(newPassword2.length() >= 8
                        && etNewPassword.getText().toString().length() >= 8 ? 1f : 0.5f);
            }
        });
    }

    @Override
    public void hideLoading() {
        try {
            progressHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showToast(this, message);
    }

    /**
     * 展示错误消息
     *
     * @param message Message
     */
    @Override
    public void showError(String message) {
        // Errors show inline in tvError instead of a toast, and stay visible until replaced.
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(message);
    }

    @Override
    public void showReLoginDialog() {
        // The dialog cannot be dismissed by touching outside or pressing back, so the confirm
        // button is the only way out. It clears app data and opens login with a cleared task.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this,
                        "登录提示",
                        "由于您长时间未使用App，为保护您的账号安全，请重新登录。",
                        "确定",
                        new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                            @Override
                            public void onButtonClick(View view) {
                                if (view.getId() == R.id.tvConfirm) {
                                    AppUtils.clearAppData(InitPasswordActivity.this);
                                    ActivityNavigator.openLoginClearTask(InitPasswordActivity.this);
                                }
                            }
                        }))
                .show();
    }

    @Override
    public void showLoading() {
        try {
            // Any existing HUD is dismissed and dropped first, so only one spinner is ever on
            // screen.
            if (null != progressHud) {
                if (progressHud.isShowing()) {
                    progressHud.dismiss();
                }
                progressHud = null;
            }
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("等待..");
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void delayFinish() {
        try {
            // Finishes this screen 500 ms later through the main-thread handler.
            handler.postDelayed(finishRunnable, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delayNavigate() {
        try {
            // Opens login 500 ms later through navigateRunnable.
            handler.postDelayed(navigateRunnable, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Event(R.id.bt_confirm)
    private void onSubmitClick(View v) {
        String newPassword1 = etNewPassword.getText().toString();
        String newPassword2 = etNewPassword2.getText().toString();
        // The checks run in order, and only the first one that fails shows a toast. For example,
        // "abcdefgh" in both fields passes the length and match checks but fails the
        // letter-and-digit check. The length check here counts untrimmed characters.
        if (8 > newPassword1.length()) {
            showToast("密码长度至少为8位");
        } else if (!newPassword2.equals(newPassword1)) {
            showToast("两次新密码不一致");
        } else if (!AppUtils.hasLetterAndDigit(newPassword2)) {
            showToast("密码需同时包含字母和数字");
        } else {
            // The first argument is always empty here. Both fields are read again, untrimmed, at
            // the moment of submission.
            presenter.submitPassword("", etNewPassword.getText().toString(), etNewPassword2.getText().toString());
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        // Every received ValueHolder goes to the presenter, which decides what to do with it.
        presenter.handleEvent(valueHolder);
    }

    /**
     * Shows a toast, the same as showMessage, and is used by the click validation.
     */
    public void showToast(String message) {
        AppUtils.showToast(this, message);
    }
}
