/*
 * Validates password forms and sends a register or change-password request according to
 * AppConstants.pendingState: state 0 registers under the registration name, 1 under the login
 * name, and 2 changes the password and needs the old one. Results arrive as ValueHolder events,
 * code 105 for a set and 106 for a change, and a count of 20002 on either opens the re-login
 * dialog before the code is checked. newPassword persists from submit to result, so a successful
 * state 0 registration can store it.
 */
package app.alarm.presenter;

import android.content.Context;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppConstants;
import app.badge.SharedPrefs;
import app.zalteno.core.view.PasswordView2;
import org.apache.commons.lang3.StringUtils;

public class PasswordPresenter {

    public Context context;
    public PasswordView2 view;
    public String newPassword = "";

    public PasswordPresenter(Context context, PasswordView2 view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Checks run in order: old password (state 2 only), new password, then the confirmation match.
     * The first failure shows an error and returns before loading is shown. Example: a new
     * password "abc12" has length 5, below 6, so it is rejected. An unknown state hides loading
     * without sending any request.
     */
    public void submitPassword(String oldPass, String newPass, String confirmPass) {

        newPassword = newPass;
        if (AppConstants.pendingState == 2) {
            if (StringUtils.isEmpty(oldPass)) {
                view.showError("原密码为空");
                return;
            } else {
                if (6 > oldPass.length()) {
                    view.showError("密码长度至少为6位");
                    return;
                }
            }
        }

        if (StringUtils.isEmpty(newPassword)) {
            view.showError("新密码为空");
            return;
        } else {
            if (6 > newPassword.length()) {
                view.showError("密码长度至少为6位");
                return;
            }
        }

        if (!newPassword.equals(confirmPass)) {
            view.showError("密码不一致");
            return;
        }
        view.showLoading();
        switch (AppConstants.pendingState) {
            case 0:
                SleepRequests.register(context, (String) SharedPrefs.get(context, "reg_name", ""), newPassword);
                break;
            case 1:
                SleepRequests.register(context, (String) SharedPrefs.get(context, "loginname", ""), newPassword);
                break;
            case 2:
                SleepRequests.changePassword(context, oldPass, newPassword, (String) SharedPrefs.get(context, "loginname", ""));
                break;
            default:
                view.hideLoading();
        }
    }

    public void handleEvent(ValueHolder event) {
        try {
            if ( 20002 == event.getCount()) {
                view.hideLoading();
                view.showReLoginDialog();
                return;
            }
            switch (event.getCode()) {
                case 105:
                    this.handlePasswordSet(event);
                    break;
                case 106:
                    this.handlePasswordChanged(event);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success gives a message and a delayed finish only in state 2; count 1 shows the server text
     * and count 2 a network error.
     */
    private void handlePasswordChanged(ValueHolder event) {
        view.hideLoading();
        try {
            switch (event.getCount()) {
                case 0:
                    if (AppConstants.pendingState == 2) {
                        view.showMessage("更改密码成功");
                        view.delayFinish();
                    }
                    break;
                case 1:
                    view.showError((String) event.getData());
                    break;
                case 2:
                    view.showError("网络开小差了");
                    break;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On count 0, state 0 stores the new password and falls through to the success message and
     * delayed navigation, state 1 shows only those, and any other state returns silently.
     */
    private void handlePasswordSet(ValueHolder event) {
        view.hideLoading();
        try {
            switch (event.getCount()) {
                case 0:
                    switch (AppConstants.pendingState) {
                        case 0:
                            SharedPrefs.put(this.context, "password", newPassword);
                            // falls through
                        case 1:
                            view.showMessage("设置密码成功");
                            view.delayNavigate();
                            break;
                        default:
                            return;
                    }
                    break;
                case 1:
                    view.showError((String) event.getData());
                    break;
                case 2:
                    view.showError("网络开小差了");
                    break;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
