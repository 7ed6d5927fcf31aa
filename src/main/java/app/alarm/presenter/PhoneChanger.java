/*
 * Presenter that replaces the account's phone number in two phases tracked by verifyingOldPhone.
 * In the first phase, submitPhone checks the old phone and password and sends a login request; a
 * successful code 103 reply flips the phase and shows the new-phone input. Next, submitNewPhone
 * requests an SMS code, and a successful code 101 reply starts a 60-second resend countdown.
 * submitPhone then verifies that code for the new number. A code 104 reply checks is_register and,
 * if the number is free, sends updateAccount, and a code 169 reply reports the outcome. All
 * replies enter through onResult.
 */
package app.alarm.presenter;

import android.content.Context;
import android.os.CountDownTimer;

import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.view.PhoneView;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneChanger {
    public PhoneView view;
    public Context context;
    /**
     * true until a successful old-phone reply; it selects which half of submitPhone runs.
     */
    public boolean verifyingOldPhone;
    /**
     * Holds the new number, shortened when it is an 11-character number accepted by
     * isHkOrMacauPhone; onNewPhoneCheckResult reuses it for updateAccount.
     */
    public String newPhone;
    /**
     * false while the countdown runs; onFinish sets it to true.
     */
    public boolean canResend;
    public CountDownTimer countDownTimer;

    /**
     * Constructs a new instance.
     *
     * @param context The context
     * @param iView   The view
     */
    public PhoneChanger(Context context, PhoneView iView) {
        verifyingOldPhone = true;
        newPhone = "";
        canResend = false;
        // Runs for 60 000 ms with a tick every 1 000 ms. The callbacks read view, which is
        // assigned further down, so they depend on start() being called only after construction.
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            public void onFinish() {
                LogUtils.logDebug("end counting");
                try {
                    canResend = true;
                    view.onCountDownFinished();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onTick(long millisUntilFinished) {
                try {
                    if (null == countDownTimer) {
                        return;
                    }
                    // Integer division turns the remaining milliseconds into whole seconds; for
                    // example, 59 400 becomes 59.
                    int second = Integer.parseInt(String.valueOf(millisUntilFinished));
                    view.updateCountDown(second / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.context = context;
        view = iView;
        verifyingOldPhone = true;
        view.setAccount((String) SharedPrefs.get(context, "loginname", ""));
    }

    private void onOldPhoneVerified(ValueHolder response) {
        if (0 == response.getCount()) {
            verifyingOldPhone = false;
            view.showNewPhoneInput();
        } else {
            view.showError((String) response.getData());
        }
    }

    private void onChangePhoneResult(ValueHolder response) {
        if (0 == response.getCount()) {
            view.showToast("更换手机号成功");
            view.onPhoneChanged();
        } else {
            view.showToast((String) response.getData());
        }
    }

    private void onNewPhoneCheckResult(ValueHolder response) {
        try {
            if (0 == response.getCount()) {
                JSONObject json = new JSONObject((String) response.getData());
                // Shortens only an 11-character number; once submitPhone has already cut it to 8
                // characters, the length test fails and it is not cut twice.
                if (11 == newPhone.length() && AppUtils.isHkOrMacauPhone(newPhone)) {
                    newPhone = newPhone.substring(3);
                }
                LogUtils.logDebug("++++" + newPhone);
                // A true is_register means the number already belongs to an account, so no update
                // is sent.
                if (json.getBoolean("is_register")) {
                    view.showError("该手机号已注册");
                } else {
                    SleepRequests.updateAccount(context,
                            (String) SharedPrefs.get(context, "loginname", ""), newPhone);
                }
            } else {
                view.showError((String) response.getData());
            }
        } catch (JSONException e) {
            view.showToast("网络开小差了");
            e.printStackTrace();
        }
    }

    private void onSendCodeResult(ValueHolder response) {
        if (0 == response.getCount()) {
            view.showToast("验证码已发送");
            // Only a successful send starts the countdown.
            startCountDown();
        } else {
            view.showToast((String) response.getData());
        }
    }

    /**
     * Submits the phone number and password for verification or new phone change.
     *
     * @param oldPhone The old phone number
     * @param password The password
     * @param newPhone The new phone number
     * @param code     The verification code
     */
    public void submitPhone(String oldPhone, String password,
                            String newPhone, String code) {
        if (verifyingOldPhone) {
            if (StringUtils.isEmpty(oldPhone)) {
                view.showError("请输入原手机号");
                return;
            }
            if (StringUtils.isEmpty(password)) {
                view.showError("请输入密码");
                return;
            }
            // Numbers accepted by isHkOrMacauPhone skip the mainland check. An 11-character one
            // drops its first three characters before login, so 11 characters become 8.
            if (AppUtils.isHkOrMacauPhone(oldPhone)) {
                if (11 == oldPhone.length()) {
                    oldPhone = oldPhone.substring(3);
                }
            } else if (!AppUtils.isChinaMainlandPhone(oldPhone)) {
                view.showError("请检查您输入的原手机号");
                return;
            }
            if (password.length() < 6) {
                view.showError("请输入不少于6位的密码");
                return;
            }
            SleepRequests.login(context, password, oldPhone);
        } else {
            this.newPhone = newPhone;
            if (StringUtils.isEmpty(this.newPhone)) {
                view.showError("新手机号不能为空");
                return;
            }
            if (!AppUtils.isValidPhoneAnyRegion(context, this.newPhone)) {
                view.showError("请输入正确的新手机号");
                return;
            }
            if (StringUtils.isEmpty(code)) {
                view.showError("请输入验证码");
                return;
            }
            // The code must be exactly six characters long; its characters are not checked here.
            if (6 != code.length()) {
                view.showError("请输入正确的验证码");
                return;
            }
            // Cut to the same shortened form that submitNewPhone sent the SMS code to, so the
            // verify request matches it.
            if (11 == this.newPhone.length() && AppUtils.isHkOrMacauPhone(this.newPhone)) {
                this.newPhone = this.newPhone.substring(3);
            }
            SleepRequests.verifyCode(context, this.newPhone, code, "replace");
        }
        // Reached only when every check of the current phase has passed, after the request has
        // been sent.
        view.showLoading();
    }

    /**
     * Repeats the first-phase checks of submitPhone as a boolean, showing the first error it
     * finds.
     */
    private boolean validateInput(String oldPhone, String password) {
        if (StringUtils.isEmpty(oldPhone)) {
            view.showError("请输入原手机号");
            return false;
        }
        if (StringUtils.isEmpty(password)) {
            view.showError("请输入密码");
            return false;
        }
        if (AppUtils.isHkOrMacauPhone(oldPhone)) {
            if (11 == oldPhone.length()) {
                oldPhone.substring(3);
            }
        } else if (!AppUtils.isChinaMainlandPhone(oldPhone)) {
            view.showError("请检查您输入的原手机号");
            return false;
        }
        if (password.length() < 6) {
            view.showError("请输入不少于6位的密码");
            return false;
        }
        return true;
    }

    /**
     * Handles the result based on the request code.
     *
     * @param response The response result.
     */
    public void onResult(ValueHolder response) {
        try {
            // Codes other than 101, 103, 104 and 169 are ignored, and exceptions thrown by the
            // handlers are only logged.
            switch (response.getCode()) {
                case 101:
                    onSendCodeResult(response);
                    break;
                case 103:
                    onOldPhoneVerified(response);
                    break;
                case 104:
                    onNewPhoneCheckResult(response);
                    break;
                case 169:
                    onChangePhoneResult(response);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountDown() {
        try {
            // Blocks resending before the timer starts; onFinish sets it back to true.
            canResend = false;
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the new phone number for verification.
     *
     * @param newPhone The new phone number
     */
    public void submitNewPhone(String newPhone) {
        if (StringUtils.isEmpty(newPhone)) {
            view.showError("请输入新手机号");
            return;
        }
        if (!AppUtils.isValidPhoneAnyRegion(context, newPhone)) {
            view.showError("请确认您输入的新手机号");
            return;
        }
        // Same shortening as submitPhone, so the SMS code is requested for the same form of the
        // number that is later verified.
        if (11 == newPhone.length() && AppUtils.isHkOrMacauPhone(newPhone)) {
            newPhone = newPhone.substring(3);
        }
        LogUtils.logDebug("++++" + newPhone);
        SleepRequests.sendSmsCode(context, newPhone);
        view.showLoading();
    }
}
