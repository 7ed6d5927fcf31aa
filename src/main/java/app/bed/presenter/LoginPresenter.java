/*
 * Checks a phone number and password, sends a login request, and turns the asynchronous result
 * into stored session data and view actions. The flow has three steps. First, login validates the
 * input and keeps a normalized phone number in the phone field. Next, SleepRequests delivers a
 * result through onEvent. Then handleLoginResult writes the token and user data to SharedPrefs and
 * opens the main page. The phone field is the state that links these steps. autoLogin skips the
 * form when a previous login left loginstatus set to true.
 */
package app.bed.presenter;

import android.content.Context;

import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.common.core.view.LoginViewContract;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {
    public LoginViewContract view;
    public Context context;
    /**
     * The normalized phone number from the last login call, which handleLoginResult later stores
     * as loginname.
     */
    public String phone = "";

    public LoginPresenter(Context context, LoginViewContract view) {
        this.context = context;
        this.view = view;
    }

    public void login(String phone, String password) {
        this.phone =  phone;
        // An 11-character Hong Kong or Macau number keeps only its last 8 characters. For example,
        // an 11-char input becomes substring(3), which has length 8. Other numbers must pass the
        // mainland check, or the method stops with a toast.
        if (AppUtils.isHkOrMacauPhone(this.phone)) {
            // 长度为11时去掉前三位
            if (11 == this.phone.length()) {
                this.phone = this.phone.substring(3);
            }
        } else if (!AppUtils.isChinaMainlandPhone(this.phone)) {
            view.showToast("请输入正确的手机号");
            return;
        }
        // A password with fewer than 6 characters is rejected before any request is made, so no
        // loading indicator is shown.
        if (password.length() < 6) {
            view.showToast("请不少于6位的密码");
        } else {
            view.showLoading();
            SleepRequests.login(context, password, this.phone);
        }

    }

    /**
     * Count 20002 opens the relogin dialog whatever the code is. Otherwise only code 103 is
     * treated as a login result, and every other event is ignored.
     */
    public void onEvent(ValueHolder mm) {
        try {
            if (20002 == mm.getCount()) {
                view.dismissLoading();
                view.showReloginDialog();
                return;
            }
            if (mm.getCode() == 103) {
                handleLoginResult(mm);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理登录结果
     */
    private void handleLoginResult(ValueHolder mm) {
        view.dismissLoading();
        try {
            // login has already shortened an 11-character number to 8, so this check only matters
            // if phone was set some other way.
            if (AppUtils.isHkOrMacauPhone(phone) && 11 == phone.length()) {
                phone = phone.substring(3);
            }
            switch (mm.getCount()) {
                case 0:
                    // Keys are saved one by one. A missing "token", "user_info" or "id" throws
                    // after earlier keys are stored, and openMainPage is not reached.
                    JSONObject jsonObject = new JSONObject((String) mm.getData());
                    SharedPrefs.put(context, "loginname", phone);
                    SharedPrefs.put(context, "alitoken", jsonObject.getString("token"));
                    SharedPrefs.put(context, "from_login", true);
                    SharedPrefs.put(context, "loginstatus", true);
                    JSONObject userjson = jsonObject.getJSONObject("user_info");
                    SharedPrefs.put(context, "userid", userjson.getInt("id"));
                    SharedPrefs.put(context, "user_info", userjson.toString());

                    JPushInterface.init(context);
                    JPushInterface.resumePush(context);
                    view.openMainPage();

                    break;
                default:
                    // Any count other than 0 and 2 treats the data as a message from the server
                    // and shows it as a toast.
                    String phone_context = (String) mm.getData();
                    view.showToast(phone_context);
                    break;
                case 2://请求错误
                    view.showToast("网络开小差了");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public void autoLogin() {
        // The loginstatus flag written on a successful login decides whether the main page opens
        // directly.
        if ((Boolean) SharedPrefs.get(context, "loginstatus", false)) {
            view.openMainPage();//已登录，进入主界面
        } else {
            view.requestInputFocus();//显示登录界面
        }
    }

    public void onDestroy() {

    }
}
