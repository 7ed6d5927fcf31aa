/*
 * Login screen that sends the typed phone number and password to a LoginPresenter, which reports
 * back through the LoginViewContract methods here to show loading, toasts, a re-login prompt or
 * the main page. onCreate creates the presenter, and every later click, resume and event uses it:
 * onResume asks it to try an automatic login, and requestData forwards each main-thread EventBus
 * ValueHolder to it. The back key uses a two-second double-press window kept in exitPressed. Focus
 * on the phone field is posted once, half a second after the first request.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.bed.presenter.LoginPresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.api.ValueHolder;
import app.common.core.view.LoginViewContract;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v1.BaseActivity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_login2)
public class LoginActivity extends BaseActivity implements LoginViewContract {

    /**
     * Set by the first back press and cleared by exitHandler two seconds later; a second press
     * while it is still true ends the process.
     */
    public boolean exitPressed = false;
    /**
     * Bound to the looper of the constructing (main) thread; any message it receives resets
     * exitPressed, whatever its what value.
     */
    public Handler exitHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPressed = false;
        }
    };

    @ViewInject(R.id.et_phone)
    public EditText phoneInput;
    @ViewInject(R.id.et_pw)
    public EditText passwordInput;
    @ViewInject(R.id.tv_forget)
    public TextView forgetPasswordView;

    @Event(R.id.btn_login)
    private void onLoginClick(View view) {
        // Field text is passed as typed, so empty fields reach the presenter as empty strings, not
        // null.
        presenter.login(phoneInput.getText().toString(), passwordInput.getText().toString());
    }

    @Event(R.id.tv_forget)
    private void onForgetClick(View view) {
        // Same register screen as onRegisterClick; only the second argument differs, 1 here
        // against 0 there.
        ActivityNavigator.openRegister(this, 1);
    }

    @Event(R.id.tv_register)
    private void onRegisterClick(View view) {
        ActivityNavigator.openRegister(this, 0);
    }

    @Override
    public void initLayout() {

    }

    public LoginPresenter presenter;

    @Override
    public void showReloginDialog() {
        // The popup ignores outside touches and the back key, so it stays until its button is
        // handled; confirming wipes app data and opens login in a new task.
        new XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this,"登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        //确定
                        if(view.getId()==R.id.tvConfirm){
                            AppUtils.clearAppData(LoginActivity.this);
                            ActivityNavigator.openLoginNewTask(LoginActivity.this);
                        }
                    }
                })).show();
    }

    public KProgressHUD loadingHud;
    @Override
    public void showLoading() {
        try {
            // Each call builds a new HUD and replaces loadingHud, so dismissLoading acts on the
            // most recent one.
            loadingHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("等待..");
            loadingHud.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void dismissLoading() {
        try {
            // Guarded so a call when nothing was shown, or the HUD is already hidden, does
            // nothing; onPause calls this on every pause.
            if(loadingHud!=null && loadingHud.isShowing()){
                loadingHud.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One-shot latch: only the first requestInputFocus call schedules focusRunnable, and later
     * calls on this instance do nothing.
     */
    public boolean inputFocusPending=true;
    @Override
    public void requestInputFocus() {
        if(inputFocusPending){
            // Runs on the main looper 500 ms later, by which time the activity may be closing,
            // hence the isDestroyed/isFinishing check in the runnable.
            mainHandler.postDelayed(focusRunnable,500);
            inputFocusPending=false;
        }
    }

    public Handler mainHandler=new Handler(Looper.getMainLooper());

    public Runnable focusRunnable=new Runnable() {
        @Override
        public void run() {
            try {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                phoneInput.setFocusable(true);
                phoneInput.setFocusableInTouchMode(true);
                //请求获取焦点
                phoneInput.requestFocus();
                //打开键盘
                InputMethodManager inputMgr = (InputMethodManager) phoneInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                try {
                    // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, even
                    // though focus did not come from a touch.
                    inputMgr.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void showToast(String msg) {
        AppUtils.showBottomToast(this,msg);
    }

    @Override
    public void openMainPage() {
        ActivityNavigator.openMainAndFinish(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setSoftInputMode(32);

        // Application context for the presenter's own work, this activity as the view it calls
        // back.
        presenter = new LoginPresenter(getApplicationContext(), this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) { // 如果是返回键,退出程序
            // Example: presses at 0 s and 1.5 s end the app; presses at 0 s and 2.5 s only show
            // the hint twice, because the reset message has cleared the flag in between.
            if(!exitPressed){
                exitPressed=true;
                AppUtils.showBottomToast(this, "再按一次退出程序");
                exitHandler.sendEmptyMessageDelayed(0, 2000); // 两秒后重置退出标志
                return false;
            }else{
                // 触发程序结束
                Process.killProcess(Process.myPid());
                System.exit(0);
                return true;
            }
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        AppUtils.noopInit(this);
        super.onPause();
        // Hides any loading HUD so it does not stay up over a screen that is no longer in front.
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first one after onCreate.
        presenter.autoLogin();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        // EventBus delivers each posted ValueHolder here on the main thread; the activity only
        // forwards it.
        presenter.onEvent(valueHolder);
    }

}
