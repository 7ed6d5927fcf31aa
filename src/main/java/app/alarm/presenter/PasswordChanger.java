/*
 * Presenter for setting an initial password, changing the password and logging out. The public
 * methods validate input and send a SleepRequests call. onResult routes each reply by request code
 * to a handler that shows a toast, or the reply's data text as an error. Every handler treats a
 * count of 0 as success, and session-expiry counts are checked before any routing.
 */
package app.alarm.presenter;

import android.content.Context;

import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import core.common.app.view.PasswordView;

import com.melderel.zalteno_dongle.R;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONObject;

public class PasswordChanger {

    public PasswordView view;
    public Context context;
    /**
     * Replaced with the cached user_info each time an initial-password reply succeeds.
     */
    public JSONObject userInfo = new JSONObject();
    /**
     * Assigned at the start of changePassword, before validation, so it holds the last entered
     * value even when a check fails.
     */
    public String newPassword;

    /**
     * Constructs a new instance.
     *
     * @param context The context
     * @param iView   The view
     */
    public PasswordChanger(Context context, PasswordView iView) {
        this.context = context;
        view = iView;
    }

    private void onLogoutResult(ValueHolder response) {
        if (0 == response.getCount()) {
            view.showToast("注销成功");
            view.onLoggedOut();
        } else {
            view.showError((String) response.getData());
        }
    }

    private void onInitPasswordResult(ValueHolder response) {
        if (0 == response.getCount()) {
            view.showToast("设置成功");
            try {
                // Reads the cached user_info JSON, sets initial_password to 1 and writes it back.
                // If the stored value is not valid JSON, the parse throws and the flag is not
                // saved, although the success toast has already been shown.
                userInfo = new JSONObject((String) SharedPrefs.get(context, "user_info", ""));
                userInfo.put("initial_password", 1);
                SharedPrefs.put(context, "user_info", userInfo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.showError((String) response.getData());
        }
    }

    private void onChangePasswordResult(ValueHolder response) {
        if (0 == response.getCount()) {
            view.showToast("修改密码成功");
            view.onPasswordChanged();
        } else {
            view.showError((String) response.getData());
        }
    }

    /**
     * Changes the user's password.
     *
     * @param oldPassword     The old password
     * @param newPassword     The new password
     * @param confirmPassword The password confirmation
     */
    public void changePassword(String oldPassword, String newPassword,
                               String confirmPassword) {
        this.newPassword = newPassword;
        // Checks run in a fixed order and stop at the first failure, each showing one error: old
        // password present and at least 6 characters; new password present, at least 6 characters
        // and passing isAlphanumericLength; new password equal to the confirmation and different
        // from the old one.
        if (StringUtils.isEmpty(oldPassword)) {
            view.showError("原密码为空");
            return;
        }
        if (6 > oldPassword.length()) {
            view.showError("密码长度至少为6位");
            return;
        }
        if (StringUtils.isEmpty(this.newPassword)) {
            view.showError("新密码为空");
            return;
        }
        if (6 > this.newPassword.length()) {
            view.showError("密码长度至少为6位");
            return;
        }
        if (!AppUtils.isAlphanumericLength(this.newPassword)) {
            view.showError(context.getResources().getString(R.string.input_new_pw));
            return;
        }
        if (!this.newPassword.equals(confirmPassword)) {
            view.showError("密码不一致");
            return;
        }
        if (AppUtils.equalsSafe(oldPassword, this.newPassword)) {
            view.showError("新密码不能与原密码相同");
            return;
        }
        // Loading is shown only after every check has passed.
        view.showLoading();
        SleepRequests.changePassword(context, oldPassword,
                this.newPassword, (String) SharedPrefs.get(context, "loginname", ""));
    }

    /**
     * Logs out the current user.
     */
    public void logout() {
        // Sends the user-data request with the saved userid, defaulting to -1; the code 276 reply
        // is handled by onLogoutResult.
        SleepRequests.getUserData(context, (int) SharedPrefs.get(context, "userid", -1));
    }

    /**
     * Submits the initial password.
     *
     * @param initialPassword The initial password
     */
    public void submitInitialPassword(String initialPassword) {
        SleepRequests.register(context, (String) SharedPrefs.get(context, "loginname", ""), initialPassword);
    }

    /**
     * Handles the result based on the request code.
     *
     * @param response The response result.
     */
    public void onResult(ValueHolder response) {
        try {
            // Both bounds are exclusive, so counts 20001 to 20004 report an expired session and
            // skip routing, while 20000 and 20005 still reach the code switch.
            if (20000 < response.getCount() && 20005 > response.getCount()) {
                view.onSessionExpired();
                return;
            }
            switch (response.getCode()) {
                case 105:
                    onInitPasswordResult(response);
                    break;
                case 106:
                    onChangePasswordResult(response);
                    break;
                case 276:
                    onLogoutResult(response);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
