/*
 * Shows the signed-in account and offers account deletion, a phone-number change and setting or
 * changing the login password. onCreate fills the account line from SharedPrefs and then builds
 * the PasswordChanger presenter, passing this activity as its view, so the PasswordView callbacks
 * here are where presenter results land. Responses arriving through requestData go to the base
 * class first and then to presenter.onResult. The click handlers call the presenter directly, so
 * they depend on onCreate having run. The set-password tap parses the stored user_info JSON to
 * choose between a first-time password popup and the change-password screen.
 */
package com.melderel.zalteno_dongle.activity.v3;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.alarm.presenter.PasswordChanger;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.bed.core.badge.ThemeUtils;
import app.badge.FastClickGuard;
import app.badge.SharedPrefs;
import app.common.core.util.ToastUtils;
import app.api.ValueHolder;
import core.common.app.view.PasswordView;
import com.gyf.immersionbar.ImmersionBar;
import com.lzx.starrysky.StarrySky;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmHasTitleCancelGreyPopup;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;
import com.melderel.zalteno_dongle.util.xpopup.SetPasswordPopup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import com.lxj.xpopup.XPopup;
import org.json.JSONObject;

@ContentView(R.layout.activity_account_deatil)
public class AccountDeatilActivity extends Base2Activity implements PasswordView {

    @ViewInject(R.id.tvTitle)
    public TextView titleView;

    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;

    @ViewInject(R.id.tvAccount)
    public TextView accountView;

    /**
     * Assigned by initPresenter at the end of onCreate and null before that; every handler and
     * requestData dereference it without a check.
     */
    public PasswordChanger presenter;

    /**
     * Replaced on each set-password tap by a fresh parse of the stored user_info string, so it
     * reflects storage at the moment of the tap, not at screen creation.
     */
    public JSONObject userInfo = new JSONObject();

    @Event(R.id.llCancelAccount)
    private void onCancelAccountClick(View view) {
        // Returns without opening the popup when FastClickGuard.isFastClick() reports a fast
        // click.
        if (FastClickGuard.isFastClick())
            return;

        new XPopup.Builder(this)
                .hasShadowBg(Boolean.valueOf(true))
                .dismissOnBackPressed(Boolean.valueOf(true))
                .enableDrag(true)
                .asCustom(new ConfirmHasTitleCancelGreyPopup(this,
                        "注销账号",
                        "账号注销后，该账号下的所有个人数据（包含该账号下连接的智能电动床，设置的个人信息内容等）都将被彻底删除。是否确定注销账号？",
                        "取消",
                        "确定注销", new ConfirmHasTitleCancelGreyPopup.HasTitleCancelGreyListener() {
                    @Override
                    public void onButtonClick(View v) {
                        // presenter.logout() runs only when the clicked view's id is
                        // R.id.tvCancel; a click on any other id does nothing in this listener.
                        if (v.getId() == R.id.tvCancel) {
                            presenter.logout();
                        }
                    }
                })).show();
    }

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.tvNav)
    private void onNavClick(View view) {
        ActivityNavigator.openChangePhone(this);
    }

    private void initPresenter() {
        presenter = new PasswordChanger(this, this);
    }

    /**
     * The presenter's toast already tells of the change; the page stays open.
     */
    @Override
    public void onPasswordChanged() {
    }

    @Override
    public void onLoggedOut() {
        // The StarrySky calls have their own catch, so a failure there still reaches
        // openLoginClearTask. The outer catch only logs, so if clearLogin or openLoginClearTask
        // throws, the user stays on this screen.
        try {
            // The steps run in order: app data is cleared, playback is stopped and the playlist
            // emptied, then the login screen opens with the task cleared.
            AppUtils.clearAppData(AccountDeatilActivity.this);
            try {
                StarrySky.with().stopMusic();
                StarrySky.with().clearPlayList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ActivityNavigator.openLoginClearTask(AccountDeatilActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String msg){
        ToastUtils.show(AccountDeatilActivity.this, msg, 1500);
    }

    @Override
    public void onSessionExpired() {
        // Touching outside and pressing back are both disabled, so the popup stays until a button
        // is pressed; only the tvConfirm id clears app data and opens login.
        XPopup.Builder builder = new XPopup.Builder(AccountDeatilActivity.this);
        builder.dismissOnTouchOutside(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .asCustom(new ConfirmSingleHasTitlePopup(AccountDeatilActivity.this,
                        "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。",
                        "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        if (v.getId() == R.id.tvConfirm) {
                            AppUtils.clearAppData(AccountDeatilActivity.this);
                            ActivityNavigator.openLoginClearTask(AccountDeatilActivity.this);
                        }
                    }
                })).show();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showError(String password) {
    }

    public void hideLoading() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("账号与安全");
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();

        try {
            // Falls back to the given default when no user_account is stored; the catch only logs,
            // so a failed lookup or cast leaves the account line unset but the screen still opens
            // and the presenter is still built.
            String userAccount = (String) SharedPrefs.get(AccountDeatilActivity.this, "user_account", "");
            accountView.setText(userAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPresenter();
    }

    @Override
    public void requestData(ValueHolder response) {
        // The base class sees the response before the presenter does.
        super.requestData(response);
        presenter.onResult(response);
    }

    @Event(R.id.llSetPassword)
    private void onSetPasswordClick(View view) {
        if (FastClickGuard.isFastClick())
            return;

        try {
            // A missing or malformed user_info, or one without an initial_password key, throws
            // JSONException here or on the next line; it is only logged, so the tap then does
            // nothing.
            userInfo = new JSONObject((String) SharedPrefs.get(AccountDeatilActivity.this, "user_info", ""));
            // An initial_password of 0 opens the first-time set-password popup (its text says no
            // login password exists yet); any other value opens the change-password screen
            // instead.
            if (userInfo.getInt("initial_password") == 0) {
                new XPopup.Builder(this)
                        .hasShadowBg(Boolean.valueOf(true))
                        .dismissOnBackPressed(Boolean.valueOf(true))
                        .dismissOnTouchOutside(Boolean.valueOf(true))
                        .autoOpenSoftInput(Boolean.valueOf(true))
                        .isDarkTheme(ThemeUtils.isNightMode(this))
                        .enableDrag(false)
                        .asCustom(new SetPasswordPopup(this, "确定", "取消",
                                "您的账号还未设置过登录密码，请先设置登录密码。",
                                new SetPasswordPopup.PasswordListener() {
                                    @Override
                                    public void onCancel(View v) {
                                        v.getId();
                                    }

                                    @Override
                                    public void onConfirm(String password) {
                                        // The entered text is passed to the presenter unchanged;
                                        // this listener does no checking of its own.
                                        presenter.submitInitialPassword(password);
                                    }
                                })).show();
            } else {
                ActivityNavigator.openChangePassword(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
