/*
 * Lets the user enter a new phone number, get an SMS code for it and move the account to it. Two
 * text watchers enable confirm only when there is a six-character code and a mainland number. They
 * enable send only when the number is valid and no countdown in countdownDisposable is running.
 * Send refuses the number already stored under "loginname", and a 101 response starts the
 * 60-second countdown. Confirm verifies the number and code, and a 104 success checks is_register
 * and requests an account update if the number is free. A 169 success saves the new phone, id,
 * token and full user info, then opens the main screen.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.functions.Action;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * @des 更换手机号
 */
@ContentView(R.layout.activity_verify_end)
public class VerifyEndActivity extends Base2Activity {

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;

    @ViewInject(R.id.tvTitle)
    public TextView tvTitle;

    @ViewInject(R.id.etLoginName)
    public EditText etLoginName;

    @ViewInject(R.id.etCode)
    public EditText etCode;

    @ViewInject(R.id.tvConfirm)
    public TextView tvAction;

    @ViewInject(R.id.tvSend)
    public TextView tvSend;

    @ViewInject(R.id.ivClearPhone)
    public ImageView ivClearPhone;

    @ViewInject(R.id.ivClearCode)
    public ImageView ivClearCode;

    /**
     * Resend countdown subscription; the phone watcher also reads it, and null or disposed there
     * means sending is allowed.
     */
    private Disposable countdownDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("更换手机号");
        ImmersionBar.setStatusBarView(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();

        // Focusing the field and forcing the keyboard visible put the user straight into typing
        // the new number.
        etLoginName.requestFocus();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        etLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    ivClearPhone.setVisibility(View.INVISIBLE);
                } else {
                    ivClearPhone.setVisibility(View.VISIBLE);
                }
                String loginName = s.toString().trim();
                // Confirm needs both fields valid. This watcher checks the current code field and
                // the code watcher checks the current phone field, so an edit to either one
                // refreshes the same rule. For example, code "123456" with an invalid number stays
                // disabled at 0.5 alpha.
                tvAction.setEnabled(6 == etCode.getText().toString().length() && AppUtils.isChinaMainlandPhone(loginName));
                tvAction.setAlpha(6 == etCode.getText().toString().length() && AppUtils.isChinaMainlandPhone(loginName) ? 1f : 0.5f);

                // A subscription that has finished its 61 ticks reports disposed, so editing the
                // number after the countdown can re-enable send. While the countdown runs, send
                // stays off even for a valid number.
                boolean canSend = (countdownDisposable == null || countdownDisposable.isDisposed()) && AppUtils.isChinaMainlandPhone(etLoginName.getText().toString());
                tvSend.setEnabled(canSend);
                tvSend.setAlpha(canSend ? 1f : 0.5f);
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    ivClearCode.setVisibility(View.INVISIBLE);
                } else {
                    ivClearCode.setVisibility(View.VISIBLE);
                }
                // loginName here holds the trimmed code text, not a phone number.
                String loginName = s.toString().trim();
                tvAction.setEnabled(6 == loginName.length() && AppUtils.isChinaMainlandPhone(etLoginName.getText().toString()));
                tvAction.setAlpha(6 == loginName.length() && AppUtils.isChinaMainlandPhone(etLoginName.getText().toString()) ? 1f : 0.5f);
            }
        });

    }

    @Override
    public void requestData(ValueHolder holder) {
        super.requestData(holder);
        switch (holder.getCode()) {
            case 169:
                // A count of 0 is success; otherwise the data is a message to show.
                if (holder.getCount() == 0) {
                    showToast("更换手机号成功");
                    try {
                        // The response data is a JSON user record, and its phone, id and token are
                        // copied into separate preferences.
                        JSONObject jsonObject = new JSONObject((String) holder.getData());
                        SharedPrefs.put(this, "loginname", jsonObject.getString("phone"));
                        SharedPrefs.put(this, "userid", jsonObject.getInt("id"));
                        SharedPrefs.put(this, "alitoken", jsonObject.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The raw data is saved as user_info even if the parse above failed, and the
                    // main screen opens either way.
                    SharedPrefs.put(this, "user_info", (String) holder.getData());
                    ActivityNavigator.openMainFun2(this);
                } else {
                    showToast((String) holder.getData());
                }
                break;
            case 101:
                tvSend.setEnabled(false);
                // Same countdown as the code page: values 0 to 60 show 60s down to 0s.
                countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(61)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // 在这里进行 倒计时显示
                                // aLong通知的时间依次为0,1,2...
                                try {
                                    if (tvSend != null) {
                                        tvSend.setAlpha(0.5f);
                                        tvSend.setText((60 - aLong) + "s后重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                // 在这里处理 时间走完后的UI显示
                                try {
                                    if (tvSend != null) {
                                        tvSend.setAlpha(1f);
                                        tvSend.setText("重新获取");
                                        // On completion, send is re-enabled only if the field
                                        // holds a valid number, since the user may have edited it
                                        // during the countdown.
                                        tvSend.setEnabled(AppUtils.isChinaMainlandPhone(etLoginName.getText().toString().trim()));
                                    }
                                } catch (PatternSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .subscribe();
                break;
            case 104:
                if (holder.getCount() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) holder.getData());
                        // is_register true means the new number already belongs to an account, so
                        // no update is requested.
                        if (jsonObject.getBoolean("is_register")) {
                            showToast("该手机号已注册");
                        } else {
                            // Requests moving the account from the stored number to the typed one;
                            // the stored "loginname" changes only when the 169 success branch
                            // runs.
                            SleepRequests.updateAccount(this, (String) SharedPrefs.get(this, "loginname", ""), etLoginName.getText().toString());
                        }
                    } catch (JSONException e) {
                        // A parse failure shows nothing to the user and leaves the page unchanged.
                        e.printStackTrace();
                    }
                } else {
                    showToast(holder.getData().toString());
                }
                break;
        }
    }

    public void showToast(String msg) {
        AppUtils.showCenterToast(this, msg);
    }

    @Override
    public void onDestroy() {
        // countdownDisposable stays null until the first 101 response.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    @Event({R.id.ivBack, R.id.ivClearCode, R.id.ivClearPhone, R.id.tvConfirm, R.id.tvSend})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSend:
                // Compares the stored number with the raw field text, and a match blocks sending
                // so the new number must differ from the old one.
                if (((String) SharedPrefs.get(this, "loginname", "")).equals(etLoginName.getText().toString())) {
                    showToast("请更换新的手机号");
                } else {
                    SleepRequests.sendSmsCode(this, etLoginName.getText().toString());
                }
                break;
            case R.id.tvConfirm:
                // Verifies the new number's code with purpose "replace"; its 104 success branch
                // then checks whether the number is registered.
                SleepRequests.verifyCode(this, etLoginName.getText().toString(), etCode.getText().toString(), "replace");
                break;
            case R.id.ivClearCode:
                etCode.setText("");
                break;
            case R.id.ivClearPhone:
                etLoginName.setText("");
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

}
