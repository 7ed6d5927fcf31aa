/*
 * Handles the verification-code step shared by registration and password reset. submitPhone checks
 * a number and requests an SMS code, and submitRegister checks the number and a six-digit code and
 * asks the server to verify them. Replies are passed to dispatchResult and routed by code. A
 * successful code request starts a 60-second countdown for the resend text.
 * AppConstants.pendingState picks the flow: 0 sends "register", and any other value sends
 * "forget". submitRegister must run before its reply is dispatched, because it stores the phone
 * field that handleRegisterResult writes to preferences.
 */
package app.alarm.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppConstants;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import com.zalteno.core.view.RegisterView;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for phone number verification when registering or resetting the password.
 */
public class RegisterCodeController{
    public boolean isCounting = false;
    public String phone = "";
    /**
     * Runs for 60000 ms and ticks every 1000 ms; onTick shows whole seconds, so 59400 ms shows 59.
     * onFinish swaps the view to the resend text.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (countDownTimer == null) return;
                int time = Integer.parseInt(String.valueOf(millisUntilFinished));
                view.showCountdown(time / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFinish() {
            LogUtils.logDebug("end counting");
            try {
                isCounting = true;
                view.showReSendCodeText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Counts failed code requests and is not reset by this class: values 0, 1 and 2 show the short
     * failure text, and 3 or more show the longer one.
     */
    public int failCount = 0;
    public Context context;
    public RegisterView view;
    public RegisterCodeController(Context context, RegisterView view) {
        this.context = context;
        this.view = view;
        try {
            if (isCounting) {
                view.showSendCodeText();
                isCounting = false;
            }
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    public void onStop() {
    }
    /**
     * Requests a verification code for the given phone number.
     * @param phone
     */
    public void submitPhone(String phone){
        if (StringUtils.isEmpty(phone)) {
            // user name is empty
            view.showError("\u7528\u6237\u540d\u4e3a\u7a7a\uff01");
            return;
        }

        if (!AppUtils.isValidPhoneAnyRegion(context,phone)) {
            // please enter a correct phone number
            view.showError("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\uff01");
            return;
        }
        //request
        view.showLoading();
        // An 11-character number that AppUtils treats as Hong Kong or Macau loses its first three
        // characters, leaving 8, before it is sent. Only the local copy of phone changes.
        if(11 == phone.length() && AppUtils.isHkOrMacauPhone(phone)) {
            phone = phone.substring(3);
        }
        LogUtils.logDebug("++++"+phone);
        // The reply comes back through dispatchResult as code 101 and is handled by
        // handleSendCodeResult.
        SleepRequests.sendSmsCode(context,phone);
    }
    /**
     * Checks the phone number and the verification code and sends them for verification.
     */
    public void submitRegister(String phone, String code){
        // Stored before validation, so a later verify reply uses the most recent number submitted.
        this.phone = phone;
        if (StringUtils.isEmpty(this.phone)) {
            view.showError("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return;
        }
        if (!AppUtils.isValidPhoneAnyRegion(context,this.phone)) {
            view.showError("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");
            return;
        }
        if (StringUtils.isEmpty(code)) {
            view.showError("\u9a8c\u8bc1\u7801\u4e3a\u7a7a");
            return;
        }
        // The code must be exactly six characters long.
        if (code.length() != 6) {
            view.showError("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9a8c\u8bc1\u7801");
            return;
        }
        //request
        view.showLoading();
        // Same trimming as in submitPhone, but here it is kept in the field that
        // handleRegisterResult reads.
        if(11 == this.phone.length()&& AppUtils.isHkOrMacauPhone(this.phone)) {
            this.phone = this.phone.substring(3);
        }
        LogUtils.logDebug("++++"+this.phone);
        // state 0 is registration, otherwise password reset
        SleepRequests.verifyCode(context,this.phone,
                code, AppConstants.pendingState == 0 ? "register" : "forget");
    }

    /**
     * Count 0 means the code was sent, which shows a toast and starts the countdown. The finally
     * block hides the loading indicator on every path, exceptions included.
     */
    private void handleSendCodeResult(ValueHolder vh){
        try {
            if(0 == vh.getCount()){
                view.showToast("\u8bf7\u6c42\u9a8c\u8bc1\u7801\u6210\u529f");
                startCountdown();
            }
            else {
                view.showError(failCount++ < 3 ? "\u8bf7\u6c42\u9a8c\u8bc1\u7801\u5931\u8d25"
                        : "\u8bf7\u6c42\u9a8c\u8bc1\u7801\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            view.hideLoading();
        }
    }
    /**
     * Count 20002 is checked before the code for every reply. Codes 101, 104 and 170 are routed,
     * and all others are ignored.
     */
    public void dispatchResult(ValueHolder valueHolder){
        try {
            // token expired
            if(20002 == valueHolder.getCount()){
                this.view.hideLoading();
                this.view.showKickOutDialog();
                return;
            }
            int code = valueHolder.getCode();
            switch (code){
                case 101:
                    handleSendCodeResult(valueHolder);
                    break;
                case 104:
                    this.handleRegisterResult(valueHolder);
                    break;
                case 170:
                    this.handleError(valueHolder);
                    break;
                default:
                    break;

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleError(ValueHolder valueHolder){
        // The reply's count is what the view receives as the error code.
        view.showApiError(valueHolder.getCount());
    }
    /**
     * With count 0, pendingState 1 needs is_register to be true and pendingState 0 needs it to be
     * false. Either match stores the token, loginname and reg_name and returns to login, and any
     * other state does nothing. A non-zero count shows the data as a message, and bad JSON shows a
     * fixed network message.
     */
    private void handleRegisterResult(ValueHolder valueHolder){
        view.hideLoading();
        try {
            if (0 == valueHolder.getCount()) {
                JSONObject root = new JSONObject((String) valueHolder.getData());
                if(11 == phone.length() && AppUtils.isHkOrMacauPhone(phone)) {
                    phone = phone.substring(3);
                }
                LogUtils.logDebug("++++"+phone);
                switch (AppConstants.pendingState) {
                    case 1:
                        if (root.getBoolean("is_register")) {
                            SharedPrefs.put(context, "alitoken", root.getString("token"));
                            SharedPrefs.put(context, "loginname", phone);
                            SharedPrefs.put(context, "reg_name", phone);
                            view.onBackToLogin();
                        } else {
                            view.showError("\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c");
                        }
                        break;
                    case 0:
                        if (root.getBoolean("is_register")) {
                            view.showError("\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
                            break;
                        }
                        SharedPrefs.put(context, "alitoken", root.getString("token"));
                        SharedPrefs.put(context, "loginname", phone);
                        SharedPrefs.put(context, "reg_name", phone);
                        view.onBackToLogin();
                        break;
                    default:
                        break;
                }
                return;
            }
            view.showError((String) valueHolder.getData());
        }
        catch (JSONException e){
            view.showError("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
            e.printStackTrace();
        }
    }
    /**
     * Starts the resend countdown.
     */
    private void startCountdown(){
        try{
            isCounting = false;
            countDownTimer.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
