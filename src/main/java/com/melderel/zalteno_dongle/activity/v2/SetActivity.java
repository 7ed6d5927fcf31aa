/*
 * Runs a settings screen that stores a vibration switch and an elder-mode choice in SharedPrefs
 * and sends row taps to other screens. The vibration switch is bound in init, called from
 * onCreate, and re-read from "is_key_vibrate" on every onResume. Logout first parses the stored
 * "user_info" JSON. An account whose initial_password is 0 is asked to set a password through
 * PasswordChanger; any other account gets a confirmation popup that leads to onLoggedOut. Results
 * reaching requestData go to the base class first and then to the presenter's onResult.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.alarm.presenter.PasswordChanger;
import app.api.ValueHolder;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.bed.core.badge.ThemeUtils;
import core.common.app.view.PasswordView;

import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lzx.starrysky.StarrySky;

import com.kyleduo.switchbutton.SwitchButton;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitleCancelGreyPopup;
import com.melderel.zalteno_dongle.util.xpopup.SetPasswordPopup;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_set2)
public class SetActivity extends Base2Activity implements PasswordView {
    @ViewInject(R.id.sbVibrate)
    public SwitchButton switchVibrate;

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;

    /**
     * Created in init. The set-password popup and requestData call it.
     */
    public PasswordChanger presenter;
    /**
     * Replaced on every logout tap with a fresh parse of the stored "user_info" string.
     */
    public JSONObject userInfo = new JSONObject();


    /**
     * These PasswordView callbacks have empty bodies, so password-change, session-expiry, loading,
     * error and toast results cause no visible change on this screen.
     */
    @Override
    public void onPasswordChanged() {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showToast(String msg) {

    }

    /**
     * Local data is cleared first. Stopping the music has its own catch so that a failure there still
     * reaches the login navigation, which clears the back stack.
     */
    @Override
    public void onLoggedOut() {
        try {
            AppUtils.clearAppData(this);
            try {
                StarrySky.with().stopMusic();
                StarrySky.with().clearPlayList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ActivityNavigator.openLoginClearTask(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.tvAccount)
    private void onAccountClick(View view) {
        ActivityNavigator.openAccountDetail(this);
    }

    @Event(R.id.tvPassword)
    private void onPasswordClick(View view) {
        ActivityNavigator.openAbout(this);

    }

    @Event(R.id.tvAbout)
    private void onAboutClick(View view) {
        ActivityNavigator.openHardUpdate(this);
    }

    @Event(R.id.tvFeedback)
    private void onFeedbackClick(View view) {
        ActivityNavigator.openPerson(this);
    }

    @Event(R.id.back_layout)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.tvLogout)
    private void onLogoutClick(View view) {
        try {
            // An empty or malformed stored string, or a missing initial_password key, throws
            // JSONException. It is caught below, so the tap then shows no popup at all.
            userInfo = new JSONObject((String) SharedPrefs.get(this, "user_info", ""));
            // 初始密码未设置时先要求设置密码，否则确认退出登录
            if (userInfo.getInt("initial_password") == 0) {
                // The keyboard opens automatically and the popup moves above it. Back or an
                // outside touch closes it, and the theme follows night mode.
                new XPopup.Builder(this)
                        .autoOpenSoftInput(true)
                        .dismissOnTouchOutside(true)
                        .dismissOnBackPressed(true)
                        .moveUpToKeyboard(true)
                        .isDarkTheme(ThemeUtils.isNightMode(this))
                        .enableDrag(false)
                        .asCustom(new SetPasswordPopup(this, "确定", "取消", "您的账号还未设置过登录密码，请先设置登录密码。", new SetPasswordPopup.PasswordListener() {
                            @Override
                            public void onCancel(View view) {
                                switch (view.getId()) {
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onConfirm(String password) {
                                // The entered password goes straight to the presenter. This path
                                // does not log out.
                                presenter.submitInitialPassword(password);
                            }
                        })).show();
            } else {
                new XPopup.Builder(this)
                        .enableDrag(false)
                        .asCustom(new ConfirmHasTitleCancelGreyPopup(this, "退出登录", "确定退出当前登录账号吗?", "确定", "取消", new ConfirmHasTitleCancelGreyPopup.HasTitleCancelGreyListener() {
                            @Override
                            public void onButtonClick(View view) {
                                // Only the confirm button logs out. Any other id does nothing.
                                switch (view.getId()) {
                                    default:
                                        break;
                                    case R.id.tvConfirm:
                                        onLoggedOut();
                                        break;
                                }
                            }
                        })).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.rl_select_mode)
    private void onElderModeClick(View view) {
        // The row only ever asks to turn elder mode on. saveSwitchState(1, true) stores old_mode
        // true and then runs checkElderMode.
        saveSwitchState(1, true);
    }

    private void checkElderMode() {
        // If "select_flag" is stored true, the elder-mode screen opens and this one finishes.
        // Otherwise old_mode is reset to false, which undoes the write made just before in
        // saveSwitchState, and the user is told to bind a bed first.
        boolean isSelectFlag = (boolean) SharedPrefs.get(this, "select_flag", false);
        if (isSelectFlag) {
            ActivityNavigator.openOldModeAndFinish(this);
        } else {
            SharedPrefs.put(this, "old_mode", false);
            AppUtils.showCenterToast(this, "请先添加并绑定智能电动床，再开启老人模式");
        }
    }

    private void init() {
        // The activity is passed twice. The presenter must exist before requestData or the
        // password popup can run.
        presenter = new PasswordChanger(this, this);
        // 绑定震动
        switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once, with no confirmation.
                saveSwitchState(0, isChecked);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("设置");
        // fakeStatusBar is used as the status-bar spacer. The bar gets dark icons and the
        // navigation bar is white.
        ImmersionBar.setStatusBarView(this, fakeStatusBar);
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();

        init();
    }
    /**
     * Index 0 is vibration and 1 is elder mode; any other index is ignored.
     */
    private void saveSwitchState(int index, boolean isChecked) {
        switch (index) {
            default:
                break;
            case 0:    // 震动
                SharedPrefs.put(this, "is_key_vibrate", isChecked);
                break;
            case 1: // 老人模式
                SharedPrefs.put(this, "old_mode", isChecked);
                if (isChecked) {
                    checkElderMode();
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Defaults to off when never stored. setChecked fires the listener only if the state
            // actually changes, and then it writes the same value back.
            switchVibrate.setChecked((boolean) SharedPrefs.get(this, "is_key_vibrate", false));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestData(ValueHolder holder) {
        // The base class handles the holder first, then the presenter.
        super.requestData(holder);
        presenter.onResult(holder);
    }
}
